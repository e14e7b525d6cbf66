/*
 * Records the terms-accepted flag as an edit transform; passing false stores false rather than
 * removing the key.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class TermsAcceptedEdit(
    private val accepted: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.TERMS_ACCEPTED_KEY] = accepted
    }
}
