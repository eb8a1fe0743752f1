/*
 * Runs a two-way sync between the local databases and the server through chained Retrofit
 * callbacks, where each stage starts the next from its completion handler. After fetching the
 * server GMT time, it uploads pending library and item-message files and then splits into two
 * branches. The business branch stores structure data, posts each module's local rows one module
 * at a time, imports server rows, records the sync time and reports device details. The checklist
 * branch uploads checklist files, posts checklist entries and reloads checklist data. syncData
 * must run first because it sets the helpers and lateinit fields every stage reads, and several
 * calls that get a 406 error status refresh the token and restart the whole sequence.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Environment
import android.util.Log

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.pojo.DeviceDetails
import com.pelronix.reilcrm.pojo.FileUploadResponse
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.ItemMessage
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.ModuleIconsforApp
import com.pelronix.reilcrm.pojo.TKGMTDateTime
import com.pelronix.reilcrm.pojo.TKPostDataResponse
import com.pelronix.reilcrm.pojo.TKStructureData
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryCoreValues
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryQuesAns
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntrySignatures
import com.pelronix.reilcrm.pojo.checklist.TKChecklistData
import com.pelronix.reilcrm.pojo.subgrid.SubgridRemoteTableRemoved
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.utils.TKCreateTable
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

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
 * syncData fills the fields, and the callbacks of each stage then read and update them, so they
 * act as the shared state of a running sync.
 */
class TKSyncData {


    /**
     * Assigned in syncData and used by callbacks to show alerts, so any alert in a later stage
     * needs syncData to have run.
     */
    lateinit var mHelper: TKHelper
    /**
     * Context from the last syncData call. Stages that take no context parameter read it here:
     * icons, device details, checklist uploads and downloads. Reading it before syncData throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    /**
     * One dialog shared by all stages. getGMTDateTime shows it with the sync message and
     * getModuleIcons shows it again. It is dismissed by whichever failure handler, device-details
     * reply or icon task gets there first, so one path can hide it while another is still working.
     */
    private lateinit var mProgressDialog: TKProgressDialog
    private val TAG: String = "TKSyncData"
    /**
     * Created in syncData and dereferenced with !! everywhere else. Business tables go through
     * mDBHelper, checklist reads through mDBHelperChecklist and checklist writes through
     * mTKInsertHelper.
     */
    private var mDBHelper: TKDbHelper? = null
    private var mDBHelperChecklist: TKDbHelperChecklist? = null
    private var mTKInsertHelper: TKInsertHelper? = null
    /**
     * Index into mModule for the posting loop in postBusinessDataString. myTask.onPostExecute
     * resets it to 0, and it advances by one after each module is posted with a 200 reply or
     * skipped for having no rows.
     */
    private var aPosition = 0
    /**
     * Module rows read from the Module table when syncData starts. The posting loop walks this
     * list, while getResponseStructureData reads the table again instead of using it.
     */
    var mModule: ArrayList<Module>? = null
    /**
     * Server GMT time from the first call. It stays in memory and is written to the GMT_date_time
     * preference only after the import stage, so a sync that stops earlier leaves the previous
     * value to be sent as the next SyncDate.
     */
    private var aSyncTime = ""
    /**
     * Screen-size bounds used by getModuleIcons. A size below 5.0 asks for S assets and one above
     * 7.0 asks for L. Anything from 5.0 to 7.0 inclusive asks for M, so 5.0 and 7.0 themselves get
     * M, as does 6.2.
     */
    private var mSmallDevice = 5.0
    private var mLargeDevice = 7.0
    /**
     * Computed once, on first access, from the app_name resource. That access goes through
     * mContext, so it throws if syncData has not run yet.
     */
    val aPackageName: String by lazy { mContext.getString(R.string.app_name) }


    /**
     * Entry point. It builds every helper from the given context, loads the module list and
     * creates the dialog, then starts the chain only if NetworkManager reports a connection. When
     * offline it shows an alert and no request is made.
     */
    fun syncData(aContext: Context) {
        mDBHelper = TKDbHelper(aContext)
        mDBHelperChecklist = TKDbHelperChecklist(aContext)
        mTKInsertHelper = TKInsertHelper(aContext)
        mHelper = TKHelper()
        // Read before this run stores any structure data, so the posting loop uses the module list
        // as it stood in the database when the sync began.
        mModule = mDBHelper!!.getModuleInfo("Module")
        mProgressDialog = TKProgressDialog(aContext)
        mContext = aContext

        if (NetworkManager().isInternetOn(mContext))
            getGMTDateTime(aContext)
        else TKHelper().showAlert(mContext, "You're offline")


    }

