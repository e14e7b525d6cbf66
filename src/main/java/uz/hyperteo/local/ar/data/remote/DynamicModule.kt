package uz.hyperteo.local.ar.data.remote

/**
 * One menu entry; location picks where it shows, and a null badgeText means no badge is drawn.
 */
data class DynamicModule(
    val id: String,
    val title: String,
    val iconName: String, // Icon name as string
    val badgeText: String?,
    val location: String, // "drawer", "bottom_bar"
    val url: String
)
