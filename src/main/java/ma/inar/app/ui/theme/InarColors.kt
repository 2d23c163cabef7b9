package ma.inar.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color tokens for one theme (light or dark).
 */
data class InarColors(
    val isDark: Boolean,
    val paper: Color,
    val card: Color,
    val sunken: Color,
    val line: Color,
    val ink: Color,
    val muted: Color,
    val accent: Color,
    val accentSoft: Color,
    val onAccentSoft: Color,
    val panelTop: Color,
    val panelBottom: Color,
    val onPanel: Color,
    val onPanelMuted: Color,
    val panelLine: Color,
    val safe: Color,
)
