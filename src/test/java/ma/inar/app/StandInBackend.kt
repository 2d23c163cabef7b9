package ma.inar.app

import android.content.Context
import java.io.Closeable
import ma.inar.app.auth.AuthSession
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.api.CitizenAuthApi
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.interceptor.CitizenAuthInterceptor
import ma.inar.app.data.remote.interceptor.ConnectivityChecker
import ma.inar.app.data.remote.interceptor.TokenRefreshInterceptor
import ma.inar.app.di.NetworkModule
import ma.inar.app.stubs.AlertService
import ma.inar.app.stubs.AndroidKeyStoreProvider

/**
 * The stand-in alert service, started and named by `inar.api.base_url`, and the app's network
 * side built from it as the Dagger component builds it.
 */
class StandInBackend(context: Context) : Closeable {
    val service = AlertService().start()

    /**
     * Initializers and this init block run in the order written, so the property is set and the
     * keystore stub installed before DevicePreferences and the NetworkModule providers below are
     * built.
     */
    init {
        System.setProperty("inar.api.base_url", service.baseUrl)
        AndroidKeyStoreProvider.install()
    }

    val devicePrefs = DevicePreferences(context)
    val authPrefs = CitizenAuthPreferences(context)
    val session = AuthSession(authPrefs)
    private val baseUrl = NetworkModule.provideApiBaseUrl()
    private val pinner = NetworkModule.provideCertificatePinner()
    /**
     * The token refresh interceptor gets its own refresh client, built on the same pinner as the
     * main client.
     */
    val client = NetworkModule.provideOkHttpClient(
        NetworkModule.provideDeviceAuthInterceptor(devicePrefs),
        TokenRefreshInterceptor(ConnectivityChecker(context), authPrefs, session, baseUrl, NetworkModule.provideRefreshOkHttpClient(pinner)),
        CitizenAuthInterceptor(authPrefs),
        pinner,
    )
    private val retrofit = NetworkModule.provideRetrofit(client, NetworkModule.provideJson(), baseUrl)
    val inarApi = NetworkModule.provideINARApi(retrofit)
    // As AuthModule creates them.
    val citizenApi: CitizenApi = retrofit.create(CitizenApi::class.java)
    val citizenAuthApi: CitizenAuthApi = retrofit.create(CitizenAuthApi::class.java)

    /**
     * Closing also clears the property, so a later StandInBackend or test in the same JVM does not
     * find this service's URL there.
     */
    override fun close() {
        service.close()
        System.clearProperty("inar.api.base_url")
    }
}
