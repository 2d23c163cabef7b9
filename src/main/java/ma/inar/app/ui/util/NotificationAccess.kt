package ma.inar.app.ui.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Notification-permission helpers. Android 13+ (API 33) gates POST_NOTIFICATIONS
 * behind a runtime request; otherwise the app opens the system settings screen.
 */
object NotificationAccess {

    /** Only Android 13+ (API 33) needs the runtime permission; older builds use settings. */
    fun needsRuntimePermission(sdkInt: Int = Build.VERSION.SDK_INT): Boolean =
        sdkInt >= Build.VERSION_CODES.TIRAMISU

    /** True when the app is currently allowed to post notifications. */
    fun areEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Does the onboarding flow owe the user a notifications step? Only when the OS
     * gates notification posting at runtime (API 33+) and notifications are off.
     */
    fun onboardingStepNeeded(sdkInt: Int, notificationsEnabled: Boolean): Boolean =
        needsRuntimePermission(sdkInt) && !notificationsEnabled

    /**
     * True when the permission rationale was shown neither before nor after the
     * request, i.e. the system refused without showing a prompt.
     */
    fun refusedWithoutAsking(rationaleBefore: Boolean, rationaleAfter: Boolean): Boolean =
        !rationaleBefore && !rationaleAfter

    /** The system notification settings screen for this app. */
    fun settingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * A missing settings screen is ignored, so callers get no signal that nothing opened.
     */
    internal fun openSettings(context: Context) {
        try {
            context.startActivity(settingsIntent(context))
        } catch (_: ActivityNotFoundException) {
            // no settings screen on this build
        }
    }
}

/**
 * Returns the "Notifications" action. When the runtime permission is needed and
 * missing it launches the permission prompt; otherwise it opens the system
 * settings screen. [onAnswered] receives whether notifications are enabled
 * after the prompt was answered.
 */
@Composable
fun rememberNotificationRequest(onAnswered: (Boolean) -> Unit): () -> Unit {
    val context = LocalContext.current
    // The launcher keeps its first callback, so it reads onAnswered through this state to reach
    // the latest lambda.
    val currentOnAnswered = rememberUpdatedState(onAnswered)
    // Kept in remember so the value read before launch survives recomposition until the result
    // arrives.
    var rationaleBefore by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        // The grant only counts when notifications are also enabled overall.
        val visible = granted && NotificationAccess.areEnabled(context)
        // Refused without a prompt: send the user to the settings screen.
        if (!granted && NotificationAccess.refusedWithoutAsking(
                rationaleBefore, shouldExplainNotifications(context))) {
            NotificationAccess.openSettings(context)
        }
        // Always called, even after a refusal sends the user to settings; visible is then false.
        currentOnAnswered.value(visible)
    }
    return {
        // Below API 33, or when the permission is already granted but notifications are still off,
        // this opens settings instead of prompting.
        val prompt = NotificationAccess.needsRuntimePermission() &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        if (!prompt) {
            NotificationAccess.openSettings(context)
        } else {
            // Read before the launch so it can be compared with the state after the answer.
            rationaleBefore = shouldExplainNotifications(context)
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

/** False when no Activity can be found for the context. */
private fun shouldExplainNotifications(context: Context): Boolean {
    // Without an Activity both reads are false, so a denial is treated as refused without asking
    // and opens settings.
    val activity = findActivity(context) ?: return false
    return NotificationAccess.needsRuntimePermission() &&
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
}

/** LocalContext may be a ContextWrapper chain; the rationale check needs the Activity itself. */
private fun findActivity(context: Context): Activity? {
    var current = context
    // Stops at the first context that isn't a wrapper, so a chain with no Activity returns null.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
