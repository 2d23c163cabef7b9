/*
 * Renders the first onboarding step, which asks for fine and coarse location in one system request
 * and reports a single yes-or-no result, or lets the user skip to choosing regions manually. The
 * permission launcher is created first so the primary button can start it.
 */
package ma.inar.app.ui.screens.onboarding

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ma.inar.app.R

@Composable
fun LocationPermissionScreen(
    onPermissionResult: (Boolean) -> Unit,
    onChooseManually: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The launcher is remembered across recompositions, and its callback receives a map from each
    // requested permission to whether it was granted.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        // Either permission is enough, so approximate-only access still reports true; a missing
        // map entry counts as not granted because it is not equal to true.
        onPermissionResult(granted)
    }

    OnboardingStep(
        stepNumber = 1,
        icon = Icons.Rounded.MyLocation,
        title = stringResource(R.string.location_title),
        explanation = stringResource(R.string.location_explanation),
        primaryButtonText = stringResource(R.string.allow_location),
        onPrimaryAction = {
            launcher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                )
            )
        },
        secondaryButtonText = stringResource(R.string.choose_regions_manually),
        onSecondaryAction = onChooseManually,
        modifier = modifier,
    )
}
