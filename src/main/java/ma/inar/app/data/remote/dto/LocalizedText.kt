package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One text in each authored language; an absent language decodes as null. Tamazight travels
 * under its ISO code "zgh", which the app calls "amz".
 */
@Serializable
data class LocalizedText(
    val ar: String? = null,
    val fr: String? = null,
    val zgh: String? = null,
    val en: String? = null,
)
