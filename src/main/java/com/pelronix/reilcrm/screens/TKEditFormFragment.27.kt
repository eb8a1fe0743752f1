/*
 * Persists a parent form's subgrid rows once the form has been saved, and offers a date-and-time
 * picker for form fields. setFormSavedSuccesfully is the main path. It runs subgrid auditing once
 * if needed, then walks every entry in tkSubGridList, creates auto tasks for the stored rows and
 * hands changed rows to addingSubgridAttachments. It then strips the screen-only marker keys from
 * those rows and writes each one back with a hand-built UPDATE through mDBHelper. tkSubGridList,
 * uniqueIDs and attachmentList are the shared state. cleaNotSaveSubGridField and onPause clear
 * local rows and receivers when the screen is left.
 */
package com.pelronix.reilcrm.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Parcelable
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKSubGridAuditing
import com.pelronix.reilcrm.utils.TKSubGridAutoTaskCreation
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * The lateinit fields mDBHelper, mPassId, mObjectModule and mBroadcastReceiver must be assigned
 * before the methods below read them, or Kotlin throws UninitializedPropertyAccessException;
 * inside the try blocks that exception is only printed.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Global Variables
     */
    lateinit var mDBHelper: TKDbHelper
    private val mLogger: Logger = Logger()
    private var mContext: Context? = null
    /**
     * Passed unchanged to every auto-task creation call as the form identifier.
     */
    private var mFormID: String? = null
    /**
     * The value written into the parent module's ID column of subgrid rows in the second update
     * pass; it is also passed to auditing and auto-task creation.
     */
    private lateinit var mPassId: String

    /**
     * Its internalName is the folder argument given to Utility.bitmapToFile, so saved signature
     * files are grouped under the parent module rather than the subgrid.
     */
    private lateinit var mObjectModule: Module

    /**
     * onPause unregisters mBroadcastReceiver only when this is non-null, so the receiver must be
     * assigned whenever the manager is.
     */
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    private lateinit var mBroadcastReceiver: BroadcastReceiver
    private var tKSubGridFields: TKSubGridFields? = null
    var viewPager: ViewPager? = null
    var tabPoistion: Int = 0
    /**
     * Each key names one subgrid, and each value carries its adapter (the stored rows and media
     * fields) and its subGrid description; cleaNotSaveSubGridField passes the key itself to
     * removeRowBasedIsLocal.
     */
    private val tkSubGridList: MutableMap<String,Utility.SubLocalList> = mutableMapOf()
    /**
     * Gains one MobileLibraries record for each media field that ends up with a non-blank file
     * path.
     */
    private var attachmentList: ArrayList<MobileLibraries> = ArrayList()

    /**
     * Keyed by subgrid internal name, it lists row IDs that receive the second update pass, which
     * also forces isLocal to 1 and sets the parent foreign key.
     */
    private var uniqueIDs: Map<String, ArrayList<String>> = mutableMapOf()
    /**
     * Does nothing when isSave is false. All work sits in one try block, so an exception on one
     * subgrid skips every later subgrid and is only printed.
     */
    fun setFormSavedSuccesfully(isSave: Boolean,aCommonEditArrayList: ArrayList<CommonSaveValue>,aObjectModule: Module) {
        if (isSave) {
            try {
                // The audit runs at most once, however many subgrid fields are marked for
                // auditing, and only when the module itself has allowAuditing "1".
                var isOneTimeAudit=false
                // For Auditing Subgrid Related Values Starts
                if(aObjectModule.allowAuditing=="1") {
                    for (i in 0 until aCommonEditArrayList.size) {
                        if(aCommonEditArrayList[i].isFormAuditing=="1"){
                            val subGridType = aCommonEditArrayList[i].fieldType
                            if (subGridType == Utility.SubGridType.Independent.name || subGridType == Utility.SubGridType.Linked.name || subGridType == Utility.SubGridType.Embedded.name) {
                                isOneTimeAudit=true
                            }
                        }

                    }
                }
                if(isOneTimeAudit){

                    // Receives the whole tkSubGridList, so auditing sees every subgrid, not only
                    // the fields that set the flag.
                    TKSubGridAuditing().checkAuditSubGridValues(aObjectModule, tkSubGridList, mContext,mPassId)

                }
                // For Auditing Subgrid Related Values Ends
                /*For Auto Task Creation Starts */
                if (tkSubGridList.size > 0) {
                    for (mKey in tkSubGridList.keys) {
                        val mValue = tkSubGridList[mKey]
                        // The safe-call chain gives null when the value or its stored data is
                        // missing; such subgrids, and those with no stored rows, are skipped
                        // entirely.
                        val mStoredSubGridValues = mValue?.tKSubGridAdapter?.getStoredData()
                        if (mValue != null && mStoredSubGridValues != null && mStoredSubGridValues.size > 0) {
                            for (mStoredValue in mStoredSubGridValues) {
                                // One auto-task call runs per stored row, edited or not, in "EDIT"
                                // mode; mContext!! throws when the fragment has no context, and
                                // the outer catch then ends all processing.
                                TKSubGridAutoTaskCreation(mContext!!).createAutoTaskSubGridItem(mFormID,mStoredValue, mValue, mPassId, aCommonEditArrayList,mObjectModule,"EDIT")
                            }
                            // Only rows whose isLocal value is exactly "1" are rewritten in this
                            // first pass; a missing key compares as not equal, so such rows are
                            // left out.
                            val isEditedValues = mStoredSubGridValues.filter { value -> value[Utility.isLocal].equals("1") }
                            if (isEditedValues.size > 0) {
                                // Must run before the marker keys are stripped, because it reads
                                // the media fields of these same maps and may replace them with
                                // new file names, which the UPDATE below then writes.
                                addingSubgridAttachments(isEditedValues,mValue)
                                // The filtered list holds the same map objects as the adapter, so
                                // removing marker keys here also changes the adapter's stored
                                // data. They must go because every key left in the map becomes a
                                // column in the SET clause.
                                for (value in isEditedValues) {
                                    if(value.containsKey(Utility.isEdited)){
                                        value.remove(Utility.isEdited)
                                    }
                                    if(value.containsKey("SubgridNewRecord")){
                                        value.remove("SubgridNewRecord")
                                    }
                                    if(value.containsKey("AutoCountNumber")){
                                        value.remove("AutoCountNumber")
                                    }
                                    if(value.containsKey("isDoneVisible")){
                                        value.remove("isDoneVisible")
                                    }
                                    if(value.containsKey("isFromEdit")){
                                        value.remove("isFromEdit")
                                    }
                                    if(value.containsKey("SubgridEditIconRecord")){
                                        value.remove("SubgridEditIconRecord")
                                    }
                                    if(value.containsKey("is_HighLight_")){
                                        value.remove("is_HighLight_")
                                    }
                                    if(value.containsKey("_Done_Click")){
                                        value.remove("_Done_Click")
                                    }
                                    // Example: a row {Name="O'Neil", OrdersID="A1"} gives
                                    // "Name='O''Neil',OrdersID='A1',". The ID column is itself
                                    // part of the SET list, and only Utility.uniqueKey is left
                                    // out.
                                    val arrayValue = StringBuilder()
                                    for (v in value.keys) {
                                        if(v != Utility.uniqueKey){
                                            // Quotes are doubled so that a value cannot end the SQL string literal
                                            arrayValue.append("$v='${value[v]?.replace("'", "''")}'")
                                            arrayValue.append(",")
                                        }
                                    }
                                    val mSubGridTableName = mValue.subGrid.internalName
                                    // ID columns follow the pattern internal name plus "ID", so a
                                    // subgrid named Orders is matched on its OrdersID column.
                                    val mSubModuleTableID= "${mSubGridTableName}ID"
                                    // A row without the ID key keeps an empty string here, so the
                                    // WHERE clause then matches only rows whose ID equals ''.
                                    var documentUpdateID = ""
                                    if (value.containsKey(mSubModuleTableID)) {
                                        val mDocumentID = value[mSubModuleTableID]
                                        documentUpdateID = mDocumentID ?: ""
                                    }

                                    val moduleTableColumns = arrayValue.toString()
                                    // removeLastChar is applied to the whole column list before it
                                    // is placed into the statement.
                                    val sourceTableColumns = TKHelper().removeLastChar(moduleTableColumns)
                                    val queryStoredEdit = """UPDATE $mSubGridTableName SET $sourceTableColumns WHERE $mSubModuleTableID = '${documentUpdateID.replace("'", "''")}'"""
                                    // The result of updateForm is only logged under the "Edit" tag
                                    // and is not checked.
                                    val recentID  = mDBHelper.updateForm(queryStoredEdit)
                                    mLogger.e("Edit",recentID.toString())                                  }
                            }
                            // This second pass does not depend on isLocal, so a row that is local
                            // and also listed in uniqueIDs is updated twice, once in each pass.
                            if(uniqueIDs.containsKey(mValue.subGrid.internalName)) {
                                val updateIDs = uniqueIDs[mValue.subGrid.internalName]
                                if (updateIDs != null && updateIDs.size > 0) {
                                    if (mStoredSubGridValues.size > 0) {
                                        val mSubModuleTableID = "${mValue.subGrid.internalName}ID"
                                        // Rows are collected in the order of updateIDs, and IDs
                                        // are compared ignoring case. An ID listed twice adds the
                                        // same row twice and updates it twice.
                                        val mStoredAfterEdited = arrayListOf<LinkedHashMap<String, String>>()
                                        for (id in updateIDs){
                                            val mStoredData =  mStoredSubGridValues.filter { stored -> stored[mSubModuleTableID].equals(id,true) }
                                            if (mStoredData.isNotEmpty()) { mStoredAfterEdited.addAll(mStoredData)}
                                        }
                                        if(mStoredAfterEdited.isNotEmpty()) {
                                            addingSubgridAttachments(mStoredAfterEdited, mValue)
                                            for (value in mStoredAfterEdited) {
                                                if (value.containsKey(Utility.isEdited)) { value.remove(Utility.isEdited) }
                                                if (value.containsKey("SubgridNewRecord")) { value.remove("SubgridNewRecord") }
                                                if (value.containsKey("AutoCountNumber")) { value.remove("AutoCountNumber") }
                                                if (value.containsKey("isDoneVisible")) { value.remove("isDoneVisible") }
                                                if (value.containsKey("isFromEdit")) { value.remove("isFromEdit") }
                                                if (value.containsKey("SubgridEditIconRecord")) {value.remove("SubgridEditIconRecord") }
                                                if (value.containsKey("is_HighLight_")) { value.remove("is_HighLight_") }
                                                if (value.containsKey("_Done_Click")) { value.remove("_Done_Click") }
                                                val arrayValue = StringBuilder()
                                                for (v in value.keys) {
                                                    if (v != Utility.uniqueKey) {
                                                        // Quotes are doubled so that a value cannot end the SQL string literal
                                                        arrayValue.append("$v='${value[v]?.replace("'", "''")}'")
                                                        arrayValue.append(",")
                                                    }
                                                }
                                                // Appended after the row's own keys, so isLocal and
                                                // the parent ID column are always set to 1 and
                                                // mPassId, whatever the map held.
                                                arrayValue.append(Utility.isLocal + "=1").append(",")
                                                // The parent column name comes from the module
                                                // looked up by parentModuleID; for a parent named
                                                // Account this yields AccountID='<mPassId>'.
                                                val mEntityFieldModuleID = "${mDBHelper.getModule("Module",mValue.subGrid.parentModuleID ?: "").internalName}ID"
                                                arrayValue.append("$mEntityFieldModuleID=${'\''}${mPassId.replace("'", "''")}${'\''}").append(",")
                                                val mSubGridTableName = mValue.subGrid.internalName
                                                val mSubModuleTableID = "${mSubGridTableName}ID"
                                                var documentUpdateID = ""
                                                if (value.containsKey(mSubModuleTableID)) {
                                                    val mDocumentID = value[mSubModuleTableID]
                                                    documentUpdateID = mDocumentID ?: ""
                                                }
                                                val moduleTableColumns = arrayValue.toString()
                                                val sourceTableColumns =
                                                        TKHelper().removeLastChar(moduleTableColumns)
                                                val queryStoredEdit =
                                                        """UPDATE $mSubGridTableName SET $sourceTableColumns WHERE $mSubModuleTableID = '${documentUpdateID.replace("'", "''")}'"""
                                                mDBHelper.updateForm(queryStoredEdit)
                                            }
                                        }


                                    }
                                }
                            }
                        }

                    }
                }
                /*For Auto Task Creation Ends */
            } catch (exception: Exception) {
                // Failures are printed only; the caller is not told whether any subgrid was
                // written.
                exception.printStackTrace()

            }
        }
    }
    /**
     * For each changed row, each adapter media field present in the row is resolved to a file path
     * by its fileType. A non-blank path leads to a deleteFileInMobileLibraries call for the row's
     * ID and a new MobileLibraries record in attachmentList. The row map is updated in place, so
     * the new file name reaches the caller's UPDATE.
     */
    fun addingSubgridAttachments(aChangedValues: List<LinkedHashMap<String, String>>, aTKSubgrid: Utility.SubLocalList){
        try {
            if(aTKSubgrid.tKSubGridAdapter.getMediaFieldName().isNotEmpty()) {
                for (values in aChangedValues) {
                    val mKeys = values.keys
                    for (mMediaFields in aTKSubgrid.tKSubGridAdapter.getMediaFieldName()) {
                        if (mKeys.contains(mMediaFields.fieldName)) {
                            val mValue = values[mMediaFields.fieldName]
                            // Any fileType other than "Image" or "Signature" yields an empty path,
                            // so no attachment record is made.
                            val filePath = when (mMediaFields.fileType) {
                                "Image" -> {
                                    // Since every string contains "", this test reduces to whether
                                    // the value contains "http"; such values get an empty path and
                                    // no copy.
                                    if (values[mMediaFields.fieldName]!!.contains("") && values[mMediaFields.fieldName]!!.contains("http")) {
                                        ""
                                    } else {
                                        // substringAfterLast returns the whole string when there
                                        // is no dot, so "IMG_1.jpg" gives "jpg" and "photo" gives
                                        // "photo". Only a value that ends with a dot, or is empty,
                                        // gives "".
                                        val extension =
                                                values[mMediaFields.fieldName]?.substringAfterLast(".")
                                        // A path that already contains "<subgrid internal name>/"
                                        // has its map value cleared to "", so the later UPDATE
                                        // writes an empty value to that column.
                                        if (values[mMediaFields.fieldName]!!.contains(aTKSubgrid.subGrid.internalName + "/")) {
                                            values[mMediaFields.fieldName] = ""
                                            ""
                                        } else {
                                            if(extension == ""){
                                                ""
                                            }else {
                                                // The image is copied into the subgrid's folder, and
                                                // the returned name replaces the original value in
                                                // the row and becomes the attachment path.
                                                val mSubFileName = Utility.copyImageandRename(
                                                        values[mMediaFields.fieldName]!!,
                                                        mContext, "", aTKSubgrid.subGrid.internalName, "", null)
                                                values[mMediaFields.fieldName] = mSubFileName
                                                mSubFileName
                                            }

                                        }
                                    }

                                }
                                "Signature" -> {
                                    // Save Path of Mobile Media in MObileLibrary

                                    if (mValue != null) {
                                        // Only a non-blank value that mentions neither "storage"
                                        // nor "http" is taken as an encoded bitmap; file paths and
                                        // web addresses yield an empty path and are left
                                        // unchanged.
                                        if (!mValue.isNullOrBlank()) {
                                            if (!mValue.contains("storage")) {
                                                if (!mValue.contains("http") && !mValue.contains("https")) {
                                                    val mBitMap =
                                                            TKHelper().StringToBitMap(mValue)
                                                    val mSubFileName =
                                                            Utility.bitmapToFile(mBitMap,mContext,mObjectModule.internalName)
                                                    values[mMediaFields.fieldName] = mSubFileName

                                                    mSubFileName
                                                } else {
                                                    ""
                                                }
                                            } else {
                                                ""
                                            }
                                        } else {
                                            ""
                                        }
                                    } else {
                                        ""
                                    }


                                }
                                else -> {
                                    ""
                                }
                            }
                            // A fresh upper-cased ID is made for every media field, whether or not
                            // a record is added.
                            val mLibraryUniqueID = TKHelper().createUniqueId().toUpperCase()

                            val mSubGridID = values["${aTKSubgrid.subGrid.internalName}ID"]

                            if (filePath.isNotBlank()) {

                                // Called once for each media field with a non-blank path, before
                                // that field's new record is appended, and always with the row's
                                // ID and true.
                                mDBHelper.deleteFileInMobileLibraries(mSubGridID ?: "", true)

                                // Arguments in order: the new ID, the subgrid module's moduleID,
                                // the subgrid internal name, the row ID, the media field's
                                // filedID, an empty string, the file path, "0" and true; null
                                // names and IDs become "".
                                attachmentList.add(MobileLibraries(mLibraryUniqueID, mDBHelper.getModuleByInternalName(internalName = aTKSubgrid.subGrid.internalName ?: "").moduleID ?: "", aTKSubgrid.subGrid.internalName ?: "", mSubGridID ?: "", mMediaFields.filedID, "", filePath, "0", true))
                            }
                        }
                    }


                }
            }
        }catch (exception: Exception){
            exception.printStackTrace()
        }


    }

    /**
     * Calls removeRowBasedIsLocal only for subgrids of type Independent or Linked, compared
     * ignoring case; Embedded subgrids and null entries are left untouched. An exception stops the
     * loop and is only printed.
     */
    fun cleaNotSaveSubGridField(){
        try {
            for (key in tkSubGridList.keys) {
                val aSubGrid = tkSubGridList[key]
                if (aSubGrid?.subGridType.equals(Utility.SubGridType.Independent.name, ignoreCase = true) || aSubGrid?.subGridType.equals(Utility.SubGridType.Linked.name, ignoreCase = true)) {
                    mDBHelper.removeRowBasedIsLocal(key)
                }
            }
        }catch (exception: Exception){
            exception.printStackTrace()
        }


    }

    override fun onPause() {
        super.onPause()
        // removeBundle runs first, so it happens even if unregistering a receiver then throws.
        removeBundle()
        if(mLocalBroadcastManager != null) {
            mLocalBroadcastManager?.unregisterReceiver(mBroadcastReceiver)
        }
        if(tKSubGridFields != null) {
            // Subgrid field receivers are released on every pause, alongside this fragment's own
            // receiver.
            tKSubGridFields?.unRegisterSubGridBroadCasteReceiver()
        }
    }

    /**
     * Cross verifying the date function
     */
    @Suppress("DEPRECATION")
    internal fun CheckDates(d1: String, d2: String): Boolean {
        // Parses both strings as "yyyy-MM-dd HH:mm:ss.SSS" and returns true when d1 is earlier
        // than or equal to d2, and false when d1 is later.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        var b = false
        try {
            b = when {
                sdf.parse(d1).before(sdf.parse(d2)) -> true
                sdf.parse(d2).after(sdf.parse(d1)) -> true
                else -> sdf.parse(d1).equals(sdf.parse(d2))
            }
        } catch (e: android.net.ParseException) {
            e.printStackTrace()
            b = false
        }
        return b
    }
    /**
     * For Date picker
     */
    private fun taskDateTimePickerDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAY:TextInputLayout, fieldFormat: String, aFieldName: String, aConditionName: String) {
        // On Click on the DateTime
        val mCalendar = Calendar.getInstance()
        // Supplies the starting hour and minute for the time dialog: the clock time when this
        // method was called, not the time from the field.
        val mCalendarNew = Calendar.getInstance()
        // The cast throws when the fragment is not attached, so this must only be called while the
        // fragment has a context.
        val context: Context = this.context as Context
        val mDateListener = DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
            mCalendar.set(Calendar.YEAR, selectedYear)
            // DatePickerDialog gives a zero-based month, as Calendar.MONTH does, so it is stored
            // unchanged; picking March stores 2.
            mCalendar.set(Calendar.MONTH, selectedMonth)
            mCalendar.set(Calendar.DAY_OF_MONTH, selectedDay)
            // After the date is picked the time is asked for
            TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                mCalendar.set(Calendar.MINUTE, minute)
                // Seconds and milliseconds keep their values from when mCalendar was created, so a
                // fieldFormat that shows seconds displays those leftover values.
                aSpinnerEDT.setText(SimpleDateFormat(fieldFormat).format(mCalendar.time))
                aSpinnerLAY.error = null
            }, mCalendarNew.get(Calendar.HOUR_OF_DAY), mCalendarNew.get(Calendar.MINUTE), false).show()
        }
        val year = mCalendar.get(Calendar.YEAR)
        val month = mCalendar.get(Calendar.MONTH)
        val day = mCalendar.get(Calendar.DAY_OF_MONTH)
        // The dialog opens on mCalendar's current date, because the listener only changes
        // mCalendar after the user picks a date.
        DatePickerDialog(context, mDateListener, year, month, day).show()
    }

}
