/*
 * Draws the regions part of settings: a row that lists the chosen regions and calls
 * onRegionSelectClick when tapped, and a row that turns auto-detection on or off through the view
 * model. Both rows read the same SettingsUiState snapshot. The toggle callback is remembered per
 * view model, so it keeps the same identity across recompositions.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import ma.inar.app.R
import ma.inar.app.ui.components.IconBadge
import ma.inar.app.ui.components.ListRow
import ma.inar.app.ui.components.RowDivider

@Composable
fun ColumnScope.RegionsBlock(
    onRegionSelectClick: () -> Unit,
    viewModel: SettingsViewModel,
    stateDelegate: State<SettingsUiState>,
) {
    // Reading value here subscribes this block to state changes.
    val state = stateDelegate.value
    // The supporting text joins the region names with a comma and a space, so A and B become "A,
    // B". An empty list shows the regions_none string instead.
    ListRow(
        leadingIcon = Icons.Rounded.Place,
        title = stringResource(R.string.settings_regions_of_interest),
        supportingText = if (state.regionNames.isEmpty()) stringResource(R.string.regions_none) else state.regionNames.joinToString(", "),
        onClick = onRegionSelectClick,
    )
    RowDivider()
    // The whole row toggles auto-detection; the switch itself only displays the state.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = state.autoDetectRegion,
                role = Role.Switch,
                onValueChange = remember(viewModel) { viewModel::setAutoDetectRegion },
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBadge(Icons.Rounded.MyLocation, size = 36.dp)
        Text(
            text = stringResource(R.string.settings_auto_detect_region),
            modifier = Modifier.weight(1f).padding(horizontal = 14.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        // With a null callback the switch handles no clicks of its own, so taps go to the row's
        // toggleable.
        Switch(
            checked = state.autoDetectRegion,
            onCheckedChange = null,
        )
    }
}
