/*
 * Checks whether the device supports strong biometrics, keeps the user's biometric sign-in opt-in
 * in CitizenAuthPreferences, and shows a BiometricPrompt limited to strong biometrics. Within this
 * class, only enable, disable and lockout errors change the flag. authenticate builds its callback
 * on the activity's main executor and then shows the prompt. Success calls onSuccess, and every
 * error calls onFailure, after a lockout turns the flag off.
 */
package ma.inar.app.auth

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import ma.inar.app.data.local.CitizenAuthPreferences

/**
 * Wraps [BiometricPrompt] (strong biometrics) and the
 * user's "sign-in with biometrics" preference.
 */
@Singleton
class BiometricAuthManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authPrefs: CitizenAuthPreferences,
) {
    /** True if the device can authenticate biometrically. */
    fun canUseBiometric(): Boolean =
        BiometricManager.from(context)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
            BiometricManager.BIOMETRIC_SUCCESS

    /**
     * No backing field, so each read and write goes through authPrefs.biometricEnabled.
     */
    var isEnabled: Boolean
        get() = authPrefs.biometricEnabled
        private set(value) { authPrefs.biometricEnabled = value }

    fun enable() = run { isEnabled = true }
    fun disable() = run { isEnabled = false }

    /**
     * Prompts the user to authenticate. [onSuccess] runs on success; [onFailure]
     * runs on any error, and a lockout also turns biometric sign-in off.
     */
    fun authenticate(
        activity: FragmentActivity,
        title: String = "Sign in to INAR",
        negativeText: String = "Use password",
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        // Callbacks run on the main thread, so onSuccess and onFailure may update UI.
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }

            override fun onAuthenticationFailed() {
                // No-op; system shows a retry prompt.
            }

            // Also reached when the user taps the negative button or cancels, so onFailure doubles
            // as the password fallback.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                when (errorCode) {
                    // Lockout clears the flag before onFailure runs, so onFailure already sees
                    // isEnabled as false.
                    BiometricPrompt.ERROR_LOCKOUT,
                    BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> disable()
                }
                onFailure()
            }
        }

        val prompt = BiometricPrompt(activity, executor, callback)
        // build() throws if only biometric authenticators are allowed and no negative button text
        // is set.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(negativeText)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG,
            )
            .build()
        prompt.authenticate(info)
    }
}
