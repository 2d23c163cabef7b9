/*
 * Two entry points, one for onboarding and one for the settings, share RegionSelectionContent,
 * where only the back arrow and the skip button differ. The content collects
 * RegionSelectionViewModel.uiState, filters the region list with the search query, toggles region
 * codes in or out of the selection, and saves them through confirm. The callback runs only once
 * the state reports saved. Loading and saving failures appear in place, with a retry for loading.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.data.remote.dto.displayName
import ma.inar.app.ui.components.screenGutter
import ma.inar.app.ui.theme.inar

/**
 * The regions step of onboarding: choosing regions leads on with [onNavigateNext]; [skipLabel]
 * names the way past it, [onNavigateToSettings], for choosing them later in the settings.
 */
@Composable
fun RegionSelectionScreen(
    onNavigateToSettings: () -> Unit,
    onNavigateNext: () -> Unit,
    skipLabel: String,
    viewModel: RegionSelectionViewModel = hiltViewModel(),
) {
    // During onboarding there is no back arrow; the skip button appears because both onSkip and
    // skipLabel are given.
    RegionSelectionContent(
        onBack = null,
        onDone = onNavigateNext,
        onSkip = onNavigateToSettings,
        skipLabel = skipLabel,
        viewModel = viewModel,
    )
}

/** The followed regions from the settings: back leaves unchanged, saving continues with [onContinue]. */
@Composable
fun RegionSelectionScreen(
    onNavigateBack: () -> Unit,
    onContinue: () -> Unit,
    viewModel: RegionSelectionViewModel = hiltViewModel(),
) {
    // From the settings the back arrow is shown, and the skip button is not, since its callback
    // and label are null.
    RegionSelectionContent(
        onBack = onNavigateBack,
        onDone = onContinue,
        onSkip = null,
        skipLabel = null,
        viewModel = viewModel,
    )
}

/** Search the regions, tick the ones to follow, and confirm; the choice is saved before [onDone]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RegionSelectionContent(
    onBack: (() -> Unit)?,
    onDone: () -> Unit,
    onSkip: (() -> Unit)?,
    skipLabel: String?,
    viewModel: RegionSelectionViewModel,
) {
    // Every control below reads this one snapshot and writes only through the view model.
    val state by viewModel.uiState.collectAsState()
    // The language decides which name displayName gives each region in the list.
    val language = viewModel.language
    // The effect below is keyed only on saved, so the latest onDone is read through this holder
    // instead of restarting the effect when the caller passes a new lambda.
    val done by rememberUpdatedState(onDone)
    // The effect also runs on first composition, so a state that is already saved calls onDone
    // straight away. After that it runs each time saved changes, and it acts only when saved is
    // true.
    LaunchedEffect(state.saved) {
        if (state.saved) done()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.region_selection_title)) },
                navigationIcon = {
                    if (onBack != null) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.detail_back))
                        }
                    }
                },
            )
        },
        bottomBar = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = screenGutter, vertical = 12.dp),
            ) {
                // The save error sits above the button, and the list stays usable so the choice
                // can be saved again.
                if (state.saveFailed) {
                    Text(
                        stringResource(R.string.region_save_failed),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                }
                // canConfirm, a value computed by the view model, alone decides whether a save can
                // be started.
                Button(
                    onClick = viewModel::confirm,
                    enabled = state.canConfirm,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                ) {
                    // The button keeps its 52 dp height while the spinner replaces the label.
                    if (state.isSaving) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Text(stringResource(R.string.region_selection_confirm))
                    }
                }
                // Both the callback and the label are needed; either one alone shows no skip
                // button.
                if (onSkip != null && skipLabel != null) {
                    TextButton(onClick = onSkip, modifier = Modifier.fillMaxWidth()) { Text(skipLabel) }
                }
            }
        },
        containerColor = MaterialTheme.inar.paper,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Each keystroke updates the query in the view model, which produces filteredRegions
            // for the list below.
            OutlinedTextField(
                value = state.query,
                onValueChange = viewModel::setQuery,
                placeholder = { Text(stringResource(R.string.region_search_hint)) },
                leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = screenGutter, vertical = 8.dp),
            )
            Box(Modifier.fillMaxSize()) {
                // The branches are tested in order. The spinner and the load error appear only
                // while no region is loaded. Once regions exist, the list is shown even during a
                // reload or after a failed one, and a query that matches nothing gives an empty
                // list.
                when {
                    state.isLoading && state.regions.isEmpty() ->
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    state.loadFailed && state.regions.isEmpty() -> Column(
                        Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(stringResource(R.string.region_load_failed), color = MaterialTheme.inar.muted)
                        TextButton(onClick = viewModel::load) { Text(stringResource(R.string.action_retry)) }
                    }
                    else -> LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
                        // Region codes serve as list keys, so each code must be unique among the
                        // filtered regions.
                        items(state.filteredRegions, key = { it.code }) { region ->
                            val checked = region.code in state.selectedCodes
                            // The whole row is the toggle, with checkbox semantics, so tapping
                            // anywhere on it adds the code to the selection or removes it.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .toggleable(
                                        value = checked,
                                        role = Role.Checkbox,
                                        onValueChange = { viewModel.toggleRegion(region.code) },
                                    )
                                    .padding(horizontal = screenGutter, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // With no onCheckedChange the checkbox only displays the state, so
                                // taps go to the row's toggle and are not handled twice.
                                Checkbox(checked = checked, onCheckedChange = null)
                                Text(
                                    region.displayName(language),
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = MaterialTheme.inar.ink,
                                    modifier = Modifier.padding(start = 12.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
