/*
 * Turns a numeric severity grade and an alert category key into theme-aware colours, icons and
 * labels, and draws two small badges from them. severityTone reads the active theme and builds a
 * SeverityTone; SeverityPill and CategoryTile each call it and pick among its four colours.
 * categoryIcon and categoryLabelRes match the same seventeen category keys. Unknown keys get a
 * megaphone icon, and categoryLabel then turns the raw key into words, so "storm_surge" becomes
 * "Storm Surge". severityTone, categoryLabel and both badges are composable, so they only run
 * inside composition.
 */
package ma.inar.app.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.Air
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Construction
import androidx.compose.material.icons.rounded.DeviceThermostat
import androidx.compose.material.icons.rounded.ElectricBolt
import androidx.compose.material.icons.rounded.Factory
import androidx.compose.material.icons.rounded.Flood
import androidx.compose.material.icons.rounded.HealthAndSafety
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.LocalPolice
import androidx.compose.material.icons.rounded.PersonSearch
import androidx.compose.material.icons.rounded.Sailing
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.Thunderstorm
import androidx.compose.material.icons.rounded.Train
import androidx.compose.material.icons.rounded.Tsunami
import androidx.compose.material.icons.rounded.Vibration
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ma.inar.app.R
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.util.severityColor
import ma.inar.app.ui.util.severityLabel
import ma.inar.app.ui.util.severityTextColor

/**
 * The live colours for a [grade] in the active theme: the solid severity colour, the shade
 * legible on it, a faint tint laid over the card, and a text shade tuned for light or dark.
 */
@Composable
fun severityTone(grade: Int): SeverityTone {
    // The theme's isDark flag picks which of the two text tables below applies, and its card and
    // muted colours feed the fallbacks.
    val colors = MaterialTheme.inar
    val base = severityColor(grade)
    // Only grades 0 to 5 get a fixed text shade in each table; any other grade, including
    // negatives or values above 5, falls back to the theme's muted colour.
    val text =
        if (colors.isDark) {
            when (grade) {
                0 -> Color(0xFF8AB4F5)
                1 -> Color(0xFF5BD08D)
                2 -> Color(0xFFF0BE3C)
                3 -> Color(0xFFFF9550)
                4 -> Color(0xFFFF6B81)
                5 -> Color(0xFFFF8FA0)
                else -> colors.muted
            }
        } else {
            when (grade) {
                0 -> Color(0xFF2459A8)
                1 -> Color(0xFF14753D)
                2 -> Color(0xFF8A6100)
                3 -> Color(0xFFB04805)
                4 -> Color(0xFFB00E28)
                5 -> Color(0xFF7A0A1E)
                else -> colors.muted
            }
        }
    // Compositing over the card colour makes the tint opaque, so it looks the same whatever lies
    // beneath. In light mode a base channel of 200 over a card channel of 255 gives 0.11 × 200 +
    // 0.89 × 255 ≈ 249.
    val soft = base.copy(alpha = if (colors.isDark) 0.20f else 0.11f).compositeOver(colors.card)
    // The arguments are positional, so their order alone decides which colour becomes solid,
    // onSolid, soft and text.
    return SeverityTone(base, severityTextColor(grade), soft, text)
}

/** The Material glyph for a source [category]; unknown keys get a megaphone. */
fun categoryIcon(category: String): ImageVector =
    when (category) {
        "meteorological" -> Icons.Rounded.Thunderstorm
        "sandstorm" -> Icons.Rounded.Air
        "heatwave" -> Icons.Rounded.DeviceThermostat
        "seismic" -> Icons.Rounded.Vibration
        "tsunami" -> Icons.Rounded.Tsunami
        "hydrological" -> Icons.Rounded.Flood
        "maritime" -> Icons.Rounded.Sailing
        "fire" -> Icons.Rounded.LocalFireDepartment
        "transport" -> Icons.Rounded.Train
        "infrastructure" -> Icons.Rounded.ElectricBolt
        "public_safety" -> Icons.Rounded.Shield
        "public_health" -> Icons.Rounded.HealthAndSafety
        "industrial_hazmat" -> Icons.Rounded.Factory
        "missing_person" -> Icons.Rounded.PersonSearch
        "wanted_person" -> Icons.Rounded.LocalPolice
        "consular" -> Icons.Rounded.AccountBalance
        "public_works" -> Icons.Rounded.Construction
        else -> Icons.Rounded.Campaign
    }

