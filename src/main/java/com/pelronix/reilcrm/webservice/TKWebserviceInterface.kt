/*
 * Declares the Retrofit endpoints the app calls: login and token refresh, device and profile
 * updates, structure, checklist and business-data sync, notifications, and file upload and
 * download. Each method returns a Call that the caller runs with execute() or enqueue(); nothing
 * is sent until then. Per-call headers such as the auth token arrive through @HeaderMap, while
 * most methods also fix Content-Type to JSON with @Headers. Paths beginning with "/" resolve from
 * the host root; paths without it resolve relative to the base URL's path.
 */
package com.pelronix.reilcrm.webservice

import com.pelronix.reilcrm.pojo.AppVersion
import com.pelronix.reilcrm.pojo.DeviceDetails
import com.pelronix.reilcrm.pojo.FileUploadResponse
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.ModuleIconsforApp
import com.pelronix.reilcrm.pojo.TKGMTDateTime
import com.pelronix.reilcrm.pojo.TKPostDataResponse
import com.pelronix.reilcrm.pojo.TKProfileData
import com.pelronix.reilcrm.pojo.TKStructureData
import com.pelronix.reilcrm.pojo.checklist.TKChecklistData
import com.pelronix.reilcrm.pojo.checklist.TKIMWallListData
import com.pelronix.reilcrm.pojo.copyData.ModuleCopyDataLogs
import com.pelronix.reilcrm.pojo.notification.NotificationArchived
import com.pelronix.reilcrm.pojo.notification.NotificationRead
import com.pelronix.reilcrm.pojo.notification.TKNotification
import com.pelronix.reilcrm.pojo.notification.TKNotificationResponse
import com.pelronix.reilcrm.pojo.sitesettings.TKSiteSettings
import com.pelronix.reilcrm.pojo.subgrid.SubgridRemoteTableRemoved
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Interface to Webservice
 */
interface TKWebserviceInterface {

    /**
     * GET with no body or query; only the supplied headers map varies per call.
     */
    @GET("/AppService/api/Login/VerifySSOEnabledinOrganization")
    @Headers("Content-Type: application/json")
    fun getSiteSettings(@HeaderMap aMap: HashMap<String, String>): Call<TKSiteSettings>

