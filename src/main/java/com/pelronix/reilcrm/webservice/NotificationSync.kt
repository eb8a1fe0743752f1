/*
 * Synchronizes push-notification state with the server in a fixed chain. Read flags stored locally
 * are posted first, then archived flags. The user's notification list is fetched and stored only
 * after both steps succeed or have nothing to send. All calls use Retrofit's blocking execute(),
 * so the whole chain runs on the caller's thread. When the server signals a token failure, the
 * chain stops, a new token is requested and saved, and the chain is rerun once from the start.
 * Errors in each step are caught and printed rather than passed to the caller.
 */
package com.pelronix.reilcrm.webservice

import android.content.Context
import android.os.StrictMode

import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Crypto
import com.google.gson.JsonObject

import org.json.JSONObject

/**
 * mContext feeds the database helpers and the auth headers. It must be a TKMainActivity whenever a
 * fetch returns notifications, because getAllNotificationFromServer casts it.
 */
class NotificationSync(val mContext: Context) {
    /**
     * Created on first use, so constructing NotificationSync opens no helper until a step needs
     * it.
     */
    val mInsertHelper: TKInsertHelper by lazy {
        TKInsertHelper(mContext)
    }
    val mDBHelper: TKDbHelper by lazy {
        TKDbHelper(mContext)
    }
    /**
     * Sent unchanged as SyncType in every list request; it can be set before calling
     * callNotificationSync.
     */
    var mSyncType = "A"
    /**
     * Set true only after a list fetch answers with statusCode 200, and false on several error
     * paths; other outcomes leave its previous value.
     */
    var aBool = false
    /**
     * Guards the refresh-and-retry so that a rerun which hits another token failure does not start
     * a further pass.
     */
    private var mSyncRetried = false

