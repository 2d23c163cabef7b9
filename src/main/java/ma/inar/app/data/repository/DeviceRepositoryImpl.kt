/*
 * Sends device registration, position, preferences, region subscriptions and push token to the
 * backend, each keyed by the device id held in DevicePreferences. register stores the returned
 * credentials, the language and the sent token locally. updatePosition, updatePreferences and
 * updateRegions throw when no device id is stored, while syncPushToken just returns.
 * updateFcmToken saves the token first, then syncPushToken sends it only when it differs from the
 * last token marked as synced, so repeating the same token makes a single request.
 */
package ma.inar.app.data.repository

import javax.inject.Inject
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.api.INARApi
import ma.inar.app.data.remote.dto.PositionRequest
import ma.inar.app.data.remote.dto.PreferencesRequest
import ma.inar.app.data.remote.dto.QuietHoursInput
import ma.inar.app.data.remote.dto.RegionSubscriptionsRequest
import ma.inar.app.data.remote.dto.RegisterDeviceRequest
import ma.inar.app.data.remote.dto.UpdateTokenRequest
import ma.inar.app.domain.model.DeviceCredentials
import ma.inar.app.domain.repository.DeviceRepository

/**
 * Implements [DeviceRepository] using the INAR backend API.
 */
class DeviceRepositoryImpl @Inject constructor(
    private val api: INARApi,
    private val prefs: DevicePreferences
) : DeviceRepository {

    override suspend fun register(
        platform: String,
        language: String,
        pushToken: String?,
        osVersion: String?,
        appVersion: String?
    ): DeviceCredentials {
        val response = api.registerDevice(
            RegisterDeviceRequest(
                platform = platform,
                language = language,
                pushToken = pushToken,
                osVersion = osVersion,
                appVersion = appVersion
            )
        )
        // A response without data becomes an exception carrying the server error message, or "no
        // data"; nothing is stored locally in that case.
        val data = response.data
            ?: throw IllegalStateException("Registration failed: ${response.error?.message ?: "no data"}")

        // Persist credentials
        prefs.storeCredentials(data.deviceId, data.deviceSecret)
        prefs.language = language
        // Marks the token sent at registration as synced, so a later syncPushToken with that same
        // stored token makes no request.
        prefs.syncedPushToken = pushToken

        return DeviceCredentials(
            deviceId = data.deviceId,
            deviceSecret = data.deviceSecret,
            registeredAt = data.registeredAt
        )
    }

    override suspend fun updatePosition(
        latitude: Double,
        longitude: Double,
        accuracyMeters: Float,
        timestamp: String
    ) {
        val deviceId = prefs.deviceId ?: throw IllegalStateException("Device not registered")
        api.updatePosition(
            deviceId,
            PositionRequest(
                latitude = latitude,
                longitude = longitude,
                accuracyMeters = accuracyMeters,
                timestamp = timestamp
            )
        )
        // The location is stored only after the API call returns without throwing; the response
        // body is not inspected here.
        prefs.setLocation(latitude, longitude)
    }

    override suspend fun updatePreferences(
        language: String?,
        severityFilter: Int?,
        categories: List<String>?,
        quietHoursEnabled: Boolean?,
        quietHoursStart: String?,
        quietHoursEnd: String?,
        autoDetectRegion: Boolean?
    ) {
        val deviceId = prefs.deviceId ?: throw IllegalStateException("Device not registered")

        // Three cases: true sends a window whose missing ends default to 22:00 and 07:00, false
        // sends only the disabled flag, and null sends no quiet-hours change at all. Example: true
        // with start null and end "06:30" gives 22:00 to 06:30.
        val quietHours = if (quietHoursEnabled == true) {
            QuietHoursInput(
                enabled = true,
                start = quietHoursStart ?: "22:00",
                end = quietHoursEnd ?: "07:00"
            )
        } else if (quietHoursEnabled == false) {
            QuietHoursInput(enabled = false)
        } else {
            null
        }

        // Seule une valeur connue du réglage d'avertissements ailleurs est envoyée.
        val followAlways = prefs.followedRegionsAlways
        // A stored value outside ELSEWHERE_VALUES becomes null, so an unknown string is never
        // sent.
        val elsewhere = prefs.elsewhereWarnings
            ?.takeIf { it in DevicePreferences.ELSEWHERE_VALUES }

        val response = api.updatePreferences(
            deviceId,
            PreferencesRequest(
                language = language,
                severityFilter = severityFilter,
                categories = categories,
                quietHours = quietHours,
                autoDetectRegion = autoDetectRegion,
                followedRegionsAlways = followAlways,
                elsewhereWarnings = elsewhere,
            )
        )
        // Missing data fails the call with the server error message, even though the request
        // itself returned.
        if (response.data == null) {
            throw IllegalStateException("Preferences update failed: ${response.error?.message ?: "no data"}")
        }
    }

    override suspend fun updateRegions(regions: List<String>) {
        val deviceId = prefs.deviceId ?: throw IllegalStateException("Device not registered")
        val response = api.updateRegions(deviceId, RegionSubscriptionsRequest(regions = regions))
        if (response.data == null) {
            throw IllegalStateException("Regions update failed: ${response.error?.message ?: "no data"}")
        }
    }

    override suspend fun updateFcmToken(token: String) {
        prefs.pushToken = token
        syncPushToken()
    }

    override suspend fun syncPushToken() {
        // Returns silently when the token is missing or blank or the device is not registered yet.
        val token = prefs.pushToken?.takeIf { it.isNotBlank() } ?: return
        val deviceId = prefs.deviceId ?: return

        if (token == prefs.syncedPushToken) return

        // syncedPushToken is updated only after this request returns, so a throwing call leaves it
        // unchanged and the next sync tries again.
        api.updateFcmToken(deviceId, UpdateTokenRequest(pushToken = token))
        prefs.syncedPushToken = token
    }
}
