/*
 * A transform of the type DataStore's edit takes, which writes the given address under
 * SHOP_ADDRESS_KEY.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class ShopAddressEdit(
    private val address: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.SHOP_ADDRESS_KEY] = address
    }
}
