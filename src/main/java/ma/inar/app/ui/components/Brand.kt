package ma.inar.app.ui.components

import android.app.Activity
import android.content.ContextWrapper
import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.core.view.WindowCompat
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.theme.Majorelle600
import ma.inar.app.ui.theme.ReadexProFamily

/*
 * INAR brand assets, drawn natively so they stay scalable and recolourable:
 *
 *   - [InarMark]       → the glyph alone on a rounded tile
 *   - [InarWordmark]   → glyph + "INAR" wordmark
 *   - [BroadcastRings] → the live "on-air" emblem with expanding rings.
 */

/** Pending status-bar style requests, newest at the end. */
private val statusBarRequests = mutableListOf<Pair<Any, Boolean>>()

/**
 * The INAR glyph on a rounded majorelle tile.
 */
@Composable
fun InarMark(
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
    background: Color = Majorelle600,
    foreground: Color = Color.White,
) {
    Canvas(
        modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.28f))
            .background(background),
    ) {
        drawInarGlyph(foreground)
    }
}

/** A dot with two arcs opening to its right, laid out on a 32-unit grid. */
private fun DrawScope.drawInarGlyph(color: Color) {
    // One grid unit. At a 36dp tile it is 36/32 = 1.125dp, and the dot centre sits at (11, 16)
    // units.
    val u = size.minDimension / 32f
    drawCircle(color, 3.2f * u, Offset(11f * u, 16f * u))
    val stroke = Stroke(width = 2.4f * u, cap = StrokeCap.Round)
    // Pairs of radius in grid units and alpha: a solid inner arc and a fainter outer one.
    listOf(8f to 1f, 13.4f to 0.55f).forEach { (r, alpha) ->
        val radius = r * u
        drawArc(
            color = color.copy(alpha = alpha),
            startAngle = -45f,
            sweepAngle = 90f,
            useCenter = false,
            topLeft = Offset(11f * u - radius, 16f * u - radius),
            size = Size(radius * 2f, radius * 2f),
            style = stroke,
        )
    }
}

/** Glyph followed by the "INAR" wordmark. */
@Composable
fun InarWordmark(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    markSize: Dp = 32.dp,
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        InarMark(size = markSize)
        Spacer(Modifier.width(10.dp))
        Text(
            text = "INAR",
            color = color,
            fontSize = MaterialTheme.typography.titleLarge.fontSize,
            fontWeight = FontWeight.Bold,
            fontFamily = ReadexProFamily,
            letterSpacing = 0.08.em,
        )
    }
}

/**
 * The live "on-air" emblem — [rings] rings expand from a filled core and fade
 * out. When system animations are turned off (animator duration scale 0) the
 * rings hold still at a fixed phase instead of looping.
 */
@Composable
fun BroadcastRings(
    color: Color,
    modifier: Modifier = Modifier,
    rings: Int = 3,
    periodMillis: Int = 3200,
    coreRadius: Dp = 7.dp,
) {
    val context = LocalContext.current
    // Read once per entry into the composition; changing the system setting while this is shown
    // has no effect until it is recomposed from scratch. An unset value counts as animated.
    val animated = remember {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) != 0f
    }
    val phase = if (animated) {
        val transition = rememberInfiniteTransition(label = "broadcast")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(periodMillis, easing = LinearEasing),
                RepeatMode.Restart,
            ),
            label = "phase",
        ).value
    } else {
        // Fixed phase at which the rings sit spread out rather than stacked on the core.
        0.35f
    }
    Canvas(modifier) {
        val center = Offset(size.width / 2f, size.height / 2f)
        val maxRadius = size.minDimension / 2f
        val coreR = coreRadius.toPx()
        repeat(rings) { i ->
            val t = (phase + i.toFloat() / rings) % 1f
            drawCircle(
                color = color.copy(alpha = 0.55f * (1f - t)),
                radius = coreR + (maxRadius - coreR) * t,
                center = center,
                style = Stroke(width = (2.2f - 1.2f * t).dp.toPx()),
            )
        }
        // Soft halo at 1.9 times the core radius, under the solid core.
        drawCircle(color.copy(alpha = 0.22f), coreR * 1.9f, center)
        drawCircle(color, coreR, center)
    }
}

/**
 * Decorative static backdrop — six concentric rings around an off-centre
 * origin. [originX] 0 = left edge, 1 = right; mirrored under RTL.
 */
@Composable
fun RingsBackdrop(
    color: Color,
    modifier: Modifier = Modifier,
    originX: Float = 0.86f,
    originY: Float = 0.30f,
) {
    // Under RTL the horizontal origin is mirrored.
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Canvas(modifier) {
        val x = if (rtl) 1f - originX else originX
        val center = Offset(size.width * x, size.height * originY)
        val spacing = size.minDimension * 0.17f
        for (index in 0 until 6) {
            drawCircle(
                // Outer rings fade out.
                color = color.copy(alpha = 0.16f - index * 0.022f),
                radius = spacing * (index + 1),
                center = center,
                style = Stroke(1.dp.toPx()),
            )
        }
    }
}

/** A small filled circle. */
@Composable
fun LiveDot(color: Color, modifier: Modifier = Modifier, size: Dp = 8.dp) {
    Box(
        modifier
            .size(size)
            .clip(RoundedCornerShape(50))
            .background(color),
    )
}

/**
 * Sets the status bar icon appearance for as long as this is in the
 * composition. Requests stack: the newest active request wins, and disposal
 * re-applies whichever request is then on top, or the theme default if none.
 *
 * @param dark true = dark status-bar icons; false = light icons.
 */
@Composable
fun StatusBarIcons(dark: Boolean) {
    val view = LocalView.current
    // With no request active, icons follow the theme: dark icons on a light theme.
    val themeDefault = !MaterialTheme.inar.isDark
    // A change of either key disposes the old entry and pushes a new one at the end, so the
    // changed request becomes the newest.
    DisposableEffect(dark, themeDefault) {
        var ctx = view.context
        // Unwrap context wrappers until an Activity is reached; with no Activity there is no
        // window to style, so the effect does nothing.
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        val window = (ctx as? Activity)?.window ?: return@DisposableEffect onDispose {}
        val controller = WindowCompat.getInsetsController(window, view)
        // A fresh Any() gives each request its own identity, so the removal on dispose takes out
        // exactly this entry even when another request holds the same value.
        val entry = Any() to dark
        statusBarRequests += entry
        fun apply() {
            // isAppearanceLightStatusBars true means dark icons, so a request's value applies as
            // it is.
            controller.isAppearanceLightStatusBars =
                (statusBarRequests.lastOrNull()?.second ?: themeDefault)
        }
        apply()
        onDispose {
            // Re-applying after removal hands control back to the request now on top.
            statusBarRequests -= entry
            apply()
        }
    }
}
