/*
 * Builds and sends an incident report through ReportViewModel: the screen collects formState and
 * changes it only through the view model's setters. Photos reach the view model from two
 * launchers: gallery picks as content URIs, and camera previews written to the cache as file URIs.
 * An error is shown once as a snackbar and then cleared. Once isSubmitted is set, a confirmation
 * replaces the form. The helpers at the end map category keys and view-model message keys to
 * display text, and both return unknown keys unchanged.
 */
package ma.inar.app.ui.screens.reports

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import java.io.File
import ma.inar.app.R
import ma.inar.app.ui.screens.auth.BackNavigationIcon

/**
 * Reports an incident near the citizen's position: a category, a description (20 to 2000
 * characters) and up to three photos, taken or picked from the gallery.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportFormScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: ReportViewModel = hiltViewModel(),
) {
    // Every edit goes through the view model and comes back here as a new formState, so the text
    // field always shows state.description.
    val state by viewModel.formState.collectAsState()
    // The context gives the cache directory for camera photos and is handed to submitReport.
    val context = LocalContext.current
    // Kept with remember so that a snackbar in progress survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // The picker sets no count limit, so it can return more URIs than there are free photo slots,
    // or an empty list when cancelled; the list is passed to addPhotos as it is.
    val pickPhotos = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        viewModel.addPhotos(uris)
    }
    // The camera hands back a preview bitmap; it is kept as a cache file so it is sent like a
    // picked photo.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { viewModel.addPhoto(cachePhoto(context.cacheDir, it)) }
    }

    // The message is resolved here, during composition, because reportMessageText reads string
    // resources and cannot be called inside the effect.
    val errorText = state.error?.let { reportMessageText(it) }
    // Keyed on the error value: a new error restarts the effect, and showSnackbar suspends until
    // the snackbar leaves. clearError then resets the error, so the same message is not shown
    // again. If the error changes while a snackbar is up, the effect is cancelled and starts again
    // with the new text.
    LaunchedEffect(state.error) {
        if (errorText != null) {
            snackbarHostState.showSnackbar(errorText)
            viewModel.clearError()
        }
    }

    // The snackbar host is part of the Scaffold so that messages also show while the form scrolls.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.report_incident)) },
                navigationIcon = { BackNavigationIcon(onNavigateBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        if (state.isSubmitted) {
            // Sent: a confirmation and the way back.
            Column(
                modifier = Modifier.fillMaxSize().padding(innerPadding).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The icon is decorative, so it has no content description; the text below carries
                // the meaning.
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(64.dp),
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    stringResource(R.string.report_submitted),
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(24.dp))
                // Done leaves by the same callback as the back arrow.
                Button(onClick = onNavigateBack, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                    Text(stringResource(R.string.auth_done))
                }
            }
            // Leaving the Scaffold content here means the form below is never composed once the
            // report is sent.
            return@Scaffold
        }
        // The scroll comes before the inner padding, so the 16 dp margin scrolls with the fields.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.category), style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every input here, like the chips, is disabled while isSubmitting is true, so the
                // report cannot change while it is being sent.
                REPORT_CATEGORIES.forEach { category ->
                    FilterChip(
                        selected = state.category == category,
                        onClick = { viewModel.setCategory(category) },
                        enabled = !state.isSubmitting,
                        label = { Text(reportCategoryLabel(category)) },
                    )
                }
            }

            // While no description error is set, the supporting text is a counter, such as "35 /
            // 2000 · ", followed by the minimum-length hint.
            val descriptionError = state.descriptionError?.let { reportMessageText(it) }
            OutlinedTextField(
                value = state.description,
                onValueChange = viewModel::setDescription,
                label = { Text(stringResource(R.string.description)) },
                isError = descriptionError != null,
                supportingText = {
                    Text(
                        descriptionError
                            ?: "${state.description.length} / ${ReportViewModel.MAX_DESCRIPTION_CHARS} · " +
                            stringResource(R.string.min_chars, ReportViewModel.MIN_DESCRIPTION_CHARS)
                    )
                },
                minLines = 4,
                enabled = !state.isSubmitting,
                modifier = Modifier.fillMaxWidth(),
            )

            // The position is shown to five decimals only when both coordinates are known; if
            // either one is null, the no-location note appears.
            Text(
                text = if (state.latitude != null && state.longitude != null) {
                    "%.5f, %.5f".format(state.latitude, state.longitude)
                } else {
                    stringResource(R.string.nearby_no_location)
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Text(
                stringResource(R.string.max_photos, ReportViewModel.MAX_PHOTOS),
                style = MaterialTheme.typography.labelLarge,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips are numbered by position from 1. Tapping a chip removes that URI, so
                // after removing photo 1 the former photo 2 is shown as 1.
                state.photoUris.forEachIndexed { index, uri ->
                    InputChip(
                        selected = false,
                        onClick = { viewModel.removePhoto(uri) },
                        label = { Text("${index + 1}") },
                        leadingIcon = { Icon(Icons.Filled.Image, contentDescription = null) },
                        trailingIcon = { Icon(Icons.Filled.Close, contentDescription = null) },
                        enabled = !state.isSubmitting,
                    )
                }
            }
            // The add buttons disappear once MAX_PHOTOS photos are attached: with 3 of 3 they are
            // hidden, and removing one brings them back.
            if (state.photoUris.size < ReportViewModel.MAX_PHOTOS) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // TakePicturePreview takes no input, so it is launched with null. A cancelled
                    // capture returns a null bitmap, and nothing is added.
                    OutlinedButton(onClick = { takePhoto.launch(null) }, enabled = !state.isSubmitting) {
                        Icon(Icons.Filled.CameraAlt, contentDescription = null)
                        Text(stringResource(R.string.take_photo), Modifier.padding(start = 8.dp))
                    }
                    // The MIME filter limits the picker to images.
                    OutlinedButton(onClick = { pickPhotos.launch("image/*") }, enabled = !state.isSubmitting) {
                        Icon(Icons.Filled.PhotoLibrary, contentDescription = null)
                        Text(stringResource(R.string.choose_gallery), Modifier.padding(start = 8.dp))
                    }
                }
            }

            Spacer(Modifier.height(4.dp))
            // Disabling the button while a send is running stops a second tap from starting
            // another submission.
            Button(
                onClick = { viewModel.submitReport(context) },
                enabled = !state.isSubmitting,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                // While the report is being sent, a spinner takes the place of the label, and the
                // button keeps its height.
                if (state.isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(stringResource(R.string.submit_report))
                }
            }
        }
    }
}

/** Writes a camera preview to the cache and returns its file URI. */
private fun cachePhoto(cacheDir: File, bitmap: Bitmap): Uri {
    // The file name is made from the current time in milliseconds, inside the app's cache
    // directory.
    val file = File(cacheDir, "report_${System.currentTimeMillis()}.jpg")
    // use closes the stream even if compression throws; JPEG quality is 90 out of 100.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return Uri.fromFile(file)
}

/** The label of one of [REPORT_CATEGORIES]. */
@Composable
internal fun reportCategoryLabel(category: String): String = when (category) {
    "seismic" -> stringResource(R.string.category_seismic)
    "meteorological" -> stringResource(R.string.category_meteorological)
    "hydrological" -> stringResource(R.string.category_hydrological)
    "fire" -> stringResource(R.string.category_fire)
    "public_health" -> stringResource(R.string.category_public_health)
    "industrial_hazmat" -> stringResource(R.string.category_industrial_hazmat)
    "public_safety" -> stringResource(R.string.category_public_safety)
    "infrastructure" -> stringResource(R.string.category_infrastructure)
    else -> category
}

/**
 * The text for a message key of [ReportViewModel]; a failure the service described in words is
 * shown as it came.
 */
@Composable
internal fun reportMessageText(key: String): String = when (key) {
    "min_chars_20" -> stringResource(R.string.min_chars, ReportViewModel.MIN_DESCRIPTION_CHARS)
    "max_chars_2000" -> stringResource(R.string.max_chars, ReportViewModel.MAX_DESCRIPTION_CHARS)
    "network_error" -> stringResource(R.string.auth_network_error)
    "submit_failed" -> stringResource(R.string.auth_error_generic)
    else -> key
}
