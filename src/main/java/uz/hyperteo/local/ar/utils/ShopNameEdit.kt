/*
 * A transform of the type DataStore's edit takes, which writes the given name under SHOP_NAME_KEY.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class ShopNameEdit(
    private val name: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.SHOP_NAME_KEY] = name
    }
}
