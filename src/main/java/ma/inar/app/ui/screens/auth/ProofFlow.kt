package ma.inar.app.ui.screens.auth

import java.util.concurrent.CancellationException

import ma.inar.app.auth.AuthError
import ma.inar.app.data.remote.ApiFailure

/**
 * The re-authentication sub-flow, as data.
 *
 * The server answers a sensitive call with `proof_required` and a list of accepted proof
 * methods. These functions decide what to render, whether the user may submit, and what a
 * failure turns into.
 */
object ProofFlow {

    /** Errors that belong to the password field. */
    private val PASSWORD_ERRORS =
        setOf(
            AuthError.PASSWORD_INCORRECT,
        )

    /** Errors that belong to the code field. */
    private val CODE_ERRORS =
        setOf(
            AuthError.INVALID_CODE,
            AuthError.CODE_ALREADY_USED,
            AuthError.TOO_MANY_ATTEMPTS,
        )

    /** Errors the proof form stays open for, to allow another attempt. */
    private val FORM_ERRORS =
        setOf(
            AuthError.PASSWORD_INCORRECT,
            AuthError.INVALID_CODE,
            AuthError.CODE_ALREADY_USED,
            AuthError.TOO_MANY_ATTEMPTS,
            AuthError.NETWORK,
            AuthError.RATE_LIMITED,
            AuthError.UNEXPECTED,
        )

    /**
     * Run [call] and map its failure to a [ProofAttempt].
     *
     * [open] is the form the caller currently has open, or null if it has none. Cancellation is
     * re-thrown rather than turned into an error.
     */
    suspend fun <T> attempt(
        open: ProofFormState?,
        call: suspend () -> T,
    ): ProofAttempt<T> {
        return try {
            ProofAttempt.Done(call())
        } catch (e: CancellationException) {
            // This catch must come before the Exception catch, because CancellationException is an
            // Exception; otherwise a cancelled caller would be turned into an error.
            throw e
        } catch (e: Exception) {
            onFailure(e, open)
        }
    }

    /** Whether the chosen proof has anything to send, from the state alone. */
    fun isSendable(
        proof: IdentityProof,
        passwordLocked: Boolean,
    ): Boolean =
        when (proof.method) {
            // The password text is not checked here; only an active lockout blocks sending.
            ProofMethod.PASSWORD -> !passwordLocked
            ProofMethod.CODE -> IdentityProof.isCompleteCode(proof.code)
        }

    /** May the proof be submitted: a form is open, not submitting, and the proof is sendable. */
    fun maySubmit(
        form: ProofFormState?,
        proof: IdentityProof,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean =
        form != null &&
            !form.isSubmitting &&
            isSendable(proof, passwordLocked = form.lockedUntilMs > nowMs)

    /**
     * Which messages to show under the proof fields.
     *
     * [edited] hides a stale error once the user has changed the input. [passwordLocked] marks
     * the password as locked out when the password method is chosen.
     */
    fun messages(
        form: ProofFormState,
        method: ProofMethod,
        edited: Boolean,
        passwordLocked: Boolean,
    ): ProofMessages {
        val locked = passwordLocked && method == ProofMethod.PASSWORD
        // With no error, or once the user has edited since the error, only the lock flag is shown.
        val error = form.error.takeUnless { edited } ?: return ProofMessages(locked = locked)
        // A lockout is shown only through the locked flag, never as field or general text.
        if (error == AuthError.ACCOUNT_LOCKED) return ProofMessages(locked = locked)

        // An error for the other method's field is dropped, not moved to general. For example,
        // PASSWORD_INCORRECT shows nothing while CODE is chosen.
        if (error in PASSWORD_ERRORS) {
            return ProofMessages(
                field = error.takeIf { method == ProofMethod.PASSWORD },
                locked = locked,
            )
        }
        if (error in CODE_ERRORS) {
            return ProofMessages(
                field = error.takeIf { method == ProofMethod.CODE },
                locked = locked,
            )
        }
        // Errors outside both field sets, such as NETWORK, are shown as a general message.
        return ProofMessages(general = error, locked = locked)
    }

    /** A proof that is being submitted may not be dismissed. */
    fun mayDismiss(form: ProofFormState?): Boolean = form == null || !form.isSubmitting

    /** Enter the state of a proof attempt that is about to be sent. */
    fun submitting(form: ProofFormState?): ProofFormState? = form?.copy(isSubmitting = true, error = null)

    /**
     * Turn a thrown failure into the next UI state.
     *
     * [open] is the currently open form, if any.
     */
    fun onFailure(
        throwable: Throwable,
        open: ProofFormState?,
        nowMs: Long = System.currentTimeMillis(),
    ): ProofAttempt<Nothing> {
        val failure = ApiFailure.from(throwable)
        val error = AuthError.from(failure)

        // The server asks for proof: open the form with the offered methods, falling back to
        // the open form's methods or all of them.
        if (error == AuthError.PROOF_REQUIRED) {
            val methods = (failure as? ApiFailure.Http)?.methods.orEmpty()
            // Methods from the server win. If none parse, the open form's methods are reused, or
            // else every method is offered.
            val offered = ProofMethod.fromApi(methods).ifEmpty { open?.methods ?: ProofMethod.entries }
            // A fresh prompt opens with no error. Asking again while a prompt is open shows
            // PROOF_REQUIRED in it.
            val form = ProofFormState(methods = offered, error = error.takeIf { open != null })
            return ProofAttempt.Ask(form)
        }

        // No prompt is open, so there is no form to show the error in.
        if (open == null) return ProofAttempt.Failed(error)

        // Mid-prompt: stay open, released, carrying the reported error.
        if (error == AuthError.ACCOUNT_LOCKED) {
            return ProofAttempt.Ask(
                open.copy(isSubmitting = false, error = error, lockedUntilMs = failure.lockedUntilMs(nowMs)),
            )
        }
        if (error in FORM_ERRORS) {
            // Any other form error clears an earlier lockout by setting lockedUntilMs back to 0.
            return ProofAttempt.Ask(open.copy(isSubmitting = false, error = error, lockedUntilMs = 0))
        }

        // Something the proof form cannot act on.
        return ProofAttempt.Failed(error)
    }
}
