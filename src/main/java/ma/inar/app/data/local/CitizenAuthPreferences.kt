package ma.inar.app.data.local

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The citizen's session on this device: tokens, identity, the biometric opt-in, the reason of an
 * involuntary sign-out and an OAuth attempt in flight. Kept encrypted like [DevicePreferences].
 *
 * Tokens and [isAuthenticated] are readable both as properties and as functions; the getters are
 * renamed on the JVM so the two forms don't clash.
 */
@Singleton
class CitizenAuthPreferences(private val prefs: SharedPreferences) {

    @Inject
    constructor(@ApplicationContext context: Context) :
        this(DevicePreferences.createEncryptedPrefs(context, PREFS_NAME))

    @get:JvmName("accessTokenValue")
    val accessToken: String? get() = prefs.getString(KEY_ACCESS_TOKEN, null)
    fun getAccessToken(): String? = accessToken

    @get:JvmName("refreshTokenValue")
    val refreshToken: String? get() = prefs.getString(KEY_REFRESH_TOKEN, null)
    fun getRefreshToken(): String? = refreshToken

    /** Signed in while an access token is stored; an expired one is refreshed on use. */
    @get:JvmName("authenticated")
    val isAuthenticated: Boolean get() = !accessToken.isNullOrBlank()
    fun isAuthenticated(): Boolean = isAuthenticated

    val userId: String? get() = prefs.getString(KEY_USER_ID, null)
    val phone: String? get() = prefs.getString(KEY_PHONE, null)
    val email: String? get() = prefs.getString(KEY_EMAIL, null)

    var biometricEnabled: Boolean
        get() = prefs.getBoolean(KEY_BIOMETRIC_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_BIOMETRIC_ENABLED, value).apply()

    var signedOutReason: String?
        get() = prefs.getString(KEY_SIGNED_OUT_REASON, null)
        set(value) = prefs.edit().putString(KEY_SIGNED_OUT_REASON, value).apply()

    val oauthProvider: String? get() = prefs.getString(KEY_OAUTH_PROVIDER, null)
    val oauthVerifier: String? get() = prefs.getString(KEY_OAUTH_VERIFIER, null)

    /**
     * Both tokens go in one edit. A null [userId] or [phone] keeps the stored one, so a token
     * refresh leaves the identity in place.
     */
    fun storeTokens(access: String, refresh: String, userId: String? = null, phone: String? = null) {
        val edit = prefs.edit().putString(KEY_ACCESS_TOKEN, access).putString(KEY_REFRESH_TOKEN, refresh)
        userId?.let { edit.putString(KEY_USER_ID, it) }
        phone?.let { edit.putString(KEY_PHONE, it) }
        edit.apply()
    }

    fun storeUser(id: String, phone: String?, email: String?) {
        prefs.edit().putString(KEY_USER_ID, id).putString(KEY_PHONE, phone).putString(KEY_EMAIL, email).apply()
    }

    /** Drops the tokens and the identity; the biometric opt-in and the sign-out reason stay. */
    fun clearTokens() {
        prefs.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN)
            .remove(KEY_USER_ID).remove(KEY_PHONE).remove(KEY_EMAIL).apply()
    }

    fun storeOAuthAttempt(provider: String, verifier: String) {
        prefs.edit().putString(KEY_OAUTH_PROVIDER, provider).putString(KEY_OAUTH_VERIFIER, verifier).apply()
    }

    fun clearOAuthAttempt() {
        prefs.edit().remove(KEY_OAUTH_PROVIDER).remove(KEY_OAUTH_VERIFIER).apply()
    }

    private companion object {
        const val PREFS_NAME = "inar_citizen_auth"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_PHONE = "phone"
        const val KEY_EMAIL = "email"
        const val KEY_BIOMETRIC_ENABLED = "biometric_enabled"
        const val KEY_SIGNED_OUT_REASON = "signed_out_reason"
        const val KEY_OAUTH_PROVIDER = "oauth_provider"
        const val KEY_OAUTH_VERIFIER = "oauth_verifier"
    }
}
