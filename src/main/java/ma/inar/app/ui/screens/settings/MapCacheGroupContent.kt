/*
 * Shows the current map tile cache size from the settings UI state, with a button that asks the
 * view model to clear the cache.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ma.inar.app.R

class MapCacheGroupContent(
    private val viewModel: SettingsViewModel,
    private val stateDelegate: State<SettingsUiState>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(settingsGroup: ColumnScope) {
        // Reading the State inside composition makes this content recompose when the state
        // changes, so the size text refreshes after a clear.
        val state by stateDelegate
        Text(
            text = stringResource(R.string.map_cache_size, state.mapTileCacheSize),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // The bound method reference always targets the view model given to the constructor.
        OutlinedButton(onClick = viewModel::clearMapCache) {
            Text(stringResource(R.string.clear_map_cache))
        }
    }
}
