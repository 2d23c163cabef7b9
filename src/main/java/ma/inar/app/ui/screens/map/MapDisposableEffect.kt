/*
 * Bundles the map's location overlay, lifecycle observer and view so Compose can release them
 * together through the DisposableEffectResult it hands back.
 */
package ma.inar.app.ui.screens.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

/** Releases the location overlay, lifecycle observer and map view when the effect leaves composition. */
class MapDisposableEffect(
    private val locationOverlay: MyLocationNewOverlay,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val mapView: MapView,
) : DisposableEffectResult {

    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        // Location tracking stops first, while the map view is still attached.
        locationOverlay.disableMyLocation()
        // After removal, lifecycle events no longer reach the observer.
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Detaching the view runs last, after everything that used it has been stopped.
        mapView.onDetach()
    }
}
