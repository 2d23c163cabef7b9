package ma.inar.app.domain.model

/**
 * The citizen's own account. `phone`, `email`, `name` and `language` are
 * optional and may not be filled in.
 */
data class CitizenUser(
    val id: String,
    val phone: String? = null,
    val email: String? = null,
    val emailVerified: Boolean? = null,
    val name: String? = null,
    val language: String? = null,
    val createdAt: String,
)
