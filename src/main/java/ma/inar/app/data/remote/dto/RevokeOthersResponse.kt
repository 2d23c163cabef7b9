package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * How many other sessions were signed out and how many could not be.
 */
@Serializable
data class RevokeOthersResponse(
    val revoked: Int = 0,
    val failed: Int = 0,
)
