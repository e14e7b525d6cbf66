/*
 * Stores the chosen UI language in private shared preferences and builds a context whose resources
 * use it. Only the uz, ru and en codes are accepted.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

object LocaleManager {

    private const val PREFS_NAME = "locale_prefs"
    private const val KEY_LOCALE = "locale"

    const val LANG_UZ = "uz"
    const val LANG_RU = "ru"
    const val LANG_EN = "en"

    val supportedLanguages = listOf(LANG_UZ, LANG_RU, LANG_EN)

    val languageNames = mapOf(
        LANG_UZ to "O'zbekcha",
        LANG_RU to "Русский",
        LANG_EN to "English"
    )

    fun getSavedLocale(context: Context): String {
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LOCALE, null)
        return if (saved == null || saved !in supportedLanguages) LANG_UZ else saved   // default: O'zbekcha
    }

    fun saveLocale(context: Context, lang: String) {
        // Unsupported codes are dropped without notice, so this method never stores a code outside
        // supportedLanguages.
        if (lang !in supportedLanguages) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LOCALE, lang)
            .apply()
    }

    fun applyLocale(base: Context): Context {
        val lang = getSavedLocale(base)
        val locale = Locale(lang)
        // Also changes the process-wide default locale, which affects formatting done outside the
        // returned context.
        Locale.setDefault(locale)

        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)

        // The base context is left unchanged, so callers must use the returned context for the
        // saved language to take effect.
        return base.createConfigurationContext(config)
    }
}
