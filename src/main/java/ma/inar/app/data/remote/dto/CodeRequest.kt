/*
 * Serializable request body that carries one required code string.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CodeRequest(val code: String)
