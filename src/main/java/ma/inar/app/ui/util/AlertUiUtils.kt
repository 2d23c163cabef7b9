package ma.inar.app.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import java.time.Duration
import java.time.Instant
import ma.inar.app.R
import ma.inar.app.ui.theme.SeverityGrade0
import ma.inar.app.ui.theme.SeverityGrade1
import ma.inar.app.ui.theme.SeverityGrade2
import ma.inar.app.ui.theme.SeverityGrade3
import ma.inar.app.ui.theme.SeverityGrade4
import ma.inar.app.ui.theme.SeverityGrade5
import org.osmdroid.views.MapView

/** Color matrix applied to the map tiles in the dark theme. */
private val DARK_TILES: ColorMatrixColorFilter by lazy {
    ColorMatrixColorFilter(
        floatArrayOf(
            0.574f, -1.430f, -0.144f, 0f, 255f,
            -0.426f, -0.430f, -0.144f, 0f, 255f,
            -0.426f, -1.430f, 0.856f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f,
        ),
    )
}

/** Maps a "grade_N" string (or a plain number) to a theme color; unparsable values count as grade 0. */
fun severityColor(severity: String): Color {
    // "grade_3" and "3" both give 3; text that isn't a number, such as "high", gives grade 0 and
    // its color rather than gray. "grade_-1" parses to -1 and falls to gray.
    val grade = severity.removePrefix("grade_").toIntOrNull() ?: 0
    return severityColor(grade)
}

/**
 * Grades outside 0..5 fall back to gray instead of failing.
 */
fun severityColor(severity: Int): Color = when (severity) {
    0 -> SeverityGrade0
    1 -> SeverityGrade1
    2 -> SeverityGrade2
    3 -> SeverityGrade3
    4 -> SeverityGrade4
    5 -> SeverityGrade5
    else -> Color.Gray
}

/**
 * Uses the same 0..5 range as severityColor, so an out-of-range grade gets the "unknown" label
 * next to its gray color.
 */
fun severityLabelRes(severity: Int): Int = when (severity) {
    0 -> R.string.severity_grade_0
    1 -> R.string.severity_grade_1
    2 -> R.string.severity_grade_2
    3 -> R.string.severity_grade_3
    4 -> R.string.severity_grade_4
    5 -> R.string.severity_grade_5
    else -> R.string.severity_unknown
}

@Composable
fun severityLabel(severity: Int): String = stringResource(severityLabelRes(severity))

/**
 * Only grades 1 and 2 take dark text; every other value, including out-of-range ones, gets white.
 */
fun severityTextColor(severity: Int): Color = when (severity) {
    1, 2 -> Color(0xFF1A1A1A)
    else -> Color.White
}

fun severityOrdinal(severity: Int): Int = severity

/**
 * A location dot drawn on a Canvas: a white disc with a blue core.
 */
fun createLocationDotBitmap(context: Context): Bitmap {
    val density = context.resources.displayMetrics.density
    // Truncates to whole pixels: at density 2.0 this is 44px, so the center and outer radius are
    // 22f and the blue core has radius 15.4f.
    val sizePx = (22 * density).toInt()
    val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val c = sizePx / 2f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // White halo for contrast on any tile.
    paint.color = android.graphics.Color.WHITE
    paint.style = Paint.Style.FILL
    canvas.drawCircle(c, c, c, paint)

    // Solid blue core.
    paint.color = android.graphics.Color.parseColor("#5543D6")
    canvas.drawCircle(c, c, c * 0.70f, paint)

    return bitmap
}

/**
 * A pin for a colored zone: a translucent plate in the zone color, a white
 * ring and a solid core in the zone color.
 */
fun createZonePinBitmap(context: Context, argb: Int): Bitmap {
    val density = context.resources.displayMetrics.density
    val sizePx = (26 * density).toInt()
    val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val c = sizePx / 2f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    paint.style = Paint.Style.FILL
    // Shadow plate in the severity colour, then a white ring, then the color core.
    paint.color = (argb and 0x00FFFFFF) or 0x55000000
    canvas.drawCircle(c, c, c, paint)
    paint.color = android.graphics.Color.WHITE
    canvas.drawCircle(c, c, c * 0.68f, paint)
    paint.color = argb
    canvas.drawCircle(c, c, c * 0.50f, paint)

    return bitmap
}

/** Formats an ISO timestamp as a compact age ("5m", "3h", "2d"); empty under a minute or on parse errors. */
fun formatTimeAgo(isoTimestamp: String): String {
    return try {
        // Strings that Instant.parse rejects throw, and the catch below turns them into "".
        val instant = Instant.parse(isoTimestamp)
        val now = Instant.now()
        val duration = Duration.between(instant, now)

        when {
            // A future timestamp gives a negative duration, which also lands here and shows as "".
            // For 90 minutes ago, toMinutes is 90 and toHours is 1, so the result is "1h".
            duration.toMinutes() < 1 -> ""
            duration.toMinutes() < 60 -> "${duration.toMinutes()}m"
            duration.toHours() < 24 -> "${duration.toHours()}h"
            else -> "${duration.toDays()}d"
        }
    } catch (_: Exception) {
        ""
    }
}

/** Darkens or restores the OSM tile layer when the in-app theme flips. */
fun applyMapTheme(map: MapView, dark: Boolean) {
    val tiles = map.overlayManager.tilesOverlay
    if (dark) {
        tiles.setColorFilter(DARK_TILES)
        tiles.loadingBackgroundColor = android.graphics.Color.parseColor("#151A29")
        tiles.loadingLineColor = android.graphics.Color.parseColor("#262C40")
    } else {
        // A null filter restores the plain tile colors after the dark theme.
        tiles.setColorFilter(null)
        tiles.loadingBackgroundColor = android.graphics.Color.parseColor("#ECEEF4")
        tiles.loadingLineColor = android.graphics.Color.parseColor("#DEE1EB")
    }
}
