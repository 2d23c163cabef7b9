package ma.inar.app.domain.model

/** AR/FR/AMZ/EN translations with fallback resolution. */
data class AlertText(
    val ar: String? = null,
    val fr: String? = null,
    val amz: String? = null,
    val en: String? = null,
) {
    /** Exact translation for [language], or null when absent or blank. Does NOT fall back. */
    fun exact(language: String): String? =
        when (language) {
            "ar" -> ar
            "fr" -> fr
            "en" -> en
            "amz" -> amz
            else -> null
        }?.takeIf { it.isNotBlank() }

    /** Resolve to the best available translation for [language]. */
    fun resolve(language: String): String? =
        when (language) {
            "ar" -> ar ?: fr ?: en ?: amz
            "fr" -> fr ?: ar ?: en ?: amz
            "amz" -> amz ?: fr ?: ar ?: en
            "en" -> en ?: fr ?: ar ?: amz
            else -> fr ?: ar ?: en ?: amz
        }
}
