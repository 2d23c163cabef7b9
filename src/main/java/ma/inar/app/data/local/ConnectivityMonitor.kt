package ma.inar.app.data.local

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Follows the device's default network. [network] holds its handle, or null while there is none,
 * so a change of network (Wi-Fi to mobile data) shows as a new value. Unlike
 * [ma.inar.app.data.remote.interceptor.ConnectivityChecker], it publishes changes as they happen.
 */
@Singleton
class ConnectivityMonitor @Inject constructor(@ApplicationContext context: Context) {

    private val manager = context.getSystemService(ConnectivityManager::class.java)

    private val _network = MutableStateFlow(manager?.activeNetwork?.networkHandle)
    val network: StateFlow<Long?> = _network.asStateFlow()

    private val _onMobileData = MutableStateFlow(
        manager?.let { it.getNetworkCapabilities(it.activeNetwork) }.isCellular()
    )
    /** True while the default network is mobile data. */
    val onMobileData: Flow<Boolean> = _onMobileData.asStateFlow()

    val isOnline: Flow<Boolean> = network.map { it != null }.distinctUntilChanged()

    init {
        manager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                _network.value = network.networkHandle
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                _network.value = network.networkHandle
                _onMobileData.value = capabilities.isCellular()
            }

            override fun onLost(network: Network) {
                // Only the loss of the network in use counts; a newer default may already be up.
                if (_network.value == network.networkHandle) {
                    _network.value = null
                    _onMobileData.value = false
                }
            }
        })
    }

    private fun NetworkCapabilities?.isCellular(): Boolean =
        this?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
}
