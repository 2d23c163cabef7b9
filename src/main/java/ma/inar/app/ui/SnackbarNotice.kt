package ma.inar.app.ui

import androidx.compose.material3.SnackbarHostState
import ma.inar.app.auth.AuthNotice

/**
 * Shows an auth notice, then consumes it if it is still the current one.
 */
internal suspend fun showNoticeSnackbar(
    noticeText: String?,
    snackbarHostState: SnackbarHostState,
    activity: MainActivity,
    notice: AuthNotice,
) {
    if (noticeText == null) return
    snackbarHostState.showSnackbar(noticeText)
    // showSnackbar suspends until dismissed; a newer notice set meanwhile is left unconsumed so it
    // can still be shown.
    if (activity.authSession.notice.value == notice) {
        activity.authSession.consumeNotice()
    }
}
