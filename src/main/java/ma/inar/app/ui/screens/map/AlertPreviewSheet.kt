package ma.inar.app.ui.screens.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ma.inar.app.R
import ma.inar.app.domain.model.Alert
import ma.inar.app.ui.screens.alerts.AlertCard
import ma.inar.app.ui.theme.inar

/**
 * Bottom-sheet preview when a marker is tapped. The top shows the alert
 * via the same [AlertCard] used in the feed; below it, a "Tap for details"
 * hint and, when provided, a button to show the alert's zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlertPreviewSheet(
    alert: Alert,
    language: String,
    onAlertClick: () -> Unit,
    onDismiss: () -> Unit,
    // Same zone context the feed card gets.
    regionNames: Map<String, String> = emptyMap(),
    // Action to show the alert's zone; the button is hidden when null.
    onShowZone: (() -> Unit)? = null,
) {
    // Opens fully expanded with no half-height stop, so the whole preview shows at once and one
    // swipe dismisses it.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping down or tapping the scrim calls onDismiss; the sheet stays up as long as the caller
    // keeps composing it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.inar.paper,
    ) {
        // No top padding because the sheet's drag handle already sits above the card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Top: identical to feed card.
            AlertCard(
                alert = alert,
                language = language,
                onClick = onAlertClick,
                regionNames = regionNames,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight makes the hint take the leftover width, pushing the zone button to the
                // end of the row; with no button the hint fills the row.
                Text(
                    text = stringResource(R.string.map_tap_for_details),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.inar.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Shown only when a zone action is provided.
                if (onShowZone != null) {
                    // The null check above smart-casts the parameter, so it can be passed
                    // directly.
                    TextButton(onClick = onShowZone) {
                        Text(stringResource(R.string.map_show_zone))
                    }
                }
            }
        }
    }
}
