/*
 * Holds title, instructions and description as LocalizedText values, each falling back to
 * LocalizedText() when its key is absent.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LocalizedContentDto(
    val title: LocalizedText = LocalizedText(),
    val instructions: LocalizedText = LocalizedText(),
    val description: LocalizedText = LocalizedText()
)
