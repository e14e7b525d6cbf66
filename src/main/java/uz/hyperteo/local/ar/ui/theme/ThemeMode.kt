/*
 * Lists three theme choices, each carrying a lowercase string key.
 */
package uz.hyperteo.local.ar.ui.theme

enum class ThemeMode(val key: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark")
}
