// Stand-in for Play services' fused location provider, which Robolectric lacks: a Robolectric
// shadow of LocationServices whose getFusedLocationProviderClient(context) gives a client that
// answers getCurrentLocation / getLastLocation at once with the fix the run sets in [location].
// Add it with @Config(shadows = [ShadowLocationServices::class]).
package ma.inar.app.stubs

import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = LocationServices::class, isInAndroidSdk = false)
class ShadowLocationServices {
    companion object {
        /** The device's position as the run sets it; null means no fix. */
        @JvmStatic
        @Volatile
        var location: Location? = null

        /** Sets [location] to a fix at [latitude], [longitude] within [accuracyMeters]. */
        @JvmStatic
        fun place(latitude: Double, longitude: Double, accuracyMeters: Float = 10f) {
            location = Location("fused").apply {
                this.latitude = latitude
                this.longitude = longitude
                accuracy = accuracyMeters
                time = System.currentTimeMillis()
            }
        }

        private val client = Proxy.newProxyInstance(
            FusedLocationProviderClient::class.java.classLoader,
            arrayOf(FusedLocationProviderClient::class.java),
        ) { proxy, method, args ->
            when (method.name) {
                "getCurrentLocation", "getLastLocation" -> Tasks.forResult(location)
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "FusedLocationProviderClient stand-in"
                else -> throw UnsupportedOperationException("${method.name} is not stood in for")
            }
        } as FusedLocationProviderClient

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client
    }
}
