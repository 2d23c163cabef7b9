package ma.inar.app.service.sync

import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.service.watch.AlertWatchService

/**
 * Re-arms the scheduled sync and the alert watch after a reboot or an app update.
 */
@AndroidEntryPoint
class BootCompletedReceiver : Hilt_BootCompletedReceiver() {

    @Inject
    lateinit var prefs: DevicePreferences

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects prefs in onReceive, so this call must come before prefs is
        // read.
        super.onReceive(context, intent)
        // Any other broadcast is ignored and re-arms nothing.
        if (intent.action !in STARTING_ACTIONS) return

        SyncScheduler.scheduleAll(context)
        // startWatch checks the action again, so a null or other action returns false without
        // starting the watch.
        startWatch(context, intent.action, prefs.alertWatchEnabled)
    }

    companion object {
        /** Broadcasts after which background work is re-armed. */
        private val STARTING_ACTIONS = setOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
        )

        /** Starts the alert watch only when [action] is one of the starting actions. */
        internal fun startWatch(context: Context, action: String?, watchEnabled: Boolean): Boolean =
            action in STARTING_ACTIONS && AlertWatchService.start(context, watchEnabled)
    }
}
