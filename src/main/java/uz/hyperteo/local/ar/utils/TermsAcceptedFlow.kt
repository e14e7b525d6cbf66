/*
 * Turns a Preferences flow into a Flow<Boolean> of the terms flag via TermsAcceptedCollector.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class for Flow.map() that outputs Boolean.
 */
class TermsAcceptedFlow(
    private val flow: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // An absent key is reported as false, not skipped.
        flow.collect(TermsAcceptedCollector(collector))
    }
}
