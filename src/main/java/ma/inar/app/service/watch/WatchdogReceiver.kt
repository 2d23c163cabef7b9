package ma.inar.app.service.watch

import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ma.inar.app.service.LiveAlertFeed

/** Receives the [AlarmWatchdog]'s alarm and lets the live feed check on itself. */
@AndroidEntryPoint
class WatchdogReceiver : Hilt_WatchdogReceiver() {

    @Inject lateinit var liveAlertFeed: LiveAlertFeed

    override fun onReceive(context: Context, intent: Intent) {
        // Injects liveAlertFeed, so it comes first.
        super.onReceive(context, intent)
        liveAlertFeed.onWatchdog()
    }
}