    /**
     * The JsonObject body is serialized by the converter the Retrofit instance was built with.
     */
    @Headers("Content-Type: application/json")
    @POST("/AppService/api/Login/UserLogin")
    fun getLogin(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<LoginResponse>

    /**
     * The response type is declared nullable, so callers must handle a missing body; the same
     * holds for the other nullable result types below.
     */
    @Headers("Content-Type: application/json")
    @POST("AppService/api/Login/UserLoginOTPVerification")
    fun checkUserLoginOTPVerification(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<LoginResponse?>

    @Headers("Content-Type: application/json")
    @POST("AppService/api/Login/UserLoginResendOTP")
    fun getUserLoginResendOTP(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<LoginResponse?>

    @Headers("Content-Type: application/json")
    @POST("AppService/api/Login/GetWindowsADAuthentication")
    fun getWindowsLogin(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<LoginResponse?>

    @Headers("Content-Type: application/json")
    @POST("AppService/api/Login/GetWindowsADAuthentication")
    fun getWindowsLogin1(@Path("Username") aUserName: String, @Path("Password") apassword: String, @HeaderMap aMap: HashMap<String, String>): Call<LoginResponse?>

    /**
     * Returns a raw ResponseBody, so callers parse the JSON themselves. NotificationSync reads
     * statusCode and accessToken from it and passes addHeader rather than an auth header.
     */
    @Headers("Content-Type: application/json")
    @POST("/appservice/api/Login/RefreshJWTToken")
    fun getRefreshToken(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("/AppService/api/Login/PostAppUserDeviceDetails")
    fun postDeviceDetails(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<DeviceDetails>

    @Headers("Content-Type: application/json")
    @POST("/AppService/api/Login/PostAppUserLogOut")
    fun logoutDevice(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("AppService/api/SyncMobileData/PostChecklistExecutionsDataToServer")
    fun postChecklistDataToServer(@Query("UserID") aUserID: String, @Query("SyncType") aSyncType: String,
                                  @Body aJson: RequestBody, @HeaderMap aMap: HashMap<String, String>)
            : Call<TKPostDataResponse>

    /**
     * The response JSON is converted into TKChecklistData, so field names in that class must match
     * the server's keys.
     */
    @Headers("Content-Type: application/json")
    @POST("AppService/api/SyncOfflineData/ListAllOfflineChecklistDataFromServer")
    fun getChecklistData(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>)
            : Call<TKChecklistData>

    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncOfflineData/ListIMWallDataOnlineByModuleRecord")
    fun getIMWallData(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>):Call<TKIMWallListData>

    /**
     * GET endpoints take the user id as a query parameter instead of a body, since a GET here
     * carries none.
     */
    @GET("/AppService/api/SyncOfflineData/GetMobileAppVersionUpdates")
    @Headers("Content-Type: application/json")
    fun getAppVersionUpdates(@Query("LoginId") userId: String, @HeaderMap aMap: HashMap<String, String>): Call<AppVersion>

    @GET("AppService/api/SyncOfflineData/GetServerGMTDateTime")
    @Headers("Content-Type: application/json")
    fun getGMTDateTime(@Query("UserId") aUserID: String, @HeaderMap aMap: HashMap<String, String>): Call<TKGMTDateTime>

    /**
     * The HashMap body is handed to the converter, while UserId and SyncType travel in the query
     * string; the subgrid variant below follows the same shape.
     */
    @Headers("Content-Type: application/json")
    @POST("appservice/api/SyncMobileData/PostMobileDataToServer")
    fun postBusinessDataString(@Query("UserId") aUserID: String, @Query("SyncType") aSyncType: String,
                               @Body aJson: HashMap<String, String>, @HeaderMap aMap: HashMap<String, String>)
            : Call<TKPostDataResponse>

    @Headers("Content-Type: application/json")
    @POST("appservice/api/SyncMobileData/PostMobileSubgridDataToServer")
    fun postBusinessSubGridData(@Query("UserId") aUserID: String, @Query("SyncType") aSyncType: String,
                                @Body aJson: HashMap<String, String>, @HeaderMap aMap: HashMap<String, String>)
            : Call<TKPostDataResponse>

    /**
     * Sets the read flag from a single JsonObject, unlike the list-based postReadNotification
     * below.
     */
    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncMobileData/PostPushNotificationReadFlagByID")
    fun PostPushNotificationReadFlagByID(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<ResponseBody?>

    @Headers("Content-Type: application/json")
    @POST("/AppService/api/Login/PostPushTokenUpdatesByDevice")
    fun PostPushTokenUpdatesByDevice(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<ResponseBody?>


    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncStructure/ListAllModuleIconsForMobileApp")
    fun getModuleIcons(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<ModuleIconsforApp>

    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncStructure/ListAllOfflineStructureForMobileApp")
    fun getStructureData(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<TKStructureData>

    /**
     * Unlike the typed sync calls, this returns the raw body and leaves parsing to the caller.
     */
    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncOfflineData/ListAllOfflineDataFromServer")
    fun getresponseData(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("/AppService/api/Login/PostUserProfileUpdates")
    fun getProfileData(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<TKProfileData>

    /**
     * A POST with no body parameter, so Retrofit sends an empty request body.
     */
    @Headers("Content-Type: application/json")
    @POST("AppService/api/SyncMobileData/GetDroppedItemsUpdate")
    fun postGetDroppedItemsUpdate(@HeaderMap aMap: HashMap<String, String>):Call<SubgridRemoteTableRemoved>

    /**
     * Called by NotificationSync with UserID, LoginID, SyncDate and SyncType. It reads statusCode,
     * serverGMTTimeForApp and dataList from the TKNotification result.
     */
    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncNotification/ListAllNotificationsByUser")
    fun getAllNotificationByUser(@Body aJson: JsonObject, @HeaderMap aMap: HashMap<String, String>): Call<TKNotification>

    /**
     * The whole list is the request body. NotificationSync calls this only with a non-empty list
     * and continues only on statusCode 200; the archived variant below is used the same way.
     */
    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncNotification/PostPushNotificationsReadFlag")
    fun postReadNotification(@Body aJson: ArrayList<NotificationRead?>, @HeaderMap aMap: HashMap<String, String>): Call<TKNotificationResponse>

    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncNotification/PostPushNotificationsArchivedFlag")
    fun postArchivedNotification(@Body aJson: ArrayList<NotificationArchived?>, @HeaderMap aMap: HashMap<String, String>): Call<TKNotificationResponse>

    @Multipart
    @POST("/appservice/api/Uploads/PostFilesToServer")
    fun uploadFiles(@Part file: MultipartBody.Part?,
                    @PartMap aPartMap: HashMap<String, RequestBody>,
                    @HeaderMap aMap: HashMap<String, String>): Call<FileUploadResponse>

    /**
     * Uses the same UserID and SyncType query pair as the other post endpoints, with a list of
     * copy-data logs as the body.
     */
    @Headers("Content-Type: application/json")
    @POST("/AppService/api/SyncMobileData/PostModuleCopyDataInfoToServer")
    fun postCopyDataModule(@Query("UserID") aUserID: String, @Query("SyncType") aSyncType: String,
                                  @Body aJson: ArrayList<ModuleCopyDataLogs?>?, @HeaderMap aMap: HashMap<String, String>)
            : Call<TKPostDataResponse?>

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String?): Call<ResponseBody?>?

    @GET("/AppService/api/Login/GetSSOUserInformationByUsername") //@Query API Endpoint
    @Headers("Content-Type: application/json")
    fun getOffice365Login(@Query("Username") aUserName: String?, @HeaderMap aMap: HashMap<String, String>): Call<LoginResponse>


    /**
     * A null userId makes Retrofit omit the UserId query parameter entirely.
     */
    @GET("/AppService/api/Login/GetUserProfileDetails") //@Query API Endpoint
    @Headers("Content-Type: application/json")
    fun getUserProfileDetails(@Query("UserId") aUserID: String?, @HeaderMap aMap: HashMap<String, String>): Call<TKProfileData>

    /**
     * Returns the raw body for the caller to parse; the leading slash resolves this path from the
     * host root.
     */
    @GET("/v1.0/me")
    @Headers("Content-Type: application/json")
    fun getOffice365User(@HeaderMap aMap: HashMap<String, String>): Call<ResponseBody>

}
