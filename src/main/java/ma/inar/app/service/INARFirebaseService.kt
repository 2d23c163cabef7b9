package ma.inar.app.service

import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.domain.repository.DeviceRepository

/**
 * FirebaseMessagingService entry point for the alert pipeline.
 *
 * The push policy lives in [PushDecision.of], which reads acknowledgements via
 * [DevicePreferences.acknowledgement]. This class consumes those decisions and hands
 * display to `AlertNotifier`, using the injected [AlertAnnouncements] to avoid repeating
 * an alert that was just announced.
 */
@AndroidEntryPoint
class INARFirebaseService : Hilt_INARFirebaseService() {

    @Inject lateinit var deviceRepo: DeviceRepository
    @Inject lateinit var prefs: DevicePreferences
    @Inject lateinit var announcements: AlertAnnouncements

    /** Called when FCM rotates the registration token — push it to the server. */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is stored before the upload, so it survives an upload failure.
        prefs.pushToken = token
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deviceRepo.updateFcmToken(token)
            } catch (e: Exception) {
                // Token upload failures are ignored; the token is kept locally.
            }
        }
    }

    /**
     * Called for every message, including data-only ones.
     * Shows a tray notification (skipped if the live stream just announced this alert);
     * an `overlay` message additionally opens the alert screen.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // A null decision drops the message before anything is recorded, shown or announced.
        val decision = PushDecision.of(data, prefs::acknowledgement) ?: return
        // Receipt is noted before the duplicate check, so suppressed pushes are still recorded.
        prefs.noteReceived(decision.alertId, channel = DevicePreferences.RECEIPT_PUSH)

        // One timestamp serves both the duplicate check and the record, so they agree.
        val nowMs = System.currentTimeMillis()
        val grade = decision.grade
        // Without a grade the duplicate check is skipped and the alert is always shown.
        if (grade != null && announcements.liveStreamJustAnnounced(decision.alertId, grade, nowMs)) return

        val category = data["category"] ?: ""
        // The notification payload wins over data fields. A missing title or body becomes an empty
        // string.
        val title = message.notification?.title ?: data["title"] ?: ""
        val body = message.notification?.body ?: data["body"] ?: ""

        AlertNotifier.showNotification(
            this,
            decision.alertId,
            decision.severity,
            title,
            body,
            decision.silent,
        )

        if (decision.overlay) {
            AlertNotifier.launchOverlay(this, decision.alertId, decision.severity, category, title, body)
        }
        // This runs only after display and records the alert as not announced by the live stream.
        if (grade != null) announcements.record(decision.alertId, grade, byLiveStream = false, nowMs = nowMs)
    }

    companion object {
        /** Intent extra carrying the alert id. */
        const val EXTRA_ALERT_ID = "alert_id"
    }
}
