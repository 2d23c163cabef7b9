/*
 * Holds the bookmark screen's state by joining a remote bookmark API with a local bookmark table.
 * The list the screen observes is always read from the local table, and network calls only write
 * into that table, so results appear once the table's flow emits again. A separate state flow
 * carries loading, saving, error and success flags. Every network action first checks that the
 * citizen is signed in. A helper formats the distance from the device's last known position to a
 * bookmark.
 */
package ma.inar.app.ui.screens.bookmarks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.local.dao.BookmarkDao
import ma.inar.app.data.local.entity.BookmarkEntity
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.dto.CreateBookmarkRequest
import ma.inar.app.data.remote.dto.UpdateBookmarkRequest
import ma.inar.app.domain.model.Bookmark

@HiltViewModel
class BookmarkViewModel @Inject constructor(
    private val citizenApi: CitizenApi,
    private val bookmarkDao: BookmarkDao,
    private val authPrefs: CitizenAuthPreferences,
    private val devicePrefs: DevicePreferences
) : ViewModel() {

    /**
     * Each update copies the current state, so fields not named in the copy keep their earlier
     * value. Error and success strings are short codes that remain set until clearMessage runs.
     */
    private val _uiState = MutableStateFlow(BookmarkUiState())
    val uiState: StateFlow<BookmarkUiState> = _uiState.asStateFlow()

    /**
     * Maps each table row to the domain model each time the table flow emits.
     * WhileSubscribed(5000) keeps the upstream running for 5 seconds after the last collector
     * leaves, so brief gaps do not restart the query. Until the first emission, collectors see an
     * empty list.
     */
    val bookmarks: StateFlow<List<Bookmark>> = bookmarkDao.getAll()
        .map { entities ->
            entities.map { e ->
                Bookmark(
                    id = e.id,
                    name = e.name,
                    note = e.note,
                    latitude = e.latitude,
                    longitude = e.longitude,
                    createdAt = e.created_at,
                    updatedAt = e.updated_at
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * This block sits after _uiState and bookmarks because initializers run in source order.
     * viewModelScope may start the sync coroutine at once, and it reads _uiState.
     */
    init {
        syncBookmarks()
    }

    /**
     * These getters read the preferences on every access and cache nothing, so a new position
     * shows up in the next distance calculation.
     */
    val userLatitude: Double get() = devicePrefs.lastLatitude
    val userLongitude: Double get() = devicePrefs.lastLongitude
    val hasLocation: Boolean get() = devicePrefs.hasLocation

    fun syncBookmarks() {
        // Signed-out users get no request and no loading flag.
        if (!authPrefs.isAuthenticated) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                val response = citizenApi.getBookmarks()
                // The cache is replaced only on a success response that has data. A refused or
                // failed call leaves the existing rows untouched.
                if (response.status == "success" && response.data != null) {
                    val entities = response.data.map { dto ->
                        BookmarkEntity(
                            id = dto.id,
                            name = dto.name,
                            note = dto.note,
                            latitude = dto.latitude,
                            longitude = dto.longitude,
                            created_at = dto.createdAt,
                            updated_at = dto.createdAt
                        )
                    }
                    // Deleting before inserting drops rows the server no longer returns, so the
                    // table mirrors the response.
                    bookmarkDao.deleteAll()
                    bookmarkDao.insertAll(entities)
                }
                _uiState.value = _uiState.value.copy(isLoading = false)
            } catch (e: Exception) {
                // A failed sync only clears the loading flag and sets no error.
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
        }
    }

    fun createBookmark(name: String, note: String?, latitude: Double, longitude: Double) {
        if (!authPrefs.isAuthenticated) return

        viewModelScope.launch {
            // Clearing error here stops a message from an earlier call from being shown with this
            // save.
            _uiState.value = _uiState.value.copy(isSaving = true, error = null)
            try {
                val response = citizenApi.createBookmark(
                    CreateBookmarkRequest(
                        name = name,
                        note = note?.takeIf { it.isNotBlank() },
                        latitude = latitude,
                        longitude = longitude
                    )
                )
                if (response.status == "success" && response.data != null) {
                    val dto = response.data
                    // The server's returned record is stored rather than the arguments, so any
                    // values it assigns, such as id, end up in the table.
                    bookmarkDao.insert(
                        BookmarkEntity(
                            id = dto.id,
                            name = dto.name,
                            note = dto.note,
                            latitude = dto.latitude,
                            longitude = dto.longitude,
                            created_at = dto.createdAt,
                            updated_at = dto.createdAt
                        )
                    )
                    _uiState.value = _uiState.value.copy(isSaving = false, successMessage = "bookmark_saved")
                } else {
                    // The server's error message is preferred, with "save_failed" as the fallback.
                    _uiState.value = _uiState.value.copy(isSaving = false, error = response.error?.message ?: "save_failed")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isSaving = false, error = e.message ?: "network_error")
            }
        }
    }

    fun updateBookmark(id: String, name: String?, note: String?, latitude: Double?, longitude: Double?) {
        if (!authPrefs.isAuthenticated) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true, error = null)
            try {
                val response = citizenApi.updateBookmark(
                    id,
                    UpdateBookmarkRequest(
                        name = name?.trim()?.takeIf { it.isNotEmpty() },
                        note = note?.trim() ?: "",
                        latitude = latitude,
                        longitude = longitude
                    )
                )
                if (response.status == "success" && response.data != null) {
                    val dto = response.data
                    // The stored row is built from the server response, and its id is the one the
                    // server returns.
                    bookmarkDao.insert(
                        BookmarkEntity(
                            id = dto.id,
                            name = dto.name,
                            note = dto.note,
                            latitude = dto.latitude,
                            longitude = dto.longitude,
                            created_at = dto.createdAt,
                            updated_at = dto.createdAt
                        )
                    )
                    _uiState.value = _uiState.value.copy(isSaving = false, successMessage = "bookmark_saved")
                } else {
                    // The fallback code "update_failed" separates this case from the create path.
                    _uiState.value = _uiState.value.copy(isSaving = false, error = response.error?.message ?: "update_failed")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isSaving = false, error = e.message ?: "network_error")
            }
        }
    }

    fun deleteBookmark(bookmark: Bookmark) {
        if (!authPrefs.isAuthenticated) return

        viewModelScope.launch {
            try {
                // The server delete comes first, so if this call throws or is refused, the local row
                // is kept and only the error is set.
                if (!citizenApi.deleteBookmark(bookmark.id).isSuccessful) {
                    _uiState.value = _uiState.value.copy(error = "delete_failed")
                    return@launch
                }
                // The entity is rebuilt from the domain model, with every field copied back into
                // its matching column.
                bookmarkDao.delete(
                    BookmarkEntity(
                        id = bookmark.id,
                        name = bookmark.name,
                        note = bookmark.note,
                        latitude = bookmark.latitude,
                        longitude = bookmark.longitude,
                        created_at = bookmark.createdAt,
                        updated_at = bookmark.updatedAt
                    )
                )
                // Delete does not touch isSaving, so the screen shows no progress state during the
                // call.
                _uiState.value = _uiState.value.copy(successMessage = "bookmark_deleted")
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.message ?: "network_error")
            }
        }
    }

    fun clearMessage() {
        // Both messages are cleared together, so the screen should call this after showing either
        // one.
        _uiState.value = _uiState.value.copy(error = null, successMessage = null)
    }

    /**
     * Returns null when no location is stored. Under 1 km, metres are truncated: 0.8437 km gives
     * "843 m". Otherwise one decimal is shown: 12.345 km gives "12.3 km", formatted with the
     * default locale's decimal separator.
     */
    fun distanceToBookmark(bookmark: Bookmark): String? {
        if (!hasLocation) return null
        val distKm = haversineKm(userLatitude, userLongitude, bookmark.latitude, bookmark.longitude)
        return if (distKm < 1) "${(distKm * 1000).toInt()} m" else "%.1f km".format(distKm)
    }

    companion object {
        // Great-circle distance in kilometres between two coordinates
        private fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            // Earth's mean radius in kilometres, which sets the unit of the result.
            val r = 6371.0
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            // The value a is the squared half-chord between the points. Two points 1° of latitude
            // apart on one meridian give a ≈ 7.615e-5.
            val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2)
            // The value c is the central angle in radians. For the 1° example c ≈ 0.017453, so r *
            // c ≈ 111.19 km.
            val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
            return r * c
        }
    }
}
