/*
 * Runs one background sync pass between the local database and the server as a WorkManager job.
 * doWork starts a chain of Retrofit callbacks: fetch the server GMT time, upload pending files,
 * then pull structure and checklist data. Structure data is stored in the database, dynamic tables
 * are created, each module's local rows are posted one module at a time, and changed server rows
 * are pulled back per module. The pass ends by saving the sync time and posting device details.
 * The callbacks share the fields set by syncData and the aPosition cursor, so steps must run in
 * this order, and any 406 error starts the chain again after a token refresh.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.app.AppController
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.pojo.DeviceDetails
import com.pelronix.reilcrm.pojo.FileUploadResponse
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.TKGMTDateTime
import com.pelronix.reilcrm.pojo.TKPostDataResponse
import com.pelronix.reilcrm.pojo.TKStructureData
import com.pelronix.reilcrm.pojo.checklist.TKChecklistData
import com.pelronix.reilcrm.pojo.subgrid.SubgridRemoteTableRemoved
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.TKCreateTable
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The worker's fields are null or uninitialised until syncData runs, so every other method assumes
 * syncData has already been called on this instance. The network steps use enqueue, so their
 * callbacks keep running after doWork has already returned.
 */
class TKBackSyncData(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {


    /**
     * Database helper used for all structure and module reads and writes; it is created in
     * syncData and later dereferenced with !! on the callback paths.
     */
    private var mDBHelper: TKDbHelper? = null
    /**
     * Writes the checklist tables; it is set in syncData and used only by myCheckListDataTask.
     */
    private var mTKInsertHelper: TKInsertHelper? = null
    /**
     * Context kept for callbacks and tasks that have no context parameter, such as onPostExecute
     * and postDeviceDetail; it is assigned in syncData.
     */
    lateinit var mContext: Context
    /**
     * Cursor into mModule for the module-by-module upload chain; onPostExecute resets it to 0
     * before postBusinessDataString advances it. The local counter in fileUploading has the same
     * name but is a different variable.
     */
    private var aPosition: Int = 0
    lateinit var mHelper: TKHelper
    /**
     * Module rows from the "Module" table; it is loaded in syncData and loaded again in
     * onPostExecute, after new structure data may have added modules.
     */
    var mModule: ArrayList<Module>? = null
    /**
     * New instance used only to ask isActivityVisible before broadcasting the sync event.
     */
    val appController = AppController()

    /**
     * Returns success as soon as syncData has queued the first request; whether the later network
     * steps succeed does not affect the Result.
     */
    override fun doWork(): Result {
        val data = inputData
        // The as? Int cast gives null if the key is missing or holds another type, such as a Long.
        // In that case no sync starts and the job still reports success.
        val value = data.keyValueMap["start_back_sync"] as? Int
        try {
            if (value == 1) {
                syncData(applicationContext)
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
            Thread.currentThread().interrupt()
            return Result.failure()
        }


        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }


    companion object {
        const val WORK_TAG = "Background Sync"
        private val TAG: String = TKBackSyncData::class.java.simpleName
    }

    /**
     * Server GMT time captured at the start of this pass. It is copied into the GMT_date_time
     * preference only after getResponseStructureData succeeds, so the next pass asks for changes
     * since this pass started.
     */
    private var aSyncTime = ""
    /**
     * Creates the helpers and loads the module list before anything else, because every later step
     * reads these fields. It then starts the network chain.
     */
    private fun syncData(aContext: Context) {
        mDBHelper = TKDbHelper(aContext)
        mTKInsertHelper = TKInsertHelper(aContext)
        mHelper = TKHelper()
        mModule = mDBHelper!!.getModuleInfo("Module")
        mContext = aContext
        getGMTDateTime(aContext)
    }

    /**
     * First network step, and the step that the token-refresh path restarts from. On status 200 it
     * records the server time and moves on to file uploads. A non-200 status in a successful body
     * ends the chain without any message.
     */
    private fun getGMTDateTime(aContext: Context) {

        val aApiService = TKApiClient.service

        aApiService.getGMTDateTime(TKHelper().currentUser, TKHelper.addAuthHeader(aContext))?.enqueue(object : Callback<TKGMTDateTime> {


            override fun onResponse(call: Call<TKGMTDateTime>, response: Response<TKGMTDateTime>) {

                if (response.isSuccessful) {
                    // statusCode is the value inside the body. A transport success with another
                    // status stops here.
                    if (response.body()!!.statusCode == 200) {

                        aSyncTime = response.body()?.gmtDateTime!!
                        fileUploading(aContext)

                    }
                } else {
                    val errorBody =
                        JSONObject(response.errorBody()!!.string())
                    // get returns Any, so this equality holds only when the parsed value is the
                    // Integer 406. A string "406" would not trigger a refresh.
                    if (errorBody.get("statusCode") == 406) {
                        getRefreshToken(aContext)
                    }

                }
            }

            override fun onFailure(call: Call<TKGMTDateTime>, t: Throwable) {
                Log.e("Error", t.toString())
            }
        })!!

    }


    /**
     * Requests structure changes since the previous pass's saved GMT_date_time. On the first pass
     * that value is empty, as the default is "". A 200 body goes to MyTask; any other status shows
     * its message in an alert.
     */
    private fun getStructureData(aContext: Context) {

        val aApiService = TKApiClient.service
        val requestObject = JsonObject()
        requestObject.addProperty("UserID", TKHelper().currentUser)
        requestObject.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        requestObject.addProperty("SyncType", "A")

        aApiService.getStructureData(requestObject, TKHelper.addAuthHeader(aContext))?.enqueue(object : Callback<TKStructureData> {


            override fun onResponse(call: Call<TKStructureData>, response: Response<TKStructureData>) {

                if (response.isSuccessful) {
                    if (response.body()!!.statusCode == 200) {

                        val castData = response.body()!!
                        // Database inserts are moved onto AsyncTask's background thread.
                        // MyTask.onPostExecute then continues the chain back on the main thread.
                        MyTask().execute(castData)

                    } else {
                        mHelper.showAlert(aContext, response.body()!!.message)
                    }
                } else {
                    val errorBody =
                        JSONObject(response.errorBody()!!.string())
                    if (errorBody.get("statusCode") == 406) {
                        getRefreshToken(aContext)
                    }

                }
            }

            override fun onFailure(call: Call<TKStructureData>, t: Throwable) {
                Log.e("Error", t.toString())
            }
        })!!

    }

    /**
     * Runs beside getStructureData once the file uploads are done. It always sends an empty
     * SyncDate, so the full checklist data set is requested each time, whatever the saved sync
     * time is.
     */
    private fun getOfflineChecklistDataFromServer(aContext: Context) {
        val aApiService = TKApiClient.service
        val requestObject = JsonObject()
        requestObject.addProperty("UserID", TKHelper().currentUser)
        requestObject.addProperty("SyncDate", "")
        requestObject.addProperty("SyncType", "A")

        // The auth header is built from mContext here, while the refresh on error uses the
        // aContext parameter; both are the context passed to syncData.
        aApiService.getChecklistData(requestObject, TKHelper.addAuthHeader(mContext))?.enqueue(object : Callback<TKChecklistData> {


            override fun onResponse(call: Call<TKChecklistData>, response: Response<TKChecklistData>) {

                if (response.isSuccessful) {
                    if (response.body()!!.statusCode == 200) {

                        val castData = response.body()!!
                        myCheckListDataTask().execute(castData)

                    } else {
                        mHelper.showAlert(mContext, response.body()!!.message)
                    }
                } else {
                    val errorBody =
                        JSONObject(response.errorBody()!!.string())
                    if (errorBody.get("statusCode") == 406) {
                        getRefreshToken(aContext)
                    }
                }
            }

            override fun onFailure(call: Call<TKChecklistData>, t: Throwable) {
                Log.e("Error", t.toString())
            }
        })!!
    }

    /**
     * Posts one module's local rows, then moves aPosition forward and either recurses for the next
     * module or, after the last one, fetches server rows. The chain stops without a retry if the
     * server returns a non-200 status.
     */
    private fun postBusinessDataString(aContext: Context, aModule: Module) {

        val gson = Gson()

        // Rows are read by module ID and internal table name. The !! means a null list from the
        // helper throws here, on the callback thread.
        val parsedSuccessValue =
            mDBHelper?.getDataTypeofColumn(aModule.moduleID!!, aModule.internalName)!!
        if (parsedSuccessValue.size > 0) {
            Log.e("Size","" + parsedSuccessValue.size)

            // The Gson JSON text is what gets sent. The JSONArray built from it is used only for
            // the log lines below.
            val json = gson.toJson(parsedSuccessValue)
            Log.e("print", json.toString())
            val array = JSONArray(json)


            Log.e("JSONArray", array.toString())

            // The server receives the table name plus the rows as one JSON string, not as nested
            // JSON.
            val jsonObject = HashMap<String, String>()
            jsonObject["InternalTableName"] = aModule.internalName!!
            jsonObject["JsonData"] = json.toString()

            Log.e("JSONOBJECT", jsonObject.toString())
            val aApiService = TKApiClient.service

            aApiService.postBusinessDataString(
                TKHelper().currentUser,
                "A",
                jsonObject,
                TKHelper.addAuthHeader(aContext)
            )?.enqueue(object : Callback<TKPostDataResponse> {

                override fun onResponse(call: Call<TKPostDataResponse>, response: Response<TKPostDataResponse>) {


                    if (response.isSuccessful) {
                        if (response.body()!!.statusCode == 200) {

                            // Example with 3 modules: the post for index 2 succeeds, aPosition
                            // becomes 3, which equals the size, and getResponseStructureData runs.
                            // At index 0 it becomes 1 and module 1 is posted next.
                            aPosition++

                            when {
                                aPosition == mModule!!.size ->
                                    getResponseStructureData(aContext)
                                aPosition < mModule!!.size ->
                                    postBusinessDataString(aContext, mModule!!.get(aPosition))
                            }

                        } else {
                            // After an alert, no further module is posted and
                            // getResponseStructureData is not called in this pass.
                            mHelper.showAlert(aContext, response.body()!!.message)
                        }
                    } else {
                        val errorBody =
                            JSONObject(response.errorBody()!!.string())
                        if (errorBody.get("statusCode") == 406) {
                            getRefreshToken(aContext)
                        }
                    }
                }

                override fun onFailure(call: Call<TKPostDataResponse>, t: Throwable) {
                    Log.e("Error", t.toString())
                }
            })!!
        } else {
            // A module with no rows is skipped without a request. The same end check still
            // applies, so a last module with no rows still leads on to getResponseStructureData.
            aPosition++
            if (aPosition < mModule!!.size) {
                postBusinessDataString(aContext, mModule!!.get(aPosition))
            } else {
                getResponseStructureData(aContext)
            }
        }
    }


    /**
     * Copies every structure list from the server payload into local tables in a fixed order, with
     * settings first. It then builds the dynamic tables and starts the upload chain on the main
     * thread.
     */
    inner class MyTask : AsyncTask<TKStructureData, Void, String>() {
        override fun doInBackground(vararg params: TKStructureData?): String {

            // Both the parameter and its data are required. A payload without data throws here and
            // onPostExecute never runs.
            val aCastData = params[0]!!
            val field = aCastData.data!!.field

            val module = aCastData.data!!.module

            val mobileForm = aCastData.data!!.mobileForm

            val mobileFormField = aCastData.data!!.mobileFormField

            val mobileFormSection = aCastData.data!!.mobileFormSection

            val fieldType = aCastData.data!!.fieldType

            val fieldSubType = aCastData.data!!.fieldSubType

            val mobileFormTab = aCastData.data!!.mobileFormTab

            val list = aCastData.data!!.list

            val listValue = aCastData.data!!.listValue

            val fieldOption = aCastData.data!!.fieldOption

            val fieldList = aCastData.data!!.fieldList

            val fieldLookUpList = aCastData.data!!.fieldLookUpList

            val mobileView = aCastData.data!!.mobileView

            val mobileViewTab = aCastData.data!!.mobileViewTab

            val mobileViewListGroup = aCastData.data!!.mobileViewListGroup

            val mobileViewList = aCastData.data!!.mobileViewList

            val mobileViewListColumn = aCastData.data!!.mobileViewListColumn

            val mobileViewListField = aCastData.data!!.mobileViewListField

            val filter = aCastData.data!!.filter

            val filterCondition = aCastData.data!!.filterCondition

            val filterConditionValue = aCastData.data!!.filterConditionValue

            val filterFunction = aCastData.data!!.filterFunction

            val filterFunctionFieldTypeMapping = aCastData.data!!.filterFunctionFieldTypeMapping

            val condition = aCastData.data!!.condition

            val conditionFieldType = aCastData.data!!.conditionFieldType

            val settings = aCastData.data!!.settings

            val subGrid = aCastData.data!!.mobileSubgrid

            val subColumn = aCastData.data!!.mobileSubgridColumn

            val subField = aCastData.data!!.mobileSubgridField



            // Insert Data into Local DB start


            when {
                // Each list is inserted only when it is non-null and non-empty. A missing list
                // leaves its local table as it was.
                !settings.isNullOrEmpty() ->
                    mDBHelper!!.insertSettingsData(settings)
            }

            when {
                !field.isNullOrEmpty() ->
                    mDBHelper!!.insertFieldData(field)
            }

            when {
                !module.isNullOrEmpty() ->
                    mDBHelper!!.insertModuleData(module)
            }

            when {
                !mobileForm.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileFormData(mobileForm)
            }

            when {
                !mobileFormField.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileFormFieldData(mobileFormField)
            }

            when {
                !mobileFormSection.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileFormSelectionData(mobileFormSection)
            }

            when {
                !fieldType.isNullOrEmpty() ->
                    mDBHelper!!.insertFieldTypeData(fieldType)
            }

            when {
                !fieldSubType.isNullOrEmpty() ->
                    mDBHelper!!.insertFieldSubTypeData(fieldSubType)
            }

            when {
                !mobileFormTab.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileFormTabData(mobileFormTab)
            }

            when {
                !list.isNullOrEmpty() ->
                    mDBHelper!!.insertListData(list)
            }

            when {
                !listValue.isNullOrEmpty() ->
                    mDBHelper!!.insertListValueData(listValue)
            }

            when {
                !fieldOption.isNullOrEmpty() ->
                    mDBHelper!!.insertFieldOptionData(fieldOption)
            }

            when {
                !fieldList.isNullOrEmpty() ->
                    mDBHelper!!.insertFieldListData(fieldList)
            }

            when {
                !fieldLookUpList.isNullOrEmpty() ->
                    mDBHelper!!.insertFiledLookUp(fieldLookUpList)
            }

            when {
                !mobileView.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileViewData(mobileView)
            }

            when {
                !mobileViewTab.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileViewTabData(mobileViewTab)
            }

            when {
                !mobileViewList.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileViewListData(mobileViewList)
            }

            when {
                !mobileViewListGroup.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileViewListGroupData(mobileViewListGroup)
            }

            when {
                !mobileViewListColumn.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileViewListColumnData(mobileViewListColumn)
            }

            when {
                !mobileViewListField.isNullOrEmpty() ->
                    mDBHelper!!.insertMobileViewListFieldData(mobileViewListField)
            }

            when {
                !filter.isNullOrEmpty() ->
                    mDBHelper!!.insertFilter(filter)
            }

            when {
                !filterCondition.isNullOrEmpty() ->
                    mDBHelper!!.insertFilterCondition(filterCondition)
            }

            when {
                !filterConditionValue.isNullOrEmpty() ->
                    mDBHelper!!.insertFilterConditionValue(filterConditionValue)
            }

            when {
                !filterFunction.isNullOrEmpty() ->
                    mDBHelper!!.insertFilterFunction(filterFunction)
            }

            when {
                !filterFunctionFieldTypeMapping.isNullOrEmpty() ->
                    mDBHelper!!.insertFilterFunctionFieldTypeMapping(filterFunctionFieldTypeMapping)
            }

            when {
                !condition.isNullOrEmpty() ->
                    mDBHelper!!.insertCondition(condition)
            }

            when {
                !conditionFieldType.isNullOrEmpty() ->
                    mDBHelper!!.insertConditionFieldType(conditionFieldType)
            }

            when {
                !subGrid.isNullOrEmpty() ->
                    mDBHelper!!.insertSubGrid(subGrid)
            }

            when {
                !subColumn.isNullOrEmpty() ->
                    mDBHelper!!.insertSubGridColumns(subColumn)
            }

            when {
                !subField.isNullOrEmpty() ->
                    mDBHelper!!.insertSubGridFields(subField)
            }

            when {
                // This all-empty check leaves out settings and the filter and condition lists.
                // When only those lists arrive, the code still returns before Last_updated_time is
                // written.
                field.isNullOrEmpty() && module.isNullOrEmpty() && mobileForm.isNullOrEmpty() && mobileFormField.isNullOrEmpty() && mobileFormSection.isNullOrEmpty() && fieldType.isNullOrEmpty() && fieldSubType.isNullOrEmpty() && mobileFormTab.isNullOrEmpty() && list.isNullOrEmpty() && listValue.isNullOrEmpty() && fieldOption.isNullOrEmpty() && fieldList.isNullOrEmpty() && fieldLookUpList.isNullOrEmpty() && mobileView.isNullOrEmpty() && mobileViewTab.isNullOrEmpty() && mobileViewList.isNullOrEmpty() && mobileViewListGroup.isNullOrEmpty() && mobileViewListColumn.isNullOrEmpty() && mobileViewListField.isNullOrEmpty() && subGrid.isNullOrEmpty() && subColumn.isNullOrEmpty() && subField.isNullOrEmpty() ->
                    return ""
            }

            // Records the device time of this structure update. postDeviceDetail later reports it
            // as LastUpdatedDateTime.
            TKPrefs.putString("Last_updated_time", TKHelper().currentDate)

            return ""
        }

        /**
         * Runs whatever doInBackground returned, because both return paths give the same empty
         * string.
         */
        override fun onPostExecute(result: String) {

            // The UI is told about the sync only when AppController reports a visible activity.
            if(appController.isActivityVisible()){
                 callBroadcast(mContext)
            }

            Log.e("setting",aSyncTime)

            // Tables must exist for any modules just inserted before their rows are read and
            // posted below.
            TKCreateTable(mContext).createDynamicTables()

            // Both fields are reset here because the module list may have grown from this payload.
            // An earlier chain may also have left aPosition somewhere else.
            aPosition = 0
            mModule = mDBHelper!!.getModuleInfo("Module")
            if (mModule!!.isNotEmpty()) {
                postBusinessDataString(mContext, mModule!![aPosition])
            } else {
                // With no modules there is nothing to post, so the code goes straight to pulling
                // server rows.
                getResponseStructureData(mContext)
            }
        }
    }


   /**
    * Copies checklist definitions and entries into local tables through TKInsertHelper. Nothing
    * follows it in the chain, so the pass does not wait for it to finish.
    */
   inner class myCheckListDataTask : AsyncTask<TKChecklistData, Void, Unit>() {
        override fun doInBackground(vararg params: TKChecklistData?) {

            // A null parameter skips all inserts. A non-null payload without data throws on the
            // first !! below.
            val aFlowInputCheckListData = params[0]

            if (aFlowInputCheckListData != null) {

                val checklistFieldType = aFlowInputCheckListData.data!!.checklistFieldType

                val checklistQuestionType = aFlowInputCheckListData.data!!.checklistQuestionType

                val checklistFields = aFlowInputCheckListData.data!!.checklistFields

                val checklistFixedList = aFlowInputCheckListData.data!!.checklistFixedList

                val checklistHeader = aFlowInputCheckListData.data!!.checklistHeader

                val checklistQuestion = aFlowInputCheckListData.data!!.checklistQuestion

                val checklistQuesRules = aFlowInputCheckListData.data!!.checklistQuesRules

                val checklistNotes = aFlowInputCheckListData.data!!.checklistNotes

                val moduleCheckLists = aFlowInputCheckListData.data!!.moduleCheckLists

                val checklistEntry = aFlowInputCheckListData.data!!.checklistEntry

                val checklistEntryComments = aFlowInputCheckListData.data!!.checklistEntryComments

                val checklistEntryCoreMultiple = aFlowInputCheckListData.data!!.checklistEntryCoreMultiple

                val checklistEntryCoreValues = aFlowInputCheckListData.data!!.checklistEntryCoreValues

                val checklistEntryQuesAns = aFlowInputCheckListData.data!!.checklistEntryQuesAns

                val checklistEntryQuesMultiple = aFlowInputCheckListData.data!!.checklistEntryQuesMultiple

                val checklistEntryQuesSignatures = aFlowInputCheckListData.data!!.checklistEntryQuesSignatures

                val checklistEntrySignatures = aFlowInputCheckListData.data!!.checklistEntrySignatures




                // Definition tables such as field types, questions, rules and notes come first,
                // then the module links, then the entry tables.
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


                // Entry tables get the extra argument "0", except the question-answer entries,
                // which get "Server" and "2"; the helper decides what these values mean.
                if (!checklistEntry.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryData(checklistEntry,"0")
                }

                if (!checklistEntryComments.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryCommentsData(checklistEntryComments,"0")
                }

                if (!checklistEntryCoreMultiple.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryCoreMultipleData(checklistEntryCoreMultiple,"0")
                }

                if (!checklistEntryCoreValues.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryCoreValuesData(checklistEntryCoreValues,"0")
                }

                if (!checklistEntryQuesAns.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryQuesAnsData(checklistEntryQuesAns,"Server","2")
                }

                if (!checklistEntryQuesMultiple.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryQuesMultipleData(checklistEntryQuesMultiple,"0")
                }

                if (!checklistEntryQuesSignatures.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryQuesSignatureData(checklistEntryQuesSignatures,"0")
                }

                if (!checklistEntrySignatures.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntrySignatureData(checklistEntrySignatures,"0")
                }
            }
        }

    }


    /**
     * Pulls server rows for every local module changed since the saved sync time. Each row is
     * stored through dbInsertData, and the sync time is saved only after every module has been
     * processed.
     */
    fun getResponseStructureData(aContext: Context) {
        val aApiService = TKApiClient.service
        val requestObject = JsonObject()
        requestObject.addProperty("UserID", TKHelper().currentUser)
        requestObject.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        requestObject.addProperty("SyncType", "A")

        aApiService.getresponseData(requestObject, TKHelper.addAuthHeader(aContext))?.enqueue(object : Callback<ResponseBody> {


            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    // The raw body is parsed by hand, so each module's rows can be read under its
                    // own internal name as a dynamic key.
                    val jObject = JSONObject((response.body()?.string()))

                    // getString turns a numeric 200 into "200", so this check accepts the status
                    // as either a number or a string.
                    if (jObject.getString("statusCode") == "200") {


                        // The cast throws ClassCastException if Data is not an object; the catch
                        // is not inside this callback.
                        val full_json_Data = jObject.get("Data") as JSONObject
                        val aModuleInfo = mDBHelper!!.getModuleInfo("Module")

                        // Only modules known locally are read. Keys in Data that have no matching
                        // module are ignored.
                        for (i in 0 until aModuleInfo.size) {
                            if (full_json_Data.has(aModuleInfo.get(i).internalName)) {
                                val isInternal_JSON = full_json_Data.get(aModuleInfo.get(i).internalName)
                                // Only array values are stored. A module whose value is a JSON
                                // object falls into the empty branch and is skipped.
                                if (isInternal_JSON is JSONArray) {

                                    val jsonArray =
                                        full_json_Data.getJSONArray(aModuleInfo.get(i).internalName)

                                    // if data exist
                                    if (jsonArray.length() > 0) {
                                        val myArray = java.util.ArrayList<HashMap<String, String>>()
                                        for (j in 0 until jsonArray.length()) {
                                            val json = jsonArray.getJSONObject(j)!!
                                            // Each row becomes a flat map of string values, so
                                            // numbers arrive as their text and dbInsertData
                                            // receives only strings.
                                            val jsonKeys = json.keys()!!
                                            var map = HashMap<String, String>()
                                            while (jsonKeys.hasNext()) {
                                                val key = jsonKeys.next()
                                                map[key] = json.getString(key)
                                            }
                                            myArray.add(map)
                                        }
                                        // Updated once for each module that has rows, so the final
                                        // value is the device time of the last module processed.
                                        TKPrefs.putString("Last_updated_time", TKHelper().currentDate)


                                        mDBHelper!!.dbInsertData(
                                            aModuleInfo.get(i).internalName,
                                            myArray
                                        )
                                    }
                                } else if (isInternal_JSON is JSONObject) {

                                }
                            }
                        }

                        // The next pass uses this value as SyncDate. Because it is saved only
                        // here, an interrupted pass asks for the same changes again.
                        TKPrefs.putString("GMT_date_time", "" + aSyncTime)
                        postDeviceDetail()
                    }
                } else {
                    val errorBody =
                        JSONObject(response.errorBody()!!.string())
                    if (errorBody.get("statusCode") == 406) {
                        getRefreshToken(aContext)
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("Error", t.toString())
            }
        })!!
    }

    /**
     * Gets a new access token by sending the stored username, the encrypted stored password and
     * the current token. It uses the plain header, not the auth header.
     */
    fun getRefreshToken(aContext: Context) {
        val aCrypto = Crypto()
        // The password is encrypted with Crypto before it is sent. Its plaintext is read from
        // preferences.
        var encryptedPassword = aCrypto.encrypt(TKPrefs.getString("login_password", ""), "YOUR_16_CHAR_KEY")

        val aApiService = TKApiClient.service
        val requestObject = JsonObject()
        requestObject.addProperty("UserName", TKPrefs.getString("login_username", ""))
        requestObject.addProperty("Password", encryptedPassword)
        requestObject.addProperty("accessToken", TKPrefs.getString("token", ""))


        aApiService.getRefreshToken(requestObject, TKHelper.addHeader(aContext))?.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    val jObject = JSONObject((response.body()!!.string()))
                    // Only an Integer 200 in the body counts as success. Any other result ends the
                    // pass without a retry.
                    if (jObject.get("statusCode") == 200)
                    {

                        TKPrefs.putString("token", jObject.get("accessToken").toString())
                        // The whole chain restarts from the GMT step, not from the step that got
                        // the 406. Uploads and posts can therefore run again in the same job.
                        getGMTDateTime(aContext)
                    }

                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("Error", t.toString())
            }
        })!!
    }

    /**
     * Last step of a pass: reports this device's details, with the update time and sync time just
     * saved in preferences. The response is not checked.
     */
    private fun postDeviceDetail() {

        var device: String
        // The device is reported as a tablet or phone from a boolean resource, which Android can
        // set per screen size.
        if (mContext.resources.getBoolean(R.bool.isTablet)) {
            device = "Tablet"
        } else {
            device = "Mobile"
        }

        val requestObject = JsonObject()
        requestObject.addProperty("UserID", TKHelper().currentUser)
        requestObject.addProperty("OSType", "1")
        requestObject.addProperty("DeviceID", TKHelper().getDeviceId(mContext))
        requestObject.addProperty("OSVersion", TKHelper().osVersion)
        requestObject.addProperty("DeviceModel", TKHelper().androidDeviceModel)
        requestObject.addProperty("DeviceDimension", device)
        requestObject.addProperty("AppVersion", mContext.resources.getString(R.string.version_name))
        // Auto-sync, notification and push fields are always sent as fixed "0" values, and the app
        // state as "Foreground", whatever the real settings are.
        requestObject.addProperty("IsEnabledAutoSync", "0")
        requestObject.addProperty("AutoSyncInterval", "0")
        requestObject.addProperty("DeviceTimeZone", TKHelper().deviceTimeZone)
        requestObject.addProperty("IsConsecutiveSync", "0")
        requestObject.addProperty("LastUpdatedDateTime",  TKPrefs.getString("Last_updated_time", ""))
        requestObject.addProperty("LastSyncDateTime",  TKPrefs.getString("GMT_date_time", ""))
        requestObject.addProperty("IsEnabledNotification", "0")
        requestObject.addProperty("IsNotificationSound", "0")
        requestObject.addProperty("AppStatus", "Foreground")
        requestObject.addProperty("PushTokenID", "0")
        requestObject.addProperty("IsLoggedIn", "1")


        val aApiService = TKApiClient.service
        aApiService.postDeviceDetails(requestObject, TKHelper.addAuthHeader(mContext)).enqueue(object : Callback<DeviceDetails> {

            override fun onResponse(call: Call<DeviceDetails>, response: Response<DeviceDetails>) {
            }

            override fun onFailure(call: Call<DeviceDetails>, t: Throwable) {
                Log.e("Error", t.toString())
            }
        })
    }

    /**
     * Sends a local broadcast with a fixed action string. Only receivers registered in this app
     * process with LocalBroadcastManager receive it.
     */
    private fun callBroadcast(context: Context) {
        val broadcastManager = LocalBroadcastManager.getInstance(context)
        val intent = Intent("com.pelronix.tkv2.project.action.sync")
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Uploads every pending file in MobileLibraries at once. When all of them have finished, the
     * structure and checklist pulls start.
     */
    fun fileUploading(context: Context) {

        try {

            val aFileList = mDBHelper!!.getFileUploadingList("MobileLibraries")

            // With no pending files, the code skips straight to the two pulls in the else branch.
            if (aFileList.size > 0) {

                // This counter counts finished callbacks, not successes. Example with 3 files:
                // whichever callback brings it to 3 starts the pulls, in whatever order the
                // callbacks finish.
                var aPosition = 0
                for (i in aFileList.indices) {

                    val aSelectedFile = File(aFileList[i].LocalFilePath)
                    // The whole file is sent as the body of a "FileToUpload" form part. Plain-text
                    // parts carry the module, record, library and user IDs.
                    val aRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), aSelectedFile)
                    val multipartBody = MultipartBody.Part.createFormData("FileToUpload", aSelectedFile.name, aRequestBody)

                    val mapData = java.util.HashMap<String, RequestBody>()


                    mapData["ModuleID"] = RequestBody.create(MediaType.parse("text/plain"), aFileList[i].ModuleID)
                    mapData["RecordID"] = RequestBody.create(MediaType.parse("text/plain"), aFileList[i].RecordID)
                    // The server sends AppRefID back as appReferenceID, and updateAnswerPath
                    // compares it with the local library ID.
                    mapData["AppRefID"] = RequestBody.create(MediaType.parse("text/plain"), aFileList[i].MobileLibrariesID)
                    mapData["UserID"] = RequestBody.create(MediaType.parse("text/plain"), TKHelper().currentUser)

                    val aApiService = TKApiClient.service

                    aApiService.uploadFiles(multipartBody, mapData, TKHelper.addAuthHeader(context))!!.enqueue(object : Callback<FileUploadResponse> {
                        override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                            if (response.isSuccessful) {

                                val aServiceResponse = response!!.body()



                                if (response.body()!!.statusCode == 200) {

                                    // The local record and library row change only for a 200 body.
                                    // Any other status is counted but leaves the file pending for
                                    // a later pass.
                                    updateAnswerPath(aFileList[i], aServiceResponse)
                                    Log.e("RESULT_ERROR", Gson().toJson(aServiceResponse).toString())


                                    aPosition++
                                } else {
                                    aPosition++

                                }

                                // The same end check sits in all three outcome branches, so one
                                // slow or failed upload cannot stop the pulls once every callback
                                // has arrived.
                                if (aPosition >= aFileList.size) {
                                    getStructureData(context)
                                    getOfflineChecklistDataFromServer(context)

                                }


                            } else {
                                val aError = Gson().toJson(response!!.errorBody())

                                Log.e("RESULT_ERROR", aError.toString())
                                aPosition++
                                if (aPosition >= aFileList.size) {
                                    getStructureData(context)
                                    getOfflineChecklistDataFromServer(context)
                                }
                            }
                        }

                        // A connection failure shows an alert but still counts toward the total,
                        // so the sync continues without that file.
                        override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                            aPosition++
                            Log.e("Error", t.toString())
                            TKHelper().showAlert(mContext, "Service connection error. Please try again!")
                            if (aPosition >= aFileList.size) {
                                getStructureData(context)
                                getOfflineChecklistDataFromServer(context)
                            }

                        }//connection issue
                    })

                }
            } else {
                getStructureData(context)
                getOfflineChecklistDataFromServer(context)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After a good upload, writes the server file URL into the module record that owns the file,
     * then deletes the pending library row so the file is not uploaded again.
     */
    private fun updateAnswerPath(mobileLibraries: MobileLibraries, fileUploadResponse: FileUploadResponse?) {
        val aMobileLibraryID = mobileLibraries.MobileLibrariesID
        // A null response body throws here, which reaches the upload callback.
        val aAppReferenceID = fileUploadResponse!!.data.appReferenceID

        // Going ahead only when the IDs match ensures the URL goes to the file that was uploaded.
        if (aMobileLibraryID == aAppReferenceID) {

            // The key column name is the table name plus "ID". For a module table named "Lead",
            // the record is found by LeadID equal to RecordID, and the field column comes from
            // MobileFormFieldID.
            mDBHelper!!.updatePathToModule(mobileLibraries.ModuleInternalName, mobileLibraries.ModuleInternalName + "ID", mobileLibraries.RecordID, mobileLibraries.MobileFormFieldID,fileUploadResponse.data.uploadedFileURL, mobileLibraries)

            mDBHelper!!.deleteFileInMobileLibraries(fileUploadResponse.data.appReferenceID)
            Log.e("UPDATE_DELETE","SUCCESS")
        }

    }

    /**
     * Asks the server which subgrid tables were removed, clears their local data, and then starts
     * file uploading. This is the same step that getGMTDateTime moves on to.
     */
    private fun subGridDynmaicTable(aContext: Context) {
        try {


            val aApiService = TKApiClient.service

            aApiService.postGetDroppedItemsUpdate(TKHelper.addAuthHeader(aContext))?.enqueue(object : Callback<SubgridRemoteTableRemoved> {


                override fun onResponse(
                    call: Call<SubgridRemoteTableRemoved>,
                    response: Response<SubgridRemoteTableRemoved>
                ) {

                    if (response.isSuccessful) {
                        if (response.body()!!.statusCode == 200) {

                            // The local data is cleared before uploading, so files and rows for
                            // removed subgrids are not part of the rest of the pass.
                            removeingSubgridData(response.body())
                            fileUploading(aContext)

                        }
                    } else {
                        val errorBody =
                            JSONObject(response.errorBody()!!.string())
                        if (errorBody.get("statusCode") == 406) {
                            getRefreshToken(aContext)
                        }

                    }
                }

                override fun onFailure(call: Call<SubgridRemoteTableRemoved>, t: Throwable) {
                    Log.e("Error", t.toString())

                    mHelper.showAlert(mContext, "Service connection error. Please try again!")

                }
            })!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the local data of a listed subgrid only when a module with both the same moduleID and
     * the same internalName exists and its table is present.
     */
    private fun removeingSubgridData(aSubgridTableRemoved: SubgridRemoteTableRemoved?) {
        try {
            if (aSubgridTableRemoved != null) {
                if (aSubgridTableRemoved.tableList.size > 0) {
                    for (i in aSubgridTableRemoved.tableList) {

                        val aModuleList = mDBHelper?.getModuleMenuInfo("Module", true)
                            ?.filter { it.moduleID.equals(i.moduleID, false) && it.internalName.equals(i.internalName, false) }
                        if (aModuleList != null && aModuleList.isNotEmpty()) {
                            // An entry with a null internalName is checked under the empty name
                            // "". The existence check keeps dropTableData from running on a table
                            // that is missing.
                            if (mDBHelper?.isTableExists(i.internalName ?: "")!!) {
                                mDBHelper?.dropTableData(i.internalName ?: "")!!
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }






}
