package ma.inar.app.ui.screens.auth

import java.util.concurrent.CancellationException
import ma.inar.app.auth.AuthError
import ma.inar.app.auth.SignInOutcome
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.dto.VerifyRequest

/**
 * One OTP verification attempt, and the complete-or-restore resolution that
 * follows it.
 *
 * Both failure arms restore `OTPSent` so the code can be retried; a thrown
 * failure is also exported as a form error.
 */
internal class OtpVerification(
    private val viewModel: AuthViewModel,
    private val phone: String,
    private val code: String,
) {
    suspend fun run() {
        try {
            val response = viewModel.citizenAuthApi.verifyOTP(
                VerifyRequest(
                    phone = phone,
                    otp = code,
                    deviceId = viewModel.devicePrefs.deviceId,
                ),
            )
            // A response without data, or a sign-in that yields no outcome,
            // resolves to `Unexpected`.
            val payload = response.data
            val outcome = payload?.let { viewModel.signIn.complete(it, phone) }
                ?: SignInOutcome.Unexpected
            // Only these two outcomes keep the state set by sign-in. Every other outcome restores
            // OTPSent before it is published.
            if (outcome !is SignInOutcome.Authenticated &&
                outcome !is SignInOutcome.NewSocialUser
            ) {
                // Expiry and attempts come from the view model's current values, not from this
                // response.
                viewModel._uiState.value = AuthUiState.OTPSent(
                    phone = phone,
                    expiresIn = viewModel.otpExpiresIn,
                    attemptsLeft = viewModel.otpCountdown,
                )
            }
            // Every outcome is published, including Unexpected, after any OTPSent restore.
            viewModel.publish(outcome)
        } catch (e: CancellationException) {
            // A cancelled wait is normal, not a failure — re-throw so the
            // launched verification ends cleanly.
            throw e
        } catch (e: Exception) {
            viewModel._uiState.value = AuthUiState.OTPSent(
                phone = phone,
                expiresIn = viewModel.otpExpiresIn,
                attemptsLeft = viewModel.otpCountdown,
            )
            // The thrown exception is mapped to an AuthError through ApiFailure before it reaches
            // the form.
            val error = AuthError.from(ApiFailure.from(e))
            viewModel._formError.value = error
            viewModel.reloadMethodsIfDisabled(error)
        }
    }
}
