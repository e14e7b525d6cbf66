/*
 * Sets or clears the printer address as a DataStore edit transform, with the nullable constructor
 * value choosing which; clearing leaves the key absent.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class PrinterAddressEdit(
    private val address: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A null address clears the stored printer
        if (address == null) preferences.remove(AppPreferences.PRINTER_ADDRESS_KEY)
        else preferences[AppPreferences.PRINTER_ADDRESS_KEY] = address
    }
}
