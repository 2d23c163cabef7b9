/*
 * Serializable location fix of coordinates, accuracy and a timestamp string; accuracy is written
 * under the key accuracy_meters, and every field must be supplied.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PositionRequest(
    val latitude: Double,
    val longitude: Double,
    @SerialName("accuracy_meters") val accuracyMeters: Float,
    val timestamp: String,
)
