package uz.hyperteo.local.ar.utils

import kotlinx.serialization.Serializable

/**
 * API javobining ma'lumotlarini saqlovchi model.
 * @Serializable anotatsiyasi bu klass serializatsiya yoki deserializatsiya
 * qilinishini anglatadi.
 */
@Serializable
data class UpdateResponse(
    val success: Boolean = false,
    val has_update: Boolean = false,
    val current_version: String = "",
    val latest_version: String = "",
    val force_update: Boolean = false,
    val update: UpdateInfo? = null
)
