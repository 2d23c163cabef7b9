package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Answer to a registration; no field is read, the next step is the emailed link.
 */
@Serializable
class RegisterResponse
