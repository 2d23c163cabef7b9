package ma.inar.app.data.remote.api

import ma.inar.app.data.remote.dto.ApiResponse
import ma.inar.app.data.remote.dto.AppConfigDto
import ma.inar.app.data.remote.dto.PublicReportDto
import ma.inar.app.data.remote.dto.RegionDto
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Public reads that need neither a device signature nor a session, so every route sends X-No-Auth,
 * the same header as CitizenAuthApi.NO_AUTH. Report pages start at 1.
 */
interface PublicApi {

    @GET("config")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun getAppConfig(): ApiResponse<AppConfigDto>

    @GET("regions")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun getRegions(): ApiResponse<List<RegionDto>>

    @GET("reports/nearby")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun getNearbyReports(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("radius_km") radiusKm: Double,
        @Query("page") page: Int,
        @Query("per_page") limit: Int,
    ): ApiResponse<List<PublicReportDto>>

    @GET("reports")
    @Headers(CitizenAuthApi.NO_AUTH)
    suspend fun getPublicReports(
        @Query("page") page: Int,
        @Query("per_page") limit: Int,
    ): ApiResponse<List<PublicReportDto>>
}
