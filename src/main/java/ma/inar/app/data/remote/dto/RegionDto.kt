/*
 * Serializable region record: a required code plus optional names under snake_case JSON keys.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing name_ar or name_fr keys decode as empty strings; missing name_amz or name_en decode as
 * null.
 */
@Serializable
data class RegionDto(
    val code: String,
    @SerialName("name_ar") val nameAr: String = "",
    @SerialName("name_fr") val nameFr: String = "",
    @SerialName("name_amz") val nameAmz: String? = null,
    @SerialName("name_en") val nameEn: String? = null,
)
