/*
 * Shows the last onboarding page, which asks for the permission to draw over other apps. Every
 * path ends in onFinish. The primary action opens the system overlay settings only when
 * Settings.canDrawOverlays says the permission is missing, and finishes when the user returns. The
 * secondary action finishes at once.
 */
package ma.inar.app.ui.screens.onboarding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Layers
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ma.inar.app.R

/**
 * Last onboarding step: asks for the "display over other apps" permission the alert bubble and
 * overlay need. Either answer, or skipping, finishes onboarding.
 */
@Composable
fun OverlayPermissionScreen(
    onFinish: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The system settings page reports no result; coming back from it finishes the step.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onFinish() }

    OnboardingStep(
        stepNumber = 3,
        icon = Icons.Rounded.Layers,
        title = stringResource(R.string.overlay_permission_title),
        explanation = stringResource(R.string.overlay_permission_explanation),
        primaryButtonText = stringResource(R.string.overlay_permission_allow),
        onPrimaryAction = {
            if (Settings.canDrawOverlays(context)) {
                // Already granted: there is nothing to ask, so the step ends straight away.
                onFinish()
            } else {
                try {
                    // The package: URI opens the overlay settings for this app rather than the
                    // list of all apps.
                    launcher.launch(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:${context.packageName}"),
                        )
                    )
                } catch (_: ActivityNotFoundException) {
                    // When no activity can handle the intent, the step ends instead of leaving the
                    // user on a button that does nothing.
                    onFinish()
                }
            }
        },
        secondaryButtonText = stringResource(R.string.overlay_permission_skip),
        onSecondaryAction = onFinish,
        modifier = modifier,
    )
}
