package ma.inar.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.time.Duration
import java.time.Instant
import ma.inar.app.R
import ma.inar.app.ui.theme.inar

/** Side margin of a screen's content. */
val screenGutter: Dp = 20.dp

/**
 * A raised card on the paper ground, outlined with the theme's line colour. Its children stack
 * vertically; with [onClick] the whole card is one tap target.
 */
@Composable
fun InarCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    shape: Shape = MaterialTheme.shapes.extraLarge,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.inar.card,
        contentColor = MaterialTheme.inar.ink,
    )
    val border = BorderStroke(1.dp, MaterialTheme.inar.line)
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier, shape = shape, colors = colors, border = border, content = content)
    } else {
        Card(modifier = modifier, shape = shape, colors = colors, border = border, content = content)
    }
}

/** An icon on a soft accent tile. */
@Composable
fun IconBadge(icon: ImageVector, size: Dp = 40.dp, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.30f))
            .background(MaterialTheme.inar.accentSoft),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = MaterialTheme.inar.onAccentSoft,
            modifier = Modifier.size(size * 0.52f),
        )
    }
}

/**
 * A row of a card: an optional icon badge, the title with an optional second line, and optional
 * trailing content. With [onClick] the whole row is tappable.
 */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    supportingText: String? = null,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leadingIcon?.let { IconBadge(it, size = 36.dp) }
        Column(
            Modifier
                .weight(1f)
                .padding(start = if (leadingIcon != null) 14.dp else 0.dp, end = 14.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.inar.ink)
            supportingText?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.inar.muted,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
        trailing?.invoke()
    }
}

/** The hairline between two rows of a card. */
@Composable
fun RowDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        thickness = 1.dp,
        color = MaterialTheme.inar.line,
    )
}

/** A small section label above a group of cards. */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier) {
    Text(
        text.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.inar.muted,
        modifier = modifier.semantics { heading() },
    )
}

/** A centred icon and message for a list with nothing in it. */
@Composable
fun EmptyState(icon: ImageVector, text: String, modifier: Modifier = Modifier) {
    Column(
        modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.inar.muted, modifier = Modifier.size(48.dp))
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.inar.muted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

/**
 * How long ago an ISO timestamp was, in words: "Just now" under a minute (or for a future time),
 * then minutes, hours and days. Empty for a missing or unreadable timestamp.
 */
@Composable
fun timeAgoLabel(iso: String?): String {
    val instant = iso?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: return ""
    val age = Duration.between(instant, Instant.now())
    return when {
        age.toMinutes() < 1 -> stringResource(R.string.just_now)
        age.toMinutes() < 60 -> stringResource(R.string.minutes_ago, age.toMinutes().toInt())
        age.toHours() < 24 -> stringResource(R.string.hours_ago, age.toHours().toInt())
        else -> stringResource(R.string.days_ago, age.toDays().toInt())
    }
}
