/*
 * Draws the bubble's expanded panel in Compose and holds no state of its own: every tap leaves
 * through one of the three callbacks. A row passes its alert id to onAlertDetail, the Open button
 * calls onOpenApp, and both the backdrop and the Close button call onMinimize. The panel sits
 * centred over a dimmed backdrop, with the alert list above a right-aligned button row.
 */
package ma.inar.app.service

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ma.inar.app.R

/**
 * The bubble's expanded panel: the active alerts, each opening its detail, and the buttons to open
 * the app or fold the panel back into the bubble. A tap beside the panel folds it too.
 */
@Composable
fun BubbleExpandedContent(
    alerts: List<BubbleAlertSummary>,
    onAlertDetail: (String) -> Unit,
    onOpenApp: () -> Unit,
    onMinimize: () -> Unit,
) {
    // Centre alignment places the card mid-window; the backdrop fills the whole box, so the
    // alignment does not move it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The backdrop lies under the panel, so only taps beside the panel reach it.
        Box(
            Modifier
                .matchParentSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(onClick = onMinimize)
        )
        // The 24dp outer padding leaves a strip of backdrop around the card on every side, which
        // is where taps fold the panel.
        Surface(
            modifier = Modifier.padding(24.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.bubble_page_title), style = MaterialTheme.typography.titleMedium)
                // Capped at 360dp, so a long list scrolls inside the card and the buttons below
                // stay visible.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp).padding(vertical = 8.dp)) {
                    // Keys tie each row to its alert id across list changes; ids must be unique,
                    // since a lazy list throws on a repeated key.
                    items(alerts, key = { it.id }) { alert ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onAlertDetail(alert.id) }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A 10dp dot filled with the grade's colour; the Int from
                            // severityToColor is read as an ARGB value by Color(Int).
                            Box(
                                Modifier
                                    .size(10.dp)
                                    .background(Color(AlertBubbleView.severityToColor(alert.severity)), CircleShape)
                            )
                            Spacer(Modifier.width(12.dp))
                            Column {
                                // Long titles stop after two lines with an ellipsis, keeping each
                                // row short.
                                Text(alert.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge)
                                // Blank parts are dropped before joining, so agencyName "" with
                                // timeAgo "5 min" shows just "5 min", and both blank shows an
                                // empty line.
                                Text(
                                    listOf(alert.agencyName, alert.timeAgo).filter { it.isNotBlank() }.joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
                // Arrangement.End pushes both buttons right, Close first and Open last.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onMinimize) { Text(stringResource(R.string.bubble_page_close)) }
                    TextButton(onClick = onOpenApp) { Text(stringResource(R.string.bubble_page_open)) }
                }
            }
        }
    }
}
