package ma.inar.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Severity-mapped color bundle: a [solid] fill with its [onSolid] content
 * color, a [soft] tint and a [text] color.
 */
data class SeverityTone(
    val solid: Color,
    val onSolid: Color,
    val soft: Color,
    val text: Color,
)
