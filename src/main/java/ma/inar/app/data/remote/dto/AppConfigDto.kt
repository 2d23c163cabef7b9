package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Public app configuration. No field is read yet; unknown keys are ignored when decoding.
 */
@Serializable
class AppConfigDto
