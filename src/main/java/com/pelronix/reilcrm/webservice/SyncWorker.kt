/*
 * Runs one full two-way data sync as a WorkManager job and reports progress and the outcome to the
 * app through local broadcasts. doWork reads the flags from the input data. doSync then calls
 * syncFunctionality, which runs the steps in a fixed order: fetch the server time, upload pending
 * files, pull and store the structure data, push each module's local rows one module at a time,
 * pull response data, icons and checklist data, post device details and, on a first sync, exchange
 * notifications. Most steps report a refused call by clearing the shared isSyncSuccess flag and
 * throwing, which doSync catches. An authorization error makes getRefreshToken store a new token
 * and rerun the whole step sequence from inside the failing step.
 */
package com.pelronix.reilcrm.webservice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKHelper.Companion.addAuthHeader
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.pojo.FileUploadResponse
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.ItemMessage
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.ModuleIconsforApp
import com.pelronix.reilcrm.pojo.TKPostDataResponse
import com.pelronix.reilcrm.pojo.TKStructureData
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryCoreValues
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryQuesAns
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntrySignatures
import com.pelronix.reilcrm.pojo.checklist.TKChecklistData
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.utils.TKCreateTable
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

/**
 * Each worker object serves one run, so the fields below start fresh for every run. doWork builds
 * the helpers before any step touches them, and the steps rely on that order because they
 * dereference the helpers with !!.
 */
class SyncWorker(val mContext: Context, workerParams: WorkerParameters) : Worker(mContext, workerParams) {

    companion object{
        const val SYNC_WORKER_TAG="SYNC_WORKER_TAG";
    }
    private val TAG: String = "SyncWorker"


    /**
     * Module rows that saveStructureData reads from the Module table. syncFunctionality and
     * postBusinessDataString index this list by aPosition during the upload walk. It stays null
     * until getStructureData has stored a 200 answer.
     */
    var mModule: ArrayList<Module>? = null
    /**
     * Index of the next module whose local rows go to the server. postBusinessDataString
     * increments it after each module is posted or found empty. No code here resets it, so a
     * nested run after a token refresh resumes at the module that was still pending.
     */
    private var aPosition: Int = 0
    /**
     * Input flags copied from the work request's data in doWork. isFirstSync also changes which
     * steps run and what doSync clears. isLogOut, isNotifiSync and isFromNotification are only
     * passed back in the broadcasts.
     */
    private var isFirstSync: Boolean = false
    private var isLogOut: Boolean = false
    private var isNotifiSync: Boolean = false
    private var isFromNotification: Boolean = false
    /**
     * Sent as SyncType, or as the sync type argument, in most server calls and echoed in every
     * broadcast. A missing input value becomes an empty string.
     */
    private var mSyncType: String = ""
    /**
     * Starts true and is only ever set to false. Any step that clears it marks the whole run
     * failed, even when its exception is caught later, as in the notification steps. doSync reads
     * it once after all steps to choose the final message, whether to store the time, and the
     * broadcast status.
     */
    private var isSyncSuccess: Boolean = true
    /**
     * Server time that getGMTDateTime captures at the start of the run. doSync writes it to
     * GMT_date_time only when the run succeeds, so every SyncDate sent during this run still
     * carries the previous run's stored value.
     */
    private var mSyncTime: String = ""

    private var mHelper: TKHelper? = null

    /**
     * Database helpers built in doWork. Structure, module, upload and notification queries go
     * through mDBHelper. Checklist queries go through mDBHelperChecklist, and checklist inserts
     * and path updates through mTKInsertHelper.
     */
    private var mDBHelper: TKDbHelper? = null
    private var mDBHelperChecklist: TKDbHelperChecklist? = null
    private var mTKInsertHelper: TKInsertHelper? = null

    /**
     * Screen-size bounds for getModuleIcons. A value from TKHelper.getScreenSize below
     * mSmallDevice asks for S icons, one above mLargeDevice asks for L, and anything from 5.0 to
     * 7.0 inclusive asks for M.
     */
    private var mSmallDevice = 5.0
    private var mLargeDevice = 7.0

    /*******************************************************************************
     * Runs the sync when it is a first sync or the user is logged in.
     *
     */
    override fun doWork(): Result {
        Log.d(TAG, "doWork Called")
        // The helpers must exist before doSync runs, because every step dereferences them with !!
        // and would throw a NullPointerException otherwise.
        mDBHelper = TKDbHelper(mContext)
        mDBHelperChecklist = TKDbHelperChecklist(mContext)
        mTKInsertHelper = TKInsertHelper(mContext)
        mHelper = TKHelper()

        // Missing boolean keys fall back to false. A missing syncType becomes an empty string.
        isFirstSync = inputData.getBoolean("isFirstSync", false)
        isLogOut = inputData.getBoolean("isLogOut", false)
        mSyncType = inputData.getString("syncType") ?: ""
        isNotifiSync = inputData.getBoolean("isNotifiSync",false)
        isFromNotification = inputData.getBoolean("isFromNotification",false)

        // A first sync runs even without a stored login. Any other run needs login_status to be
        // true. When neither condition holds, no step runs, no broadcast is sent and the worker
        // still ends normally.
        if (isFirstSync) {
            doSync()
        } else {
            if (TKPrefs.getBoolean("login_status", false)) {
                doSync()
            }
        }


        // Success is returned whatever the sync outcome, so WorkManager does not retry this work
        // on its own. Callers learn the real result only from the final broadcast sent in doSync.
        return ListenableWorker.Result.success()
    }

    /*******************************************************************************
     * Runs every sync step and broadcasts the result.
     *
     */
    private fun doSync() {
        // Progress code 1 tells receivers that the run is active. The closing call below sends 0
        // together with the final message.
        updateProgressStatus(1, "Sync in progress..")
        try {
            // A first sync clears both stored sync times before any step reads them, so the steps
            // of this run send the cleared values as their SyncDate.
            if (isFirstSync) {
                TKPrefs.putString("GMT_date_time", "")
                TKPrefs.putString("NotificationSyncTime","")
            }
            // Any exception from a step lands in the catch below and skips the remaining steps.
            // This includes an exception raised deep inside a nested run started by a token
            // refresh.
            syncFunctionality()
        } catch (e: Exception) {
            e.printStackTrace()
            isSyncSuccess = false
            Log.e(TAG, e.toString())

        }

        val updateProgressStatus: String

        if (isSyncSuccess) {
            // The time is stored only here, after the steps finish with isSyncSuccess still true.
            // A failed run therefore keeps the previous GMT_date_time, and the next run sends the
            // same SyncDate again.
            TKPrefs.putString("GMT_date_time", "" + mSyncTime)
            val netChkObj = NetworkManager()
            val isOnline = netChkObj.isInternetOn(mContext)
             if (isOnline) {
                // This call sits outside the try above. An exception from it would leave doSync
                // before the final progress update and result broadcast are sent.
                TKHelper().downloadChecklistSignature(mContext)
            }
            updateProgressStatus = "Sync successful"
        } else {
            updateProgressStatus = "Sync failed"
        }

        // The exact text matters: updateProgressStatus clears COMMON_SYNC_TYPE only for "Sync
        // successful" or "Sync failed". The local String named updateProgressStatus does not hide
        // the function here, because a String cannot be called.
        updateProgressStatus(0, updateProgressStatus)

        // This final bundle carries the real syncStatus and isNotifiSync. The progress bundles
        // always say syncStatus false and add isSyncActive and progressStatus. Both kinds go out
        // under the same action and resultCode, so receivers tell them apart by these keys.
        val resultData = Bundle()
        resultData.putBoolean("syncStatus", isSyncSuccess)
        resultData.putString("syncType", mSyncType)
        resultData.putBoolean("isLogOut", isLogOut)
        resultData.putBoolean("isNotifiSync",isNotifiSync)
        resultData.putBoolean("isFromNotification",isFromNotification)
        sendSyncResponseBroadCast("1", resultData)
    }

    /**
     * Runs only on a first sync. Read and archived states go up before the full list is pulled.
     * Each of the three calls catches its own exceptions, so a failure in one still lets the next
     * run. Any cleared isSyncSuccess still makes the whole run report failure.
     */
    private fun notificationSync() {
        postReadNotificationList()
        postArchivedNotificationList()
        getAllNotificationFromServer()
    }
    /**
     * getRefreshToken also re-enters this method after a token renewal, so the sequence can run
     * nested inside one of its own steps. When the nested pass returns, the outer pass carries on
     * with the steps after the one that hit the authorization error, so those steps run a second
     * time.
     */
    private fun syncFunctionality() {
        // Must come first, because it sets mSyncTime, which doSync stores at the end of a
        // successful run.
        getGMTDateTime() //Get Sync Time from server
        // File uploads run before getStructureData and the business-data walk. The record path
        // updates they make are therefore already written when the later steps read the module
        // tables.
        fileUploading() // File Uploading
        imWallfileUploading()
        // Besides storing the structure lists, this step creates the dynamic tables, loads mModule
        // and already requests module icons once through saveStructureData.
        getStructureData() // Sync Data from Server to local
        // The per-module walk starts at aPosition, which is 0 on a new worker. It needs mModule
        // from saveStructureData; a null list throws here and the run ends as failed. After a
        // token refresh the nested run has walked every module, so aPosition is past the list.
        if (aPosition < mModule!!.size) postBusinessDataString(mModule!!.get(aPosition))
        // Runs after the module walk. It posts the copy-data log and clears it only on a 200
        // answer.
        postCopyDataModule()
        // Pulls server records into the module tables after the local rows have gone up.
        getResponseStructureData()
        // This is the second icon request of the run. The first came through saveStructureData.
        getModuleIcons()

        /*Upload offline checklist CRUD data to server*/
        checklistFileUploading()
        uploadChecklistEntryQuesAns()
        uploadChecklistEntrySignature()
        // Local checklist entries are posted after their files have gone up. Only then is
        // checklist data pulled from the server and stored.
        postChecklistDataToServer()
        getOfflineChecklistDataFromServer()
        // Device details come last among the steps every run takes. On success they also start
        // downloadFilesfromURL, which prints its own errors instead of failing the run.
        postDeviceDetail()
        // Later syncs skip the three notification calls.
        if(isFirstSync){
            notificationSync()
        }

    }

