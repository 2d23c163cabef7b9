/*
 * Undoes a Compose map effect's setup on disposal: stops location tracking, unregisters the
 * lifecycle observer, and detaches the map view.
 */
package ma.inar.app.ui.screens.alerts

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class AlertZoneMapDisposable(
    private val locationOverlay: MyLocationNewOverlay,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val mapView: MapView
) : DisposableEffectResult {
    override fun dispose() {
        locationOverlay.disableMyLocation()
        // Without this, the lifecycle owner would keep delivering events to an observer whose map
        // is detached.
        lifecycleOwner.lifecycle.removeObserver(observer)
        mapView.onDetach()
    }
}
