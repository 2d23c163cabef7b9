/*
 * Reports whether the device has an active network by asking the system ConnectivityManager; the
 * class is open, so a subclass may replace isOnline.
 */
package ma.inar.app.data.remote.interceptor

import android.content.Context
import android.net.ConnectivityManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reports whether the device currently has an active network.
 */
@Singleton
open class ConnectivityChecker @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    open fun isOnline(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Yields false both when the ConnectivityManager cannot be obtained and when no network is
        // active.
        return cm?.activeNetwork != null
    }
}
