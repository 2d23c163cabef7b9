package ma.inar.app.ui.util

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** Languages offered by the app. Display names stay native. */
val APP_LANGUAGES = listOf(
    "ar" to "العربية",
    "amz" to "ⵜⴰⵎⴰⵣⵉⵖⵜ",
    "fr" to "Français",
    "en" to "English",
)

/**
 * An unknown code is returned as is, and a null code gives "".
 */
fun languageLabel(code: String?): String =
    APP_LANGUAGES.firstOrNull { it.first == code }?.second ?: code.orEmpty()

/** Both Tamazight codes "zgh" and "amz" map onto the "zgh" locale. */
fun languageTag(code: String?): String? = when (code) {
    "ar", "fr", "en" -> code
    "amz", "zgh" -> "zgh"
    else -> null
}

/**
 * Applies the user's chosen language.
 */
fun applyAppLanguage(code: String?) {
    // Null or unsupported codes leave the current app locale untouched.
    val tag = languageTag(code) ?: return
    val locales = LocaleListCompat.forLanguageTags(tag)
    // Skip re-applying the same list: AppCompatDelegate.setApplicationLocales
    // recreates the activity.
    if (AppCompatDelegate.getApplicationLocales() != locales) {
        AppCompatDelegate.setApplicationLocales(locales)
    }
}
