package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/** UI state of the TOTP setup wizard. */
data class TotpSetupUiState(
    /** Current wizard step — drives which sub-screen is rendered. */
    val step: Step = Step.INTRO,
    /** True while an async operation is in flight. */
    val isLoading: Boolean = false,
    /** Last error, or null if no pending error. */
    val error: AuthError? = null,
    /** The TOTP secret. */
    val secret: String = "",
    /** PNG bytes of the QR code. */
    val qrPng: ByteArray = ByteArray(0),
    /** One-time backup codes. */
    val backupCodes: List<String> = emptyList(),
    /** True when the new secret replaces an existing one. */
    val replacesExisting: Boolean = false,
    /** True if the setup has expired. */
    val expired: Boolean = false,
    /** Changes to signal that a wrong code was entered. */
    val wrongCodeSignal: Int = 0,
    val proof: ProofFormState? = null,
) {
    // Compares the QR bytes by content rather than by reference.
    override fun equals(other: Any?): Boolean =
        other is TotpSetupUiState &&
            step == other.step &&
            isLoading == other.isLoading &&
            error == other.error &&
            secret == other.secret &&
            qrPng.contentEquals(other.qrPng) &&
            backupCodes == other.backupCodes &&
            replacesExisting == other.replacesExisting &&
            expired == other.expired &&
            wrongCodeSignal == other.wrongCodeSignal &&
            proof == other.proof

    /**
     * Must agree with equals, so the QR bytes are hashed by content. A ByteArray's own hash is per
     * instance. Two states holding separate arrays with the same bytes compare equal, so they must
     * also hash equal. Null error or proof entries are allowed in the list.
     */
    override fun hashCode(): Int =
        listOf(
            step,
            isLoading,
            error,
            secret,
            qrPng.contentHashCode(),
            backupCodes,
            replacesExisting,
            expired,
            wrongCodeSignal,
            proof,
        ).hashCode()

    /** Steps in the wizard. */
    enum class Step { INTRO, QR, CONFIRM, BACKUP_CODES }
}
