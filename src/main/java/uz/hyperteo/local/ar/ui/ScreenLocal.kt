/*
 * Defines fifteen fixed screen constants; their declaration order sets each ordinal, so reordering
 * them changes the ordinal values.
 */
package uz.hyperteo.local.ar.ui

// Screen enum for navigation
enum class ScreenLocal {
    HOME,
    PRODUCTS, 
    SALES,
    DEBTORS,
    ANALYTICS,
    ARCHIVED,
    DATA_MANAGEMENT,
    SETTINGS,
    PROMOTIONS,
    RETURNS,
    TEMPLATES,
    CATEGORIES,
    BACKUP,
    APP_INFO,
    PROFILE
}
