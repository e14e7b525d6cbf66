/*
 * Stores appearance settings in a Preferences DataStore and exposes each one as a Flow that maps
 * the store's data to a single value, with a default for any missing key. Each setter writes one
 * key through edit, and the matching flow emits the new value once that write commits. The number
 * format is handed off to AppPreferences, a separate store, with a fresh AppPreferences built on
 * every read or write.
 */
package uz.hyperteo.local.ar.ui.theme

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import uz.hyperteo.local.ar.utils.AppPreferences

/** The one store behind ThemeManager, file "theme_settings"; AppPreferences keeps its own. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "theme_settings")

class ThemeManager(private val context: Context) {

    // These key names are what gets persisted, so renaming one drops the saved value and falls
    // back to the default.
    internal val THEME_KEY = stringPreferencesKey("theme_mode")
    internal val DYNAMIC_COLOR_KEY = booleanPreferencesKey("dynamic_color_enabled")
    internal val GLASSMORPHISM_KEY = booleanPreferencesKey("glassmorphism_enabled")
    internal val LOW_PERFORMANCE_KEY = booleanPreferencesKey("low_performance_mode")
    internal val COLOR_PALETTE_KEY = stringPreferencesKey("color_palette")
    internal val SHOW_WEB_APPS_KEY = booleanPreferencesKey("show_web_apps")
    
    // Unknown or missing stored keys fall back to SYSTEM
    val themeMode: Flow<ThemeMode> = context.dataStore.data.map { preferences ->
        val modeKey = preferences[THEME_KEY] ?: ThemeMode.SYSTEM.key
        ThemeMode.values().find { it.key == modeKey } ?: ThemeMode.SYSTEM
    }
    
    // When unset, the default depends on the device: true on API 31 (Android 12, VERSION_CODES.S)
    // or later, false below it.
    val dynamicColorEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[DYNAMIC_COLOR_KEY] ?: (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
    }
    
    // Glassmorphism defaults to on until the user turns it off.
    val glassmorphismEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[GLASSMORPHISM_KEY] ?: true
    }

    val lowPerformanceMode: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[LOW_PERFORMANCE_KEY] ?: false
    }

    // Any string is stored without checking, so readers must handle unknown palette names;
    // "default" is used only when nothing is saved.
    val colorPalette: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[COLOR_PALETTE_KEY] ?: "default"
    }

    // The number format lives in AppPreferences ("number_format"), which the screens read.
    val numberFormat: Flow<String> = AppPreferences(context).numberFormat

    val showWebApps: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[SHOW_WEB_APPS_KEY] ?: true
    }
    
    suspend fun setThemeMode(mode: ThemeMode) {
        // edit suspends until the change is written, so callers resume only after the themeMode
        // flow can see the new key.
        context.dataStore.edit { preferences ->
            preferences[THEME_KEY] = mode.key
        }
    }
    
    suspend fun setDynamicColorEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[DYNAMIC_COLOR_KEY] = enabled
        }
    }
    
    suspend fun setGlassmorphismEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[GLASSMORPHISM_KEY] = enabled
        }
    }

    suspend fun setLowPerformanceMode(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[LOW_PERFORMANCE_KEY] = enabled
        }
    }

    suspend fun setColorPalette(palette: String) {
        context.dataStore.edit { preferences ->
            preferences[COLOR_PALETTE_KEY] = palette
        }
    }

    suspend fun setNumberFormat(format: String) {
        // This goes to the AppPreferences store, not theme_settings, so the numberFormat flow
        // above reflects it.
        AppPreferences(context).setNumberFormat(format)
    }

    // Web apps are shown by default, so writing false is the only way to hide them.
    suspend fun setShowWebApps(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[SHOW_WEB_APPS_KEY] = enabled
        }
    }
}
