/*
 * Adapts a Preferences flow into a flow of intro-shown Booleans, one per upstream snapshot, with
 * repeated values not filtered out.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class IntroShownFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(IntroShownCollector(collector))
    }
}
