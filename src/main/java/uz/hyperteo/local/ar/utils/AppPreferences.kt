/*
 * Stores shop, display, exchange-rate, auto-clean, work-hour and printer settings in one
 * Preferences DataStore reached through the appPrefs extension. Each setting has a typed key in
 * the companion object. A read-only Flow maps the store's data stream to that key's value, falling
 * back to a default when the key is absent, and a suspend setter writes the key in its own edit
 * transaction. Readers therefore see the defaults until a setter first runs. No setter depends on
 * another, so no call order is required.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The one store behind AppPreferences, file "app_prefs"; ThemeManager keeps its own. */
val Context.appPrefs: DataStore<Preferences> by preferencesDataStore(name = "app_prefs")

class AppPreferences(private val context: Context) {
    // The key name strings are what is written to disk, so renaming one loses the value already
    // saved under the old name. The keys are internal so other code in the module can read the
    // same appPrefs store directly.
    companion object {
        internal val SHOP_NAME_KEY = stringPreferencesKey("shop_name")
        internal val SHOP_ADDRESS_KEY = stringPreferencesKey("shop_address")
        internal val TERMS_ACCEPTED_KEY = booleanPreferencesKey("terms_accepted")
        internal val AUTO_CLEAN_ENABLED_KEY = booleanPreferencesKey("auto_clean_enabled")
        /**
         * The value is a plain Int with no range check, so zero or negative months are stored as
         * given.
         */
        internal val AUTO_CLEAN_PERIOD_KEY = intPreferencesKey("auto_clean_period_months")
        internal val NUMBER_FORMAT_KEY = stringPreferencesKey("number_format")
        internal val INTRO_SHOWN_KEY = booleanPreferencesKey("intro_shown")
        internal val STORAGE_LOCATION_KEY = stringPreferencesKey("storage_location")
        internal val DEFAULT_MIN_STOCK_KEY = doublePreferencesKey("default_min_stock")
        internal val EXCHANGE_RATE_MODE_KEY = stringPreferencesKey("exchange_rate_mode")
        internal val EXCHANGE_RATE_USD_KEY = doublePreferencesKey("exchange_rate_usd")
        internal val EXCHANGE_RATE_RUB_KEY = doublePreferencesKey("exchange_rate_rub")
        internal val APP_PROTECTION_ENABLED_KEY = booleanPreferencesKey("app_protection_enabled")

        // Work Hours
        internal val WORK_HOURS_ENABLED_KEY = booleanPreferencesKey("work_hours_enabled")
        /**
         * Start and end are minutes since midnight, so 13:30 is stored as 810. Nothing here checks
         * that start comes before end or that either falls within 0..1439.
         */
        internal val WORK_START_MINUTES_KEY = intPreferencesKey("work_start_minutes")
        internal val WORK_END_MINUTES_KEY = intPreferencesKey("work_end_minutes")

        internal val PRINTER_ADDRESS_KEY = stringPreferencesKey("printer_address")
    }
    // Each flow is built on the whole store's data stream without distinctUntilChanged, so a
    // collector can receive a repeated value when some other key changes.
    val introShown: Flow<Boolean> = context.appPrefs.data.map { it[INTRO_SHOWN_KEY] ?: false }
    // String settings are free-form and never validated, so a value other than the default is
    // returned exactly as it was written.
    val storageLocation: Flow<String> = context.appPrefs.data.map { it[STORAGE_LOCATION_KEY] ?: "internal" }
    val shopName: Flow<String> = context.appPrefs.data.map { it[SHOP_NAME_KEY] ?: "" }
    val shopAddress: Flow<String> = context.appPrefs.data.map { it[SHOP_ADDRESS_KEY] ?: "" }
    val termsAccepted: Flow<Boolean> = context.appPrefs.data.map { it[TERMS_ACCEPTED_KEY] ?: false }
    val autoCleanEnabled: Flow<Boolean> = context.appPrefs.data.map { it[AUTO_CLEAN_ENABLED_KEY] ?: false }
    val autoCleanPeriodMonths: Flow<Int> = context.appPrefs.data.map { it[AUTO_CLEAN_PERIOD_KEY] ?: 3 }
    val numberFormat: Flow<String> = context.appPrefs.data.map { it[NUMBER_FORMAT_KEY] ?: "uzbek" }
    val defaultMinStock: Flow<Double> = context.appPrefs.data.map { it[DEFAULT_MIN_STOCK_KEY] ?: 0.0 }
    val exchangeRateMode: Flow<String> = context.appPrefs.data.map { it[EXCHANGE_RATE_MODE_KEY] ?: "auto" }
    // These rates are returned only until the matching setter stores a value. After that the
    // stored rate is always returned, whatever exchangeRateMode holds.
    val exchangeRateUsd: Flow<Double> = context.appPrefs.data.map { it[EXCHANGE_RATE_USD_KEY] ?: 12500.0 }
    val exchangeRateRub: Flow<Double> = context.appPrefs.data.map { it[EXCHANGE_RATE_RUB_KEY] ?: 140.0 }
    // Work Hours Flows
    val workHoursEnabled: Flow<Boolean> = context.appPrefs.data.map { it[WORK_HOURS_ENABLED_KEY] ?: false }
    val workStartMinutes: Flow<Int> = context.appPrefs.data.map { it[WORK_START_MINUTES_KEY] ?: 540 } // 09:00 (9*60)
    val workEndMinutes: Flow<Int> = context.appPrefs.data.map { it[WORK_END_MINUTES_KEY] ?: 1020 } // 17:00 (17*60)

