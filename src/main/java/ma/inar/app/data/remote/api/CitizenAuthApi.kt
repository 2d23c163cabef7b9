/*
 * Declares the Retrofit endpoints for authentication and account security: registration and email
 * verification, sign-in by email, SMS-OTP or OAuth, token refresh and logout, password reset and
 * change, linked identities, two-factor setup and verification, backup-code recovery, and session
 * management. Calls that must go out without the stored access token carry the NO_AUTH marker
 * header, and what that marker does depends on how the HTTP client reads it. During two-factor
 * sign-in the caller holds only a partial token and passes it as an explicit Authorization header
 * built with bearer(), on calls that are also marked NO_AUTH. Sign-in steps answer with
 * SignInAnswer, while refresh yields AuthTokens.
 */
package ma.inar.app.data.remote.api

import ma.inar.app.data.remote.dto.ApiResponse
import ma.inar.app.data.remote.dto.AuthMethodsResponse
import ma.inar.app.data.remote.dto.AuthTokens
import ma.inar.app.data.remote.dto.BackupCodeCountResponse
import ma.inar.app.data.remote.dto.BackupCodeRecoverRequest
import ma.inar.app.data.remote.dto.BackupCodeRegenerateResponse
import ma.inar.app.data.remote.dto.ChangePasswordRequest
import ma.inar.app.data.remote.dto.ChangePasswordResponse
import ma.inar.app.data.remote.dto.CodeRequest
import ma.inar.app.data.remote.dto.EmailLoginRequest
import ma.inar.app.data.remote.dto.ForgotPasswordRequest
import ma.inar.app.data.remote.dto.LinkedCredentialsResponse
import ma.inar.app.data.remote.dto.LogoutRequest
import ma.inar.app.data.remote.dto.OAuthExchangeRequest
import ma.inar.app.data.remote.dto.OAuthLinkRequest
import ma.inar.app.data.remote.dto.OAuthLinkResponse
import ma.inar.app.data.remote.dto.OTPRequest
import ma.inar.app.data.remote.dto.OTPRequestData
import ma.inar.app.data.remote.dto.PhoneAttachRequest
import ma.inar.app.data.remote.dto.PhoneAttachResponse
import ma.inar.app.data.remote.dto.PhoneAttachVerifyRequest
import ma.inar.app.data.remote.dto.PhoneAttachVerifyResponse
import ma.inar.app.data.remote.dto.ProofRequest
import ma.inar.app.data.remote.dto.RefreshRequest
import ma.inar.app.data.remote.dto.RegisterRequest
import ma.inar.app.data.remote.dto.RegisterResponse
import ma.inar.app.data.remote.dto.ResendVerificationRequest
import ma.inar.app.data.remote.dto.ResetPasswordRequest
import ma.inar.app.data.remote.dto.RevokeOthersResponse
import ma.inar.app.data.remote.dto.SessionsResponse
import ma.inar.app.data.remote.dto.SignInAnswer
import ma.inar.app.data.remote.dto.TOTPConfirmRequest
import ma.inar.app.data.remote.dto.TOTPConfirmResponse
import ma.inar.app.data.remote.dto.TOTPSetupResponse
import ma.inar.app.data.remote.dto.TwoFAMethodRequest
import ma.inar.app.data.remote.dto.TwoFASendResponse
import ma.inar.app.data.remote.dto.VerifyEmailRequest
import ma.inar.app.data.remote.dto.VerifyRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface CitizenAuthApi {

    // ── Auth compte ──
    @Headers(NO_AUTH)
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): ApiResponse<RegisterResponse>

    @Headers(NO_AUTH)
    @POST("auth/verify-email")
    suspend fun verifyEmail(@Body body: VerifyEmailRequest): ApiResponse<SignInAnswer>

    @Headers(NO_AUTH)
    @POST("auth/resend-verification")
    suspend fun resendVerification(@Body body: ResendVerificationRequest): ApiResponse<Unit>

    @Headers(NO_AUTH)
    @POST("auth/login")
    suspend fun loginEmail(@Body body: EmailLoginRequest): ApiResponse<SignInAnswer>

    /**
     * The partialBearer value must already include the scheme; for example, bearer("abc") gives
     * "Bearer abc". The TOTP code travels in the body.
     */
    @Headers(NO_AUTH)
    @POST("auth/2fa/verify")
    suspend fun verifyTOTP(
        @Header(AUTHORIZATION) partialBearer: String,
        @Body body: CodeRequest,
    ): ApiResponse<SignInAnswer>

    /**
     * The refresh token is sent in the JSON body rather than a header, and the call carries the
     * NO_AUTH marker like the other calls made before sign-in.
     */
    @Headers(NO_AUTH)
    @POST("auth/refresh")
    suspend fun refreshToken(@Body body: RefreshRequest): ApiResponse<AuthTokens>

    @Headers(NO_AUTH)
    @POST("auth/logout")
    suspend fun logout(@Body body: LogoutRequest): ApiResponse<Unit>

    // ── Mot de passe ──
    @Headers(NO_AUTH)
    @POST("auth/password/forgot")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): ApiResponse<Unit>

    @Headers(NO_AUTH)
    @POST("auth/password/reset")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): ApiResponse<Unit>

    /**
     * Unlike the forgot and reset calls above, this one has no NO_AUTH marker, so it relies on the
     * client's normal authentication for the current user.
     */
    @POST("auth/password/change")
    suspend fun changePassword(@Body body: ChangePasswordRequest): ApiResponse<ChangePasswordResponse>

    // ── Identités / méthodes disponibles ──
    @Headers(NO_AUTH)
    @GET("auth/methods")
    suspend fun getAuthMethods(): ApiResponse<AuthMethodsResponse>

    /**
     * Like the account-level calls below that have no marker and no explicit header, this depends
     * on the client's normal authentication.
     */
    @GET("users/me/credentials")
    suspend fun getLinkedCredentials(): ApiResponse<LinkedCredentialsResponse>

    @POST("auth/link")
    suspend fun linkOAuthAccount(@Body body: OAuthLinkRequest): ApiResponse<OAuthLinkResponse>

    /**
     * Retrofit URL-encodes the type string into a single path segment, so it cannot add extra
     * segments to the route.
     */
    @DELETE("auth/credentials/{type}")
    suspend fun disconnectCredential(@Path("type") type: String): ApiResponse<Unit>

    // ── SMS-OTP ──

    /** Rattache un téléphone au compte courant. */
    @POST("users/me/phone/attach")
    suspend fun attachPhone(@Body body: PhoneAttachRequest): ApiResponse<PhoneAttachResponse>

    /** Valide le code SMS et confirme le rattachement du téléphone. */
    @POST("users/me/phone/verify")
    suspend fun attachPhoneVerify(@Body body: PhoneAttachVerifyRequest): ApiResponse<PhoneAttachVerifyResponse>

    /** Déclenche l'envoi du SMS de connexion. */
    @Headers(NO_AUTH)
    @POST("auth/otp")
    suspend fun requestOTP(@Body body: OTPRequest): ApiResponse<OTPRequestData>

    /** Vérifie le code OTP ; renvoie un SignInAnswer. */
    @Headers(NO_AUTH)
    @POST("auth/otp/verify")
    suspend fun verifyOTP(@Body body: VerifyRequest): ApiResponse<SignInAnswer>

    /** Échange un code OAuth contre un SignInAnswer. */
    @Headers(NO_AUTH)
    @POST("auth/oauth/exchange")
    suspend fun exchangeOAuthCode(@Body body: OAuthExchangeRequest): ApiResponse<SignInAnswer>

    // ── 2FA multi-canal ──

    @POST("auth/2fa/totp/setup")
    suspend fun setupTOTP(@Body proof: ProofRequest): ApiResponse<TOTPSetupResponse>

    /**
     * Paired with setupTOTP: setup takes a ProofRequest body, confirm takes its own request type,
     * and neither is marked NO_AUTH.
     */
    @POST("auth/2fa/totp/confirm")
    suspend fun confirmTOTP(@Body body: TOTPConfirmRequest): ApiResponse<TOTPConfirmResponse>

    /**
     * Nothing comes back beyond the ApiResponse wrapper, so success is known only from the call
     * not throwing.
     */
    @POST("auth/2fa/method")
    suspend fun setTwoFAMethod(@Body body: TwoFAMethodRequest): ApiResponse<Unit>

    /**
     * Each send call takes only the partial token and declares no body, so Retrofit posts an empty
     * request. Each send has a matching verify call that takes the same header plus a CodeRequest.
     */
    @Headers(NO_AUTH)
    @POST("auth/2fa/email/send")
    /** Émet un code 2FA par email pour un jeton partiel. */
    suspend fun emailCodeSend(@Header(AUTHORIZATION) partialBearer: String): ApiResponse<TwoFASendResponse>

    @Headers(NO_AUTH)
    @POST("auth/2fa/email/verify")
    suspend fun emailCodeVerify(
        @Header(AUTHORIZATION) partialBearer: String,
        @Body body: CodeRequest,
    ): ApiResponse<SignInAnswer>

    /**
     * The SMS pair mirrors the email pair, with the same header parameter, the same CodeRequest on
     * verify and the same reply types.
     */
    @Headers(NO_AUTH)
    @POST("auth/2fa/sms/send")
    suspend fun smsCodeSend(@Header(AUTHORIZATION) partialBearer: String): ApiResponse<TwoFASendResponse>

    @Headers(NO_AUTH)
    @POST("auth/2fa/sms/verify")
    suspend fun smsCodeVerify(
        @Header(AUTHORIZATION) partialBearer: String,
        @Body body: CodeRequest,
    ): ApiResponse<SignInAnswer>

    // ── Récupération via SMS ──

    @Headers(NO_AUTH)
    @POST("auth/2fa/recover/sms")
    suspend fun smsRecover(@Header(AUTHORIZATION) partialBearer: String): ApiResponse<TwoFASendResponse>

    /**
     * SMS recovery uses the same partial-token header as the other two-factor calls made before
     * sign-in.
     */
    @Headers(NO_AUTH)
    @POST("auth/2fa/recover/sms/verify")
    suspend fun smsRecoverVerify(
        @Header(AUTHORIZATION) partialBearer: String,
        @Body body: CodeRequest,
    ): ApiResponse<SignInAnswer>

    // ── Codes de récupération ──

    @Headers(NO_AUTH)
    @POST("auth/2fa/recover")
    suspend fun recoverWithBackupCode(
        @Header(AUTHORIZATION) partialBearer: String,
        @Body body: BackupCodeRecoverRequest,
    ): ApiResponse<SignInAnswer>

    /**
     * No NO_AUTH marker here, so the call depends on the client's normal authentication as well as
     * on the proof in the body.
     */
    @POST("auth/2fa/backup-codes/regenerate")
    /** Requiert une preuve dans le body. */
    suspend fun regenerateBackupCodes(@Body proof: ProofRequest): ApiResponse<BackupCodeRegenerateResponse>

    @GET("auth/2fa/backup-codes/count")
    suspend fun getBackupCodeCount(): ApiResponse<BackupCodeCountResponse>

    // ── Sessions ──

    @GET("users/me/sessions")
    suspend fun getSessions(): ApiResponse<SessionsResponse>

    /**
     * The sessionId is URL-encoded into the path, so an id equal to "others" would produce the
     * same URL as revokeOtherSessions.
     */
    @DELETE("auth/sessions/{sessionId}")
    suspend fun revokeSession(@Path("sessionId") sessionId: String): ApiResponse<Unit>

    /**
     * Both revoke calls use DELETE with no body; this one returns a RevokeOthersResponse instead
     * of Unit.
     */
    @DELETE("auth/sessions/others")
    suspend fun revokeOtherSessions(): ApiResponse<RevokeOthersResponse>

    /**
     * NO_AUTH and AUTHORIZATION are const because Kotlin annotation arguments must be compile-time
     * constants. bearer() is a plain function because it builds its value at runtime from a token.
     */
    companion object {
        /** Header sémantique pour signaler qu'aucun jeton d'accès ne doit être joint. */
        const val NO_AUTH = "X-No-Auth: true"
        // Used as the name for the @Header parameters; Retrofit sets the header on each call from
        // the argument, and every such parameter here is a non-null String.
        const val AUTHORIZATION = "Authorization"
        /** Valeur du header Authorization pour un jeton Bearer. */
        fun bearer(token: String) = "Bearer $token"
    }
}
