/*
 * Declares the app's Compose color constants: two tonal ramps, standalone light and dark surface
 * tones, flag colors, and semantic names for backgrounds, text, banners, severity, strength,
 * countdown and status. Each value is an opaque ARGB literal (alpha byte 0xFF) or an alias of
 * another constant, so editing a ramp entry also changes every alias of it.
 */
package ma.inar.app.ui.theme

import androidx.compose.ui.graphics.Color

// Grayscale palette
val Slate50 = Color(0xFFF5F6FA)
val Slate100 = Color(0xFFECEEF4)
val Slate200 = Color(0xFFDEE1EB)
val Slate300 = Color(0xFFC5CAD8)
val Slate400 = Color(0xFF959CB2)
val Slate500 = Color(0xFF676F88)
val Slate600 = Color(0xFF4C536B)
val Slate700 = Color(0xFF383E54)
val Slate800 = Color(0xFF222738)
val Slate900 = Color(0xFF151A29)
val Slate950 = Color(0xFF0B0E18)

val PaperLight = Color(0xFFF4F5F9)
val LineLight = Color(0xFFE3E6EF)
val PaperDark = Color(0xFF0D111C)
val SurfaceRaisedDark = Color(0xFF1B2133)
val LineDark = Color(0xFF262C40)

// Majorelle Blue
val Majorelle50 = Color(0xFFF1F0FD)
val Majorelle100 = Color(0xFFE4E1FB)
val Majorelle200 = Color(0xFFCBC5F7)
val Majorelle300 = Color(0xFFA99FF0)
val Majorelle400 = Color(0xFF8A7BE8)
val Majorelle500 = Color(0xFF6A58DD)
val Majorelle600 = Color(0xFF5543D6)
val Majorelle700 = Color(0xFF4634B8)
val Majorelle800 = Color(0xFF3A2C94)
val Majorelle900 = Color(0xFF2F2775)
val Majorelle950 = Color(0xFF1D1847)

// Morocco Flag Colors
val MoroccoRed = Color(0xFFC1272D)
val MoroccoGreen = Color(0xFF006233)

/**
 * The dark-theme accent uses a different Majorelle step than the light one, so the two accents can
 * be adjusted separately.
 */
val AccentBlue = Majorelle600
val AccentBlueDark = Majorelle400

val BackgroundLight = Color(0xFFFFFFFF)
/**
 * BackgroundDark is an alias of PaperDark.
 */
val BackgroundDark = PaperDark
val TextPrimaryLight = Slate900
val TextPrimaryDark = Slate100
val TextSecondary = Slate500
val SurfaceLight = PaperLight
val SurfaceDark = Slate900

val OfflineBannerBackground = Color(0xFFFBE7B0)
val OfflineBannerText = Color(0xFF6B4A00)

// Severity-related and other semantic colors
val SeverityGrade0 = Color(0xFF2F6FD0)
val SeverityGrade1 = Color(0xFF1F9D55)
val SeverityGrade2 = Color(0xFFD99A00)
val SeverityGrade3 = Color(0xFFE2620C)
val SeverityGrade4 = Color(0xFFC8102E)
val SeverityGrade5 = Color(0xFF7A0A1E)

val SafeGreen = Color(0xFF177A43)
val SafeGreenDark = Color(0xFF4CC985)

/**
 * These constants repeat literals from the severity scale instead of referencing them, so changing
 * a SeverityGrade value does not change them.
 */
val LiveGreen = Color(0xFF1F9D55)
val StrengthWeak = Color(0xFFC8102E)
val StrengthFair = Color(0xFFE2620C)
val StrengthMedium = Color(0xFFD99A00)
/**
 * Aliases Majorelle500, as StatusReviewed does.
 */
val StrengthGood = Majorelle500
val StrengthStrong = Color(0xFF1F9D55)
val CountdownSafe = Color(0xFF1F9D55)
val CountdownWarning = Color(0xFFE2620C)
val CountdownUrgent = Color(0xFFC8102E)
val StatusPending = Color(0xFFB87A00)
val StatusReviewed = Majorelle500
val StatusRejected = Color(0xFFC8102E)
