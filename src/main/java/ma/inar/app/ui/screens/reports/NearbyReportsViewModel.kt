/*
 * Loads reports from the public API page by page and publishes them through one state flow. With a
 * saved device location it asks for reports within the chosen radius; without one it asks for the
 * unfiltered public list. Each load cancels the previous one, so only the latest request writes
 * results. A reset starts again at page 1 and clears the list, while loadMore appends the next
 * page. Results are merged by report id and, when a location is known, ordered by great-circle
 * distance from the saved point.
 */
package ma.inar.app.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.api.PublicApi

@HiltViewModel
class NearbyReportsViewModel @Inject constructor(
    private val publicApi: PublicApi,
    private val devicePrefs: DevicePreferences,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        NearbyReportsUiState(hasLocation = devicePrefs.hasLocation),
    )
    val uiState: StateFlow<NearbyReportsUiState> = _uiState.asStateFlow()

    /**
     * Holds the single in-flight load; every loadReports call cancels it first, so a stale page
     * cannot overwrite newer results.
     */
    private var loadJob: Job? = null

    init {
        loadReports(reset = true)
    }

    fun setCategory(category: String?) {
        // Only stores the choice and does not reload.
        _uiState.value = _uiState.value.copy(selectedCategory = category)
    }

    fun setRadius(radiusKm: Double) {
        // The same radius returns early, so no page-1 reload happens.
        if (radiusKm == _uiState.value.radiusKm) return
        _uiState.value = _uiState.value.copy(radiusKm = radiusKm)
        loadReports(reset = true)
    }

    fun loadMore() {
        // Skipped while a load runs or after the last page, so repeated scroll triggers cannot
        // fetch the same page twice.
        if (_uiState.value.isLoading || !_uiState.value.hasMore) return
        loadReports(reset = false)
    }

    fun retry() {
        // With nothing loaded it restarts from page 1; otherwise it fetches the stored page again.
        loadReports(reset = _uiState.value.reports.isEmpty())
    }

    fun loadReports(reset: Boolean = false) {
        loadJob?.cancel()
        // Location, page and radius are read before launching, so the request uses the values
        // current at call time.
        val lat = devicePrefs.lastLatitude
        val lng = devicePrefs.lastLongitude
        val hasLoc = devicePrefs.hasLocation
        // The page in state is the next page to fetch, because a successful load stores page + 1.
        val page = if (reset) 1 else _uiState.value.page
        val radius = _uiState.value.radiusKm

        loadJob = viewModelScope.launch {
            // On reset the visible list empties as soon as loading starts.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                error = null,
                hasLocation = hasLoc,
                reports = if (reset) emptyList() else _uiState.value.reports,
            )
            try {
                val response = if (hasLoc) {
                    publicApi.getNearbyReports(
                        latitude = lat,
                        longitude = lng,
                        radiusKm = radius,
                        page = page,
                        limit = PAGE_SIZE,
                    )
                } else {
                    publicApi.getPublicReports(page = page, limit = PAGE_SIZE)
                }

                val items = response.data.orEmpty().map { dto ->
                    NearbyReport(
                        report = dto,
                        distanceMetres = if (hasLoc) {
                            haversineMetres(lat, lng, dto.latitude, dto.longitude)
                        } else {
                            null
                        },
                    )
                }

                val allReports = if (reset) items else _uiState.value.reports + items
                // Keeps the first copy of any report that comes back on more than one page.
                val deduped = allReports.distinctBy { it.report.id }
                val total = response.meta?.total
                val sorted = if (hasLoc) {
                    // Sorting the whole merged list keeps the nearest reports first, even after a
                    // page is appended.
                    deduped.sortedBy { it.distanceMetres }
                } else {
                    deduped
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    reports = sorted,
                    page = page + 1,
                    // Without a server total, a full page suggests more may follow.
                    hasMore = if (total != null) {
                        // With total 45, pages of 20, 20 and 5 give 45 reports, so hasMore turns
                        // false. An empty page also stops paging, even if deduplication left fewer
                        // reports than the total.
                        deduped.size < total && items.isNotEmpty()
                    } else {
                        items.size >= PAGE_SIZE
                    },
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a superseded load is not reported as a failure.
                throw e
            } catch (e: Exception) {
                // Only network failures get their own error; every other exception maps to
                // LOAD_FAILED.
                val error = when (ApiFailure.from(e)) {
                    is ApiFailure.Network -> NearbyReportsError.NETWORK
                    else -> NearbyReportsError.LOAD_FAILED
                }
                _uiState.value = _uiState.value.copy(isLoading = false, error = error)
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
        /**
         * Mean Earth radius.
         */
        private const val EARTH_RADIUS_M = 6_371_000.0

        val CATEGORIES: List<String> = listOf(
            "flood",
            "fire",
            "road_damage",
            "landslide",
            "pollution",
            "other",
        )

        // Great-circle distance between two coordinates, in metres.
        internal fun haversineMetres(
            lat1: Double,
            lng1: Double,
            lat2: Double,
            lng2: Double,
        ): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            // Two points one degree of latitude apart on the same meridian give c ≈ 0.01745 rad,
            // about 111,195 m.
            val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLng / 2) * sin(dLng / 2)
            val c = 2 * asin(sqrt(a))
            return EARTH_RADIUS_M * c
        }
    }
}