    /*******************************************************************************
     * Get GMT_date_time from Server
     *
     */
    @Throws(Exception::class)
    private fun getGMTDateTime() {

        val apiService = TKApiClient.service
        val userID = TKHelper().getCurrentUser()
        val acctoken= TKHelper.addAuthHeader(mContext)
        // userID and the auth header are asserted non-null. A missing current user throws a
        // NullPointerException, which doSync records as a failed run.
        val call = apiService.getGMTDateTime(userID!!,acctoken!!)
        val response = call.execute()

        if (response != null) {
            // The TokenFailure header is checked before isSuccessful. An answer carrying it
            // therefore triggers a refresh and a full rerun, whatever its HTTP status.
            if (response!!.headers().get("TokenFailure") == "1") {
                getRefreshToken()
            } else if (response!!.isSuccessful()) {
                // A 200 body sets mSyncTime. Any other body statusCode leaves mSyncTime unchanged
                // and throws nothing.
                if (response!!.body()!!.statusCode == 200) {
                    mSyncTime = response!!.body()!!.getGMTDateTime()!!
                }

            } else {
                // An HTTP error body is parsed as JSON. A statusCode of 406 or 401 leads to a
                // token refresh, and anything else fails the run. The comparison matches only a
                // JSON number, so a body holding "401" as a string fails instead. A body that is
                // not JSON throws JSONException.
                val errorBody = response.errorBody()
                val jObjError = JSONObject(errorBody!!.string())
                if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                    getRefreshToken()
                } else {
                    isSyncSuccess = false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                                + "error response received from the server " + response
                    )
                }
            }
        } else {
            isSyncSuccess = false
            throw RuntimeException(
                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                        + "error response received from the server " + response
            )
        }

    }

    /**
     * Logs in again with the stored username, the encrypted stored password and the current token,
     * saves the returned accessToken and reruns syncFunctionality from the start. It is called
     * from inside a failing step, so that step resumes after the nested run returns. Another
     * authorization error during the nested run calls this method again and nests one level
     * deeper.
     */
    @Throws(Exception::class)
    private fun getRefreshToken() {
        val pwd_val = Crypto().encrypt(TKPrefs.getString("login_password", ""), "YOUR_16_BYTE_KEY")
        val mObject = JsonObject()
        mObject!!.addProperty("UserName", TKPrefs.getString("login_username", ""))
        mObject!!.addProperty("Password", pwd_val);
        mObject!!.addProperty("accessToken", TKPrefs.getString("token", ""));
        val apiService = TKApiClient.service
        // This request is sent with TKHelper.addHeader, not with the addAuthHeader used by the
        // other steps.
        val call = apiService.getRefreshToken(mObject,TKHelper.addHeader(mContext))

        val response = call.execute()
        if (response != null) {
            if (response.isSuccessful()) {
                // The raw body is read once as text and parsed. A null body throws at the !!, and
                // a body that is not JSON throws JSONException; either ends the run as failed.
                val jsonObj=JSONObject(response.body()!!.string())
                // statusCode must be the JSON number 200. A refusal in the body and an HTTP error
                // both fail the run with no further attempt.
                if (jsonObj!!.get("statusCode") == 200) {
                    TKPrefs.putString("token", jsonObj.get("accessToken").toString())
                    // The token is saved before syncFunctionality runs again. The rerun begins
                    // with getGMTDateTime, which replaces mSyncTime.
                    syncFunctionality()
                }else{
                    isSyncSuccess=false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                                + "error response received from the server " + response
                    )
                }
            }else{
                isSyncSuccess=false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                            + "error response received from the server " + response
                )
            }

        }else{
            isSyncSuccess=false
            throw RuntimeException(
                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                        + "error response received from the server " + response
            )
        }

    }

    /*******************************************************************************
     * Uploading files to the Server
     *
     */
    @Throws(Exception::class)
    private fun fileUploading() {

        // Uploads each pending MobileLibraries file as multipart form data, one blocking request
        // per row. Successful uploads are linked back to their records through updateAnswerPath.
        // An HTTP error is only logged, that row is not deleted and the loop moves on. This step
        // does not refresh the token.
        val mobileLibrariesList = mDBHelper!!.getFileUploadingList("MobileLibraries")
        var call: Call<FileUploadResponse>? = null
        // A null or empty list skips the step without any request.
        if (!mobileLibrariesList.isNullOrEmpty()) {
            val size: Int = mobileLibrariesList.size
            for (n in 0..size - 1) {
                // The file at LocalFilePath is read from disk only when the request body is
                // written. A missing file therefore makes execute throw, and the run fails.
                val file = File(mobileLibrariesList.get(n).LocalFilePath)
                // create RequestBody instance from file
                val requestFile = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
                )
                // The file goes in the FileToUpload part under its own name. The text parts below
                // name the record it belongs to, and the MobileLibraries ID goes as AppRefID so
                // updateAnswerPath can match the answer back to this row.
                val body = MultipartBody.Part.createFormData(
                    "FileToUpload",
                    file.name, requestFile
                )

                val map = HashMap<String, RequestBody>()
                val moduleID =
                    RequestBody.create(MediaType.parse("text/plain"), mobileLibrariesList.get(n).ModuleID)
                map.put("ModuleID", moduleID)
                val recordID =
                    RequestBody.create(MediaType.parse("text/plain"), mobileLibrariesList.get(n).RecordID)
                map.put("RecordID", recordID)
                val mobileLibID = RequestBody.create(
                    MediaType.parse("text/plain"),
                    mobileLibrariesList.get(n).MobileLibrariesID
                )
                map.put("AppRefID", mobileLibID)
                val userId = RequestBody.create(MediaType.parse("text/plain"), TKHelper().getCurrentUser())
                map.put("UserID", userId)

                val apiService = TKApiClient.service
                call = apiService.uploadFiles(body, map,addAuthHeader(mContext))

                // execute blocks the worker thread until the upload finishes, so the files are
                // sent one after another.
                val response = call.execute()
                if (response != null){
                    // Only a successful HTTP answer whose body says 200 updates the record. A body
                    // with any other statusCode is passed over without a log entry.
                    if (response.isSuccessful()) {
                        val fileResponse = response.body()
                        if (fileResponse!!.statusCode == 200) {
                            updateAnswerPath(mobileLibrariesList.get(n), fileResponse)
                        }
                    } else {
                        Log.e("RESULT_ERROR", response.toString())
                            }
                }else{
                    isSyncSuccess=false
                    throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
                }
            }
        }

    }


    /*******************************************************************************
     * Uploading IMwall files to the Server
     *
     */
    @Throws(Exception::class)
    private fun imWallfileUploading() {
        // Uses the same upload pattern for IMWall rows. fileURL is the local path, and imWallID is
        // sent as AppRefID. A 200 answer lets updateIMWallFilePath swap the path for the uploaded
        // URL. The row's fields are asserted non-null, so a row missing any of them fails the run.
        val imwallList = mDBHelper!!.getIMWallFileUploading("IMWall")
        var call: Call<FileUploadResponse>? = null

        if (!imwallList.isNullOrEmpty()) {
            val size: Int = imwallList.size
            for (n in 0..size - 1) {
                val file = File(imwallList.get(n).fileURL!!)
                // create RequestBody instance from file
                val requestFile = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
                )
                val body = MultipartBody.Part.createFormData(
                    "FileToUpload",
                    file.name, requestFile
                )
                val map = HashMap<String, RequestBody>()
                val moduleID =
                    RequestBody.create(MediaType.parse("text/plain"), imwallList.get(n).moduleID!!)
                map.put("ModuleID", moduleID)
                val recordID =
                    RequestBody.create(MediaType.parse("text/plain"), imwallList.get(n).recordID!!)
                map.put("RecordID", recordID)
                val imWallID = RequestBody.create(
                    MediaType.parse("text/plain"),
                    imwallList.get(n).imWallID!!
                )
                map.put("AppRefID", imWallID)
                val userId = RequestBody.create(MediaType.parse("text/plain"), TKHelper().getCurrentUser())
                map.put("UserID", userId)

                val apiService = TKApiClient.service
                call = apiService.uploadFiles(body, map,addAuthHeader(mContext))
                val response = call.execute()
                 // There are no braces here, so the first else belongs to the isSuccessful check
                 // and the second else to the null check.
                 if (response != null)
                if (response.isSuccessful()) {
                        val fileResponse = response.body()
                        if (fileResponse!!.statusCode == 200) {
                            updateIMWallFilePath(imwallList.get(n), fileResponse)
                            Log.e("IMWAll_FILEURL", fileResponse.data.uploadedFileURL)
                        }
                    } else {
                        Log.e("RESULT_ERROR", response.toString())
                    }
                 else{
                     isSyncSuccess=false
                     throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
                 }
            }
        }
    }

    /*******************************************************************************
     * Uploading checklist core value files to the Server
     *
     */
    @Throws(Exception::class)
    private fun checklistFileUploading() {
        // Uploads files named by ChecklistEntryCoreValues rows, whose coreValue may hold a local
        // path or a URL. When the helper reports a row's file missing, that row's stored value is
        // cleared. A row reported present whose value is empty or already starts with http is left
        // as it is.
        var checkListData = mDBHelperChecklist!!.getAllChecklistEntryCoreFileValues("ChecklistEntryCoreValues")
        var call: Call<FileUploadResponse>? = null
        if (checkListData.size > 0) {
            val size: Int = checkListData.size
            for (n in 0..size - 1) {
                val file = File(checkListData.get(n).coreValue!!)
               //check local file exist or not

                if (TKHelper().fileChecklistExists(
                        file,
                        file.name
                    )
                ) {

                    if (checkListData.get(n).coreValue?.startsWith("http") == false && checkListData.get(n).coreValue!=""  ) {
                        // create RequestBody instance from file
                        val requestFile = RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            file
                        )

                        val body = MultipartBody.Part.createFormData(
                            "FileToUpload",
                            file.name, requestFile
                        )

                        val map = HashMap<String, RequestBody>()
                        // ModuleID is looked up from the entry's checklistEntryID. The core row ID
                        // goes as AppRefID so updateChecklistEntryCoreFilePath can match the
                        // answer.
                        val moduleID =
                            RequestBody.create(
                                MediaType.parse("text/plain"),
                                mDBHelperChecklist!!.getChecklistModuleID(checkListData.get(n).checklistEntryID)
                            )
                        map.put("ModuleID", moduleID)
                        val recordID =
                            RequestBody.create(
                                MediaType.parse("text/plain"),
                                checkListData.get(n).checklistEntryID!!
                            )
                        map.put("RecordID", recordID)
                        val mobileLibID = RequestBody.create(
                            MediaType.parse("text/plain"),
                            checkListData.get(n).checklistEntryCoreID!!
                        )
                        map.put("AppRefID", mobileLibID)
                        val userId =
                            RequestBody.create(MediaType.parse("text/plain"), TKHelper().getCurrentUser())
                        map.put("UserID", userId)

                        val apiService = TKApiClient.service
                        call = apiService.uploadFiles(body, map, addAuthHeader(mContext))

                        val response = call.execute()
                         if (response !=null)
                        if (response.isSuccessful()) {
                                val fileResponse = response.body()
                                if (fileResponse!!.statusCode == 200) {
                                    updateChecklistEntryCoreFilePath(
                                        checkListData.get(n),
                                        fileResponse
                                    )
                                    Log.e("CHECKLIST_FILEURL", fileResponse.data.uploadedFileURL)
                                }
                            } else {
                                Log.e("RESULT_ERROR", response.toString())
                            }
                        else{
                            isSyncSuccess=false
                            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
                        }
                    }
                } else {
                    updateChecklistEntryCoreFilePathEmpty(checkListData.get(n))
                }
            }
        }
    }

    /**
     * Uses the same upload pattern for question-answer photos. photoLocation is the local path and
     * checklistEntryQuesID the AppRefID. There is no http check here, so any value the helper
     * reports as an existing file is uploaded. A missing file has its stored path cleared.
     */
    @Throws(Exception::class)
    private fun uploadChecklistEntryQuesAns() {
        var checkListData = mDBHelperChecklist!!.getAllChecklistEntryQuesAnsFile("ChecklistEntryQuesAns")
        var call: Call<FileUploadResponse>? = null
        if (checkListData.size > 0) {
            val size: Int = checkListData.size
            for (n in 0..size - 1) {
                val file = File(checkListData.get(n).photoLocation!!)
                //check local file exist or not
                if (TKHelper().fileChecklistExists(
                        file,
                        file.name
                    )
                ) {
                    // create RequestBody instance from file
                    val requestFile = RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                    )

                    val body = MultipartBody.Part.createFormData(
                        "FileToUpload",
                        file.name, requestFile
                    )

                    val map = HashMap<String, RequestBody>()
                    val moduleID =
                        RequestBody.create(
                            MediaType.parse("text/plain"),
                            mDBHelperChecklist!!.getChecklistModuleID(checkListData.get(n).checklistEntryID)
                        )
                    map.put("ModuleID", moduleID)
                    val recordID =
                        RequestBody.create(
                            MediaType.parse("text/plain"),
                            checkListData.get(n).checklistEntryID!!
                        )
                    map.put("RecordID", recordID)
                    val mobileLibID = RequestBody.create(
                        MediaType.parse("text/plain"),
                        checkListData.get(n).checklistEntryQuesID!!
                    )
                    map.put("AppRefID", mobileLibID)
                    val userId =
                        RequestBody.create(MediaType.parse("text/plain"), TKHelper().getCurrentUser())
                    map.put("UserID", userId)

                    val apiService = TKApiClient.service
                    call = apiService.uploadFiles(body, map,addAuthHeader(mContext))

                    val response = call.execute()
                    if (response != null)
                    if (response.isSuccessful()) {
                            val fileResponse = response.body()
                            if (fileResponse!!.statusCode == 200) {
                                updateChecklistEntryQuesAnsFilePath(checkListData.get(n), fileResponse)
                                Log.e("CHECKLIST_FILEURL", fileResponse.data.uploadedFileURL)
                            }
                        } else {
                            Log.e("RESULT_ERROR", response.toString())
                        }
                    else{
                        isSyncSuccess=false
                        throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
                    }
                } else {
                    updateChecklistEntryQuesAnsFilePathSetEmpty(checkListData.get(n))
                }
            }
        }
    }

    @Throws(Exception::class)
    private fun uploadChecklistEntrySignature() {
        // Uploads every signature image row, with checklistEntrySignID as AppRefID. This step has
        // no existence check and clears no paths, so a missing signatureImageURL file makes
        // execute throw and ends the run.
        var checkListData = mDBHelperChecklist!!.getAllChecklistEntrySignaturesFile("ChecklistEntrySignatures")
        var call: Call<FileUploadResponse>? = null
        if (checkListData.size > 0) {
            val size: Int = checkListData.size
            for (n in 0..size - 1) {
                val file = File(checkListData.get(n).signatureImageURL!!)
                // create RequestBody instance from file
                val requestFile = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
                )
                val body = MultipartBody.Part.createFormData(
                    "FileToUpload",
                    file.name, requestFile
                )

                val map = HashMap<String, RequestBody>()
                val moduleID =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        mDBHelperChecklist!!.getChecklistModuleID(checkListData.get(n).checklistEntryID)
                    )
                map.put("ModuleID", moduleID)
                val recordID =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        checkListData.get(n).checklistEntryID!!
                    )
                map.put("RecordID", recordID)
                val mobileLibID = RequestBody.create(
                    MediaType.parse("text/plain"),
                    checkListData.get(n).checklistEntrySignID!!
                )
                map.put("AppRefID", mobileLibID)
                val userId =
                    RequestBody.create(MediaType.parse("text/plain"), TKHelper().getCurrentUser())
                map.put("UserID", userId)

                val apiService = TKApiClient.service
                call = apiService.uploadFiles(body, map,addAuthHeader(mContext))

                val response = call.execute()
                if (response != null)
                if (response.isSuccessful()) {
                    val fileResponse = response.body()
                    if (fileResponse!!.statusCode == 200) {
                        updateChecklistEntrySignatureFilePath(checkListData.get(n), fileResponse)
                        Log.e("CHECKLIST_FILEURL", fileResponse.data.uploadedFileURL)
                    }
                } else {
                    Log.e("RESULT_ERROR", response.toString())
                }
                else{
                    isSyncSuccess=false
                    throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
                }
            }
        }
    }

    /**
     * Posts the locally changed checklist entries as one JSON body. The Gson output has its first
     * and last characters cut off before sending. A serialized text of length 10 is sent as
     * characters 1 to 8; for a list, that drops the outer [ and ]. A 200 answer changes nothing
     * locally.
     */
    @Throws(Exception::class)
    private fun postChecklistDataToServer() {
        var checklistData = mDBHelperChecklist!!.getChecklistEntryPostData()
        var jsonArray = Gson().toJson(checklistData)
        var string = Gson().toJson(checklistData).length
        var str = jsonArray.substring(1, string - 1)
        val textToCompare = str.replace("\\\\", "")
        val body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str)
        val apiService = TKApiClient.service
        val userID = TKHelper().getCurrentUser()
        // userID is asserted non-null. mSyncType goes as its own argument next to the body.
        val call = apiService.postChecklistDataToServer(userID!!, mSyncType, body,addAuthHeader(mContext))
        val response = call.execute()
        if (response != null){
            if (response!!.isSuccessful) {
                 // The empty block is the success path. The else right after it handles a non-200
                 // body, the next else handles an HTTP error (refresh on 401 or 406), and the last
                 // else handles a null response.
                 if (response!!.body()!!.statusCode == 200) {
            } else {
                isSyncSuccess = false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                            + "error response received from the server " + response
                )
            }
        } else {
            val errorBody = response.errorBody()
            val jObjError = JSONObject(errorBody!!.string())
            if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                getRefreshToken()
            } else {
                isSyncSuccess=false
                throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
            }
        }
    }else {
        isSyncSuccess=false
            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
        }

    }

    @Throws(Exception::class)
    private fun getOfflineChecklistDataFromServer() {

        // Sends the stored GMT_date_time as SyncDate and passes a 200 body to saveCheckListData.
        // The braces pair the same way as in postChecklistDataToServer, with a non-200 body
        // failing the run and an HTTP 401 or 406 triggering a refresh.
        val mObject = JsonObject()
        mObject!!.addProperty("UserID", TKHelper().getCurrentUser())
        mObject.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        mObject!!.addProperty("SyncType", mSyncType)

        val apiService = TKApiClient.service
        val call = apiService.getChecklistData(mObject,addAuthHeader(mContext))
        val response = call.execute()
        if (response != null){
            if (response!!.isSuccessful) {
                 if (response!!.body()!!.statusCode == 200) {
                saveCheckListData(response.body()!!)
            } else {
                isSyncSuccess = false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                            + "error response received from the server " + response
                )
            }
        } else {
            val errorBody = response.errorBody()
            val jObjError = JSONObject(errorBody!!.string())
            if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                getRefreshToken()
            } else {
                isSyncSuccess = false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                            + "error response received from the server " + response
                )
            }
        }
    }else {
        isSyncSuccess=false
            throw RuntimeException("SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response)
        }
    }

    /*******************************************************************************
     * Getting data structure from the Server
     *
     */
    @Throws(Exception::class)
    private fun getStructureData() {

        // Requests the structure lists for the user, with the stored GMT_date_time as SyncDate. A
        // 200 body goes to saveStructureData, which also loads mModule and fetches icons. Any
        // other body fails the run, and an HTTP 401 or 406 triggers a refresh and a full rerun.
        val mObject = JsonObject()
        mObject!!.addProperty("UserID", TKHelper().getCurrentUser())
        mObject!!.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        mObject!!.addProperty("SyncType", mSyncType)
        val apiService = TKApiClient.service
        val call = apiService.getStructureData(mObject,addAuthHeader(mContext))
        val response = call.execute()
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()!!.statusCode == 200) {
                    Log.e("Error", response.body().toString())
                    saveStructureData(response.body()!!)
                } else {
                    isSyncSuccess = false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                    )
                }
            } else {
                val errorBody = response.errorBody()
                val jObjError = JSONObject(errorBody!!.string())
                if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                    getRefreshToken()
                } else {
                    isSyncSuccess = false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                    )
                }
            }
        } else {
            isSyncSuccess = false
            throw RuntimeException(
                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
            )
        }

    }

    /*******************************************************************************
     * Post Business Data to the Server - It will convert to JSON Data
     *
     */

    private fun postBusinessDataString(aModule: Module) {
        // Posts one module's pending local rows and then recurses into the next module, so one
        // call from syncFunctionality walks the rest of mModule from aPosition. With three modules
        // the calls nest three deep: aPosition goes 0, 1, 2, 3, and the walk stops when it equals
        // the list size. A non-200 body or an HTTP error other than 401 or 406 throws and leaves
        // the remaining modules unposted.
        val response: retrofit2.Response<TKPostDataResponse>

        // Rows come from getDataTypeofColumn for the module's ID and internal name. A null
        // moduleID throws here and fails the run.
        val dataTypeofColumn = mDBHelper!!.getDataTypeofColumn(aModule.moduleID!!, aModule.internalName)
        // An empty result still advances aPosition in the else branch at the end, so a module with
        // no pending rows is skipped without a request.
        if (dataTypeofColumn.size > 0) {
            Log.e("Size", "" + dataTypeofColumn.size)
            // The rows are serialized to one JSON string and sent in the JsonData field, next to
            // InternalTableName, as a plain string map.
            val arryList = Gson().toJson(dataTypeofColumn)
            var jsonArray = JSONArray(arryList)
            val d = HashMap<String, String>()
            d.put("InternalTableName", aModule!!.internalName!!)
            d.put("JsonData", arryList.toString())
            val apiService = TKApiClient.service
            // Only the exact string "1" picks the subgrid endpoint. Any other value, including
            // null, uses the regular endpoint. Both branches handle the answer the same way.
            if ("1" == aModule.isSubgrid) {

                val call = apiService.postBusinessSubGridData(
                    TKHelper().getCurrentUser(),
                    mSyncType,
                    d,
                    addAuthHeader(mContext)!!
                )
                response = call.execute()
                if (response != null){
                    if (response.isSuccessful) {
                        if (response!!.body()!!.statusCode == 200) {
                            // aPosition advances only after the server confirms with 200, so a
                            // refused module is never counted as posted. The double condition
                            // below amounts to aPosition < size.
                            aPosition++
                            if ((aPosition != mModule!!.size) && (aPosition < mModule!!.size)) {
                                postBusinessDataString(mModule!!.get(aPosition))
                            }

                        } else {

                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                            )
                        }
                    } else {
                        val errorBody = response.errorBody()
                        val jObjError = JSONObject(errorBody!!.string())
                        if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                            // After the refresh, the nested syncFunctionality starts its walk
                            // again at this same aPosition, so this module is posted again there.
                            // When the nested run returns, this call returns without advancing
                            // further.
                            getRefreshToken()
                        } else {
                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                            )
                        }

                    }
                }else{
                    isSyncSuccess=false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                    )
                }

            } else {
                val call = apiService.postBusinessDataString(
                    TKHelper().getCurrentUser(),
                    mSyncType,
                    d,
                    addAuthHeader(mContext)!!
                )
                response = call.execute()
                if (response != null){
                    if (response.isSuccessful) {
                        if (response!!.body()!!.statusCode == 200) {
                            aPosition++
                            if ((aPosition != mModule!!.size) && (aPosition < mModule!!.size)) {
                                postBusinessDataString(mModule!!.get(aPosition))
                            }

                        } else {

                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                            )
                        }
                    } else {
                        val errorBody = response.errorBody()
                        val jObjError = JSONObject(errorBody!!.string())
                        if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                            getRefreshToken()
                        } else {
                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                            )
                        }

                    }
                }else{
                    isSyncSuccess=false;
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                    )
                }


            }

        } else {
            // Empty module: move on to the next one without any request.
            aPosition++
            if ((aPosition < mModule!!.size)) {
                postBusinessDataString(mModule!!.get(aPosition))
            }
        }


    }

    /**
     * Sends the pending copy-data log in one request. ModuleCopyDataLogs is cleared only after a
     * 200 answer, so a refused or failed post keeps the log for the next run. A null helper, a
     * null result or an empty list skips the request.
     */
    private fun postCopyDataModule() {
        val moduleCopyData = mDBHelper?.getCopyDataModule()

        if (moduleCopyData != null && moduleCopyData.size > 0) {
            val apiService = TKApiClient.service
            val call = apiService.postCopyDataModule(
                TKHelper().getCurrentUser(),
                mSyncType, moduleCopyData,addAuthHeader(mContext)!!
            )
            val response = call.execute()
             if (response != null){
            if (response.isSuccessful) {
                if (response!!.body()!!.statusCode == 200) {
                    mDBHelper?.clearTableData("ModuleCopyDataLogs")

                } else {
                    isSyncSuccess = false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                                + "error response received from the server " + response
                    )
                }
            } else {
                val errorBody = response.errorBody()
                val jObjError = JSONObject(errorBody!!.string())
                if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                    getRefreshToken()
                } else {
                    isSyncSuccess = false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                    )
                }

            }
            }else{
                isSyncSuccess=false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                )
            }

        }

    }

    /*******************************************************************************
     * Getting response data structure from the Server
     *
     */
    @Throws(Exception::class)
    private fun getResponseStructureData() {

        // Pulls server-side records for every known module and writes them into the module tables
        // and the User table. Only modules listed in the Module table are looked at, so Data keys
        // with no matching module are ignored.
        val mObject = JsonObject()
        mObject!!.addProperty("UserID", TKHelper().getCurrentUser())
        mObject!!.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        mObject!!.addProperty("SyncType", mSyncType)
        val apiService = TKApiClient.service
        val call = apiService.getresponseData(mObject,addAuthHeader(mContext))
        val response =
            call.execute()
        if (response !=null) {
            val strResponse = response.body()?.string()
            // ResponseBody.string() can be read only once, so every later check uses this parsed
            // object. An error answer has no body; its JSON is read from errorBody below.
            val jsonResponse = JSONObject(strResponse ?: "{}")

            if (response.isSuccessful) {
                // getString accepts both the number 200 and the string "200". Any other status in
                // a successful answer is passed over without failing the run. A missing statusCode
                // throws JSONException.
                if (jsonResponse!!.getString("statusCode") == "200") {
                    // The cast throws ClassCastException when Data is not a JSON object, and the
                    // run fails.
                    val jsonData = (jsonResponse.get("Data") as JSONObject)
                    val moduleList = mDBHelper!!.getModuleInfo("Module")
                    val listSize = moduleList.size
                    for (i in 0..listSize - 1) {

                        // For each module, only a non-empty JSON array under its internal name is
                        // stored. An object under that name is skipped.
                        if (jsonData.has(moduleList.get(i).internalName)) {
                            val ob = jsonData.get(moduleList.get(i).internalName)
                            if (ob is JSONArray) {
                                val responceArray =
                                    jsonData.getJSONArray(moduleList.get(i).internalName)

                                if (responceArray.length() > 0) {
                                    val arr = ArrayList<HashMap<String, String>>()
                                    val rsize = responceArray.length()
                                    for (m in 0..rsize - 1) {
                                        val item = responceArray.getJSONObject(m)
                                        val keys = item.keys()
                                        val map = HashMap<String, String>()
                                        if (keys != null) {
                                            while (keys.hasNext()) {
                                                val currentDynamicKey = keys.next()
                                                // Each key is wrapped in single quotes and each
                                                // value is read as text. For example,
                                                // {"Title":"A","Qty":5} becomes a map with key
                                                // 'Title' to "A" and key 'Qty' to "5".
                                                map.put(
                                                    "'$currentDynamicKey'",
                                                    item!!.getString(currentDynamicKey).toString()
                                                )
                                            }
                                        }
                                        arr.add(map)
                                    }
                                    // Last_updated_time is refreshed once for each module that
                                    // received rows, so it ends as the time of the last such
                                    // module. postDeviceDetail later sends this value.
                                    TKPrefs.putString(
                                        "Last_updated_time",
                                        TKHelper().currentDate
                                    )


                                    mDBHelper!!.dbInsertData(moduleList.get(i).internalName, arr)
                                }



                            } else if (ob is JSONObject) {

                            }

                        }
                    }
                    // User rows are built by insertIsActiveZeroTables from the whole Data object.
                    // They are inserted even when no module received rows.
                    val itemList = TKHelper().insertIsActiveZeroTables(jsonData, "User")

                    mDBHelper!!.dbInsertData("User", itemList)


                }
            } else {
                val errorBody = response.errorBody()
                val jObjError = JSONObject(errorBody!!.string())
                if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                    getRefreshToken()
                } else {
                    isSyncSuccess = false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                                + "error response received from the server " + response
                    )
                }
            }

        } else {

            isSyncSuccess = false
            throw RuntimeException(
                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                        + "error response received from the server " + response
            )

        }
    }

    /**
     * Requests module icons sized for the screen and downloads those not yet stored. There is no
     * isSuccessful branch: an HTTP error leaves body() null, the !! throws and doSync records a
     * failure. A body with any status other than 200 also fails the run.
     */
    private fun getModuleIcons() {
        updateProgressStatus(1, "Loading..")
        val diagonalInches = TKHelper().getScreenSize(mContext)
        val assetType: String
        // Examples: a screen value of 4.7 gives S, 8.0 gives L, and both 5.0 and 7.0 give M,
        // because only the strict comparisons pick S or L.
        assetType = if (diagonalInches < mSmallDevice) {
            "S"
        } else if (diagonalInches > mLargeDevice) {
            "L"
        } else {
            "M"
        }

        val mObject = JsonObject()
        mObject!!.addProperty("UserID", TKHelper().getCurrentUser())
        mObject!!.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        mObject!!.addProperty("SyncType", mSyncType)
        mObject!!.addProperty("AssetType", assetType)

        val apiService = TKApiClient.service
        val call = apiService.getModuleIcons(mObject,addAuthHeader(mContext))
        val response = call.execute()
         if (response != null) {
            if (response.body()!!.statusCode != null && response.body()!!.statusCode == 200) {
                val apiResponse = response.body()
                // AppLogo is cleared before downloadAppLogo runs. The icon downloads follow in
                // saveDownloadIcons.
                TKPrefs.putString("AppLogo","")
                TKHelper().downloadAppLogo(mContext)
                saveDownloadIcons(apiResponse!!)

            } else {
                isSyncSuccess = false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                            + "error response received from the server " + response
                )
            }
        } else {
            isSyncSuccess = false
            throw RuntimeException(
                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                        + "error response received from the server " + response
            )
        }


    }

    /**
     * Reports this device and the app state to the server, together with the stored
     * Last_updated_time and GMT_date_time. A 200 answer also starts the file downloads. Any other
     * answer fails the run without a token refresh.
     */
    @Throws(IOException::class)
    private fun postDeviceDetail() {
        var mDevice: String? = null
        // The tablet flag comes from the R.bool.isTablet resource, so its value depends on which
        // resource qualifiers apply to this device.
        mDevice =
            if (mContext.resources.getBoolean(R.bool.isTablet)) "Tablet" else "Mobile"
        val mObject = JsonObject()
        // UserID is the assigned-to user, while LoginID below is the current user; the two come
        // from different TKHelper methods.
        mObject.addProperty("UserID", TKHelper().getCurrentAssingedtoUser())
        mObject.addProperty("OSType", "1")
        mObject.addProperty("DeviceID", TKHelper().getDeviceId(mContext))
        Log.e("DeviceID", TKHelper().getDeviceId(mContext))
        mObject.addProperty("OSVersion", TKHelper().getOSVersion())
        mObject.addProperty("DeviceModel", TKHelper().getAndroidDeviceModel())
        mObject.addProperty("DeviceDimension", mDevice)
        mObject.addProperty("AppVersion", mContext.getResources().getString(R.string.version_name))
        // IsEnabledAutoSync, AutoSyncInterval, IsConsecutiveSync, the notification flags,
        // AppStatus and IsLoggedIn are sent as fixed strings.
        mObject.addProperty("IsEnabledAutoSync", "0")
        mObject.addProperty("AutoSyncInterval", "0")
        mObject.addProperty("DeviceTimeZone", TKHelper().deviceTimeZone)
        mObject.addProperty("IsConsecutiveSync", "0")
        mObject.addProperty("LastUpdatedDateTime", TKPrefs.getString("Last_updated_time", ""))
        mObject.addProperty("LastSyncDateTime", TKPrefs.getString("GMT_date_time", ""))
        mObject.addProperty("IsEnabledNotification", "0")
        mObject.addProperty("IsNotificationSound", "0")
        mObject.addProperty("AppStatus", "Foreground")
        mObject.addProperty("PushTokenID", TKPrefs.getString("PushTokenID", ""))
        mObject.addProperty("LoginID", TKHelper().getCurrentUser())
        mObject.addProperty("IsLoggedIn", "1")
        val apiService = TKApiClient.service
        val call = apiService.postDeviceDetails(mObject,addAuthHeader(mContext))
        val response = call.execute()
        if (response!= null){
            if (response.body()?.statusCode != null && response.body()?.statusCode == 200) {
                // doWork checks this flag before running a non-first sync. Only the login's first
                // sync sets it, so a sync that ends after Clear data or a logout leaves it false.
                // UDID is stored as "" when the response has none.
                if (isFirstSync) TKPrefs.putBoolean("login_status", true)
                TKPrefs.putString("UDID", response.body()?.data?.UDID ?: "")
                // Downloads start only after a 200 answer. downloadFilesfromURL catches its own
                // errors, so they cannot fail the run.
                downloadFilesfromURL()
            } else {
                // The error JSON is parsed inside runCatching, so a missing or non-JSON error body
                // cannot throw here. The run fails either way.
                val errorBody = response.errorBody()
                val jObjError = runCatching { JSONObject(errorBody?.string() ?: "") }.getOrNull()
                isSyncSuccess = false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                            + "error response received from the server " + response
                )
            }
        }else {
            isSyncSuccess = false
            throw RuntimeException(
                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                        + "error response received from the server " + response
            )
        }


    }

    /**
     * Writes the uploaded URL into the module record and then removes the MobileLibraries row.
     * Both happen only when the answer's appReferenceID equals the row's MobileLibrariesID;
     * otherwise nothing changes. The ID column is the internal name plus "ID", so Contact gives
     * ContactID.
     */
    private fun updateAnswerPath(mobileLibraries: MobileLibraries, fileResponse: FileUploadResponse?) {

        if (mobileLibraries.MobileLibrariesID == fileResponse!!.data.appReferenceID) {
            mDBHelper!!.updatePathToModule(
                mobileLibraries.ModuleInternalName,
                mobileLibraries.ModuleInternalName + "ID", mobileLibraries.RecordID,
                mobileLibraries.MobileFormFieldID, fileResponse.data.uploadedFileURL, mobileLibraries
            )

            // The delete comes after the update. If the update throws, this line is never reached
            // and the row stays pending.
            mDBHelper!!.deleteFileInMobileLibraries(fileResponse.data.appReferenceID)
            Log.e("UPDATE_DELETE", "SUCCESS")
        }

    }

    /**
     * Uses the same ID match as updateAnswerPath. It passes both the old local fileURL and the
     * uploaded URL to updatePathToIMWallModule. No row is deleted here.
     */
    private fun updateIMWallFilePath(
        aIMWall: ItemMessage,
        fileResponse: FileUploadResponse?
    ) {
        if (aIMWall.imWallID == fileResponse!!.data.appReferenceID) {
            mDBHelper!!.updatePathToIMWallModule(
                aIMWall.moduleInternalName!!,
                aIMWall.moduleInternalName + "ID",
                aIMWall.imWallID!!,
                aIMWall.fileURL!!,
                fileResponse.data.uploadedFileURL, aIMWall
            )

            Log.e("IMWALL_UPDATE", "SUCCESS")
        }
    }

    /**
     * Stores each structure list from a 200 answer through its own insert helper, skipping null or
     * empty lists. data is asserted non-null, so an answer without it fails the run before any
     * insert.
     */
    private fun saveStructureData(aData: TKStructureData) {
        val mobileField = aData.data!!.field
        val mobileModule = aData.data!!.module
        val mobileForm = aData.data!!.mobileForm
        val mobileFormField = aData.data!!.mobileFormField
        val mobileFormSection = aData.data!!.mobileFormSection
        val fieldTypeList = aData.data!!.fieldType
        val fieldSubTypeList = aData.data!!.fieldSubType
        val fileSizeList = aData.data!!.fileSizeType
        val globalFileList = aData.data!!.globalFileFormat
        val mobileFormTab = aData.data!!.mobileFormTab
        val listValue = aData.data!!.list
        val fixedListValue = aData.data!!.listValue
        val fieldOption = aData.data!!.fieldOption
        val lookupList = aData.data!!.fieldList
        val filedLookUpList = aData.data!!.fieldLookUpList
        val filedLookUpFieldAssignment = aData.data!!.fieldLookUpAssignmentList
        val mobileView = aData.data!!.mobileView
        val mobileViewTab = aData.data!!.mobileViewTab
        val mobileViewListGroup = aData.data!!.mobileViewListGroup
        val mobileViewList = aData.data!!.mobileViewList
        val mobileViewListColumn = aData.data!!.mobileViewListColumn
        val mobileViewListField = aData.data!!.mobileViewListField
        val filter = aData.data!!.filter
        val filterCondition = aData.data!!.filterCondition
        val filterConditionValue = aData.data!!.filterConditionValue
        val filterFunction = aData.data!!.filterFunction
        val filterFunctionFieldTypeMapping = aData.data!!.filterFunctionFieldTypeMapping
        val condition = aData.data!!.condition
        val conditionFieldType = aData.data!!.conditionFieldType
        val settings = aData.data!!.settings
        val securityRole = aData.data!!.securityRole
        val securityViewRole = aData.data!!.securityViewRole
        val securityFormRole = aData.data!!.securityFormRole
        val securityFieldRole = aData.data!!.securityFieldRole
        val triggerBuilder = aData.data!!.triggerBuilder
        val triggerBuilderMapping = aData.data!!.triggerBuilderMapping
        val triggerAction = aData.data!!.triggerAction
        val triggerOnType = aData.data!!.triggerOnType

        val mobileSubgrid = aData.data!!.mobileSubgrid
        val mobileSubgridColumn = aData.data!!.mobileSubgridColumn
        val mobileSubgridField = aData.data!!.mobileSubgridField
        val moduleCustomActivity = aData.data!!.moduleCustomActivity
        val taskActions = aData.data!!.taskActions
        val moduleTaskAction = aData.data!!.moduleTaskAction
        val symbol = aData.data!!.symbol
        val securitySubgridRole = aData.data!!.securitySubgridRole
        val organisation = aData.data!!.organisation
        val globalSettings = aData.data!!.globalSettings
        val saveOnTypes = aData.data!!.saveOnType
        val logins = aData.data!!.logins

        if (!logins.isNullOrEmpty())
        mDBHelper!!.insertLoginsData(logins)

        if (!triggerBuilder.isNullOrEmpty()) {
            mDBHelper!!.insertTriggerBuilderData(triggerBuilder)
        }
        if (!triggerBuilderMapping.isNullOrEmpty()) {
            mDBHelper!!.insertTriggerBuilderMappingData(triggerBuilderMapping)
        }
        if (!triggerAction.isNullOrEmpty()) {
            mDBHelper!!.insertTriggerActionData(triggerAction)
        }
        if (!triggerOnType.isNullOrEmpty()) {
            mDBHelper!!.insertTriggerOnTypeData(triggerOnType)
        }
        if (!securityRole.isNullOrEmpty()) {
            mDBHelper!!.insertSecurityRoleData(securityRole)
        }
        if (!securityViewRole.isNullOrEmpty()) {
            mDBHelper!!.insertSecurityViewRoleData(securityViewRole)
        }
        if (!securityFormRole.isNullOrEmpty()) {
            mDBHelper!!.insertSecurityFormRoleData(securityFormRole)
        }
        if (!securityFieldRole.isNullOrEmpty()) {
            mDBHelper!!.insertSecurityFieldRoleData(securityFieldRole)
        }
        if (!settings.isNullOrEmpty()) {
            mDBHelper!!.insertSettingsData(settings)
        }
        if (!mobileField.isNullOrEmpty()) {
            mDBHelper!!.insertFieldData(mobileField)
        }
        if (!mobileModule.isNullOrEmpty()) {
            mDBHelper!!.insertModuleData(mobileModule)
        }
        if (!mobileForm.isNullOrEmpty()) {
            mDBHelper!!.insertMobileFormData(mobileForm)
        }
        if (!mobileFormField.isNullOrEmpty()) {

            mDBHelper!!.insertMobileFormFieldData(mobileFormField)
        }
        if (!mobileFormSection.isNullOrEmpty()) {
            mDBHelper!!.insertMobileFormSelectionData(mobileFormSection)
        }
        if (!fieldTypeList.isNullOrEmpty()) {
            mDBHelper!!.insertFieldTypeData(fieldTypeList)
        }
        if (!fieldSubTypeList.isNullOrEmpty()) {
            mDBHelper!!.insertFieldSubTypeData(fieldSubTypeList)
        }
        if (!mobileFormTab.isNullOrEmpty()) {
            mDBHelper!!.insertMobileFormTabData(mobileFormTab)
        }
        if (!listValue.isNullOrEmpty()) {
            mDBHelper!!.insertListData(listValue)
        }
        if (!fixedListValue.isNullOrEmpty()) {
            mDBHelper!!.insertListValueData(fixedListValue)
        }
        if (!fieldOption.isNullOrEmpty()) {
            mDBHelper!!.insertFieldOptionData(fieldOption)
        }
        if (!lookupList.isNullOrEmpty()) {
            mDBHelper!!.insertFieldListData(lookupList)
        }
        if (!filedLookUpList.isNullOrEmpty()) {
            mDBHelper!!.insertFiledLookUp(filedLookUpList)
        }
        if (!filedLookUpFieldAssignment.isNullOrEmpty()) {
            mDBHelper!!.insertFiledLookUpFieldAssignment(filedLookUpFieldAssignment)
        }
        if (!mobileView.isNullOrEmpty()) {
            mDBHelper!!.insertMobileViewData(mobileView)
        }
        if (!mobileViewTab.isNullOrEmpty()) {
            mDBHelper!!.insertMobileViewTabData(mobileViewTab)
        }
        if (!mobileViewList.isNullOrEmpty()) {
            mDBHelper!!.insertMobileViewListData(mobileViewList)
        }
        if (!mobileViewListGroup.isNullOrEmpty()) {
            mDBHelper!!.insertMobileViewListGroupData(mobileViewListGroup)
        }
        if (!mobileViewListColumn.isNullOrEmpty()) {
            mDBHelper!!.insertMobileViewListColumnData(mobileViewListColumn)
        }
        if (!mobileViewListField.isNullOrEmpty()) {
            mDBHelper!!.insertMobileViewListFieldData(mobileViewListField)
        }
        if (!filter.isNullOrEmpty()) {
            mDBHelper!!.insertFilter(filter)
        }
        if (!filterCondition.isNullOrEmpty()) {
            mDBHelper!!.insertFilterCondition(filterCondition)
        }
        if (!filterConditionValue.isNullOrEmpty()) {
            mDBHelper!!.insertFilterConditionValue(filterConditionValue)
        }
        if (!filterFunction.isNullOrEmpty()) {
            mDBHelper!!.insertFilterFunction(filterFunction)
        }
        if (!filterFunctionFieldTypeMapping.isNullOrEmpty()) {
            mDBHelper!!.insertFilterFunctionFieldTypeMapping(filterFunctionFieldTypeMapping)
        }
        if (!condition.isNullOrEmpty()) {
            mDBHelper!!.insertCondition(condition)
        }
        if (!conditionFieldType.isNullOrEmpty()) {
            mDBHelper!!.insertConditionFieldType(conditionFieldType)
        }

        if (!fileSizeList.isNullOrEmpty()) {
            mDBHelper!!.insertFileSizeTypeData(fileSizeList)
        }

        if (!globalFileList.isNullOrEmpty()) {
            mDBHelper!!.insertGlobalFileFormatData(globalFileList)

        }

        if (!mobileSubgrid.isNullOrEmpty()) {
            mDBHelper!!.insertSubGrid(mobileSubgrid)
        }

        if (!mobileSubgridColumn.isNullOrEmpty()) {
            mDBHelper!!.insertSubGridColumns(mobileSubgridColumn)
        }

        if (!mobileSubgridField.isNullOrEmpty()) {
            mDBHelper!!.insertSubGridFields(mobileSubgridField)
        }

        if (!moduleCustomActivity.isNullOrEmpty()) {
            mDBHelper!!.insertModuleCustomActivityData(moduleCustomActivity)
        }
        if (!taskActions.isNullOrEmpty()) {
            mDBHelper!!.insertTaskActions(taskActions)
        }

        if (!moduleTaskAction.isNullOrEmpty()) {
            mDBHelper!!.insertModuleTaskAction(moduleTaskAction)
        }
        if (!symbol.isNullOrEmpty()) {
            mDBHelper!!.insertSymbolData(symbol)
        }
        if (!securitySubgridRole.isNullOrEmpty()) {
            mDBHelper!!.insertSubgridRoleMapping(securitySubgridRole)
        }
        if (!organisation.isNullOrEmpty()) {
            mDBHelper!!.insertOrganisationData(organisation)
        }

        if (!saveOnTypes.isNullOrEmpty()) {
            mDBHelper!!.insertSaveOnType(saveOnTypes)
        }
        // Last_updated_time is set when any list named in this check has rows. When they are all
        // null or empty, it keeps its previous value.
        if (!(mobileField.isNullOrEmpty() &&
                    mobileModule.isNullOrEmpty() &&
                    mobileForm.isNullOrEmpty() &&
                    mobileFormField.isNullOrEmpty() &&
                    mobileFormSection.isNullOrEmpty() &&
                    fieldTypeList.isNullOrEmpty() &&
                    fieldSubTypeList.isNullOrEmpty() &&
                    mobileFormTab.isNullOrEmpty() &&
                    listValue.isNullOrEmpty() &&
                    fixedListValue.isNullOrEmpty() &&
                    fieldOption.isNullOrEmpty() &&
                    lookupList.isNullOrEmpty() &&
                    filedLookUpList.isNullOrEmpty() &&
                    mobileView.isNullOrEmpty() &&
                    mobileViewTab.isNullOrEmpty() &&
                    mobileViewList.isNullOrEmpty() &&
                    mobileViewListGroup.isNullOrEmpty() &&
                    mobileViewListColumn.isNullOrEmpty() &&
                    mobileViewListField.isNullOrEmpty() &&
                    filter.isNullOrEmpty() &&
                    filterCondition.isNullOrEmpty() &&
                    filterConditionValue.isNullOrEmpty() &&
                    filterFunction.isNullOrEmpty() &&
                    filterFunctionFieldTypeMapping.isNullOrEmpty() &&
                    condition.isNullOrEmpty() &&
                    conditionFieldType.isNullOrEmpty() &&
                    triggerBuilder.isNullOrEmpty() &&
                    triggerAction.isNullOrEmpty() &&
                    triggerOnType.isNullOrEmpty() &&
                    condition.isNullOrEmpty() &&
                    conditionFieldType.isNullOrEmpty() &&
                    fileSizeList.isNullOrEmpty() &&
                    globalFileList.isNullOrEmpty() &&
                    logins.isNullOrEmpty() &&
                    moduleCustomActivity.isNullOrEmpty() &&
                    taskActions.isNullOrEmpty() &&
                    moduleTaskAction.isNullOrEmpty() &&
                    symbol.isNullOrEmpty() &&
                    organisation.isNullOrEmpty() &&
                    globalSettings.isNullOrEmpty() &&
                    saveOnTypes.isNullOrEmpty())
        ) {
            TKPrefs.putString(
                "Last_updated_time",
                TKHelper().currentDate
            )
        }
        Log.e("setting", mSyncTime)

        // createDynamicTables runs after all the inserts above. mModule is then read from the
        // Module table, so the module walk uses the list as stored by this run.
        TKCreateTable(mContext).createDynamicTables()
        mModule = mDBHelper!!.getModuleInfo("Module")
        // This is the first icon request of the run. It happens before the module walk starts.
        getModuleIcons()
    }

    /**
     * For every icon with an iconID, probes the URL with a HEAD request, then downloads the icon
     * under its iconID unless checkifImageExists reports it present. The probe's response is not
     * read. Connection errors, a null icon list, or a null or malformed URL throw, and the run
     * fails through getModuleIcons.
     */
    private fun saveDownloadIcons(aData: ModuleIconsforApp) {
        updateProgressStatus(1, "Downloading files..")
        var id: String? = null
        var ImgURL: String? = null
        val ModuleIconList = aData.data!!.moduleIcons
        for (value in ModuleIconList!!.indices) {
            // Icons without an iconID are skipped without any request.
            if (ModuleIconList[value].iconID != null) {
                id = ModuleIconList[value].iconID
                ImgURL = ModuleIconList[value].moduleIconURL
                val u = URL(ImgURL)
                val httpConn = u.openConnection() as HttpURLConnection
                httpConn.requestMethod = "HEAD"
                httpConn.connect()
                httpConn.disconnect()

                // The HEAD probe runs before this check, so icons already stored are still probed
                // on every run.
                if (!TKHelper().checkifImageExists(id, mContext)) {
                    if (u.toString().isNotEmpty())
                        makeDownloadICON(u.toString(), id!!)
                }

            }


        }

    }

    /**
     * Downloads one icon into the public storage folder named "." plus the application name. The
     * existence check uses the URL's last path segment, while the file is written as aImageName
     * plus ".png". For example, .../icons/lead.png with name 12 checks lead.png and writes 12.png.
     * Returns the download helper's result, or false when the check finds the file.
     */
    private fun makeDownloadICON(mImagesVideos: String, aImageName: String): Boolean {
        var isDownloading = false
        val mFolder = Environment.getExternalStoragePublicDirectory("." + TKHelper().getApplicationName(mContext))
        Log.i("URLs --> ", mImagesVideos)
        val fileName = mImagesVideos.split("/")
        val file_full_name = fileName[fileName.size - 1]
        if (TKHelper().fileExists(mFolder, file_full_name)) {
            isDownloading = false
        } else {
            isDownloading = TKHelper().makeDownloadNew(mImagesVideos, mFolder, "$aImageName.png")
        }
        return isDownloading
    }

    /**
     * Collects remote file URLs from module records, field label images and the user's signature
     * and profile image, then downloads each http URL not yet on disk into a per-module folder.
     * The whole method sits in a catch that only prints, so a failure neither stops
     * postDeviceDetail nor changes isSyncSuccess. URLs after the failing one are skipped.
     */
    private fun downloadFilesfromURL() {

        try {
            val listOfURL: MutableList<ImagesVideos> = ArrayList<ImagesVideos>()
            val arrValue: MutableList<String> = ArrayList<String>()
            // Starts as a blank Module and is replaced by the module whose internal name equals
            // User, ignoring case. When no module matches, the blank one is passed to the user
            // lookups.
            var userObject: Module = Module()
            val listofModules: MutableList<Module> =
                mDBHelper?.getModuleID("Module")!!
            val arrSize = listofModules.size
            for (i in 0 until arrSize) {
                // Cleared for each module, so ImagesVideos and Documents, which add nothing here,
                // never reuse the previous module's values.
                arrValue.clear()
                if (listofModules[i].internalName == "ImagesVideos") {
                    Log.e("Module_TYPE", listofModules[i].internalName)
                } else if (listofModules[i].internalName == "Documents") {
                    Log.e("Module_TYPE", listofModules[i].internalName)
                } else {
                    arrValue.addAll(
                        mDBHelper!!.getDownloadURLs(
                            listofModules[i].internalName!!
                        )
                    )
                }
                // Each value from getDownloadURLs yields one entry holding the URL list that
                // getDownloadURLsList returns for that module and value.
                for (j in arrValue.indices) {
                    val module = ImagesVideos()
                    module.fileURLlist =
                        mDBHelper!!.getDownloadURLsList(
                            listofModules[i].internalName!!,
                            arrValue[j]
                        )
                    module.moduleInternalName = listofModules[i].internalName!!
                    listOfURL.add(module)
                }
                if (listofModules[i]!!.internalName!!.equals("User", true)) {
                    userObject = listofModules[i]
                }
                // Field label image URLs are added for every module, including ImagesVideos and
                // Documents.
                val fieldList = mDBHelper!!.getImageLabelURLList("Field", listofModules[i])
                if (fieldList.size > 0) {
                    listOfURL.addAll(fieldList)
                }
            }
            val userSignatureUrlList = mDBHelper!!.getUserSignURLList("User", userObject)
            if (userSignatureUrlList.size > 0) {
                listOfURL.addAll(userSignatureUrlList)
            }
            val userProfileImageUrlList =
                mDBHelper!!.getUserSignURLList("User", userObject, "ProfileImagePath")
            if (userProfileImageUrlList.size > 0) {
                listOfURL.addAll(userProfileImageUrlList)
            }
            // Each collected entry may hold several URLs, and each one is checked and downloaded
            // on its own.
            for (m in listOfURL.indices) {
                val mUrlList = listOfURL[m].fileURLlist
                for (n in mUrlList.indices) {
                    val mImagesVideosDownload = ImagesVideos()
                    mImagesVideosDownload.fileURL = mUrlList[n]
                    Log.e("URLs1 --> ", mImagesVideosDownload.fileURL ?: "")
                    mImagesVideosDownload.moduleInternalName = listOfURL[m].moduleInternalName
                    val filePath: String
                    filePath =
                        Environment.getExternalStorageDirectory().toString() + File.separator + "." + TKHelper().getApplicationName(
                            mContext
                        )
                    // The module folder is created before any check, even when the value is not an
                    // http URL and nothing gets downloaded.
                    val folderName = File(filePath, mImagesVideosDownload.moduleInternalName)
                    if (!folderName.exists()) {
                        folderName.mkdirs()
                    }

                    val file = File(mImagesVideosDownload.fileURL)
                    val path =
                        Environment.getExternalStorageDirectory().toString() + File.separator + "." + TKHelper().getApplicationName(
                            mContext
                        )
                    val folder = File(path, mImagesVideosDownload.moduleInternalName)
                    if (!TKHelper().fileExists(folder, file.name)) {
                        if(mImagesVideosDownload.fileURL!!.startsWith("http",true)){
                            val mFolder = Environment.getExternalStoragePublicDirectory(
                                "." + TKHelper().getApplicationName(
                                    mContext
                                ) + "" + java.io.File.separator + "" + mImagesVideosDownload.moduleInternalName
                            )
                            val urlDrawabele = mImagesVideosDownload.fileURL
                            val f_name = urlDrawabele!!.split("/")
                            val file_full_name = f_name[f_name.size - 1]
                            if (!TKHelper().fileExists(mFolder, file_full_name)) {
                                TKHelper().makeDownloadNew(urlDrawabele, mFolder, file_full_name)
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()


        }


    }

    /*******************************************************************************
     * Update the ChecklistCoreValues FilePath
     *
     */
    private fun updateChecklistEntryCoreFilePath(
        checklistEntryCoreValues: ChecklistEntryCoreValues,
        fileResponse: FileUploadResponse?
    ) {
        // Only a matching appReferenceID stores the uploaded URL for this core row. A mismatched
        // answer leaves the stored value unchanged.
        if (checklistEntryCoreValues.checklistEntryCoreID == fileResponse!!.data.appReferenceID) {
            mTKInsertHelper!!.updatePathToChecklistCore(
                fileResponse.data.uploadedFileURL,
                checklistEntryCoreValues.checklistEntryCoreID!!
            )
        }


    }


    /**
     * Called when the local file is reported missing. It writes an empty string through the same
     * helper that stores uploaded URLs.
     */
    private fun updateChecklistEntryCoreFilePathEmpty(checklistEntryCoreValues: ChecklistEntryCoreValues) {

        mTKInsertHelper!!.updatePathToChecklistCore(
            "",
            checklistEntryCoreValues.checklistEntryCoreID!!
        )

    }

    /*******************************************************************************
     * Update the ChecklistQuesAns FilePath
     *
     */
    private fun updateChecklistEntryQuesAnsFilePath(
        checklistEntryQuesAns: ChecklistEntryQuesAns,
        fileResponse: FileUploadResponse?
    ) {
        // Same ID match as for core values, keyed on checklistEntryQuesID.
        if (checklistEntryQuesAns.checklistEntryQuesID == fileResponse!!.data.appReferenceID) {
            mTKInsertHelper!!.updatePathToChecklistQuesAns(
                fileResponse.data.uploadedFileURL,
                checklistEntryQuesAns.checklistEntryQuesID!!
            )
        }


    }

    /**
     * Called when the photo file is reported missing. It stores an empty path for this question
     * row.
     */
    private fun updateChecklistEntryQuesAnsFilePathSetEmpty(checklistEntryQuesAns: ChecklistEntryQuesAns) {

        mTKInsertHelper!!.updatePathToChecklistQuesAns(
            "",
            checklistEntryQuesAns.checklistEntryQuesID!!
        )

    }

    /*******************************************************************************
     * Update the ChecklistEntrySignatures FilePath
     *
     */
    private fun updateChecklistEntrySignatureFilePath(
        checklistEntrySignatures: ChecklistEntrySignatures,
        fileResponse: FileUploadResponse?
    ) {
        // Same ID match, keyed on checklistEntrySignID. This is the only update the signature
        // upload makes.
        if (checklistEntrySignatures.checklistEntrySignID == fileResponse!!.data.appReferenceID) {
            mTKInsertHelper!!.updatePathToChecklistEntrySignature(
                fileResponse.data.uploadedFileURL,
                checklistEntrySignatures.checklistEntrySignID!!
            )
        }


    }

    /*******************************************************************************
     * Insert Checklist Fields from the Server Synchronous.
     *
     */
    private fun saveCheckListData(aData: TKChecklistData?) {
        // A null answer is skipped entirely, and data is asserted non-null. Each non-empty list
        // goes through its own TKInsertHelper insert, definitions first and entries after. The
        // extra string arguments are passed as they stand.
        aData?.let { checklistData ->
            val checklistFieldType = aData.data!!.checklistFieldType
            val checklistQuestionType = aData.data!!.checklistQuestionType
            val checklistFields = aData.data!!.checklistFields
            val checklistFixedList = aData.data!!.checklistFixedList
            val checklistHeader = aData.data!!.checklistHeader
            val checklistQuestion = aData.data!!.checklistQuestion
            val checklistQuesRules = aData.data!!.checklistQuesRules
            val checklistNotes = aData.data!!.checklistNotes
            val moduleCheckLists = aData.data!!.moduleCheckLists
            val checklistEntry = aData.data!!.checklistEntry
            val checklistEntryComments = aData.data!!.checklistEntryComments
            val checklistEntryCoreMultiple = aData.data!!.checklistEntryCoreMultiple
            val checklistEntryCoreValues = aData.data!!.checklistEntryCoreValues
            val checklistEntryQuesAns = aData.data!!.checklistEntryQuesAns
            val checklistEntryQuesMultiple = aData.data!!.checklistEntryQuesMultiple
            val checklistEntryQuesSignatures = aData.data!!.checklistEntryQuesSignatures
            val checklistEntrySignatures = aData.data!!.checklistEntrySignatures
            val checklistKPIWeightage = aData.data!!.checklistKPIWeightage

            if (!checklistFieldType.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistFieldTypeData(checklistFieldType)
            }

            if (!checklistQuestionType.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistQuestionTypeData(checklistQuestionType)
            }

            if (!checklistFields.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistFieldsData(checklistFields)
            }

            if (!checklistFixedList.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistFixedListData(checklistFixedList)
            }

            if (!checklistHeader.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistHeaderData(checklistHeader)
            }

            if (!checklistQuestion.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistQuestionData(checklistQuestion)
            }

            if (!checklistQuesRules.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistQuesRulesData(checklistQuesRules)
            }

            if (!checklistNotes.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistNotesData(checklistNotes)
            }

            if (!moduleCheckLists.isNullOrEmpty()) {
                mTKInsertHelper!!.insertModuleCheckListsData(moduleCheckLists)
            }

            if (!checklistEntry.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntryData(checklistEntry, "0")
            }

            if (!checklistEntryComments.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntryCommentsData(
                    checklistEntryComments,
                    "Server"
                )
            }

            if (!checklistEntryCoreMultiple.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntryCoreMultipleData(
                    checklistEntryCoreMultiple,
                    "0"
                )
            }

            if (!checklistEntryCoreValues.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntryCoreValuesData(checklistEntryCoreValues, "0")
            }

            if (!checklistEntryQuesAns.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntryQuesAnsData(
                    checklistEntryQuesAns,
                    "Server",
                    "2"
                )
            }

            if (!checklistEntryQuesMultiple.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntryQuesMultipleData(
                    checklistEntryQuesMultiple,
                    "0"
                )
            }

            if (!checklistEntryQuesSignatures.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntryQuesSignatureData(
                    checklistEntryQuesSignatures,
                    "0"
                )
            }

            if (!checklistEntrySignatures.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistEntrySignatureData(checklistEntrySignatures, "0")
            }

            if (!checklistKPIWeightage.isNullOrEmpty()) {
                mTKInsertHelper!!.insertChecklistKpiWeightage(checklistKPIWeightage, "Server")
            }
        }
    }

    /**
     * Broadcasts one progress step: 1 while work is under way, and 0 with the final message.
     * syncStatus is always false in these bundles; the real result travels only in the final
     * broadcast from doSync.
     */
    private fun updateProgressStatus(progressStatus: Int, message: String) {
        // Only these two exact texts reset COMMON_SYNC_TYPE, and both are sent only from doSync at
        // the end. The progress texts leave it alone.
        if (message == "Sync successful" || message == "Sync failed") {
            TKPrefs.putString("COMMON_SYNC_TYPE", "");
        }
        val resultData = Bundle()
        resultData.putBoolean("syncStatus", false)
        resultData.putString("syncType", mSyncType)
        resultData.putBoolean("isLogOut", isLogOut)
        resultData.putBoolean("isSyncActive", true)
        resultData.putInt("progressStatus", progressStatus)
        resultData.putString("progressMessage", message)
        resultData.putBoolean("isFromNotification",isFromNotification)
        sendSyncResponseBroadCast("1", resultData)
    }

    /**
     * Pulls the user's notifications with NotificationSyncTime as SyncDate, stores them through
     * mInsertHelper and saves the answer's server time as the next NotificationSyncTime. Within
     * this class it runs only on a first sync, after doSync has cleared that time. Exceptions are
     * printed and swallowed, but a failure that cleared isSyncSuccess still fails the run.
     */
    private fun getAllNotificationFromServer() {
        try {


            val mObject = JsonObject()
            mObject!!.addProperty("UserID", TKHelper().getCurrentAssingedtoUser())
            mObject!!.addProperty("LoginID", TKHelper().getCurrentUser())
            mObject!!.addProperty("SyncDate", TKPrefs.getString("NotificationSyncTime",""))
            mObject!!.addProperty("SyncType", mSyncType)

            val apiService = TKApiClient.service
            val call = apiService.getAllNotificationByUser(mObject,addAuthHeader(mContext))
            val response = call.execute()


            if (response != null) {
                // As in getGMTDateTime, the TokenFailure header triggers a refresh and a full
                // rerun before the HTTP status is looked at.
                if (response!!.headers().get("TokenFailure") == "1") {
                    getRefreshToken()
                } else if (response!!.isSuccessful()) {
                    if (response!!.body()!!.statusCode == 200) {
                        // The time is stored before the insert. If the insert throws, the next
                        // request still starts from the new time.
                        TKPrefs.putString("NotificationSyncTime", response!!.body()!!.getServerGMTTimeForApp()!!)
                        val notificationResponse = response.body()
                        mInsertHelper.insertPushNotificationDetail(notificationResponse!!.dataList)
                    }

                } else {
                    val errorBody = response.errorBody()
                    val jObjError = JSONObject(errorBody!!.string())
                    if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                        getRefreshToken()
                    } else {
                        isSyncSuccess = false
                        throw RuntimeException(
                            "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                                    + "error response received from the server " + response
                        )
                    }
                }
            } else {
                isSyncSuccess = false
                throw RuntimeException(
                    "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                            + "error response received from the server " + response
                )
            }
        } catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * A second TKInsertHelper, created on first use. Only the notification insert uses it;
     * checklist work uses mTKInsertHelper from doWork.
     */
    val mInsertHelper: TKInsertHelper by lazy {
        TKInsertHelper(
                mContext
        )
    }


    /**
     * Sends the locally read notifications when there are any. A 200 answer changes nothing
     * locally. Errors are printed, and any cleared isSyncSuccess makes the run fail.
     */
    private fun postReadNotificationList() {
        try {

            val readNotifications = mDBHelper?.getReadNotificationList()

            if (readNotifications != null && readNotifications!!.size > 0) {

                val apiService = TKApiClient.service
                val call = apiService.postReadNotification(readNotifications,addAuthHeader(mContext))
                val response = call.execute()
                if (response != null){
                    if (response!!.isSuccessful) {
                        if (response!!.body()!!.statusCode == 200) {

                        } else {
                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                                        + "error response received from the server " + response
                            )
                        }
                    } else {
                        val errorBody = response.errorBody()
                        val jObjError = JSONObject(errorBody!!.string())
                        if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                            getRefreshToken()
                        } else {
                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                            )
                        }
                    }
                }else{
                    isSyncSuccess=false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                    )
                }

            }

        } catch (e:Exception){
            e.printStackTrace()
        }


    }

    /**
     * Same pattern as postReadNotificationList, for the archived notifications. A 200 answer
     * changes nothing locally.
     */
    private fun postArchivedNotificationList() {
        try {
            val archivedNotifications = mDBHelper?.getArchivedNotificationList()

            if (archivedNotifications != null && archivedNotifications!!.size > 0) {

                val apiService = TKApiClient.service
                val call = apiService.postArchivedNotification(archivedNotifications,addAuthHeader(mContext))
                val response = call.execute()
                if (response != null){
                    if (response!!.isSuccessful) {
                        if (response!!.body()!!.statusCode == 200) {

                        } else {
                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t"
                                        + "error response received from the server " + response
                            )
                        }
                    } else {
                        val errorBody = response.errorBody()
                        val jObjError = JSONObject(errorBody!!.string())
                        if (jObjError.get("statusCode") == 406 || jObjError.get("statusCode") == 401) {
                            getRefreshToken()
                        } else {
                            isSyncSuccess = false
                            throw RuntimeException(
                                "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                            )
                        }
                    }
                }else{
                    isSyncSuccess=false
                    throw RuntimeException(
                        "SERVER_ERROR_RESPONSE_EXCEPTION\t:\t" + "error response received from the server " + response
                    )
                }

            }
        } catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Every status update and the final result go out under the same in-app action, wrapped as
     * resultData with resultCode "1". LocalBroadcastManager delivers them only to receivers
     * registered in this app's process.
     */
    private fun sendSyncResponseBroadCast(resultCode: String, resultData: Bundle) {
        val TKV2_BROADCAST_SYNC_WORK_STATUS_RESULT_ACTION = "TKV2_BROADCAST_SYNC_WORK_STATUS"
        val broadcastIntent = Intent(TKV2_BROADCAST_SYNC_WORK_STATUS_RESULT_ACTION)
        broadcastIntent.putExtra("resultCode", resultCode)
        broadcastIntent.putExtra("resultData", resultData)
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent)
    }

    fun insertSubgridRoleMapping() {

    }


}