    // An empty string is both the default and a storable value, so a saved blank address looks the
    // same as one never set.
    val printerAddress: Flow<String> = context.appPrefs.data.map { it[PRINTER_ADDRESS_KEY] ?: "" }

    // The edit call suspends until the change is persisted. Every setter is a separate
    // transaction, so updating two keys, such as work start and end, takes two writes, and a
    // reader can observe one without the other.
    suspend fun setShopName(name: String) {
        context.appPrefs.edit { prefs ->
            prefs[SHOP_NAME_KEY] = name
        }
    }
    suspend fun setShopAddress(address: String) {
        context.appPrefs.edit { prefs ->
            prefs[SHOP_ADDRESS_KEY] = address
        }
    }
    suspend fun setTermsAccepted(accepted: Boolean) {
        context.appPrefs.edit { prefs ->
            prefs[TERMS_ACCEPTED_KEY] = accepted
        }
    }
    suspend fun setAutoCleanEnabled(enabled: Boolean) {
        context.appPrefs.edit { prefs ->
            prefs[AUTO_CLEAN_ENABLED_KEY] = enabled
        }
    }
    suspend fun setAutoCleanPeriodMonths(months: Int) {
        context.appPrefs.edit { prefs ->
            prefs[AUTO_CLEAN_PERIOD_KEY] = months
        }
    }
    // The format is stored exactly as passed, with no check against the "uzbek" default or any
    // other known value.
    suspend fun setNumberFormat(format: String) {
        context.appPrefs.edit { it[NUMBER_FORMAT_KEY] = format }
    }
    suspend fun setIntroShown(shown: Boolean) {
        context.appPrefs.edit { it[INTRO_SHOWN_KEY] = shown }
    }

    suspend fun setStorageLocation(location: String) {
        context.appPrefs.edit { it[STORAGE_LOCATION_KEY] = location }
    }
    suspend fun setDefaultMinStock(minStock: Double) {
        context.appPrefs.edit { prefs ->
            prefs[DEFAULT_MIN_STOCK_KEY] = minStock
        }
    }
    suspend fun setExchangeRateMode(mode: String) {
        context.appPrefs.edit { prefs ->
            prefs[EXCHANGE_RATE_MODE_KEY] = mode
        }
    }
    // Any Double is accepted, including zero or negative numbers, and it replaces the fallback
    // rate from then on.
    suspend fun setExchangeRateUsd(rate: Double) {
        context.appPrefs.edit { prefs ->
            prefs[EXCHANGE_RATE_USD_KEY] = rate
        }
    }
    suspend fun setExchangeRateRub(rate: Double) {
        context.appPrefs.edit { prefs ->
            prefs[EXCHANGE_RATE_RUB_KEY] = rate
        }
    }
    suspend fun setWorkHoursEnabled(enabled: Boolean) {
        context.appPrefs.edit { it[WORK_HOURS_ENABLED_KEY] = enabled }
    }
    suspend fun setWorkStartMinutes(minutes: Int) {
        context.appPrefs.edit { it[WORK_START_MINUTES_KEY] = minutes }
    }
    // The end time is written independently of the start time, so start and end can be saved in
    // either order.
    suspend fun setWorkEndMinutes(minutes: Int) {
        context.appPrefs.edit { it[WORK_END_MINUTES_KEY] = minutes }
    }
    suspend fun setPrinterAddress(address: String) {
        context.appPrefs.edit { it[PRINTER_ADDRESS_KEY] = address }
    }

}
