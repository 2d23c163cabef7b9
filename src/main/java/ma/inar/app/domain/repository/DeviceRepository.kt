/*
 * Declares the device operations a data layer must implement: registration that yields
 * DeviceCredentials, and suspend updates of preferences, position, regions and push token. It
 * holds no state or logic of its own.
 */
package ma.inar.app.domain.repository

import ma.inar.app.domain.model.DeviceCredentials

interface DeviceRepository {

    /**
     * Only platform and language are required; the push token, OS version and app version default
     * to null.
     */
    suspend fun register(platform: String, language: String, pushToken: String? = null, osVersion: String? = null, appVersion: String? = null): DeviceCredentials

    suspend fun updatePreferences(
        language: String? = null,
        severityFilter: Int? = null,
        categories: List<String>? = null,
        quietHoursEnabled: Boolean? = null,
        quietHoursStart: String? = null,
        quietHoursEnd: String? = null,
        autoDetectRegion: Boolean? = null
    )

    suspend fun updatePosition(
        latitude: Double,
        longitude: Double,
        accuracyMeters: Float,
        timestamp: String
    )

    suspend fun updateRegions(regions: List<String>)

    /** Push the device's FCM token to the backend. */
    suspend fun syncPushToken()

    /** Record a new FCM token for this device. */
    suspend fun updateFcmToken(token: String)
}
