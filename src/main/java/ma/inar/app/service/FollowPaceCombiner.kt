package ma.inar.app.service

import ma.inar.app.data.local.WatchSettings
import ma.inar.app.service.watch.PowerState
import ma.inar.app.service.watch.WatchPace

/** Combines foreground, settings, network and power state into a pace. */
internal class FollowPaceCombiner {

    /**
     * Charging and mobile data form the power state, and the fourth argument is always null. The
     * resulting pace is then adjusted by the silent-connection count.
     */
    suspend operator fun invoke(
        inForeground: Boolean,
        settings: WatchSettings,
        onMobileData: Boolean,
        charging: Boolean,
        silentConnections: Int,
    ): WatchPace =
        WatchPace.of(inForeground, settings, PowerState(charging, onMobileData), null)
            .afterSilences(silentConnections)
}
