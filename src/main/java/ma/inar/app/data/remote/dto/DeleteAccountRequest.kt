package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Body of the account deletion; it carries no field and is sent as an empty object.
 */
@Serializable
class DeleteAccountRequest
