package ma.inar.app.data.remote.dto

/** Picks the text for [lang] first, then falls back through the other languages. */
fun LocalizedText.resolve(lang: String): String? =
    when (lang) {
        "ar" -> ar ?: fr ?: en ?: zgh
        "fr" -> fr ?: ar ?: en ?: zgh
        "amz" -> zgh ?: fr ?: ar ?: en
        else -> en ?: fr ?: ar ?: zgh
    }
