package ma.inar.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.auth.AuthError
import ma.inar.app.auth.AuthMethodsRepository
import ma.inar.app.auth.AuthSession
import ma.inar.app.auth.BiometricAuthManager
import ma.inar.app.auth.SessionState
import ma.inar.app.auth.SignInCompleter
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.api.CitizenAuthApi
import ma.inar.app.data.remote.dto.ChangePasswordRequest
import ma.inar.app.data.remote.dto.LinkedCredential
import ma.inar.app.data.remote.dto.TwoFAMethodRequest

/**
 * Backs the Security screen:
 *
 * - linked credentials (phone / email / provider accounts), which can be disconnected;
 * - the second factor: its method and the TOTP backup codes, guarded by an identity proof;
 * - password change (biometric unlock is turned off afterwards);
 * - active sessions and signing out the others.
 */
@HiltViewModel
class SecurityViewModel @Inject constructor(
    private val citizenAuthApi: CitizenAuthApi,
    private val session: AuthSession,
    private val signIn: SignInCompleter,
    private val biometricAuthManager: BiometricAuthManager,
    private val authMethodsRepository: AuthMethodsRepository,
) : ViewModel() {

    /** The server's minimum password length. */
    val passwordMinLength: StateFlow<Int?> = authMethodsRepository.passwordMinLength

    private val _uiState = MutableStateFlow(SecurityUiState())
    val uiState: StateFlow<SecurityUiState> = _uiState.asStateFlow()

    val sessionState: StateFlow<SessionState> = session.state

    /**
     * Whether the screen has been shown once already, so [onResumed] can skip
     * the first resume, whose data `init` has just loaded.
     */
    private var displayed = false

    /** The second-factor change waiting for an identity proof. */
    private var pendingChange: SecondFactorChange? = null

    init {
        load()
        // Prefetch the available auth methods
        viewModelScope.launch { authMethodsRepository.methods() }
    }

    /** Reloads the page when the screen comes back, unless a load is already running. */
    fun onResumed() {
        // The first resume comes right after init has already loaded the page.
        if (!displayed) {
            displayed = true
            return
        }
        // Skipping while a load is running avoids two loads racing to write the same state.
        if (!_uiState.value.isLoading) load()
    }

    /** Loads every card of the page. */
    fun load() {
        viewModelScope.launch {
            // A previous load error is cleared when the retry starts. Existing data stays visible
            // until the new data arrives.
            _uiState.value = _uiState.value.copy(isLoading = true, loadError = null)
            try {
                // coroutineScope makes a failure in either call cancel the other and reach the
                // catch below, instead of failing the launched job directly.
                coroutineScope {
                    val credentialsCall = async { citizenAuthApi.getLinkedCredentials().data }
                    val sessionsCall = async { citizenAuthApi.getSessions().data }

                    val credentials = credentialsCall.await()
                    val sessions = sessionsCall.await()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        credentials = credentials?.credentials.orEmpty(),
                        twoFaEnabled = credentials?.twoFaEnabled == true,
                        twoFaMethod = credentials?.twoFaMethod.orEmpty(),
                        sessions = sessions?.sessions.orEmpty(),
                    )
                }
                // This has to run after the state update above, because it reads twoFaEnabled and
                // twoFaMethod from the state.
                loadBackupCodeCount()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing the view model never shows up as a
                // load error. The same holds for every other catch of it below.
                throw e
            } catch (e: Exception) {
                // Only the flag and the error change. Cards from an earlier successful load stay
                // in place.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    loadError = AuthError.from(ApiFailure.from(e)),
                )
            }
        }
    }

    /**
     * The unused-code count only applies to TOTP; a failure here just clears it.
     */
    private suspend fun loadBackupCodeCount() {
        val state = _uiState.value
        if (!state.twoFaEnabled || state.twoFaMethod != AuthSession.METHOD_TOTP) {
            _uiState.value = state.copy(backupCodeCount = null, backupCodesLow = false)
            return
        }

        try {
            val count = citizenAuthApi.getBackupCodeCount().data
            // For example, count 2 with warn false counts as low; count 3 with warn false does
            // not; warn true is always low.
            _uiState.value = _uiState.value.copy(
                backupCodeCount = count?.count,
                backupCodesLow = count != null && (count.warn || count.count <= LOW_BACKUP_CODES),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _uiState.value = _uiState.value.copy(backupCodeCount = null, backupCodesLow = false)
        }
    }

    /**
     * Changes the password. While the account is locked, attempts are ignored
     * until the lockout the server reported has passed.
     */
    fun changePassword(currentPassword: String, newPassword: String) {
        val state = _uiState.value
        // A lockout time of 0 never blocks. A past timestamp stops blocking by itself, without any
        // state change.
        if (state.isWorking || state.passwordLockedUntilMs > System.currentTimeMillis()) return

        viewModelScope.launch {
            // passwordChanged is reset so a success from an earlier attempt doesn't show during
            // this one.
            _uiState.value = _uiState.value.copy(isWorking = true, passwordError = null, passwordChanged = false)
            try {
                val result = citizenAuthApi.changePassword(
                    ChangePasswordRequest(
                        currentPassword,
                        newPassword,
                    ),
                ).data

                // Biometric unlock has to be set up again after a password change
                biometricAuthManager.disable()

                _uiState.value = _uiState.value.copy(
                    isWorking = false,
                    passwordChanged = true,
                    message = SecurityMessage.PasswordChanged(
                        result?.otherSessionsSignedOut == true,
                    ),
                )

                // Other sessions may have been signed out
                reloadSessions()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val failure = ApiFailure.from(e)
                val error = AuthError.from(failure)

                // Keep any minimum length the server reported
                authMethodsRepository.notePasswordMinLength(failure.namedMinLength)

                _uiState.value = _uiState.value.copy(
                    isWorking = false,
                    passwordError = error,
                    passwordLockedUntilMs = if (error == AuthError.ACCOUNT_LOCKED) {
                        failure.lockedUntilMs()
                    } else {
                        0L
                    },
                )
            }
        }
    }

    /** Clears the inline password-form error as the user edits. */
    fun clearPasswordError() {
        _uiState.value = _uiState.value.copy(passwordError = null)
    }

    /** Resets the password dialog state. */
    fun clearPasswordDialog() {
        _uiState.value = _uiState.value.copy(passwordChanged = false, passwordError = null)
    }

    /** Disconnects one credential. */
    fun disconnect(credential: LinkedCredential) {
        if (_uiState.value.isWorking) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isWorking = true)
            try {
                citizenAuthApi.disconnectCredential(credential.type)
                // This drops every credential of that type at once, before the server list is
                // refetched below.
                _uiState.value = _uiState.value.copy(
                    isWorking = false,
                    credentials = _uiState.value.credentials.filterNot { it.type == credential.type },
                    message = if (credential.isPhone) {
                        SecurityMessage.PhoneRemoved
                    } else {
                        SecurityMessage.Disconnected(credential.provider ?: credential.type)
                    },
                )
                // Removing the phone changes the profile, so it is refreshed before the credential
                // refetch.
                if (credential.isPhone) signIn.refreshProfile()
                // Refetch the credentials from the server
                reloadCredentials()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                failed(e)
            }
        }
    }

    /** Switches the second-factor method. */
    fun setTwoFaMethod(method: String) {
        if (busyWithSecondFactor()) return
        changeSecondFactor(SecondFactorChange.Method(method), IdentityProof.NONE)
    }

    /** Regenerates the TOTP backup codes and shows the fresh set once. */
    fun regenerateBackupCodes() {
        if (busyWithSecondFactor()) return
        changeSecondFactor(SecondFactorChange.RegenerateCodes, IdentityProof.NONE)
    }

    /** Retries the pending second-factor change with the given identity proof. */
    fun submitProof(proof: IdentityProof) {
        val change = pendingChange ?: return
        val current = _uiState.value
        // ProofFlow decides, from the current form, whether this proof may be sent now.
        if (current.isWorking || !ProofFlow.maySubmit(current.proof, proof)) return

        changeSecondFactor(change, proof)
    }

    /** Dismisses the proof dialog, which also abandons the change it was asked for. */
    fun dismissProof() {
        if (!ProofFlow.mayDismiss(_uiState.value.proof)) return
        pendingChange = null
        _uiState.value = _uiState.value.copy(proof = null)
    }

    /**
     * An open proof dialog counts as busy. Starting another change would overwrite pendingChange
     * while the dialog still belongs to the first one.
     */
    private fun busyWithSecondFactor(): Boolean =
        _uiState.value.isWorking || _uiState.value.proof != null

    /** Runs [change] through the identity-proof flow with [proof]. */
    private fun changeSecondFactor(change: SecondFactorChange, proof: IdentityProof) {
        viewModelScope.launch {
            // The proof state from before the submit goes to ProofFlow, because the copy below
            // replaces it with its submitting form.
            val before = _uiState.value
            _uiState.value = before.copy(
                isWorking = true,
                proof = ProofFlow.submitting(before.proof),
            )

            when (val result = ProofFlow.attempt(before.proof) { send(change, proof) }) {
                is ProofAttempt.Done -> {
                    // A finished change leaves nothing to retry, so a later submitProof returns
                    // early.
                    pendingChange = null
                    when (change) {
                        is SecondFactorChange.Method -> {
                            _uiState.value = _uiState.value.copy(
                                isWorking = false,
                                proof = null,
                                message = SecurityMessage.MethodUpdated,
                            )
                            reloadCredentials()
                            // This must follow reloadCredentials so it sees the new method.
                            // Switching away from "totp" clears the count.
                            loadBackupCodeCount()
                        }

                        SecondFactorChange.RegenerateCodes -> {
                            val codes = result.value
                            _uiState.value = _uiState.value.copy(
                                isWorking = false,
                                proof = null,
                                newBackupCodes = codes.takeIf { c -> c.isNotEmpty() },
                                backupCodeCount = codes.size.takeIf { c -> c > 0 } ?: _uiState.value.backupCodeCount,
                                backupCodesLow = false,
                                message = if (codes.isEmpty()) {
                                    SecurityMessage.Failed(AuthError.UNEXPECTED)
                                } else {
                                    null
                                },
                            )
                        }
                    }
                }

                // The change needs an identity proof: keep it and show the form
                is ProofAttempt.Ask -> {
                    // The change is kept so that submitProof can retry it with the proof the form
                    // collects.
                    pendingChange = change
                    _uiState.value = _uiState.value.copy(isWorking = false, proof = result.form)
                }

                is ProofAttempt.Failed -> {
                    pendingChange = null
                    _uiState.value = _uiState.value.copy(
                        isWorking = false,
                        proof = null,
                        message = SecurityMessage.Failed(result.error),
                    )
                }
            }
        }
    }

    /** Sends [change] with [proof]; returns the new backup codes, if any. */
    private suspend fun send(change: SecondFactorChange, proof: IdentityProof): List<String> {
        // The first attempt sends IdentityProof.NONE. Only a retry from submitProof carries a real
        // proof.
        val payload = proof.toRequest()
        return when (change) {
            is SecondFactorChange.Method -> {
                citizenAuthApi.setTwoFAMethod(
                    TwoFAMethodRequest(
                        change.method,
                        payload.currentPassword,
                        payload.code,
                    ),
                )
                // A method change yields no codes, and the Method branch above ignores the value.
                emptyList()
            }

            SecondFactorChange.RegenerateCodes ->
                citizenAuthApi.regenerateBackupCodes(payload).data?.backupCodes.orEmpty()
        }
    }

    /** Dismisses the one-time backup-code card. */
    fun dismissNewBackupCodes() {
        // The "regenerated" message is held back until the one-time codes card has been dismissed.
        _uiState.value = _uiState.value.copy(newBackupCodes = null, message = SecurityMessage.CodesRegenerated)
    }

    /**
     * Revokes one session.
     *
     * Revoking the current one signs this device out.
     */
    fun revokeSession(sessionId: String) {
        if (_uiState.value.isWorking) return
        // The target is looked up before launching. An id missing from the list gives null and is
        // treated as another device's session.
        val target = _uiState.value.sessions.firstOrNull { it.sessionId == sessionId }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isWorking = true)
            try {
                citizenAuthApi.revokeSession(sessionId)

                if (target?.isCurrent == true) {
                    // When this device's own session is revoked, biometric unlock is turned off
                    // and the device signs out. Returning skips the list update, since the screen
                    // is left.
                    _uiState.value = _uiState.value.copy(isWorking = false)
                    biometricAuthManager.disable()
                    session.signOut()
                    return@launch
                }

                _uiState.value = _uiState.value.copy(
                    isWorking = false,
                    sessions = _uiState.value.sessions.filterNot { it.sessionId == sessionId },
                    message = SecurityMessage.SessionRevoked,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                failed(e)
                // Show what the server holds now
                reloadSessions()
            }
        }
    }

    /** Revokes every session except this device's. */
    fun revokeOtherSessions() {
        if (_uiState.value.isWorking) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isWorking = true)
            try {
                val result = citizenAuthApi.revokeOtherSessions().data

                // A missing body reports 0 revoked and 0 failed.
                _uiState.value = _uiState.value.copy(
                    isWorking = false,
                    message = SecurityMessage.OtherSessionsRevoked(
                        result?.revoked ?: 0,
                        result?.failed ?: 0,
                    ),
                )
                reloadSessions()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                failed(e)
            }
        }
    }

    /** Clears a transient message once it has been shown. */
    fun consumeMessage() {
        _uiState.value = _uiState.value.copy(message = null)
    }

    /**
     * This clears isWorking as well, so every action that ends here frees the screen again.
     */
    private fun failed(e: Exception) {
        _uiState.value = _uiState.value.copy(
            isWorking = false,
            message = SecurityMessage.Failed(AuthError.from(ApiFailure.from(e))),
        )
    }

    /** Refetches just the credentials — run after a mutation. */
    private suspend fun reloadCredentials() {
        try {
            // A null body keeps the current credentials and 2FA fields unchanged.
            val credentials = citizenAuthApi.getLinkedCredentials().data ?: return
            _uiState.value = _uiState.value.copy(
                credentials = credentials.credentials,
                twoFaEnabled = credentials.twoFaEnabled,
                twoFaMethod = credentials.twoFaMethod,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed refetch leaves the current list in place until the next load
        }
    }

    private suspend fun reloadSessions() {
        try {
            // A null body keeps the current session list.
            val sessions = citizenAuthApi.getSessions().data ?: return
            _uiState.value = _uiState.value.copy(sessions = sessions.sessions)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed refetch keeps the current list
        }
    }

    companion object {
        /** At or below this many unused codes, backup codes count as running low. */
        const val LOW_BACKUP_CODES = 2
    }
}
