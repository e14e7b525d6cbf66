package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector behind [TermsAcceptedFlow]: maps each Preferences snapshot to the terms flag.
 */
class TermsAcceptedCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    /**
     * Runs once per upstream snapshot, so a change to any other key re-emits the same Boolean.
     */
    override suspend fun emit(value: Preferences) {
        // An absent key reads as false, so the value stays false until true is stored.
        collector.emit(value[AppPreferences.TERMS_ACCEPTED_KEY] ?: false)
    }
}