/** The string resource for a [category]'s short label, or null for an unknown key. */
@StringRes
internal fun categoryLabelRes(category: String): Int? =
    when (category) {
        "meteorological" -> R.string.category_short_meteorological
        "sandstorm" -> R.string.category_short_sandstorm
        "heatwave" -> R.string.category_short_heatwave
        "seismic" -> R.string.category_short_seismic
        "tsunami" -> R.string.category_short_tsunami
        "hydrological" -> R.string.category_short_hydrological
        "maritime" -> R.string.category_short_maritime
        "fire" -> R.string.category_short_fire
        "transport" -> R.string.category_short_transport
        "infrastructure" -> R.string.category_short_infrastructure
        "public_safety" -> R.string.category_short_public_safety
        "public_health" -> R.string.category_short_public_health
        "industrial_hazmat" -> R.string.category_short_industrial_hazmat
        "missing_person" -> R.string.category_short_missing_person
        "wanted_person" -> R.string.category_short_wanted_person
        "consular" -> R.string.category_short_consular
        "public_works" -> R.string.category_short_public_works
        else -> null
    }

/** Localised short label for a [category] key. Falls back to the key's words, each capitalised. */
@Composable
fun categoryLabel(category: String): String =
    categoryLabelRes(category)?.let { stringResource(it) } ?: category.split("_")
        .joinToString(" ") { it.replaceFirstChar { ch -> ch.uppercase() } }

/**
 * A compact severity indicator: a dot and the level label on a faint tinted ground.
 * [onSolid] swaps to the tone designed for a solid severity fill so the label stays legible on it.
 */
@Composable
fun SeverityPill(
    grade: Int,
    modifier: Modifier = Modifier,
    onSolid: Boolean = false,
) {
    val tone = severityTone(grade)
    // On a solid fill the ground is the onSolid colour at 16% alpha and is not composited, so the
    // severity fill beneath still shows through; otherwise it is the opaque soft tint.
    val ground = if (onSolid) tone.onSolid.copy(alpha = 0.16f) else tone.soft
    val accent = if (onSolid) tone.onSolid else tone.text
    // RoundedCornerShape(50) is a percentage, so the ends are fully round at any height. The end
    // padding is 2dp wider than the start to balance the dot on the leading side.
    Row(
        modifier =
            modifier
                .clip(RoundedCornerShape(50))
                .background(ground)
                .padding(start = 8.dp, top = 4.dp, end = 10.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 7dp dot takes the onSolid colour on a solid fill; otherwise it takes the solid base
        // colour.
        Box(
            modifier =
                Modifier
                    .size(7.dp)
                    .background(if (onSolid) tone.onSolid else tone.solid, CircleShape),
        )
        // A single line keeps the pill at a fixed height whatever the label length. The colour is
        // the accent chosen above, so it follows the onSolid switch.
        Text(
            text = severityLabel(grade),
            style = MaterialTheme.typography.labelMedium,
            color = accent,
            maxLines = 1,
            modifier = Modifier.padding(start = 6.dp),
        )
    }
}

/** A category glyph on a severity-softened rounded tile. */
@Composable
fun CategoryTile(
    category: String,
    grade: Int,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
) {
    // The tile has no onSolid variant and always uses the soft ground with the text tint.
    val tone = severityTone(grade)
    // The corner radius and icon size scale with size. At the default 44dp the corners are 44 ×
    // 0.30 = 13.2dp and the icon is 44 × 0.52 = 22.88dp.
    Box(
        modifier =
            modifier
                .size(size)
                .clip(RoundedCornerShape(size * 0.30f))
                .background(tone.soft)
                // Decorative: hidden from accessibility services.
                .clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        // The tint is the same grade-tuned text shade the pill uses off a solid fill, so tile and
        // pill match for a given grade and theme.
        Icon(
            imageVector = categoryIcon(category),
            contentDescription = null,
            tint = tone.text,
            modifier = Modifier.size(size * 0.52f),
        )
    }
}
