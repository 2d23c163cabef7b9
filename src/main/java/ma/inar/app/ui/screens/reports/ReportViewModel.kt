/*
 * Drives an incident-report form and the citizen's report history, exposing each as a read-only
 * StateFlow backed by a private MutableStateFlow. Every setter replaces the whole form state with
 * a modified copy, so observers always see complete snapshots. submitReport checks the description
 * locally, then builds a multipart request from the current form state; on success it marks the
 * form submitted and reloads the history. loadReports fetches page 1 and replaces the list, while
 * loadMoreReports appends the next page. Both guess whether more pages exist by comparing the
 * returned count with PAGE_SIZE. Network work runs in viewModelScope, so it is cancelled when the
 * ViewModel is cleared.
 */
package ma.inar.app.ui.screens.reports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.domain.model.IncidentReport
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class ReportViewModel @Inject constructor(
    private val citizenApi: CitizenApi,
    private val authPrefs: CitizenAuthPreferences,
    private val devicePrefs: DevicePreferences
) : ViewModel() {

    /**
     * MAX_PHOTOS caps photoUris in addPhoto and addPhotos, and the description bounds are checked
     * only in submitReport. PAGE_SIZE is never sent to the API; it is used only to decide hasMore.
     */
    companion object {
        const val MAX_PHOTOS = 3
        const val MIN_DESCRIPTION_CHARS = 20
        const val MAX_DESCRIPTION_CHARS = 2000
        const val PAGE_SIZE = 20
    }

    private val _formState = MutableStateFlow(ReportFormUiState())
    val formState: StateFlow<ReportFormUiState> = _formState.asStateFlow()

    private val _historyState = MutableStateFlow(ReportHistoryUiState())
    val historyState: StateFlow<ReportHistoryUiState> = _historyState.asStateFlow()

    /**
     * Coordinates are prefilled only when the device has a stored location; otherwise they keep
     * the ReportFormUiState defaults. loadReports does nothing here if the citizen is not
     * authenticated.
     */
    init {
        if (devicePrefs.hasLocation) {
            _formState.value = _formState.value.copy(
                latitude = devicePrefs.lastLatitude,
                longitude = devicePrefs.lastLongitude
            )
        }
        // Load citizen's report history on init
        loadReports()
    }

    fun setCategory(category: String) {
        _formState.value = _formState.value.copy(category = category)
    }

    fun setDescription(text: String) {
        // Clearing descriptionError on every edit removes a stale validation message as soon as
        // the user types.
        _formState.value = _formState.value.copy(description = text, descriptionError = null)
    }

    fun setLocation(lat: Double, lon: Double) {
        _formState.value = _formState.value.copy(latitude = lat, longitude = lon)
    }

    fun addPhoto(uri: Uri) {
        val current = _formState.value.photoUris
        // At the limit the photo is dropped silently, with no error set.
        if (current.size < MAX_PHOTOS) {
            _formState.value = _formState.value.copy(photoUris = current + uri)
        }
    }

    fun addPhotos(uris: List<Uri>) {
        val current = _formState.value.photoUris
        val remaining = MAX_PHOTOS - current.size
        // Only as many URIs as free slots are kept, in order: with 2 photos already attached and 4
        // picked, remaining is 1 and only the first pick is added. Duplicates are not checked.
        val toAdd = uris.take(remaining)
        _formState.value = _formState.value.copy(photoUris = current + toAdd)
    }

    fun removePhoto(uri: Uri) {
        // Removes every entry equal to uri, so a URI added twice disappears in one call.
        _formState.value = _formState.value.copy(
            photoUris = _formState.value.photoUris.filter { it != uri }
        )
    }

    fun clearError() {
        _formState.value = _formState.value.copy(error = null)
    }

    /**
     * The Context is used only to open photo streams through its contentResolver. Errors are
     * stored as keys such as "min_chars_20" rather than display text.
     */
    fun submitReport(context: Context) {
        val state = _formState.value

        // Client-side validation
        if (state.description.length < MIN_DESCRIPTION_CHARS) {
            _formState.value = _formState.value.copy(descriptionError = "min_chars_20")
            return
        }
        if (state.description.length > MAX_DESCRIPTION_CHARS) {
            _formState.value = _formState.value.copy(descriptionError = "max_chars_2000")
            return
        }
        // An unauthenticated user gets no error and no submitting flag; the call simply returns.
        if (!authPrefs.isAuthenticated()) return

        // Missing coordinates are sent as 0.0 rather than omitted.
        val latitude = state.latitude ?: 0.0
        val longitude = state.longitude ?: 0.0

        // The request is built from the state captured before launch, so edits made after calling
        // submitReport are not sent.
        viewModelScope.launch {
            _formState.value = _formState.value.copy(isSubmitting = true, error = null)
            try {
                val categoryBody = state.category.toRequestBody("text/plain".toMediaTypeOrNull())
                val descriptionBody = state.description.toRequestBody("text/plain".toMediaTypeOrNull())
                val latitudeBody = latitude.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val longitudeBody = longitude.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                // Convert photo URIs to MultipartBody.Part; an unreadable photo is sent empty
                val photoParts = state.photoUris.mapIndexed { index, uri ->
                    val inputStream = context.contentResolver.openInputStream(uri)
                    val bytes = inputStream?.use { it.readBytes() } ?: ByteArray(0)
                    val requestBody = bytes.toRequestBody("image/*".toMediaTypeOrNull())
                    MultipartBody.Part.createFormData(
                        "photos[$index]",
                        "photo_$index.jpg",
                        requestBody
                    )
                }

                val response = citizenApi.submitReport(
                    category = categoryBody,
                    description = descriptionBody,
                    latitude = latitudeBody,
                    longitude = longitudeBody,
                    photos = photoParts
                )

                // Only the exact status "success" counts as success. The form fields are not
                // cleared here; only isSubmitted is raised.
                if (response.status == "success") {
                    _formState.value = _formState.value.copy(
                        isSubmitting = false,
                        isSubmitted = true
                    )
                    // Reload history
                    loadReports()
                } else {
                    // Falls back to the "submit_failed" key when the server gives no error
                    // message.
                    val msg = response.error?.message ?: "submit_failed"
                    _formState.value = _formState.value.copy(
                        isSubmitting = false,
                        error = msg
                    )
                }
            } catch (e: Exception) {
                // Any thrown exception ends submission, and its message, or "network_error" when
                // it has none, becomes the form error.
                _formState.value = _formState.value.copy(
                    isSubmitting = false,
                    error = e.message ?: "network_error"
                )
            }
        }
    }

    // ── Report History Methods ──

    fun loadReports() {
        if (!authPrefs.isAuthenticated()) return
        viewModelScope.launch {
            // currentPage is reset to 1 before the fetch. The existing reports stay visible until
            // the response replaces them.
            _historyState.value = _historyState.value.copy(isLoading = true, currentPage = 1)
            try {
                val response = citizenApi.getMyReports(page = 1)
                if (response.status == "success" && response.data != null) {
                    val reports = response.data.map { dto ->
                        IncidentReport(
                            id = dto.id,
                            category = dto.category,
                            description = dto.description,
                            latitude = dto.latitude,
                            longitude = dto.longitude,
                            status = dto.status,
                            photoUrls = dto.photoUrls,
                            createdAt = dto.createdAt
                        )
                    }
                    _historyState.value = _historyState.value.copy(
                        isLoading = false,
                        reports = reports,
                        currentPage = 1,
                        hasMore = reports.size == PAGE_SIZE
                    )
                } else {
                    // A non-success response keeps the current reports and error as they are.
                    _historyState.value = _historyState.value.copy(isLoading = false)
                }
            } catch (e: Exception) {
                _historyState.value = _historyState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    fun loadMoreReports() {
        // Guards against paging past the end and against starting a second page load while one is
        // in flight.
        if (!_historyState.value.hasMore || _historyState.value.isLoadingMore) return
        if (!authPrefs.isAuthenticated()) return
        // The next page is computed from currentPage before launching, e.g. 2 → request page 3.
        // currentPage advances only on success, so a failed load retries the same page next time.
        val nextPage = _historyState.value.currentPage + 1
        viewModelScope.launch {
            _historyState.value = _historyState.value.copy(isLoadingMore = true)
            try {
                val response = citizenApi.getMyReports(page = nextPage)
                if (response.status == "success" && response.data != null) {
                    val newReports = response.data.map { dto ->
                        IncidentReport(
                            id = dto.id,
                            category = dto.category,
                            description = dto.description,
                            latitude = dto.latitude,
                            longitude = dto.longitude,
                            status = dto.status,
                            photoUrls = dto.photoUrls,
                            createdAt = dto.createdAt
                        )
                    }
                    _historyState.value = _historyState.value.copy(
                        isLoadingMore = false,
                        reports = _historyState.value.reports + newReports,
                        currentPage = nextPage,
                        hasMore = newReports.size == PAGE_SIZE
                    )
                } else {
                    _historyState.value = _historyState.value.copy(isLoadingMore = false)
                }
            } catch (e: Exception) {
                _historyState.value = _historyState.value.copy(
                    isLoadingMore = false,
                    error = e.message
                )
            }
        }
    }
}