    /**
     * First stage, and also the restart point after every successful token refresh. It shows the
     * blocking dialog and asks the server for its GMT time for the current user. A TokenFailure
     * header of 1 sends control to getRefreshToken. A 200 body stores the time in aSyncTime and
     * moves on to fileUploading.
     */
    private fun getGMTDateTime(aContext: Context) {

        mProgressDialog.setMessage("Sync in progress..")
        // Not cancelable, so the user cannot back out while the chained requests run; only the
        // code paths that call dismiss hide it.
        mProgressDialog.setCancelable(false)
        mProgressDialog.show()
        try {
            run {

                // A service is fetched from TKApiClient for each request; the same pattern repeats
                // in every stage below.
                val service = TKApiClient.getService()
                service.getGMTDateTime(TKHelper().currentUser,
                        TKHelper.addAuthHeader(aContext))
                        .enqueue(object : Callback<TKGMTDateTime> {
                            override fun onResponse(call: Call<TKGMTDateTime>, response: Response<TKGMTDateTime>) {
                                if (response.headers() != null) {
                                    // A missing header gives null, and Kotlin's nullable equals
                                    // returns false for null, so only the exact value 1 counts as
                                    // a token failure. This check runs before isSuccessful, so it
                                    // takes precedence even over a successful response.
                                    val tokenFailure = response.headers().get("TokenFailure")
                                    if (tokenFailure.equals("1")) {
                                        getRefreshToken(aContext)
                                    } else {
                                        if (response.isSuccessful) {
                                            if (response.body()!!.statusCode == 200) {
                                                // The !! throws inside the callback if a 200 body
                                                // carries no time, and then fileUploading is not
                                                // reached.
                                                aSyncTime = response.body()?.gmtDateTime!!

                                                // Starts the upload stage. Every later stage is
                                                // reached only from the upload callbacks, so uploads
                                                // always finish before structure data is requested.
                                                fileUploading(aContext)

                                            }
                                        } else {
                                            // The error body is parsed as JSON with a statusCode
                                            // field. A 406 there is treated as an expired token
                                            // and leads to getRefreshToken. Any other status ends
                                            // the chain without an alert.
                                            val error_body = response.errorBody()!!.string()
                                            val jobjError = JSONObject(error_body)
                                            if (jobjError["statusCode"] == 406) {
                                                getRefreshToken(aContext);
                                            }
                                        }
                                    }
                                }
                            }

                            // A network failure ends the sync at this stage: the dialog is
                            // dismissed, the error is logged and the user is asked to try again.
                            override fun onFailure(call: Call<TKGMTDateTime>, t: Throwable) {
                                if (mProgressDialog.isShowing)
                                    mProgressDialog.dismiss()
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext, "Service connection error. Please try again!")
                            }
                        })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asks for structure changes since the stored GMT_date_time. A 200 body goes to myTask, which
     * stores it off the main thread and then starts the row-posting loop. A non-200 body shows the
     * server message and stops this branch only; the checklist branch started alongside it keeps
     * going.
     */
    private fun getStructureData(aContext: Context) {

        val objectuser = JsonObject()
        objectuser.addProperty("UserID", TKHelper().currentUser)
        // Sends the previous sync's server time, falling back to the empty default when none is
        // stored. The current run's time sits in aSyncTime until the import finishes.
        objectuser.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        objectuser.addProperty("SyncType", "A")
        try {
            run {


                val service = TKApiClient.getService()
                service.getStructureData(objectuser,
                        TKHelper.addAuthHeader(aContext))

                        .enqueue(object : Callback<TKStructureData> {
                            override fun onResponse(call: Call<TKStructureData>, response: Response<TKStructureData>) {
                                if (response.isSuccessful) {
                                    if (response.body()!!.statusCode == 200) {
                                        Log.e("Error", response.body().toString())
                                        val data = response.body()!!
                                        try {
                                            // execute runs doInBackground on a background thread
                                            // and onPostExecute on the main thread. This try only
                                            // covers starting the task, not errors raised inside
                                            // it.
                                            myTask().execute(data)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                    } else {
                                        mHelper.showAlert(mContext, response.body()!!.message)
                                    }
                                } else {
                                    val error_body = response.errorBody()!!.string()
                                    val jobjError = JSONObject(error_body)
                                    // Same 406 handling as in getGMTDateTime: a successful refresh
                                    // restarts the sequence from the first stage.
                                    if (jobjError["statusCode"] == 406) {
                                        getRefreshToken(aContext);
                                    }
                                }
                            }

                            override fun onFailure(call: Call<TKStructureData>, t: Throwable) {
                                if (mProgressDialog.isShowing)
                                    mProgressDialog.dismiss()
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext, "Service connection error. Please try again!")
                            }

                        })


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*---------------------------Business Data Checklist------------------------------*/


    private fun getOfflineChecklistDataFromServer(aContext: Context) {

        // Last step of the checklist branch, reached after postChecklistDataToServer gets a 200
        // reply. It requests checklist data with an empty SyncDate, unlike the structure calls
        // that send the stored time. A 200 body goes to myCheckListDataTask for storage.
        val objectuser = JsonObject()
        objectuser.addProperty("UserID", TKHelper().currentUser)
        objectuser.addProperty("SyncDate", "")
        objectuser.addProperty("SyncType", "A")
        try {
            run {
                val service = TKApiClient.getService()
                service.getChecklistData(objectuser,
                        TKHelper.addAuthHeader(mContext))
                        .enqueue(object : Callback<TKChecklistData> {
                            override fun onResponse(call: Call<TKChecklistData>, response: Response<TKChecklistData>) {
                                if (response.isSuccessful) {
                                    if (response.body()!!.statusCode == 200) {
                                        val data = response.body()!!
                                        // The task has no onPostExecute, so the checklist branch
                                        // ends once the inserts are done.
                                        myCheckListDataTask().execute(data)
                                    } else {
                                        mHelper.showAlert(mContext, response.body()!!.message)
                                    }
                                } else {
                                    val error_body = response.errorBody()!!.string()
                                    val jobjError = JSONObject(error_body)
                                    if (jobjError["statusCode"] == 406) {
                                        getRefreshToken(aContext);
                                    }
                                }
                            }

                            override fun onFailure(call: Call<TKChecklistData>, t: Throwable) {
                                if (mProgressDialog.isShowing)
                                    mProgressDialog.dismiss()
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext, "Service connection error. Please try again!")
                            }

                        })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Posts one module's local rows and then calls itself for the next module, so modules reach
     * the server strictly one after another. The rows come from getDataTypeofColumn for the
     * module's ID and internal name. They are sent as one JSON string under JsonData, together
     * with the internal table name, for the current user with sync type A.
     */
    private fun postBusinessDataString(aContext: Context, aModule: Module) {

        // Both !! operators throw if the module has no ID or the helper returns null; nothing
        // catches this here, so the loop stops.
        val aDataType = mDBHelper?.getDataTypeofColumn(aModule.moduleID!!, aModule.internalName)!!

        if (aDataType.size > 0) {
            Log.e("Size", "" + aDataType.size)
            // Gson serializes the whole row collection in one string, so a module's rows are sent
            // in a single request however many there are.
            val gson = Gson()
            val jsonString = gson.toJson(aDataType)

            JSONArray(jsonString)
            val bMap = HashMap<String, String>()
            bMap["InternalTableName"] = aModule.internalName!!
            bMap["JsonData"] = jsonString.toString()
            // A string comparison, so only the exact text 1 selects the subgrid endpoint. Null or
            // any other value goes to the plain endpoint, whose reply is handled the same way.
            if (aModule.isSubgrid == "1") {
                TKApiClient.getService().postBusinessSubGridData(TKHelper().currentUser,
                        "A",
                        bMap,
                        TKHelper.addAuthHeader(aContext))
                        .enqueue(object : Callback<TKPostDataResponse> {
                            override fun onResponse(call: Call<TKPostDataResponse?>?, response: Response<TKPostDataResponse?>)
                            {
                                if (response.isSuccessful)
                                {
                                    if (response.body()!!.statusCode == 200)
                                    {
                                        // Example with three modules: after module 0 gets a 200
                                        // reply, aPosition becomes 1 and module 1 is posted. After
                                        // module 2 gets a 200 reply, aPosition becomes 3, which
                                        // equals the size, and getResponseStructureData starts the
                                        // import.
                                        aPosition++
                                        if (aPosition == mModule!!.size)
                                        {
                                            getResponseStructureData(aContext)
                                        } else {
                                            if (aPosition < mModule!!.size) {
                                                postBusinessDataString(aContext, mModule!![aPosition])
                                            }
                                        }
                                    } else {
                                        // A non-200 body shows the server message and leaves
                                        // aPosition where it is. The remaining modules are not
                                        // posted and the import stage is not reached.
                                        mHelper.showAlert(mContext, response.body()!!.message)
                                    }
                                }
                                else {
                                    val error_body = response.errorBody()!!.string()
                                    val jobjError = JSONObject(error_body)
                                    if (jobjError["statusCode"] == 406) {
                                        getRefreshToken(aContext);
                                    }
                                }
                            }

                            // A network failure also stops the loop, with the dialog dismissed and
                            // a retry alert shown.
                            override fun onFailure(call: Call<TKPostDataResponse?>?, t: Throwable) {
                                if (mProgressDialog.isShowing)
                                    mProgressDialog.dismiss()
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext,"Service connection error. Please try again!")
                            }

                        })
            } else {
                TKApiClient.getService().postBusinessDataString(TKHelper().currentUser,
                        "A",
                        bMap,
                        TKHelper.addAuthHeader(aContext))
                        .enqueue(object : Callback<TKPostDataResponse> {
                            override fun onResponse(call: Call<TKPostDataResponse?>?, response: Response<TKPostDataResponse?>) {
                                if (response.isSuccessful) {
                                    if (response.body()!!.statusCode == 200) {
                                        aPosition++
                                        if (aPosition == mModule!!.size) {
                                            getResponseStructureData(aContext)
                                        } else {
                                            if (aPosition < mModule!!.size) {
                                                postBusinessDataString(aContext, mModule!![aPosition])
                                            }
                                        }
                                    } else {
                                        mHelper.showAlert(aContext, response.body()!!.message)
                                    }
                                } else {
                                    val error_body = response.errorBody()!!.string()
                                    val jobjError = JSONObject(error_body)
                                    if (jobjError["statusCode"] == 406) {
                                        getRefreshToken(aContext)
                                    }
                                }
                            }

                            override fun onFailure(call: Call<TKPostDataResponse?>?, t: Throwable) {
                                if (mProgressDialog.isShowing)
                                    mProgressDialog.dismiss()
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext, "Service connection error. Please try again!")
                            }

                        })
            }
        } else {
            // A module with no local rows is skipped without a request. With modules 0 to 2 and
            // module 1 empty, a 200 reply for module 0 posts module 1, which moves straight on to
            // module 2. If the empty module is the last one, the index reaches the size and the
            // import starts.
            aPosition++
            if (aPosition < mModule!!.size) {
                postBusinessDataString(aContext, mModule!![aPosition])
            } else {
                getResponseStructureData(aContext)
            }
        }
    }

    private fun postOfflineStaticDataToServer() {
    }



    /**
     * Stores a structure download off the main thread. Back on the main thread it creates the
     * dynamic tables and starts both the row-posting loop and the icon download. The String result
     * is always empty and only carries control to onPostExecute.
     */
    inner class myTask : AsyncTask<TKStructureData, Void, String>() {

        override fun onPostExecute(result: String) {
            Log.e("setting", aSyncTime)
            // Called only after doInBackground has stored every structure list it received, so
            // table creation runs against this sync's structure rows.
            TKCreateTable(mContext).createDynamicTables()
            // Resetting the index here means every pass through this stage, including one after a
            // token restart, walks mModule from its first module.
            aPosition = 0
            // With no modules, the posting loop is skipped and the import starts at once.
            if (mModule!!.isNotEmpty())
                postBusinessDataString(mContext, mModule!![aPosition])
            else
                getResponseStructureData(mContext)
            // Called right after the posting loop starts, so icons download in parallel with
            // posting and import, and they share the same progress dialog.
            getModuleIcons()
        }

        /**
         * Unpacks every list of the structure payload and inserts each one that is neither null
         * nor empty, in a fixed order. The order runs from logins and triggers through security
         * roles, settings, fields, modules, forms, lists, lookups, views, filters and conditions,
         * and ends with file settings and subgrids.
         */
        override fun doInBackground(vararg params: TKStructureData): String {
            val mData = params[0]
            val aModule = mData.data!!.field
            val ModuleListView = mData.data!!.module
            val mobileForm = mData.data!!.mobileForm
            val mobileFormField = mData.data!!.mobileFormField
            val mobileFormSection = mData.data!!.mobileFormSection
            val FieldType = mData.data!!.fieldType
            val FieldSubType = mData.data!!.fieldSubType
            val mobileFormTab = mData.data!!.mobileFormTab
            val mList = mData.data!!.list
            val mListValue = mData.data!!.listValue
            val mFieldOption = mData.data!!.fieldOption
            val mFieldList = mData.data!!.fieldList
            val mFieldLookUpList = mData.data!!.fieldLookUpList
            val mFieldLookUpAssignmentList = mData.data!!.fieldLookUpAssignmentList
            val mMobileView = mData.data!!.mobileView
            val mMobileViewTab = mData.data!!.mobileViewTab
            val mMobileViewListGroup = mData.data!!.mobileViewListGroup
            val mMobileViewList = mData.data!!.mobileViewList
            val mMobileViewListColumn = mData.data!!.mobileViewListColumn
            val mMobileViewListField = mData.data!!.mobileViewListField
            val mFilter = mData.data!!.filter
            val mFilterCondition = mData.data!!.filterCondition
            val mFilterConditionValue = mData.data!!.filterConditionValue
            val mFilterFunction = mData.data!!.filterFunction
            val mFilterFunctionFieldTypeMapping = mData.data!!.filterFunctionFieldTypeMapping
            val mCondition = mData.data!!.condition
            val mConditionFieldType = mData.data!!.conditionFieldType
            val mSettings = mData.data!!.settings
            val mSecurityRole = mData.data!!.securityRole
            val mSecuritityViewRole = mData.data!!.securityViewRole
            val mSecurityFormRole = mData.data!!.securityFormRole
            val mSecurityFieldRole = mData.data!!.securityFieldRole
            val mTriggerBuilder = mData.data!!.triggerBuilder
            val mTriggerAction = mData.data!!.triggerAction
            val mTriggerOnType = mData.data!!.triggerOnType
            val mFileSizeType = mData.data!!.fileSizeType
            val mGlobalFileFormat = mData.data!!.globalFileFormat
            val mSubGridData1 = mData.data!!.mobileSubgrid
            val mSubGridData2 = mData.data!!.mobileSubgridColumn
            val mSubGridData3 = mData.data!!.mobileSubgridField
            val mLogins = mData.data!!.logins
            // Null and empty lists are skipped alike, so a partial payload only writes the tables
            // it actually carries.
            if (!mLogins.isNullOrEmpty()) {
                mDBHelper!!.insertLoginsData(mLogins)
            }
            if (!mTriggerBuilder.isNullOrEmpty()) {
                mDBHelper!!.insertTriggerBuilderData(mTriggerBuilder)
            }
            if (!mTriggerAction.isNullOrEmpty()) {
                mDBHelper!!.insertTriggerActionData(mTriggerAction)
            }
            if (!mTriggerOnType.isNullOrEmpty()) {
                mDBHelper!!.insertTriggerOnTypeData(mTriggerOnType)
            }
            if (!mSecurityRole.isNullOrEmpty()) {
                mDBHelper!!.insertSecurityRoleData(mSecurityRole)
            }
            if (!mSecuritityViewRole.isNullOrEmpty()) {
                mDBHelper!!.insertSecurityViewRoleData(mSecuritityViewRole)
            }
            if (!mSecurityFormRole.isNullOrEmpty()) {
                mDBHelper!!.insertSecurityFormRoleData(mSecurityFormRole)
            }
            if (!mSecurityFieldRole.isNullOrEmpty()) {
                mDBHelper!!.insertSecurityFieldRoleData(mSecurityFieldRole)
            }
            if (!mSettings.isNullOrEmpty()) {
                mDBHelper!!.insertSettingsData(mSettings)
            }
            if (!aModule.isNullOrEmpty()) {
                mDBHelper!!.insertFieldData(aModule)
            }
            if (!ModuleListView.isNullOrEmpty()) {
                mDBHelper!!.insertModuleData(ModuleListView)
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
            if (!FieldType.isNullOrEmpty()) {
                mDBHelper!!.insertFieldTypeData(FieldType)
            }
            if (!FieldSubType.isNullOrEmpty()) {
                mDBHelper!!.insertFieldSubTypeData(FieldSubType)
            }
            if (!mobileFormTab.isNullOrEmpty()) {
                mDBHelper!!.insertMobileFormTabData(mobileFormTab)
            }
            if (!mList.isNullOrEmpty()) {
                mDBHelper!!.insertListData(mList)
            }
            if (!mListValue.isNullOrEmpty()) {
                mDBHelper!!.insertListValueData(mListValue)
            }
            if (!mFieldOption.isNullOrEmpty()) {
                mDBHelper!!.insertFieldOptionData(mFieldOption)
            }
            if (!mFieldList.isNullOrEmpty()) {
                mDBHelper!!.insertFieldListData(mFieldList)
            }
            if (!mFieldLookUpList.isNullOrEmpty()) {
                mDBHelper!!.insertFiledLookUp(mFieldLookUpList)
            }
            if (!mFieldLookUpAssignmentList.isNullOrEmpty()) {
                mDBHelper!!.insertFiledLookUpFieldAssignment(mFieldLookUpAssignmentList)
            }
            if (!mMobileView.isNullOrEmpty()) {
                mDBHelper!!.insertMobileViewData(mMobileView)
            }
            if (!mMobileViewTab.isNullOrEmpty()) {
                mDBHelper!!.insertMobileViewTabData(mMobileViewTab)
            }
            if (!mMobileViewList.isNullOrEmpty()) {
                mDBHelper!!.insertMobileViewListData(mMobileViewList)
            }
            if (!mMobileViewListGroup.isNullOrEmpty()) {
                mDBHelper!!.insertMobileViewListGroupData(mMobileViewListGroup)
            }
            if (!mMobileViewListColumn.isNullOrEmpty()) {
                mDBHelper!!.insertMobileViewListColumnData(mMobileViewListColumn)
            }
            if (!mMobileViewListField.isNullOrEmpty()) {
                mDBHelper!!.insertMobileViewListFieldData(mMobileViewListField)
            }
            if (!mFilter.isNullOrEmpty()) {
                mDBHelper!!.insertFilter(mFilter)
            }
            if (!mFilterCondition.isNullOrEmpty()) {
                mDBHelper!!.insertFilterCondition(mFilterCondition)
            }
            if (!mFilterConditionValue.isNullOrEmpty()) {
                mDBHelper!!.insertFilterConditionValue(mFilterConditionValue)
            }
            if (!mFilterFunction.isNullOrEmpty()) {
                mDBHelper!!.insertFilterFunction(mFilterFunction)
            }
            if (!mFilterFunctionFieldTypeMapping.isNullOrEmpty()) {
                mDBHelper!!.insertFilterFunctionFieldTypeMapping(mFilterFunctionFieldTypeMapping)
            }
            if (!mCondition.isNullOrEmpty()) {
                mDBHelper!!.insertCondition(mCondition)
            }
            if (!mConditionFieldType.isNullOrEmpty()) {
                mDBHelper!!.insertConditionFieldType(mConditionFieldType)
            }
            if (!mFileSizeType.isNullOrEmpty()) {
                mDBHelper!!.insertFileSizeTypeData(mFileSizeType)
            }
            if (!mGlobalFileFormat.isNullOrEmpty()) {
                mDBHelper!!.insertGlobalFileFormatData(mGlobalFileFormat)
            }
            if (!mSubGridData1.isNullOrEmpty()) {
                mDBHelper!!.insertSubGrid(mSubGridData1)
            }
            if (!mSubGridData2.isNullOrEmpty()) {
                mDBHelper!!.insertSubGridColumns(mSubGridData2)
            }
            if (!mSubGridData3.isNullOrEmpty()) {
                mDBHelper!!.insertSubGridFields(mSubGridData3)
            }
            // Stamps Last_updated_time only when at least one of the listed groups arrived. Logins
            // count, but settings, security roles, lookup assignments and the three subgrid lists
            // do not, so a payload holding only those leaves the stamp unchanged.
            if (!aModule.isNullOrEmpty() ||
                    !ModuleListView.isNullOrEmpty() ||
                    !mobileForm.isNullOrEmpty() ||
                    !mobileFormField.isNullOrEmpty() ||
                    !mobileFormSection.isNullOrEmpty() ||
                    !FieldType.isNullOrEmpty() ||
                    !FieldSubType.isNullOrEmpty() ||
                    !mobileFormTab.isNullOrEmpty() ||
                    !mList.isNullOrEmpty() ||
                    !mListValue.isNullOrEmpty() ||
                    !mFieldOption.isNullOrEmpty() ||
                    !mFieldList.isNullOrEmpty() ||
                    !mFieldLookUpList.isNullOrEmpty() ||
                    !mMobileView.isNullOrEmpty() ||
                    !mMobileViewTab.isNullOrEmpty() ||
                    !mMobileViewList.isNullOrEmpty() ||
                    !mMobileViewListGroup.isNullOrEmpty() ||
                    !mMobileViewListColumn.isNullOrEmpty() ||
                    !mMobileViewListField.isNullOrEmpty() ||
                    !mFilter.isNullOrEmpty() ||
                    !mFilterCondition.isNullOrEmpty() ||
                    !mFilterConditionValue.isNullOrEmpty() ||
                    !mFilterFunction.isNullOrEmpty() ||
                    !mFilterFunctionFieldTypeMapping.isNullOrEmpty() ||
                    !mCondition.isNullOrEmpty() ||
                    !mConditionFieldType.isNullOrEmpty() ||
                    !mTriggerBuilder.isNullOrEmpty() ||
                    !mTriggerAction.isNullOrEmpty() ||
                    !mTriggerOnType.isNullOrEmpty() ||
                    !mCondition.isNullOrEmpty() ||
                    !mConditionFieldType.isNullOrEmpty() ||
                    !mFileSizeType.isNullOrEmpty() ||
                    !mGlobalFileFormat.isNullOrEmpty() ||
                    !mLogins.isNullOrEmpty()) {

                // postDeviceDetail later sends this stamp as LastUpdatedDateTime.
                TKPrefs.putString("Last_updated_time", TKHelper().currentDate)
            }
            return ""
        }

    }

    /**
     * Stores a checklist download off the main thread. With no onPostExecute, no further stage is
     * started when it finishes.
     */
    inner class myCheckListDataTask : AsyncTask<TKChecklistData, Void, Unit>() {

        override fun doInBackground(vararg params: TKChecklistData) {

            val mData = params[0]

            if (mData != null) {
                val mChecklistFieldType = mData.data!!.checklistFieldType
                val mChecklistQuestionType = mData.data!!.checklistQuestionType
                val mChecklistFields = mData.data!!.checklistFields
                val mChecklistFixedList = mData.data!!.checklistFixedList

                val mChecklistHeader = mData.data!!.checklistHeader
                val mChecklistQuestion = mData.data!!.checklistQuestion
                val mChecklistQuesRules = mData.data!!.checklistQuesRules
                val mChecklistNotes = mData.data!!.checklistNotes
                val mModuleCheckLists = mData.data!!.moduleCheckLists

                val mChecklistEntry = mData.data!!.checklistEntry
                val mChecklistEntryComments = mData.data!!.checklistEntryComments
                val mChecklistEntryCoreMultiple = mData.data!!.checklistEntryCoreMultiple
                val mChecklistEntryCoreValues = mData.data!!.checklistEntryCoreValues
                val mChecklistEntryQuesAns = mData.data!!.checklistEntryQuesAns

                val mChecklistEntryQuesMultiple = mData.data!!.checklistEntryQuesMultiple
                val mChecklistEntryQuesSignatures = mData.data!!.checklistEntryQuesSignatures
                val mChecklistEntrySignatures = mData.data!!.checklistEntrySignatures


                // Definition lists go in first: field types, question types, fields, fixed lists,
                // headers, questions, rules, notes and module links. The entry lists follow, and
                // each insert runs only for a list that is neither null nor empty.
                if (!mChecklistFieldType.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistFieldTypeData(mChecklistFieldType)
                }

                if (!mChecklistQuestionType.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistQuestionTypeData(mChecklistQuestionType)
                }

                if (!mChecklistFields.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistFieldsData(mChecklistFields)
                }

                if (!mChecklistFixedList.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistFixedListData(mChecklistFixedList)
                }

                if (!mChecklistHeader.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistHeaderData(mChecklistHeader)
                }

                if (!mChecklistQuestion.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistQuestionData(mChecklistQuestion)
                }

                if (!mChecklistQuesRules.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistQuesRulesData(mChecklistQuesRules)
                }

                if (!mChecklistNotes.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistNotesData(mChecklistNotes)
                }

                if (!mModuleCheckLists.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertModuleCheckListsData(mModuleCheckLists)
                }

                if (!mChecklistEntry.isNullOrEmpty()) {
                    // Entry inserts pass the value 0 as their last argument. The question answers
                    // below pass Server and 2 instead, and the insert helper decides what these
                    // values mean.
                    mTKInsertHelper!!.insertChecklistEntryData(mChecklistEntry, "0")
                }

                if (!mChecklistEntryComments.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryCommentsData(mChecklistEntryComments, "0")
                }

                if (!mChecklistEntryCoreMultiple.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryCoreMultipleData(mChecklistEntryCoreMultiple, "0")
                }

                if (!mChecklistEntryCoreValues.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryCoreValuesData(mChecklistEntryCoreValues, "0")
                }

                if (!mChecklistEntryQuesAns.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryQuesAnsData(mChecklistEntryQuesAns, "Server", "2")
                }

                if (!mChecklistEntryQuesMultiple.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryQuesMultipleData(mChecklistEntryQuesMultiple, "0")
                }

                if (!mChecklistEntryQuesSignatures.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntryQuesSignatureData(mChecklistEntryQuesSignatures, "0")
                }

                if (!mChecklistEntrySignatures.isNullOrEmpty()) {
                    mTKInsertHelper!!.insertChecklistEntrySignatureData(mChecklistEntrySignatures, "0")
                }


            }

        }

    }

    /**
     * Import stage, reached when the posting loop finishes. It downloads the server's business
     * rows since the stored sync time and writes them into each module's table. It then stores the
     * User and IMWall rows, saves the sync time and posts device details. The reply is read as raw
     * JSON because its Data object is keyed by module internal name.
     */
    fun getResponseStructureData(aContext: Context) {

        val objectuser = JsonObject()
        objectuser.addProperty("UserID", TKHelper().currentUser)
        objectuser.addProperty("SyncDate", TKPrefs.getString("GMT_date_time", ""))
        objectuser.addProperty("SyncType", "A")

        try {

            run {

                TKApiClient.getService().getresponseData(objectuser,
                        TKHelper.addAuthHeader(aContext))
                        .enqueue(object : Callback<ResponseBody> {
                            override fun onFailure(call: Call<ResponseBody>?, t: Throwable) {

                                if (mProgressDialog.isShowing)
                                    mProgressDialog.dismiss()
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext, "Service connection error. Please try again!")


                            }

                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                                if (response.isSuccessful) {
                                    // string() consumes the body stream, so the body is read only
                                    // once, here. The JSONObject constructor throws on a null or
                                    // non-JSON body, and the surrounding callback has no catch for
                                    // that.
                                    val responseString = response.body()?.string()
                                    val dataObj = JSONObject(responseString)

                                    // getString turns a numeric status into text, so a status of
                                    // 200 matches whether it arrives as a number or as a string.
                                    if (dataObj.getString("statusCode") == "200") {

                                        val data = dataObj.get("Data") as JSONObject
                                        // Reads the Module table again rather than using mModule,
                                        // so the list reflects the table after this sync's
                                        // structure inserts, not as it was when syncData ran.
                                        val module = mDBHelper!!.getModuleInfo("Module")

                                        for (i in module.indices) {

                                            // Only modules whose internal name is a key in Data
                                            // are touched. A key holding an object instead of an
                                            // array is ignored, and an empty array writes nothing.
                                            if (data.has(module[i].internalName)) {

                                                val response = data.get(module[i].internalName)

                                                if (response is JSONArray) {


                                                    val mJSONArray = data.getJSONArray(module[i].internalName)
                                                    if (mJSONArray.length() > 0) {
                                                        val listdata = java.util.ArrayList<HashMap<String, String>>()
                                                        val jArray = mJSONArray

                                                        for (j in 0 until mJSONArray.length()) {

                                                            val jsonObject = jArray.getJSONObject(j)
                                                            val keys = jsonObject.keys()

                                                            val maps = HashMap<String, String>()

                                                            while (keys.hasNext()) {
                                                                val key = keys.next()

                                                                // The type checks each pick a getter, but the
                                                                // assignment after them stores getString's text for
                                                                // every key. Values such as 12, true and 3.5 are
                                                                // therefore all stored as the strings 12, true and
                                                                // 3.5.
                                                                if (jsonObject.get(key) is Int) {
                                                                    val strValue = jsonObject.getInt(key).toString()
                                                                    maps[key] = strValue
                                                                } else if (jsonObject.get(key) is Boolean) {
                                                                    val strValue = jsonObject.getBoolean(key).toString()
                                                                    maps[key] = strValue
                                                                } else if (jsonObject.get(key) is Long) {
                                                                    val strValue = jsonObject.getLong(key).toString()
                                                                    maps[key] = strValue
                                                                } else if (jsonObject.get(key) is Double) {
                                                                    val strValue = jsonObject.getDouble(key).toString()
                                                                    maps[key] = strValue
                                                                } else if (jsonObject.get(key) is String) {
                                                                    val strValue = jsonObject.getString(key).toString()
                                                                    maps[key] = strValue
                                                                }

                                                                maps[key] = jsonObject.getString(key).toString()

                                                            }

                                                            listdata.add(maps)
                                                        }


                                                        /*Insert the data to the db*/
                                                        TKPrefs.putString("Last_updated_time", TKHelper().currentDate)
                                                        // All of one module's rows go in one call, after the
                                                        // whole array has been converted. Last_updated_time
                                                        // is stamped just before, for each module that had
                                                        // rows.
                                                        mDBHelper!!.dbInsertData(module[i].internalName, listdata)
                                                    }
                                                } else if (response is JSONObject) {

                                                }
                                            }
                                        }



                                        // User and IMWall are stored in their own try block. An
                                        // error there is only printed, and saving the sync time
                                        // and posting device details still follow.
                                        try {
                                            mDBHelper!!.dbInsertData("User",TKHelper().insertIsActiveZeroTables(data,"User"))
                                            mDBHelper!!.dbInsertData("IMWall",TKHelper().insertIsActiveZeroTables(data,"IMWall"))

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        // Written before postDeviceDetail so that LastSyncDateTime
                                        // in the device report carries this sync's server time.
                                        // For example, a run that fetched time T sends T as
                                        // SyncDate on the next sync.
                                        TKPrefs.putString("GMT_date_time", "" + aSyncTime)
                                        postDeviceDetail()

                                    }

                                } else {
                                    // After the optional token refresh, the dialog is dismissed
                                    // here. A successful refresh then restarts at getGMTDateTime,
                                    // which shows the dialog again.
                                    val error_body = response.errorBody()!!.string()
                                    val jobjError = JSONObject(error_body)
                                    if (jobjError["statusCode"] == 406) {
                                        getRefreshToken(aContext);
                                    }

                                    if (mProgressDialog.isShowing)
                                        mProgressDialog.dismiss()
                                }
                            }

                        })


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Signs in again with the stored user name, the stored password passed through Crypto and the
     * current token. It uses addHeader rather than addAuthHeader. A 200 reply stores the new
     * accessToken under token and calls getGMTDateTime, so the whole sequence reruns from the
     * first stage. Any other reply leaves the chain stopped, and a failure shows an alert.
     */
    private fun getRefreshToken(aContext: Context) {
        val encryptPassword = TKPrefs.getString("login_password", "")
        val mEnc = Crypto().encrypt(encryptPassword, "YOUR_16_BYTE_KEY")
        val objectRefresh = JsonObject()
        objectRefresh.addProperty("UserName", TKPrefs.getString("login_username", ""))
        objectRefresh.addProperty("Password", mEnc);
        objectRefresh.addProperty("accessToken", TKPrefs.getString("token", ""))

        try {

            run {

                TKApiClient.getService().getRefreshToken(objectRefresh,
                        TKHelper.addHeader(aContext))
                        .enqueue(object : Callback<ResponseBody> {
                            override fun onFailure(call: Call<ResponseBody>?, t: Throwable) {
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext, "Service connection error. Please try again!");
                            }

                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                if (response.isSuccessful) {
                                    val str = response.body()!!.string()
                                    val obj = JSONObject(str)
                                    // Compares the raw value with the Int 200, so this branch runs
                                    // only when the status arrives as a JSON number.
                                    if (obj.get("statusCode") == 200) {
                                        val mTokenIDVal = obj.get("accessToken").toString()
                                        TKPrefs.putString("token", mTokenIDVal)
                                        getGMTDateTime(aContext)
                                    }
                                }
                            }
                        })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Final stage of the business branch; it reports the device, the app and the sync settings to
     * the server. A 200 reply marks the user logged in, stores the returned UDID, scans local
     * tables for files to download and shows the success alert. The dialog is dismissed whatever
     * the reply.
     */
    private fun postDeviceDetail() {

        // The isTablet boolean resource picks the label, so the value follows the resource
        // qualifiers the device matches.
        val mIsTablet = if (mContext.resources.getBoolean(R.bool.isTablet)) "Tablet" else "Mobile"

        val objectuser = JsonObject()
        objectuser.addProperty("UserID", TKHelper().currentUser)
        // Half of the eighteen fields are fixed strings. The other half come from the current
        // user, the device, the app resources and the two stored timestamps.
        objectuser.addProperty("OSType", "1")
        objectuser.addProperty("DeviceID", TKHelper().getDeviceId(mContext))
        objectuser.addProperty("OSVersion", TKHelper().getOSVersion())
        objectuser.addProperty("DeviceModel", TKHelper().getAndroidDeviceModel())
        objectuser.addProperty("DeviceDimension", mIsTablet)
        objectuser.addProperty("AppVersion", mContext.resources.getString(R.string.version_name))
        objectuser.addProperty("IsEnabledAutoSync", "0")
        objectuser.addProperty("AutoSyncInterval", "0")
        objectuser.addProperty("DeviceTimeZone", TKHelper().getDeviceTimeZone())
        objectuser.addProperty("IsConsecutiveSync", "0")
        // Holds the stamp set by myTask or by the import loop. If neither stored one during this
        // run, it is the value from an earlier sync or the empty default.
        objectuser.addProperty("LastUpdatedDateTime", TKPrefs.getString("Last_updated_time", ""))
        objectuser.addProperty("LastSyncDateTime", TKPrefs.getString("GMT_date_time", ""))
        objectuser.addProperty("IsEnabledNotification", "0")
        objectuser.addProperty("IsNotificationSound", "0")
        objectuser.addProperty("AppStatus", "Foreground")
        objectuser.addProperty("PushTokenID", "0")
        objectuser.addProperty("IsLoggedIn", "1")

        try {
            val service = TKApiClient.getService()
            service.postDeviceDetails(objectuser,
                    TKHelper.addAuthHeader(mContext))
                    .enqueue(object : Callback<DeviceDetails> {
                        override fun onFailure(call: Call<DeviceDetails>?, t: Throwable) {
                            Log.e("Error", t.toString())
                            if (mProgressDialog.isShowing)
                                mProgressDialog.dismiss()

                            mHelper.showAlert(mContext, "Service connection error. Please try again!")
                        }

                        override fun onResponse(call: Call<DeviceDetails>, response: Response<DeviceDetails>) {

                            // Only the body is checked. For a non-2xx reply Retrofit leaves body()
                            // null, so such a reply takes the else branch.
                            if (response.body()?.statusCode == 200) {
                                TKPrefs.putBoolean("login_status", true)
                                // The !! throws in the callback if a 200 body has no data, and the
                                // download scan and success alert are then skipped.
                                TKPrefs.putString("UDID", response.body()?.data!!.UDID)
                                callBusiness(mContext)
                                downloadFilesfromURL()
                                mHelper.showAlert(mContext, "Sync successful")
                            } else {
                                val error_body = response.errorBody()?.string()
                                if (error_body != null) JSONObject(error_body)
                            }
                            if (mProgressDialog.isShowing)
                                mProgressDialog.dismiss()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun callBusiness(aContext: Context) {

    }


    /**
     * Picks an asset size class from the screen size and asks for module icons at that size; a 200
     * body is handed to mDownloadIcons. It reads mContext and the dialog, so it needs syncData to
     * have run even though it is public.
     */
    fun  getModuleIcons() {

        mProgressDialog.setMessage("Loading..")
        // Shows the shared dialog again. If the sync dialog is still up, this only changes its
        // message, and the icon task's end dismisses it for every stage.
        mProgressDialog.show()
        val mScreenSize = TKHelper().getScreenSize(mContext)
        val aAssetType: String
        aAssetType = if (mScreenSize < mSmallDevice)
            "S"
        else if (mScreenSize > mLargeDevice)
            "L"
        else
            "M"


        val objectuser = JsonObject()
        objectuser.addProperty("UserID", TKHelper().currentUser)
        objectuser.addProperty("SyncDate", "")
        objectuser.addProperty("SyncType", "A")
        objectuser.addProperty("AssetType", aAssetType)

        try {
            TKApiClient.getService().getModuleIcons(objectuser,
                    TKHelper.addAuthHeader(mContext))
                    .enqueue(object : Callback<ModuleIconsforApp> {
                        override fun onFailure(call: Call<ModuleIconsforApp>?, t: Throwable) {
                            if (mProgressDialog.isShowing)
                                mProgressDialog.dismiss()
                            Log.e("Error", t.toString())
                            TKHelper().showAlert(mContext, "Service connection error. Please try again!")
                        }

                        override fun onResponse(call: Call<ModuleIconsforApp>, response: Response<ModuleIconsforApp>) {

                            // Only a 200 body starts the download task. A body with any other
                            // status leaves the icons as they are.
                            if (response.body()!!.statusCode == 200) {
                                val mImageICON = response.body()!!

                                try {
                                    mDownloadIcons().execute(mImageICON)

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Walks the icon list off the main thread. For each icon that has an ID and whose file is not
     * on the device yet, it passes the icon's URL and ID to makeDownloadICON. onPostExecute then
     * dismisses the shared dialog.
     */
    inner class mDownloadIcons : AsyncTask<ModuleIconsforApp, Void, String>() {

        private var bitmap: Bitmap? = null
        /**
         * Holds the ID of the icon being processed. It is overwritten for each icon and passed to
         * checkifImageExists as the name to look for.
         */
        var aImageName = ""

        override fun onPreExecute() {
            super.onPreExecute()
            // Only the text changes; the dialog is already showing from getModuleIcons.
            mProgressDialog.setMessage("Downloading files..")
        }

        override fun doInBackground(vararg f_url: ModuleIconsforApp): String {
            var aNameofImage: URL
            // One try covers the whole loop. An exception on any icon, such as a malformed URL or
            // a failed connection, skips every icon after it.
            try {

                val url = f_url[0]
                for (i in 0 until url.data?.moduleIcons!!.size) {
                    if (url.data?.moduleIcons!![i].iconID != null) {
                        aImageName = url.data?.moduleIcons!![i].iconID
                        aNameofImage = URL(url.data?.moduleIcons!![i].moduleIconURL)

                        // Opens and closes a HEAD request without reading its status code. Only an
                        // exception from connect changes what follows, by ending the loop through
                        // the catch.
                        val urlImage1 = aNameofImage.openConnection()
                        (urlImage1 as HttpURLConnection).requestMethod = "HEAD"
                        urlImage1.connect()
                        urlImage1.disconnect()
                        val connect = TKHelper()
                        val aStatusImage = connect.checkifImageExists(aImageName, mContext)
                        if (aNameofImage.toString().isNotEmpty()) {
                            if (!aStatusImage) {   //Check the files exists in the path or not
                                makeDownloadICON(aNameofImage.toString(), aImageName)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""

        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            if (mProgressDialog.isShowing)
                mProgressDialog.dismiss()

        }
    }

    /**
     * Upload stage for pending MobileLibraries rows. Each file goes as a multipart FileToUpload
     * part with ModuleID, RecordID, AppRefID set to the MobileLibraries ID, and UserID. All
     * uploads are enqueued at once. Each callback, whether success, error status or failure,
     * increments the shared counter j, and the callback that brings it to the list size starts
     * imWallfileUploading.
     */
    fun fileUploading(context: Context) {
        try {
            run {
                // The counter is local to each call, so every run of this stage counts from zero,
                // and all callbacks enqueued in that run share it.
                var j = 0
                // This local helper shadows the mHelper field within this method.
                val mHelper = TKHelper()
                // Re-read on each run of the stage. Rows that an earlier run uploaded and deleted
                // in updateAnswerPath are no longer listed.
                val aFileUploadingList: ArrayList<MobileLibraries> = mDBHelper!!.getFileUploadingList("MobileLibraries")

                if (aFileUploadingList.isNullOrEmpty())
                {
                    // With nothing to upload, the next stage starts at once instead of waiting for
                    // callbacks.
                    imWallfileUploading(context)
                }
                else
                {
                    for (i in aFileUploadingList.indices) {
                        val file = File(aFileUploadingList[i].LocalFilePath)
                        // The file is streamed from LocalFilePath when the request is sent. A file
                        // that cannot be read makes that request fail, which still counts toward
                        // j.
                        val mResult = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        val part = MultipartBody.Part.createFormData("FileToUpload", file.name, mResult)

                        val map = HashMap<String, RequestBody>()

                        val table_id = RequestBody.create(MediaType.parse("text/plain"), aFileUploadingList[i].ModuleID)
                        map["ModuleID"] = table_id
                        val app_id = RequestBody.create(MediaType.parse("text/plain"), aFileUploadingList[i].RecordID)
                        map["RecordID"] = app_id
                        val file_id = RequestBody.create(MediaType.parse("text/plain"), aFileUploadingList[i].MobileLibrariesID)
                        map["AppRefID"] = file_id
                        val user_id = RequestBody.create(MediaType.parse("text/plain"), mHelper.currentUser)
                        map["UserID"] = user_id

                        val service = TKApiClient.getService()
                        service.uploadFiles(part,
                                map,
                                TKHelper.addAuthHeader(context))
                                .enqueue(object : Callback<FileUploadResponse> {

                                    override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                        if (mProgressDialog.isShowing)
                                            mProgressDialog.dismiss()

                                        // A failure still counts toward j, so one lost upload does
                                        // not block the next stage. With 3 files, two successes
                                        // and one failure still bring j to 3.
                                        j++
                                        Log.e("Error", t.toString())
                                        if (j >= aFileUploadingList.size) {
                                            imWallfileUploading(context)
                                        }
                                    }

                                    override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                                        if (response.isSuccessful) {
                                            val mobj = response.body()
                                            if (response.body()!!.statusCode == 200) {
                                                // Only a 200 body updates the record. A row whose
                                                // upload failed or was refused stays in
                                                // MobileLibraries.
                                                updateAnswerPath(aFileUploadingList[i], mobj)
                                            }
                                            j++
                                            if (j >= aFileUploadingList.size) {
                                                imWallfileUploading(context)
                                            }
                                        } else {
                                            val jsonString = Gson().toJson(response.errorBody())
                                            Log.e("RESULT_ERROR", jsonString)
                                            // An error status counts like a success, so the next
                                            // stage starts once every file has answered in any
                                            // way.
                                            j++
                                            if (j >= aFileUploadingList.size) {
                                                imWallfileUploading(context)
                                            }

                                        }
                                    }
                                })
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Applies an upload result only when the returned appReferenceID equals this row's
     * MobileLibrariesID, so a reply meant for another row changes nothing. It writes the uploaded
     * URL into the module table for the row's record and form field, with the key column named as
     * the internal name plus ID, so a module named Leads uses LeadsID. It then deletes the row
     * from MobileLibraries.
     */
    private fun updateAnswerPath(mobileLibraries: MobileLibraries, fileUploadResponse: FileUploadResponse?) {
        // The !! operators throw if the reply has no body or no data, and nothing in this method
        // catches that.
        if (mobileLibraries.MobileLibrariesID == fileUploadResponse!!.data!!.appReferenceID) {

            mDBHelper!!.updatePathToModule(
                    mobileLibraries.ModuleInternalName,
                    mobileLibraries.ModuleInternalName + "ID",
                    mobileLibraries.RecordID,
                    mobileLibraries.MobileFormFieldID,
                    fileUploadResponse.data!!.uploadedFileURL,
                    mobileLibraries)



            mDBHelper!!.deleteFileInMobileLibraries(fileUploadResponse.data!!.appReferenceID)

            Log.e("UPDATE_DELETE", "SUCCESS")
        }


    }

    /**
     * Second upload stage, for IMWall items. It works like fileUploading but uses each item's
     * fileURL, moduleID, recordID and imWallID. When the last callback arrives, or at once for an
     * empty list, it starts both getStructureData and checklistFileUploading.
     */
    fun imWallfileUploading(context: Context): Boolean {
        var aSuccess = false
        try {
            val mHelper = TKHelper()
            var j = 0
            val aIMWall = mDBHelper!!.getIMWallFileUploading("IMWall")

            if (aIMWall.isNullOrEmpty()) {
                aSuccess = true
                // Both calls only enqueue requests, so the structure branch and the checklist
                // branch run side by side and can finish in either order.
                getStructureData(context)
                checklistFileUploading()
            } else
                for (i in aIMWall.indices) {
                    // The !! operators on the item's fields throw for an item missing a path or an
                    // ID. The outer catch prints the exception, and items after it in the loop are
                    // not sent.
                    val file = File(aIMWall[i].fileURL!!)
                    val mResult = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    val part = MultipartBody.Part.createFormData("FileToUpload", file.name, mResult)
                    val map = HashMap<String, RequestBody>()

                    val table_id = RequestBody.create(MediaType.parse("text/plain"), aIMWall[i].moduleID!!)
                    map["ModuleID"] = table_id
                    val app_id = RequestBody.create(MediaType.parse("text/plain"), aIMWall[i].recordID!!)
                    map["RecordID"] = app_id
                    val file_id = RequestBody.create(MediaType.parse("text/plain"), aIMWall[i].imWallID!!)
                    map["AppRefID"] = file_id
                    val user_id = RequestBody.create(MediaType.parse("text/plain"), mHelper.currentUser)
                    map["UserID"] = user_id

                    val service = TKApiClient.getService()
                    service.uploadFiles(part,
                            map,
                            TKHelper.addAuthHeader(context))
                            .enqueue(object : Callback<FileUploadResponse> {
                                override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                    if (mProgressDialog.isShowing)
                                        mProgressDialog.dismiss()
                                    j++
                                    if (j >= aIMWall.size) {
                                        getStructureData(context)
                                        checklistFileUploading()
                                    }
                                    Log.e("Error", t.toString())
                                    // Unlike the library stage, a failure here also shows an
                                    // alert. The counter still advances, so both branches start
                                    // once every item has answered.
                                    aSuccess = false
                                    mHelper.showAlert(mContext, "Service connection error. Please try again!")
                                }

                                override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                                    if (response.isSuccessful) {
                                        val mobj = response.body()
                                        if (response.body()!!.statusCode == 200) {
                                            updateIMWallFilePath(aIMWall[i], mobj)
                                            Log.e("IMWAll_FILEURL", mobj!!.data.uploadedFileURL)
                                        }
                                        j++
                                        if (j >= aIMWall.size) {
                                            getStructureData(context)
                                            checklistFileUploading()
                                            aSuccess = true;
                                        }
                                    } else {
                                        val jsonString = Gson().toJson(response.errorBody())
                                        aSuccess = false
                                        Log.e("RESULT_ERROR", jsonString)
                                        j++
                                        if (j >= aIMWall.size) {
                                            getStructureData(context)
                                            checklistFileUploading()
                                        }

                                    }
                                }
                            })
                }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The callbacks run after this return. The flag is true when the list was empty, and with
        // items queued it is returned as false.
        return aSuccess
    }

    /**
     * Uses the same ID check as updateAnswerPath, matching on imWallID. It writes the uploaded URL
     * in place of the item's local fileURL in its module table, keyed by the internal name plus
     * ID. No pending row is deleted here.
     */
    private fun updateIMWallFilePath(aIMWall: ItemMessage, mobj: FileUploadResponse?) {
        if (aIMWall.imWallID == mobj!!.data!!.appReferenceID) {
            mDBHelper!!.updatePathToIMWallModule(
                    aIMWall.moduleInternalName!!,
                    aIMWall.moduleInternalName + "ID",
                    aIMWall.imWallID!!,
                    aIMWall.fileURL!!,
                    mobj.data!!.uploadedFileURL,
                    aIMWall)
            Log.e("IMWALL_UPDATE", "SUCCESS")
        }
    }


    /**
     * First step of the checklist branch. It uploads ChecklistEntryCoreValues whose value is a
     * local file path, sending the checklist's module ID, the entry ID as RecordID and the core ID
     * as AppRefID. Once every value has been counted, or when the list is empty, it moves on to
     * uploadChecklistEntryQuesAns.
     */
    private fun checklistFileUploading() {
        try {
            run {
                var j = 0
                val mChecklistEntryCoreValues = mDBHelperChecklist!!.getAllChecklistEntryCoreFileValues("ChecklistEntryCoreValues")

                if (mChecklistEntryCoreValues.size > 0)
                    for (i in mChecklistEntryCoreValues.indices)
                    {
                        val file = File(mChecklistEntryCoreValues[i].coreValue!!)
                        // A value whose file is not found is not uploaded. Its stored path is
                        // cleared to empty and it counts toward j at once.
                        if (TKHelper().fileChecklistExists(file, file.name)) {
                            if (mChecklistEntryCoreValues[i].coreValue != "") {
                                // Values starting with http are treated as server URLs and not
                                // uploaded, and so are empty values.
                                if (mChecklistEntryCoreValues[i].coreValue!!.startsWith("http") == false) {
                                    val file = File(mChecklistEntryCoreValues[i].coreValue!!)
                                    val mResult = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                                    val part = MultipartBody.Part.createFormData("FileToUpload", file.name, mResult)

                                    val map = HashMap<String, RequestBody>()

                                    // The module ID is looked up from the checklist entry, because
                                    // a core value carries only the entry ID.
                                    val table_id = RequestBody.create(MediaType.parse("text/plain"), mDBHelperChecklist!!.getChecklistModuleID(mChecklistEntryCoreValues[i].checklistEntryID))
                                    map["ModuleID"] = table_id
                                    val app_id = RequestBody.create(MediaType.parse("text/plain"), mChecklistEntryCoreValues[i].checklistEntryID!!)
                                    map["RecordID"] = app_id
                                    val file_id = RequestBody.create(MediaType.parse("text/plain"), mChecklistEntryCoreValues[i].checklistEntryCoreID!!)
                                    map["AppRefID"] = file_id
                                    val user_id = RequestBody.create(MediaType.parse("text/plain"), TKHelper().currentUser)
                                    map["UserID"] = user_id

                                    val service = TKApiClient.getService()
                                    service.uploadFiles(part,
                                            map,
                                            TKHelper.addAuthHeader(mContext))
                                            .enqueue(object : Callback<FileUploadResponse> {
                                                override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                                    if (mProgressDialog.isShowing)
                                                        mProgressDialog.dismiss()
                                                    // Each failed upload shows its own alert, so several
                                                    // failures show several alerts. The counter still
                                                    // advances toward the next step.
                                                    j++
                                                    if (j >= mChecklistEntryCoreValues.size) {
                                                        uploadChecklistEntryQuesAns()
                                                    }
                                                    TKHelper().showAlert(mContext, "Service connection error. Please try again!")
                                                }

                                                override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                                                    if (response.isSuccessful) {
                                                        val mobj = response.body()

                                                        if (response.body()!!.statusCode == 200) {
                                                            // The stored core value is replaced by the server
                                                            // URL only when the reply's reference matches this
                                                            // core ID.
                                                            updateChecklistEntryCoreFilePath(
                                                                    mChecklistEntryCoreValues[i],
                                                                    mobj)
                                                            Log.e("CHECKLIST_FILEURL", mobj!!.data.uploadedFileURL)
                                                        }
                                                        j++


                                                        if (j >= mChecklistEntryCoreValues.size) {
                                                            uploadChecklistEntryQuesAns()
                                                        }

                                                    } else {
                                                        val jsonString = Gson().toJson(response.errorBody())
                                                        Log.e("RESULT_ERROR", jsonString)
                                                        j++
                                                        if (j >= mChecklistEntryCoreValues.size) {
                                                            uploadChecklistEntryQuesAns()
                                                        }

                                                    }
                                                }
                                            })
                                }
                            }
                        } else {
                            j++
                            updateChecklistEntryCoreFilePathEmpty(mChecklistEntryCoreValues[i])
                            if (j >= mChecklistEntryCoreValues.size) {
                                uploadChecklistEntryQuesAns()
                            }
                        }

                    }
                else {
                    uploadChecklistEntryQuesAns()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Second checklist step. It uploads each answer's photo with AppRefID set to the answer's
     * checklistEntryQuesID, and clears the photo path of answers whose file is gone. It calls
     * uploadChecklistEntrySignature once every answer has been counted, or at once when there is
     * nothing to send.
     */
    private fun uploadChecklistEntryQuesAns() {
        try {
            run {
                var j = 0
                val mChecklistEntryQuesAns = mDBHelperChecklist!!.getAllChecklistEntryQuesAnsFile("ChecklistEntryQuesAns")

                if (mChecklistEntryQuesAns.size > 0)
                    for (i in mChecklistEntryQuesAns.indices)
                    {
                        val file = File(mChecklistEntryQuesAns[i].photoLocation!!)
                        // Unlike the core-value step there is no http or empty check here; whether
                        // the file exists is the only test.
                        if (TKHelper().fileChecklistExists(file, file.name)) {
                            val mResult = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                            val part = MultipartBody.Part.createFormData("FileToUpload", file.name, mResult)

                            val map = HashMap<String, RequestBody>()

                            val table_id = RequestBody.create(MediaType.parse("text/plain"), mDBHelperChecklist!!.getChecklistModuleID(mChecklistEntryQuesAns[i].checklistEntryID))
                            map["ModuleID"] = table_id
                            val app_id = RequestBody.create(MediaType.parse("text/plain"), mChecklistEntryQuesAns[i].checklistEntryID!!)
                            map["RecordID"] = app_id
                            val file_id = RequestBody.create(MediaType.parse("text/plain"), mChecklistEntryQuesAns[i].checklistEntryQuesID!!)
                            map["AppRefID"] = file_id
                            val user_id = RequestBody.create(MediaType.parse("text/plain"), TKHelper().currentUser)
                            map["UserID"] = user_id

                            val service = TKApiClient.getService()
                            service.uploadFiles(part,
                                    map,
                                    TKHelper.addAuthHeader(mContext))
                                    .enqueue(object : Callback<FileUploadResponse> {
                                        override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                            if (mProgressDialog.isShowing)
                                                mProgressDialog.dismiss()
                                            j++
                                            if (j >= mChecklistEntryQuesAns.size) {
                                                uploadChecklistEntrySignature()
                                            }
                                            TKHelper().showAlert(mContext, "Service connection error. Please try again!")
                                        }

                                        override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                                            if (response.isSuccessful) {
                                                val mobj = response.body()

                                                if (response.body()!!.statusCode == 200) {
                                                    updateChecklistEntryQuesAnsFilePath(mChecklistEntryQuesAns[i], mobj)
                                                    Log.e("CHECKLIST_FILEURL", mobj!!.data.uploadedFileURL)
                                                }
                                                j++
                                                if (j >= mChecklistEntryQuesAns.size) {
                                                    uploadChecklistEntrySignature()
                                                }
                                            } else {
                                                val jsonString = Gson().toJson(response.errorBody())
                                                Log.e("RESULT_ERROR", jsonString)
                                                j++
                                                if (j >= mChecklistEntryQuesAns.size) {
                                                    uploadChecklistEntrySignature()
                                                }
                                            }
                                        }
                                    })
                        } else {
                            j++
                            updateChecklistEntryQuesAnsFilePathSetEmpty(mChecklistEntryQuesAns[i], "")
                            if (j >= mChecklistEntryQuesAns.size) {
                                uploadChecklistEntrySignature()
                            }
                        }

                    }
                else {
                    uploadChecklistEntrySignature()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Third checklist step. It uploads every listed signature image, keyed by the entry's module
     * ID, the entry ID and the signature ID, and then posts the checklist entries. This step makes
     * no file-existence check, so each listed signature is sent.
     */
    private fun uploadChecklistEntrySignature() {
        try {
            run {
                var j = 0
                val mChecklistSignatures = mDBHelperChecklist!!.getAllChecklistEntrySignaturesFile("ChecklistEntrySignatures")
                if (mChecklistSignatures.size > 0)
                    for (i in mChecklistSignatures.indices)
                    {
                        val file = File(mChecklistSignatures[i].signatureImageURL!!)
                        val mResult = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        val part = MultipartBody.Part.createFormData("FileToUpload", file.name, mResult)

                        val map = HashMap<String, RequestBody>()

                        val table_id = RequestBody.create(MediaType.parse("text/plain"), mDBHelperChecklist!!.getChecklistModuleID(mChecklistSignatures[i].checklistEntryID))
                        map["ModuleID"] = table_id
                        val app_id = RequestBody.create(MediaType.parse("text/plain"), mChecklistSignatures[i].checklistEntryID!!)
                        map["RecordID"] = app_id
                        val file_id = RequestBody.create(MediaType.parse("text/plain"), mChecklistSignatures[i].checklistEntrySignID!!)
                        map["AppRefID"] = file_id
                        val user_id = RequestBody.create(MediaType.parse("text/plain"), TKHelper().currentUser)
                        map["UserID"] = user_id

                        val service = TKApiClient.getService()
                        service.uploadFiles(part,
                                map,
                                TKHelper.addAuthHeader(mContext))
                                .enqueue(object : Callback<FileUploadResponse> {
                                    override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                        if (mProgressDialog.isShowing)
                                            mProgressDialog.dismiss()
                                        j++
                                        if (j >= mChecklistSignatures.size) {
                                            // Entries are posted even when some signature uploads
                                            // failed; those signatures keep their local path in
                                            // the posted data.
                                            postChecklistDataToServer(mContext)
                                        }
                                        TKHelper().showAlert(mContext, "Service connection error. Please try again!")
                                    }

                                    override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                                        if (response.isSuccessful) {
                                            val mobj = response.body()

                                            if (response.body()!!.statusCode == 200) {
                                                updateChecklistEntrySignatureFilePath(mChecklistSignatures[i], mobj)
                                                Log.e("CHECKLIST_FILEURL", mobj!!.data.uploadedFileURL)

                                            }
                                            j++
                                            if (j >= mChecklistSignatures.size) {
                                                postChecklistDataToServer(mContext)
                                            }
                                        } else {
                                            val jsonString = Gson().toJson(response.errorBody())
                                            Log.e("RESULT_ERROR", jsonString)
                                            j++
                                            if (j >= mChecklistSignatures.size) {
                                                postChecklistDataToServer(mContext)
                                            }

                                        }
                                    }
                                })
                    }
                else {
                    postChecklistDataToServer(mContext)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the pending checklist entries as one JSON body. A 200 reply clears the local entry
     * tables through clear_check_list_entry and then reloads checklist data from the server. A
     * non-200 body shows the server message, and a 406 error refreshes the token.
     */
    private fun postChecklistDataToServer(aContext: Context) {
        // Read only now, after the three upload steps have replaced uploaded file paths with
        // server URLs, so the posted entries carry those URLs.
        val postDataValues = mDBHelperChecklist!!.checklistEntryPostData


        val gson = Gson()
        val jsonString = gson.toJson(postDataValues)
        // Strips the enclosing brackets of the serialized list
        val jsonString1 = jsonString.substring(1, Gson().toJson(postDataValues).length - 1)
        val jsonString2 = jsonString1.replace("\\\\", "")


        // The stripped string becomes the body. A list serialized as [{"a":1}] goes out as
        // {"a":1}, two items go out as {"a":1},{"b":2}, and an empty list [] goes out as an empty
        // body.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString1)


        try {
            TKApiClient.getService().postChecklistDataToServer(TKHelper().currentUser,
                    "A",
                    body,
                    TKHelper.addAuthHeader(aContext))
                    .enqueue(object : Callback<TKPostDataResponse> {
                        override fun onFailure(call: Call<TKPostDataResponse?>?, t: Throwable) {

                            if (mProgressDialog.isShowing)
                                mProgressDialog.dismiss()
                            Log.e("Error", t.toString())
                            mHelper.showAlert(mContext, "Service connection error. Please try again!")
                        }

                        override fun onResponse(call: Call<TKPostDataResponse?>?, response: Response<TKPostDataResponse?>) {

                            if (response.isSuccessful) {
                                if (response.body()!!.statusCode == 200) {

                                    // Clearing goes through mDBHelper rather than the checklist
                                    // helper, and it happens before the reload request is sent.
                                    TKHelper().clear_check_list_entry(mDBHelper!!)
                                    getOfflineChecklistDataFromServer(mContext)
                                } else {
                                    mHelper.showAlert(mContext, response.body()!!.message)
                                }
                            } else {
                                val error_body = response.errorBody()!!.string()
                                val jobjError = JSONObject(error_body)
                                if (jobjError["statusCode"] == 406) {
                                    getRefreshToken(aContext);
                                }

                            }
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The three path-update helpers apply a result only when the reply's appReferenceID equals the
     * row's own ID. The two Empty variants make no such check and always write an empty path.
     */
    private fun updateChecklistEntrySignatureFilePath(mChecklistSignatures: ChecklistEntrySignatures, mobj: FileUploadResponse?) {
        if (mChecklistSignatures.checklistEntrySignID == mobj!!.data!!.appReferenceID) {
            mTKInsertHelper!!.updatePathToChecklistEntrySignature(mobj.data!!.uploadedFileURL, mChecklistSignatures.checklistEntrySignID!!)
        }
    }

    private fun updateChecklistEntryQuesAnsFilePath(mChecklistEntryQuesAns: ChecklistEntryQuesAns, mobj: FileUploadResponse?) {
        if (mChecklistEntryQuesAns.checklistEntryQuesID == mobj!!.data!!.appReferenceID) {
            mTKInsertHelper!!.updatePathToChecklistQuesAns(mobj.data!!.uploadedFileURL, mChecklistEntryQuesAns.checklistEntryQuesID!!)
        }
    }

    private fun updateChecklistEntryQuesAnsFilePathSetEmpty(mChecklistEntryQuesAns: ChecklistEntryQuesAns, mobj: String) {
        // The second parameter is not read; the path is always set to an empty string.
        mTKInsertHelper!!.updatePathToChecklistQuesAns("", mChecklistEntryQuesAns.checklistEntryQuesID!!)
    }

    private fun updateChecklistEntryCoreFilePath(mChecklistEntryCoreValues: ChecklistEntryCoreValues, mobj: FileUploadResponse?) {
        if (mChecklistEntryCoreValues.checklistEntryCoreID == mobj!!.data!!.appReferenceID) {
            mTKInsertHelper!!.updatePathToChecklistCore(mobj.data!!.uploadedFileURL, mChecklistEntryCoreValues.checklistEntryCoreID!!)
        }
    }

    private fun updateChecklistEntryCoreFilePathEmpty(mChecklistEntryCoreValues: ChecklistEntryCoreValues) {
        mTKInsertHelper!!.updatePathToChecklistCore("", mChecklistEntryCoreValues.checklistEntryCoreID!!)
    }


    /**
     * Collects file URLs stored in the module tables. For each http URL whose file is not yet in
     * its module's folder, it calls makeDownload. ImagesVideos and Documents modules are only
     * logged and add no URLs.
     */
    private fun downloadFilesfromURL() {

        val mArrimages = ArrayList<ImagesVideos>()
        val aUrlList = ArrayList<String>()
        val internalNames = mDBHelper?.getModuleID("Module")!!
        for (i in internalNames.indices) {
            // Cleared for each module, so each module's entries are built only from its own URLs.
            // The two logged modules leave it empty and add no entries.
            aUrlList.clear()
            if (internalNames[i].internalName!! == "ImagesVideos") {
                Log.e("Module_TYPE", internalNames[i].internalName)

            } else if (internalNames[i].internalName == "Documents") {
                Log.e("Module_TYPE", internalNames[i].internalName)

            } else

                aUrlList.addAll(mDBHelper?.getDownloadURLs(internalNames[i].internalName!!)!!)


            aUrlList.indices.forEach {

                mArrimages.add(ImagesVideos().apply {
                    // For each URL from getDownloadURLs, one ImagesVideos entry is made, holding
                    // the list that getDownloadURLsList returns for that URL in this module.
                    fileURLlist = mDBHelper!!.getDownloadURLsList(internalNames[i].internalName!!, aUrlList[it])
                    moduleInternalName = internalNames[i].internalName!!
                })

            }
        }

        mArrimages.indices.forEach { index ->
            val mListdata = mArrimages[index].fileURLlist
            mListdata.indices.forEach {
                val images = ImagesVideos()
                images.fileURL = mListdata[it]
                images.moduleInternalName = mArrimages[index].moduleInternalName

                //create a new file
                val myDirectory = File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext))
                // Each module gets its own subfolder under a dot-prefixed folder named by
                // getApplicationName at the root of external storage. For a module named Leads
                // this is the Leads folder inside it, created if missing.
                val fileDirectory = File(myDirectory, images.moduleInternalName)
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs()
                }

                val aFiles = File(images.fileURL)
                val myFileName = File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext),
                        images.moduleInternalName)
                val isAlreadyDownloaded = aFiles?.name?.let { it1 -> TKHelper().fileExists(myFileName, it1) }
                // file has to be downloaded only for http url
                if (!isAlreadyDownloaded!! && images.fileURL!!.startsWith("http", true)) {
                    // The http test ignores case, so links starting with HTTP and with https both
                    // qualify.
                    makeDownload(images)
                }

            }

        }

    }

    // Only resolves the target directory and file name; no download is started
    private fun makeDownload(mImagesVideos: ImagesVideos): Boolean {
        val aFileName: String
        val mDwnloadStatus: Boolean
        // Resolves a dot-prefixed public folder named after the app, with the module as a
        // subfolder. Nothing is created on disk here.
        val myDirectory = Environment.getExternalStoragePublicDirectory(".".plus(TKHelper().getApplicationName(mContext)) + File.separator + mImagesVideos.moduleInternalName)
        val url = mImagesVideos.fileURL
        Log.i("URLs --> ", url)
        var splits: Array<String> = url!!.split("/").toTypedArray()
        aFileName = splits[splits.size - 1]
        mDwnloadStatus = false

        return mDwnloadStatus
    }


    /**
     * Asks the server which subgrid tables were removed, drops their local data through
     * removeingSubgridData, and then starts the upload stage with fileUploading. A 406 error
     * refreshes the token, and a successful refresh restarts at getGMTDateTime instead.
     */
    private fun subGridDynmaicTable(aContext : Context) {

        try {
            run {


                TKApiClient.getService().postGetDroppedItemsUpdate(TKHelper.addAuthHeader(aContext))
                        .enqueue(object : Callback<SubgridRemoteTableRemoved> {
                            override fun onResponse(call: Call<SubgridRemoteTableRemoved?>?, response: Response<SubgridRemoteTableRemoved?>) {
                                if (response.isSuccessful) {
                                    if (response.body()!!.statusCode == 200) {
                                        removeingSubgridData(response.body())
                                        fileUploading(aContext)
                                    }
                                }
                                else {
                                    // Error handling has its own try, so an error body that is not
                                    // JSON is only printed and the stage simply ends.
                                    try {

                                        val error_body = response.errorBody()!!.string()
                                        val jobjError = JSONObject(error_body)
                                        if (jobjError["statusCode"] == 406) {
                                            getRefreshToken(aContext);
                                        }
                                    }
                                    catch(e : Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            override fun onFailure(call: Call<SubgridRemoteTableRemoved?>?, t: Throwable) {
                                if (mProgressDialog.isShowing)
                                    mProgressDialog.dismiss()
                                Log.e("Error", t.toString())
                                mHelper.showAlert(mContext, "Service connection error. Please try again!");

                            }

                        })
            }
        } catch (e : Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Data is dropped for a listed table only when a menu module matches both its moduleID and
     * internalName and a table with that name exists. A null list throws on !!, and the catch
     * swallows it. The catch also swallows a failed drop, which skips the tables after it.
     */
    private fun removeingSubgridData(data: SubgridRemoteTableRemoved?) {
        try {
            if (data != null && data.tableList!!.size > 0) {
                for (item in data.tableList!!) {
                    val listModule  = mDBHelper?.getModuleMenuInfo("Module",true)?.filter { it.moduleID == item.moduleID && it.internalName == item.internalName }
                    if (!listModule.isNullOrEmpty()) {
                       if(mDBHelper?.isTableExists(item.internalName?:"")!!) {
                           mDBHelper?.dropTableData(item.internalName?: "")!!

                       }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Only resolves the icon file name; no download is started
    private fun makeDownloadICON(mImagesVideos: String, aImageName: String): Boolean {
        val aNameofFiles: String
        val mDwnloadStatus: Boolean

        // Resolves a dot-prefixed public folder named after the app, with no module subfolder.
        // Nothing is created here.
        val myDirectory = Environment.getExternalStoragePublicDirectory(".".plus(TKHelper().getApplicationName(mContext)))
        val url = mImagesVideos
        Log.i("URLs --> ", url.toString())
        val splits = url.split("/").toTypedArray()
        // Example: an icon URL ending in /icons/leads.png yields leads.png. The method returns
        // false for every input.
        aNameofFiles = splits[splits.size - 1]
        mDwnloadStatus = false
        return mDwnloadStatus
    }


}
