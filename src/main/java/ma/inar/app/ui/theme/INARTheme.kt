/*
 * Sets up the app's Compose theme from two parallel color sets, a Material 3 color scheme and an
 * app-specific InarColors palette, each with a light and a dark variant, plus one shared shape
 * set. INARTheme works out a single dark flag from the in-app theme mode and the system setting.
 * It uses that flag to pick both the palette, which it publishes through LocalInarColors, and the
 * Material scheme, and it picks typography from a language code. Composables inside INARTheme read
 * the extra palette through MaterialTheme.inar; outside it they get the light default.
 */
package ma.inar.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import ma.inar.app.data.local.DevicePreferences

/**
 * The default lambda runs only when no provider is present, which is why it can refer to
 * LightInarColors even though that is declared further down. Because the local is static,
 * providing a different palette recomposes the whole subtree under the provider instead of
 * tracking each read.
 */
val LocalInarColors = staticCompositionLocalOf { LightInarColors }

// Light palette.
private val LightInarColors = InarColors(
    isDark = false,

    paper = PaperLight,
    card = Color.White,
    sunken = Slate50,
    line = LineLight,

    ink = Slate900,
    muted = Slate500,
    accent = Majorelle600,

    accentSoft = Majorelle50,
    onAccentSoft = Majorelle800,
    panelTop = Slate900,

    panelBottom = Majorelle950,
    onPanel = Color.White,

    onPanelMuted = Color(0xFFB4BAD0),
    panelLine = Color(0x24FFFFFF),

    safe = SafeGreen,
)

/**
 * The onPanelMuted, panelLine and onPanel values match the light palette, so those stay the same in both
 * modes.
 */
private val DarkInarColors = InarColors(
    isDark = true,

    paper = PaperDark,
    card = Slate900,
    sunken = SurfaceRaisedDark,
    line = LineDark,

    ink = Slate100,
    muted = Slate400,
    accent = Majorelle300,

    accentSoft = Color(0xFF211D4A),
    onAccentSoft = Majorelle200,
    panelTop = Color(0xFF181E30),

    panelBottom = Color(0xFF231D55),
    onPanel = Color.White,

    onPanelMuted = Color(0xFFB4BAD0),
    panelLine = Color(0x24FFFFFF),

    safe = SafeGreenDark,
)

/**
 * surfaceTint is the same color as surface, so Material's tonal-elevation overlay doesn't change
 * the color of elevated surfaces. Every surfaceContainer level is white, so containers look the
 * same at every elevation in light mode.
 */
private val LightColorScheme = lightColorScheme(
    primary = Majorelle600,
    onPrimary = Color.White,
    primaryContainer = Majorelle100,
    onPrimaryContainer = Majorelle900,
    inversePrimary = Majorelle300,

    secondary = Slate600,
    onSecondary = Color.White,
    secondaryContainer = Slate100,
    onSecondaryContainer = Slate800,

    tertiary = SafeGreen,
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFDDF3E6),
    onTertiaryContainer = Color(0xFF0E4A28),

    background = PaperLight,
    onBackground = Slate900,

    surface = PaperLight,
    onSurface = Slate900,
    surfaceVariant = Slate100,
    onSurfaceVariant = Slate500,
    surfaceTint = PaperLight,
    inverseSurface = Slate900,
    inverseOnSurface = Slate100,

    error = SeverityGrade4,
    onError = Color.White,
    errorContainer = Color(0xFFFCE4E8),
    onErrorContainer = Color(0xFF7A0A1E),

    outline = Color(0xFF8A91A8),
    outlineVariant = LineLight,

    scrim = Slate950,
    surfaceBright = Color.White,
    surfaceDim = Slate200,
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color.White,
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color.White,
)

/**
 * Unlike the light scheme, the container levels step from Slate950 through Slate900 to
 * SurfaceRaisedDark, so higher containers are lighter. surfaceTint again equals surface, so
 * elevation is shown only by these fixed colors.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Majorelle300,
    onPrimary = Majorelle950,
    primaryContainer = Majorelle900,
    onPrimaryContainer = Majorelle100,
    inversePrimary = Majorelle600,

    secondary = Slate300,
    onSecondary = Slate800,
    secondaryContainer = LineDark,
    onSecondaryContainer = Slate100,

    tertiary = SafeGreenDark,
    onTertiary = Color(0xFF06301A),
    tertiaryContainer = Color(0xFF123D26),
    onTertiaryContainer = Color(0xFFBFEFD3),

    background = PaperDark,
    onBackground = Slate100,

    surface = PaperDark,
    onSurface = Slate100,
    surfaceVariant = Slate800,
    onSurfaceVariant = Slate400,
    surfaceTint = PaperDark,
    inverseSurface = Slate100,
    inverseOnSurface = Slate900,

    error = Color(0xFFFF6B81),
    onError = Color(0xFF3B0010),
    errorContainer = Color(0xFF4D0D1A),
    onErrorContainer = Color(0xFFFFD9DE),

    outline = Color(0xFF5A6280),
    outlineVariant = LineDark,

    scrim = Color.Black,
    surfaceBright = SurfaceRaisedDark,
    surfaceDim = Slate950,
    surfaceContainerLowest = Slate950,
    surfaceContainerLow = Slate900,
    surfaceContainer = Slate900,
    surfaceContainerHigh = SurfaceRaisedDark,
    surfaceContainerHighest = SurfaceRaisedDark,
)

// Shape system — corner radii from 8dp (extraSmall) up to 28dp (extraLarge).
private val InarShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

/** Access INAR's extra palette from anywhere: `MaterialTheme.inar.panelBottom` */
val MaterialTheme.inar: InarColors
    /**
     * The getter only reads a composition local, which is why it can be marked ReadOnlyComposable
     * and emit no composition group.
     */
    @Composable
    @ReadOnlyComposable
    get() = LocalInarColors.current

/**
 * darkTheme is used only when themeMode is neither THEME_DARK nor THEME_LIGHT, and that includes
 * any unrecognized string.
 */
@Composable
fun INARTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    language: String? = null,
    themeMode: String = DevicePreferences.THEME_SYSTEM, // "light" | "dark" | "system"
    content: @Composable () -> Unit,
) {
    // Explicit in-app choice overrides the system; "system" follows the OS setting.
    val dark = when (themeMode) {
        // For example, with themeMode THEME_DARK on a device in light mode, dark is true and the
        // system flag is ignored.
        DevicePreferences.THEME_DARK  -> true
        // With THEME_LIGHT the app stays light even when the device is in dark mode.
        DevicePreferences.THEME_LIGHT -> false
        else    -> darkTheme
    }
    // The palette and the Material scheme both come from the same dark flag, so
    // MaterialTheme.colorScheme and MaterialTheme.inar always refer to the same mode.
    val inarColors = if (dark) DarkInarColors else LightInarColors
    // The provider wraps MaterialTheme and content, so every composable below reads the palette
    // chosen here rather than the light default.
    CompositionLocalProvider(LocalInarColors provides inarColors) {
        // isDark is already resolved from the in-app preference above.
        val colorScheme = if (dark) DarkColorScheme else LightColorScheme
        // Without an explicit language, fall back to the device's primary locale.
        val lang = language
            ?: LocalConfiguration.current.locales[0].language

        // Typography is chosen per language; see Type.kt.
        val typography = inarTypography(lang)

        // If language is null, lang comes from the device's first locale, so on a French device
        // inarTypography receives "fr". An explicit language argument always takes precedence over
        // the device locale.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = InarShapes,
            typography = typography,
            content = content,
        )
    }
}
