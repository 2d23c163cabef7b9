/*
 * Assembles the app's HTTP stack: one JSON configuration, a certificate pinner, the base URL, a
 * bare client for token renewal, and a main client that carries the device, token refresh and
 * citizen interceptors. Retrofit is built once over the main client and JSON converter. The API
 * interfaces here and in other modules are created from it, so they all share one connection pool,
 * one timeout policy and one pinner.
 */
package ma.inar.app.di

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import ma.inar.app.BuildConfig
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.api.INARApi
import ma.inar.app.data.remote.api.PublicApi
import ma.inar.app.data.remote.interceptor.CertificatePinFailureInterceptor
import ma.inar.app.data.remote.interceptor.CitizenAuthInterceptor
import ma.inar.app.data.remote.interceptor.DeviceAuthInterceptor
import ma.inar.app.data.remote.interceptor.TokenRefreshInterceptor
import okhttp3.CertificatePinner
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        // Unknown keys in responses are skipped instead of failing decoding, so extra server
        // fields do not break parsing.
        ignoreUnknownKeys = true
        // Properties still at their default values are written when encoding, so the region list
        // cached by the repository keeps every field.
        encodeDefaults = true
    }

    @Provides
    @Singleton
    fun provideDeviceAuthInterceptor(prefs: DevicePreferences): DeviceAuthInterceptor =
        DeviceAuthInterceptor(prefs)

    @Provides
    @Singleton
    fun provideCertificatePinner(): CertificatePinner = CertificatePinner.Builder()
        // Un pin encore à l'état de placeholder n'est pas ajouté.
        .apply {
            val primaryPin = BuildConfig.CERT_PIN_PRIMARY
            if (!primaryPin.contains("PLACEHOLDER")) {
                add("service.example", primaryPin)
            }
            val backupPin = BuildConfig.CERT_PIN_BACKUP
            if (!backupPin.contains("PLACEHOLDER")) {
                add("service.example", backupPin)
            }
        }
        .build()

    /**
     * A JVM system property, when set, overrides the default. Retrofit rejects a base URL that
     * does not end in a slash, and relative endpoint paths resolve under it.
     */
    @Provides
    @Named("api_base_url")
    @Singleton
    fun provideApiBaseUrl(): String = System.getProperty("inar.api.base_url") ?: "https://service.example/api/v1/"

    /**
     * Client OkHttp nu — sans intercepteur — pour le renouvellement de jeton.
     *
     * Le certificate pinning n'y est actif qu'en dehors des builds debug.
     */
    @Provides
    @Singleton
    @Named("refresh_client")
    fun provideRefreshOkHttpClient(certificatePinner: CertificatePinner): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .apply { if (!BuildConfig.DEBUG) certificatePinner(certificatePinner) }
            .build()

    /**
     * Application interceptors run in the order they are added. Each one sees the request after
     * the interceptors above it have changed it, and sees the response before they do, so the pin
     * failure interceptor wraps all the later ones.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        deviceAuthInterceptor: DeviceAuthInterceptor,
        tokenRefreshInterceptor: TokenRefreshInterceptor,
        citizenAuthInterceptor: CitizenAuthInterceptor,
        certificatePinner: CertificatePinner
    ): OkHttpClient = OkHttpClient.Builder()
        .certificatePinner(certificatePinner)
        .addInterceptor(CertificatePinFailureInterceptor())
        .addInterceptor(deviceAuthInterceptor)
        .addInterceptor(tokenRefreshInterceptor)
        .addInterceptor(citizenAuthInterceptor)
        .apply {
            // Because it is added last, the logger sees the headers as the earlier interceptors
            // left them.
            if (BuildConfig.DEBUG) {
                // En-têtes seulement, jamais le corps.
                addInterceptor(
                    HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.HEADERS
                    }
                )
            }
        }
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Endpoint paths in the API interfaces resolve against the named base URL, and bodies are
     * converted with the JSON configuration above.
     */
    @Provides
    @Singleton
    fun provideRetrofit(
        client: OkHttpClient,
        json: Json,
        @Named("api_base_url") baseUrl: String
    ): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    @Provides
    @Singleton
    fun provideINARApi(retrofit: Retrofit): INARApi = retrofit.create(INARApi::class.java)

    /**
     * Like the other interfaces, the public API is created from the shared Retrofit, so it goes
     * through the same interceptor chain.
     */
    @Provides
    @Singleton
    fun providePublicApi(retrofit: Retrofit): PublicApi =
        retrofit.create(PublicApi::class.java)
}
