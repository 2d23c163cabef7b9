package ma.inar.app.ui.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/**
 * Battery-optimization exemption: checks whether the app is exempt and asks
 * the user for the exemption. Missing settings screens are silently ignored.
 */
object BatteryExemption {

    /**
     * If there is no PowerManager, the app counts as exempt, so no request is made.
     */
    fun isExempt(context: Context): Boolean =
        context.getSystemService(PowerManager::class.java)
            ?.isIgnoringBatteryOptimizations(context.packageName) ?: true

    /** Direct exemption request — shows the system consent dialog. */
    fun requestIntent(context: Context): Intent =
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Uri.parse("package:${context.packageName}"))

    /** Asks for the exemption; falls back to the generic optimization list
     *  when the direct request can't be handled. */
    internal fun request(context: Context) {
        // Some builds have no handler for the direct request. The fallback opens the general list,
        // where the user has to find the app themselves.
        try {
            context.startActivity(requestIntent(context))
        } catch (_: ActivityNotFoundException) {
            try {
                // If this also fails, the request does nothing and no error reaches the caller.
                context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
            } catch (_: ActivityNotFoundException) {
                // nothing available on this build
            }
        }
    }

}
