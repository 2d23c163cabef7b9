/*
 * Defines the font families the app loads from bundled font resources and builds a Material 3
 * Typography for a given language code. inarTypography picks a display family and a body family
 * from the code, then its local style helper applies the script-wide rules on letter-spacing and
 * line height. Each text role therefore lists only its family, weight, size, line height and
 * optional tracking.
 */
package ma.inar.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import ma.inar.app.R

val ReadexProFamily = FontFamily(
    Font(R.font.readex_pro_regular, FontWeight.Normal),
    Font(R.font.readex_pro_semibold, FontWeight.SemiBold),
    Font(R.font.readex_pro_bold, FontWeight.Bold),
)

val PlexSansFamily = FontFamily(
    Font(R.font.ibm_plex_sans_regular, FontWeight.Normal),
    Font(R.font.ibm_plex_sans_medium, FontWeight.Medium),
    Font(R.font.ibm_plex_sans_semibold, FontWeight.SemiBold),
    Font(R.font.ibm_plex_sans_bold, FontWeight.Bold),
)

val PlexSansArabicFamily = FontFamily(
    Font(R.font.ibm_plex_sans_arabic_regular, FontWeight.Normal),
    Font(R.font.ibm_plex_sans_arabic_medium, FontWeight.Medium),
    Font(R.font.ibm_plex_sans_arabic_semibold, FontWeight.SemiBold),
    Font(R.font.ibm_plex_sans_arabic_semibold, FontWeight.Bold),
)

/**
 * Holds a single regular font file with no weight, so every weight the Tifinagh styles ask for is
 * drawn from this one file.
 */
val TifinaghFontFamily = FontFamily(Font(R.font.noto_sans_tifinagh_regular))

/**
 * Per-locale typography. Latin-script text uses the given letter-spacing;
 * Arabic and Tifinagh run 12% taller with no letter-spacing.
 */
fun inarTypography(language: String): Typography {
    val isArabic = language == "ar"
    // Both "zgh" and "amz" select Tifinagh, and any other code, including an empty string, falls
    // through to the Latin families.
    val isTifinagh = language == "zgh" || language == "amz"
    // Arabic keeps Readex Pro for the display roles, and only the body roles switch to the Arabic
    // family.
    val display = if (isTifinagh) TifinaghFontFamily else ReadexProFamily
    val body = when {
        isArabic -> PlexSansArabicFamily
        isTifinagh -> TifinaghFontFamily
        else -> PlexSansFamily
    }
    val noTracking = isArabic || isTifinagh
    // For example, bodyLarge's line height of 24 becomes 24 × 1.12 = 26.88sp for Arabic or
    // Tifinagh and stays 24sp otherwise.
    val tallerBy = if (noTracking) 1.12f else 1f
    // Letter-spacing is forced to 0.em whenever noTracking is set, whatever tracking a caller
    // passes, and sizes are given in whole sp.
    fun style(
        family: FontFamily,
        weight: FontWeight,
        size: Int,
        line: Int,
        tracking: TextUnit = 0.em,
    ) = TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = family,
        letterSpacing = if (noTracking) 0.em else tracking,
        lineHeight = (line * tallerBy).sp,
    )

    // Roles from displayLarge through titleLarge use the display family with negative tracking.
    // The rest use the body family, and only labelSmall adds positive tracking.
    return Typography(
        displayLarge = style(display, FontWeight.SemiBold, 44, 50, (-0.02).em),
        displayMedium = style(display, FontWeight.SemiBold, 38, 44, (-0.02).em),
        displaySmall = style(display, FontWeight.SemiBold, 32, 38, (-0.015).em),
        headlineLarge = style(display, FontWeight.SemiBold, 28, 34, (-0.015).em),
        headlineMedium = style(display, FontWeight.SemiBold, 24, 30, (-0.015).em),
        headlineSmall = style(display, FontWeight.SemiBold, 21, 27, (-0.01).em),
        titleLarge = style(display, FontWeight.SemiBold, 19, 25, (-0.01).em),
        titleMedium = style(body, FontWeight.SemiBold, 16, 22),
        titleSmall = style(body, FontWeight.SemiBold, 14, 20),
        bodyLarge = style(body, FontWeight.Normal, 16, 24),
        bodyMedium = style(body, FontWeight.Normal, 14, 21),
        bodySmall = style(body, FontWeight.Normal, 12, 17),
        labelLarge = style(body, FontWeight.SemiBold, 14, 20),
        labelMedium = style(body, FontWeight.SemiBold, 12, 16),
        labelSmall = style(body, FontWeight.SemiBold, 11, 14, 0.04.em),
    )
}
