/*
 * Renders the second onboarding step, which offers the notification permission request or a skip.
 * Both paths finish the flow through onComplete: skip calls it directly, while allow goes through
 * a remembered request helper whose callback runs onComplete.
 */
package ma.inar.app.ui.screens.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ma.inar.app.R
import ma.inar.app.ui.util.rememberNotificationRequest

@Composable
fun NotificationPermissionScreen(
    onComplete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The helper is remembered here, before OnboardingStep, so the primary button receives a
    // stable action to trigger.
    val requestNotificationPermission = rememberNotificationRequest { onComplete() }

    OnboardingStep(
        stepNumber = 2,
        icon = Icons.Rounded.NotificationsActive,
        title = stringResource(R.string.notification_permission_title),
        explanation = stringResource(R.string.notification_permission_explanation),
        primaryButtonText = stringResource(R.string.notification_permission_allow),
        onPrimaryAction = requestNotificationPermission,
        secondaryButtonText = stringResource(R.string.notification_permission_skip),
        onSecondaryAction = onComplete,
        modifier = modifier,
    )
}
