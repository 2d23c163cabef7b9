/*
 * Immutable record of a device's id, secret and registration time.
 */
package ma.inar.app.domain.model

data class DeviceCredentials(
    val deviceId: String,
    val deviceSecret: String,
    val registeredAt: String,
)
