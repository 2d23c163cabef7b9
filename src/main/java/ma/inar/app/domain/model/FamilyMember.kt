package ma.inar.app.domain.model

/**
 * A family member of the citizen. [safetyStatus] holds one of the `SAFETY_*`
 * values when known.
 */
data class FamilyMember(
    val id: String,
    val phone: String,
    /** Preferred display name the citizen gave when inviting this member. */
    val invitedName: String? = null,
    val displayName: String? = null,
    val pending: Boolean = false,
    val safetyStatus: String? = null,
    val lastMarkedAt: String? = null,
) {
    /**
     * The name to show for this member: the invite name the citizen gave, else the
     * member's profile name, else their phone number.
     */
    val label: String
        get() = invitedName?.takeIf { it.isNotBlank() }
            ?: displayName?.takeIf { it.isNotBlank() }
            ?: phone

    /**
     * The exact strings safetyStatus may hold. It is a plain String, so nothing here rejects other
     * values.
     */
    companion object {
        const val SAFETY_SAFE = "safe"
        const val SAFETY_IN_ZONE = "in_affected_zone"
        /**
         * Differs from a null safetyStatus, which means the status is not known.
         */
        const val SAFETY_NOT_REPORTED = "not_reported"
    }
}
