package ma.inar.app.data.remote.dto

/** Name in the given language, falling back to French, then Arabic, then the region code. */
fun RegionDto.displayName(language: String): String {
    val preferred = when (language) {
        "ar" -> nameAr
        "en" -> nameEn
        "amz" -> nameAmz
        else -> nameFr
    }
    // Blank names are skipped; if French and Arabic are also blank, the code is returned.
    return listOf(preferred, nameFr, nameAr).firstOrNull { !it.isNullOrBlank() } ?: code
}
