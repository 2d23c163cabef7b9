/*
 * Declares the Retrofit endpoints for a registered device and for public alert reads. Device calls
 * are addressed by an id path segment, which the caller must already hold to update the push
 * token, preferences, position, receipts or regions. The alert reads carry the NO_AUTH marker
 * header from CitizenAuthApi, while device calls carry no marker. updatePosition and sendReceipts
 * return Response<Unit>, so a failing status comes back as a value instead of an exception.
 */
package ma.inar.app.data.remote.api

import ma.inar.app.data.remote.dto.AlertDto
import ma.inar.app.data.remote.dto.ApiResponse
import ma.inar.app.data.remote.dto.PositionRequest
import ma.inar.app.data.remote.dto.PreferencesRequest
import ma.inar.app.data.remote.dto.PreferencesResponse
import ma.inar.app.data.remote.dto.ReceiptsRequest
import ma.inar.app.data.remote.dto.RegionSubscriptionsRequest
import ma.inar.app.data.remote.dto.RegionSubscriptionsResponse
import ma.inar.app.data.remote.dto.RegisterDeviceData
import ma.inar.app.data.remote.dto.RegisterDeviceRequest
import ma.inar.app.data.remote.dto.UpdateTokenRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface INARApi {

    @POST("devices/register")
    suspend fun registerDevice(@Body request: RegisterDeviceRequest): ApiResponse<RegisterDeviceData>

    @PUT("devices/{id}/token")
    suspend fun updateFcmToken(
        @Path("id") id: String,
        @Body body: UpdateTokenRequest,
    ): ApiResponse<Unit>

    /** Synchronise le profil de notification. */
    @PUT("devices/{id}/preferences")
    suspend fun updatePreferences(
        @Path("id") deviceId: String,
        @Body request: PreferencesRequest,
    ): ApiResponse<PreferencesResponse>

    /** Synchronise la géolocalisation. */
    @PUT("devices/{id}/position")
    suspend fun updatePosition(
        @Path("id") deviceId: String,
        @Body request: PositionRequest,
    ): Response<Unit>

    /** Envoie les accusés de réception. */
    @POST("devices/{id}/receipts")
    suspend fun sendReceipts(
        @Path("id") deviceId: String,
        @Body request: ReceiptsRequest,
    ): Response<Unit>

    @PUT("devices/{id}/regions")
    suspend fun updateRegions(
        @Path("id") deviceId: String,
        @Body request: RegionSubscriptionsRequest,
    ): ApiResponse<RegionSubscriptionsResponse>

    /**
     * Retrofit leaves null query parameters out of the URL, so a bare call sends only
     * radius_km=50.0, page=1 and per_page=50. Because regions is a single string, any list must be
     * joined before the call.
     */
    @GET("alerts/feed")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun getFeedAlerts(
        @Query("regions") regions: String? = null,
        @Query("lat") lat: Double? = null,
        @Query("lon") lon: Double? = null,
        @Query("radius_km") radiusKm: Double = 50.0,
        @Query("min_severity") minSeverity: Int? = null,
        @Query("followed") followed: Boolean? = null,
        @Query("elsewhere") elsewhere: Boolean? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
    ): ApiResponse<List<AlertDto>>

    /**
     * Retrofit URL-encodes alertId into one path segment, so it cannot reach a deeper route.
     */
    @GET("alerts/{id}")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun getAlertById(@Path("id") alertId: String): ApiResponse<AlertDto>

    /**
     * Unlike getFeedAlerts, lat and lon are required here, and radius_km is an Int, so the default
     * sends radius_km=50 rather than 50.0.
     */
    @GET("alerts/near")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun listNearbyAlerts(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("radius_km") radiusKm: Int = 50,
    ): ApiResponse<List<AlertDto>>

    /**
     * Plain paging with no location or severity filter, defaulting to page 1 with 50 items.
     */
    @GET("alerts")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun listAlerts(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
    ): ApiResponse<List<AlertDto>>
}