    init {
        // Runs on each construction and replaces the process-wide VM policy with one built with no
        // checks enabled.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }

    /**
     * Entry point. Each step calls the next one, so starting at the read step is what enforces the
     * order: read, then archived, then fetch.
     */
    fun callNotificationSync() {
        postReadNotificationList()
    }

    /**
     *  Get All Notification List from server
     */
    private fun getAllNotificationFromServer() {
        try {
            val aJson = JsonObject()
            // SyncDate is the server time saved by the previous successful fetch; before any such
            // fetch, the preference default "" is sent.
            aJson.addProperty("UserID", TKHelper().currentAssingedtoUser)
            aJson.addProperty("LoginID", TKHelper().currentUser)
            aJson.addProperty("SyncDate", TKPrefs.getString("NotificationSyncTime", ""))
            aJson.addProperty("SyncType", mSyncType)
            val serviceResult = TKApiClient.service
                    .getAllNotificationByUser(aJson, TKHelper.addAuthHeader(mContext))
                    .execute()
            if (serviceResult != null) {
                // The TokenFailure header is checked before isSuccessful, so it is honoured even
                // on a 2xx response. A missing header gives null, which Kotlin's nullable equals
                // treats as not equal to "1".
                if (serviceResult.headers().get("TokenFailure").equals("1")) {
                    //refresh token api
                    getRefreshToken()
                } else if (serviceResult.isSuccessful) {
                    // A null body throws here and lands in the catch below, leaving aBool and the
                    // sync time unchanged.
                    val notificationList = serviceResult.body() ?: throw  NullPointerException()
                    if (notificationList.statusCode == 200) {
                        val notification = serviceResult.body()
                        val serverGMTTime = notification?.serverGMTTimeForApp ?: throw  NullPointerException()
                        // Saved before the items are stored, so the next SyncDate advances even if
                        // the insert or the count update below throws.
                        TKPrefs.putString("NotificationSyncTime", serverGMTTime)
                        aBool = true
                        val pushNotificationList = serviceResult.body()?.dataList ?: throw  NullPointerException()
                        // An empty list still updates the sync time and aBool, but skips the
                        // insert and the activity update.
                        if (pushNotificationList.size > 0) {
                            mInsertHelper.insertPushNotificationDetail(pushNotificationList)
                            (mContext as TKMainActivity).setNotificationCount(pushNotificationList)
                        }
                    }

                } else {
                    // A non-2xx error body is parsed as JSON. A statusCode of 406 or 401 triggers
                    // a token refresh; anything else is thrown and printed by the catch.
                    val `object` = JSONObject(serviceResult.errorBody()?.string() ?: throw  NullPointerException() )
                    if (`object`.get("statusCode") == 406 || `object`.get("statusCode") == 401) {
                        //refresh token api
                        getRefreshToken()
                    } else {
                        aBool = false
                        throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
                    }
                }
            } else {
                aBool = false
                throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Post Read Notification data to server
     */
    private fun postReadNotificationList() {
        try {
            // The chain continues only when this list is empty or the post returns statusCode 200;
            // every other outcome stops it before the fetch.
            val aArrayList = mDBHelper.getReadNotificationList()
            if (aArrayList.size > 0) {
                val serviceResult = TKApiClient.service
                        .postReadNotification(aArrayList, TKHelper.addAuthHeader(mContext))
                        .execute()
                if (serviceResult != null) {
                    if (serviceResult.isSuccessful) {
                        val readResult = serviceResult.body() ?: throw  NullPointerException()
                        if (readResult.statusCode == 200) {
                            // Continues the chain only after the server accepted the read flags.
                            postArchivedNotificationList()
                        } else {
                            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
                        }
                    } else {
                        val `object` = JSONObject(serviceResult.errorBody()?.string() ?: throw  NullPointerException() )
                        if (`object`.get("statusCode") == 406 || `object`.get("statusCode") == 401) {
                            //refresh token api
                            getRefreshToken()
                        } else {
                            aBool = false
                            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
                        }
                    }
                } else {
                    aBool = false
                    throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
                }
            } else {
                // Nothing to post, so the chain moves straight on to the archived step.
                postArchivedNotificationList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Post Archived Notification data to server
     */
    private fun postArchivedNotificationList() {
        try {
            // Same pattern as the read step: an empty list or a statusCode of 200 leads to the
            // fetch.
            val aArrayList = mDBHelper.getArchivedNotificationList()
            if (aArrayList.size > 0) {
                val serviceResult = TKApiClient.service
                        .postArchivedNotification(aArrayList, TKHelper.addAuthHeader(mContext))
                        .execute()
                if (serviceResult != null) {
                    if (serviceResult.isSuccessful) {
                        val archivedResult = serviceResult.body() ?: throw  NullPointerException()
                        if (archivedResult.statusCode == 200) {
                            getAllNotificationFromServer()
                        } else {
                            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
                        }
                    } else {
                        val `object` = JSONObject(serviceResult.errorBody()?.string() ?: throw  NullPointerException() )
                        if (`object`.get("statusCode") == 406 || `object`.get("statusCode") == 401) {
                            //refresh token api
                            getRefreshToken()
                        } else {
                            aBool = false
                            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
                        }
                    }
                } else {
                    aBool = false
                    throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $serviceResult")
                }
            } else {
                getAllNotificationFromServer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Throws on any failure; every caller invokes it inside its own try, so the error is printed
     * there. On statusCode 200 it stores the new token and reruns callNotificationSync. Because
     * mSyncRetried is true during that rerun, a second token failure refreshes the token again but
     * starts no third pass. The finally block resets the flag even if the rerun throws.
     */
    private fun getRefreshToken() {
        val crypto = Crypto()
        // The stored password is encrypted before it is sent; !! throws if the preference returns
        // null.
        val encryptedPassword =
                crypto.encrypt(TKPrefs.getString("login_password", "")!!,
                        "YOUR_16_CHAR_KEY")

        val aRefreshJson = JsonObject()
        aRefreshJson.addProperty("UserName", TKPrefs.getString("login_username", ""))
        aRefreshJson.addProperty("Password", encryptedPassword)
        aRefreshJson.addProperty("accessToken", TKPrefs.getString("token", ""))
        // Uses addHeader rather than addAuthHeader, and the raw ResponseBody is parsed here as
        // JSON to read statusCode and accessToken.
        val result = TKApiClient.service.getRefreshToken(aRefreshJson, TKHelper.addHeader(mContext)).execute()
        if (result != null) {
            if (result.isSuccessful) {
                val responseObject = JSONObject(result.body()?.string() ?: throw  NullPointerException() )
                if (responseObject.get("statusCode") == 200) {
                    TKPrefs.putString("token",
                            responseObject.get("accessToken").toString())
                    if (!mSyncRetried) {
                        mSyncRetried = true
                        try {
                            callNotificationSync()
                        } finally {
                            mSyncRetried = false
                        }
                    }
                } else {
                    throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $result")
                }
            } else {
                throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $result")
            }
        } else {
            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\terror response received from the server $result")
        }
    }
}
