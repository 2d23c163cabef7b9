package ma.inar.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import ma.inar.app.data.remote.api.PublicApi
import ma.inar.app.data.remote.dto.RegionDto
import ma.inar.app.domain.repository.RegionRepository

/** La cadence de resynchronisation des régions. */
private const val TTL_MS: Long = 24 * 60 * 60 * 1_000L

/**
 * Régions, gardées sur l'appareil.
 *
 * La première ouverture les obtient du réseau puis les conserve ; au-delà de
 * [TTL_MS], elles sont resynchronisées ; hors ligne, le cache sert.
 *
 * Un échec du réseau est journalisé et [refreshRegions] rend alors `false`.
 */
@Singleton
class RegionRepositoryImpl @Inject constructor(
    @ApplicationContext context: Context,
    private val publicApi: PublicApi,
    private val json: Json,
) : RegionRepository {

    /** Horloge injectée, pour tester la fraîcheur du cache sans attendre. */
    internal var now: () -> Long = System::currentTimeMillis

    /**
     * Must stay declared above _regions. loadCached runs during construction and reads prefs,
     * which would still be null if declared later.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("inar_regions", Context.MODE_PRIVATE)

    /**
     * Starts from the stored list, so collectors get the cached regions before any network call.
     */
    private val _regions = MutableStateFlow(loadCached())

    override fun getRegions(): Flow<List<RegionDto>> = _regions.asStateFlow()

    override suspend fun refreshRegions(): Boolean {
        val cachedAt = prefs.getLong(KEY_TIMESTAMP, 0L)
        // 24 h is 86,400,000 ms. With no stored timestamp, cachedAt is 0, so the list always
        // counts as stale.
        val stale = now() - cachedAt > TTL_MS
        // An empty list is fetched again even when it is fresh.
        if (!stale && _regions.value.isNotEmpty()) return true

        return try {
            // A null data field throws here and ends in the false branch.
            val regions = publicApi.getRegions().data
                ?: error("the answer holds no regions")
            prefs.edit()
                .putString(
                    KEY_REGIONS_JSON,
                    json.encodeToString(ListSerializer(RegionDto.serializer()), regions)
                )
                .putLong(KEY_TIMESTAMP, now())
                .apply()
            // Set only after a successful fetch. On failure the previous list stays.
            _regions.value = regions
            true
        } catch (e: CancellationException) {
            // Rethrown before the general catch, so cancelling the caller is not reported as a
            // failed fetch.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not fetch the regions: ${e.message}")
            false
        }
    }

    /** La dernière liste conservée sur l'appareil, ou vide s'il n'y en a pas. */
    private fun loadCached(): List<RegionDto> {
        val raw = prefs.getString(KEY_REGIONS_JSON, null) ?: return emptyList()
        return try {
            json.decodeFromString(ListSerializer(RegionDto.serializer()), raw)
        } catch (e: Exception) {
            // Unreadable JSON yields an empty list, which the next refreshRegions call fetches
            // again.
            Log.w(TAG, "The regions kept on the device cannot be read: ${e.message}")
            emptyList()
        }
    }

    companion object {
        private const val TAG = "RegionRepository"

        private const val KEY_REGIONS_JSON = "regions_json"

        private const val KEY_TIMESTAMP = "regions_cached_at"
    }
}
