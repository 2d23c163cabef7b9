/*
 * Declares the Retrofit endpoints for the signed-in citizen's own resources under users/me:
 * emergency contacts, safety marks, reports, family links, alert history, bookmarks, subscribed
 * regions, profile and account deletion. Every method is a suspend call, so callers run it from a
 * coroutine. Most calls decode the JSON body into an ApiResponse wrapping a DTO. markSafe,
 * deleteBookmark and deleteAccount return Response<Unit>, so no body is mapped and the caller
 * reads the HTTP status instead. No method sets a per-call header, so authentication comes
 * entirely from how the client is built.
 */
package ma.inar.app.data.remote.api

import ma.inar.app.data.remote.dto.AcceptInvitationRequest
import ma.inar.app.data.remote.dto.AlertHistoryEntryDto
import ma.inar.app.data.remote.dto.ApiResponse
import ma.inar.app.data.remote.dto.BookmarkDto
import ma.inar.app.data.remote.dto.CitizenProfileData
import ma.inar.app.data.remote.dto.CreateBookmarkRequest
import ma.inar.app.data.remote.dto.DeleteAccountRequest
import ma.inar.app.data.remote.dto.EmergencyContactsDto
import ma.inar.app.data.remote.dto.FamilyContactRequest
import ma.inar.app.data.remote.dto.FamilyDashboardDto
import ma.inar.app.data.remote.dto.FamilyLinkDto
import ma.inar.app.data.remote.dto.MarkSafeRequest
import ma.inar.app.data.remote.dto.ReportDto
import ma.inar.app.data.remote.dto.SafetyMarkDto
import ma.inar.app.data.remote.dto.UpdateBookmarkRequest
import ma.inar.app.data.remote.dto.UpdateEmergencyContactsRequest
import ma.inar.app.data.remote.dto.UpdateProfileRequest
import ma.inar.app.data.remote.dto.UpdateRegionsRequest
import ma.inar.app.data.remote.dto.UserRegionDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface CitizenApi {
    /**
     * For calls typed with ApiResponse, Retrofit throws HttpException on a non-2xx status instead
     * of returning, so callers must catch it.
     */
    @GET("users/me/emergency-contacts")
    suspend fun getEmergencyContacts(): ApiResponse<EmergencyContactsDto>

    @PUT("users/me/emergency-contacts")
    suspend fun updateEmergencyContacts(@Body body: UpdateEmergencyContactsRequest): ApiResponse<EmergencyContactsDto>

    @GET("users/me/safe")
    suspend fun getSafeStatus(): ApiResponse<List<SafetyMarkDto>>

    /**
     * With Response<Unit>, a failing status comes back as a value, so check isSuccessful or code()
     * rather than relying on an exception.
     */
    @POST("users/me/safe")
    suspend fun markSafe(@Body body: MarkSafeRequest): Response<Unit>

    /**
     * Paging is by page number and size; a caller that passes nothing gets page 1 with 20 items,
     * and getAlertHistory uses the same defaults.
     */
    @GET("users/me/reports")
    suspend fun getMyReports(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): ApiResponse<List<ReportDto>>

    @Multipart
    @POST("users/me/reports")
    suspend fun submitReport(
        @Part("category") category: RequestBody,
        @Part("description") description: RequestBody,
        @Part("latitude") latitude: RequestBody,
        @Part("longitude") longitude: RequestBody,
        @Part photos: List<MultipartBody.Part>,
    ): ApiResponse<ReportDto>

    @GET("users/me/family")
    suspend fun getFamilyDashboard(): ApiResponse<FamilyDashboardDto>

    @GET("users/me/family/contacts")
    suspend fun getFamilyContacts(): ApiResponse<List<FamilyLinkDto>>

    @PUT("users/me/family/contacts")
    suspend fun changeFamilyContact(@Body body: FamilyContactRequest): ApiResponse<List<FamilyLinkDto>>

    @POST("users/me/family/accept")
    suspend fun acceptFamilyInvitation(@Body body: AcceptInvitationRequest): ApiResponse<FamilyLinkDto>

    @GET("users/me/history")
    suspend fun getAlertHistory(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): ApiResponse<List<AlertHistoryEntryDto>>

    @GET("users/me/bookmarks")
    suspend fun getBookmarks(): ApiResponse<List<BookmarkDto>>

    @POST("users/me/bookmarks")
    suspend fun createBookmark(@Body body: CreateBookmarkRequest): ApiResponse<BookmarkDto>

    @PUT("users/me/bookmarks/{id}")
    suspend fun updateBookmark(
        @Path("id") id: String,
        @Body body: UpdateBookmarkRequest,
    ): ApiResponse<BookmarkDto>

    @DELETE("users/me/bookmarks/{id}")
    suspend fun deleteBookmark(@Path("id") id: String): Response<Unit>

    /** DELETE avec un corps JSON, d'où l'usage de @HTTP. */
    @HTTP(method = "DELETE", path = "users/me", hasBody = true)
    suspend fun deleteAccount(@Body body: DeleteAccountRequest = DeleteAccountRequest()): Response<Unit>

    @GET("users/me/regions")
    suspend fun getSubscribedRegions(): ApiResponse<List<UserRegionDto>>

    /**
     * The whole request body goes out with PUT, and the reply has the same region DTO list type as
     * getSubscribedRegions.
     */
    @PUT("users/me/regions")
    suspend fun updateSubscribedRegions(@Body body: UpdateRegionsRequest): ApiResponse<List<UserRegionDto>>

    @GET("users/me")
    suspend fun getUserProfile(): ApiResponse<CitizenProfileData>

    /**
     * getUserProfile, updateProfile and deleteAccount share the users/me path, and only the HTTP
     * method tells them apart.
     */
    @PUT("users/me")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): ApiResponse<CitizenProfileData>
}
