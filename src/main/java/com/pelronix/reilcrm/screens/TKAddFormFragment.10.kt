/*
 * Builds the lookup fields of a dynamic add form. Each lookup is a TextInputEditText that cannot
 * be typed into: its text shows the readable value, its tag holds a FormTag of field metadata, and
 * the tag of its TextInputLayout holds the stored ID. A click picks one of these by field and
 * subtype, all fed by TKDbHelper queries: a task module or record picker, a LookupLite dialog, a
 * full lookup fragment, or a fixed-list dialog. The field is then prefilled from context: current
 * user, library, task, entity, task dates or default. Task fields share aTaskCommonVal, so
 * StartDate must be built before DueDate, and the RecordID picker reads the ModuleID entry from
 * that list.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKLookupFullFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A fragment that also acts as ListenerEmbEdit and EmbeddedSubgridRefresh; the code here wires one
 * lookup field at a time into myDynamicLAY.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Container of the generated form views; it is passed to the action builder and filter
     * functions so they can read the other fields.
     */
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Nullable, but the LookupFull branch dereferences it with !!, so it must be set before such a
     * field is clicked.
     */
    var mContext: Context? = null

    lateinit var mDBHelper: TKDbHelper

    /**
     * Form ID handed to the action builder each time a lookup is created.
     */
    private var mFormID: String? = ""
    /**
     * Record ID used to prefill the lookup when mType is "2", and as the hidden RecordID value in
     * library context.
     */
    private var mBusinessID: String? = ""
    /**
     * Only the value "2" is checked here; it turns on the prefill from mBusinessID.
     */
    private var mType: String? = ""
    /**
     * Module whose moduleID fills the hidden ModuleID field when aIsLibrary is "1".
     */
    private var mFromModule: Module? = null
    /**
     * Module shown in the ModuleID field, and queried for the RecordID text, when aTaskContext is
     * "Task"; it must be non-null in that context.
     */
    private var mTaskModule: Module? = null
    /**
     * Same role as mTaskModule when mEntityContext is "EntityContext"; dereferenced with !!.
     */
    private var mEntityModule: Module? = null
    /**
     * Library-context flag; only "1" is tested.
     */
    private var aIsLibrary: String? = null
    private var aTaskContext: String? = null
    private var mEntityContext: String? = null
    /**
     * Record ID shown, disabled, in RecordID fields for task and entity contexts; it becomes the
     * layout tag even when no display text is found.
     */
    private var aPassID: String? = null
    /**
     * Values shared between task fields. StartDate and DueDate append to it here; the RecordID
     * click and the DueDate default read from it, and the last matching entry wins.
     */
    var aTaskCommonVal: ArrayList<CommonSaveValue> = ArrayList()
    /**
     * Enables the task-specific branches for ModuleID, RecordID, StartDate and DueDate.
     */
    var isTask: Boolean = false

    lateinit var mFragmentList: ArrayList<Fragment>
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Last lookup selection; the LookupFull branch passes it on, clearing its selections first
     * when it belongs to another field.
     */
    var selected_value: LookUpPassData? = null

    // Sets up a lookup field: its tag, required/enabled state, the lookup dialog
    // opened on click and the value it starts with.
    private fun lookupCreation(
            aMobileFormField: MobileFormField,
            aFiledType: Field,
            aFiledSubType: FieldSubType,
            aSpinnerLAY: TextInputLayout,
            aSpinnerEDT: TextInputEditText,
            actionBilderSaveValue: java.util.ArrayList<ActionBuilderSaveValue>,
            aSaveValue: CommonSaveValue
    ) {
        // Runs the action builder over the current form before this field is wired, so the builder
        // is invoked once per lookup created.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)

        // Turning off focus, the soft keyboard and the cursor means the value can only change
        // through the dialogs opened by the click listener.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.setShowSoftInputOnFocus(false)
        aSpinnerEDT.isCursorVisible = false
        aSpinnerLAY.hint = aMobileFormField.fieldName

        // The click branches below set multiSelect on this same FormTag and reattach it, so the
        // tag always matches the last dialog opened.
        val tag = FormTag()
        tag.fieldID = aMobileFormField.fieldID
        tag.fieldName = aMobileFormField.fieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.mFieldFormat = aFiledType.fieldFormat
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace

        aSpinnerEDT.tag = tag

        // Only "1" and "0" change the required marking; any other value leaves the layout as it
        // is.
        when {
            aMobileFormField.isRequired == "1" -> markRequiredInRed(aSpinnerLAY)
            aMobileFormField.isRequired == "0" -> markNotRequired(aSpinnerLAY)
        }

        // A current user type equal to this fixed ID, compared ignoring case, is governed by
        // isReadOnly alone. For other users, isEditable must be "1" before isReadOnly is
        // consulted. Example: isEditable "0" with isReadOnly "0" enables the field for the
        // matching type but disables it for everyone else.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            when {
                aMobileFormField.isReadOnly == "1" -> aSpinnerEDT.setEnabled(false)
                aMobileFormField.isReadOnly == "0" -> aSpinnerEDT.setEnabled(true)
            }
        } else {
            when (aMobileFormField.isEditable) {
                "1" -> when {
                    aMobileFormField.isReadOnly == "1" -> aSpinnerEDT.setEnabled(false)
                    aMobileFormField.isReadOnly == "0" -> aSpinnerEDT.setEnabled(true)
                }

                else -> aSpinnerEDT.setEnabled(false)
            }
        }

        // The order of the branches matters: the task ModuleID and RecordID fields are tested
        // before the general LookupLite, LookupFull and fixed-list cases, so a task field never
        // reaches the generic lookup query.
        aSpinnerEDT.setOnClickListener {
            if (aFiledType.internalName.equals("ModuleID", true) && isTask) {
                if (aFiledSubType.internalName == "LookupLite") {
                    // Loads the module choices for a task through mObjectModule's moduleID, which
                    // must be non-null when the field is clicked.
                    val moduleData = mDBHelper.getTaskListModule("Module", mObjectModule.moduleID!!)
                    customSingleDialog(aSpinnerEDT, aSpinnerLAY, moduleData, aMobileFormField, aFiledType, actionBilderSaveValue, aSaveValue)
                }
            } else if ((aFiledType.internalName.equals("RecordID", true) && isTask)) {
                if (aFiledSubType.internalName == "LookupLite") {

                    // The record list depends on the module chosen earlier. The scan keeps the
                    // trimmed display value of the last ModuleID entry; with none present, an
                    // empty module ID is queried. A null aDisplayValue on that entry throws.
                    var moduleID = ""

                    if (!aTaskCommonVal.isNullOrEmpty() && aTaskCommonVal.size > 0) {
                        for (elemValue in aTaskCommonVal) {
                            if (elemValue.internalName.equals(
                                            "ModuleID",
                                            true
                                    )
                            ) moduleID = elemValue.aDisplayValue!!.trim()
                        }
                    }
                    val result = mDBHelper.getTaskRecord(moduleID)
                    customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            result,
                            aMobileFormField,
                            aFiledType,
                            actionBilderSaveValue,
                            aSaveValue
                    )
                }
            } else if (aFiledSubType.internalName.equals("LookupLite")) {

                // Lookup definitions for this field. When none exist, no dialog opens and only the
                // tag is reattached.
                val result = mDBHelper.getFiledLookupIDList("FieldLookup", aMobileFormField.fieldID!!)
                if (result.isNotEmpty() && result.size > 0) {

                    // The internal name of the first lookup's module picks the path: "User"
                    // (ignoring case), any other non-empty name, or empty.
                    val mModuleInternalName = mDBHelper.getModuleInternalName(
                            "Module",
                            result[0].moduleID.toString()
                    )

                    if (mModuleInternalName.isNotEmpty()) {
                        if (mModuleInternalName.equals("User", true)) {
                            val valuesList: MutableList<ListValue?> = ArrayList()

                            // For user lookups with a security role, the role and user IDs go
                            // through INConditionConverts before getAssignedListSecurity is
                            // queried; a null userID becomes an empty string first.
                            if ((result[0].securityRoleID != null) && (result[0].securityRoleID != "")) {
                                valuesList.addAll(
                                        mDBHelper.getAssignedListSecurity(
                                                TKHelper().INConditionConverts(
                                                        result[0].securityRoleID
                                                                ?: ""
                                                ),
                                                TKHelper()
                                                        .INConditionConverts(result[0].userID ?: "")
                                        )
                                )
                            } else {
                                mDBHelper.getAssignedList()
                            }
                            // The filter function reads the current form values, and
                            // getFilterLookupList then narrows the lookup rows by those filters
                            // for the module.
                            mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "1")

                            val mDetailLookupList = mFilterFunction.getFilterLookupList(result, mModuleInternalName)

                            // Only "0" opens the single-choice dialog. Any other isMultiselect
                            // value, null included, opens the multi-choice dialog, and the tag
                            // records which one was used.
                            if (result[0].isMultiselect == "0") {
                                tag.multiSelect = "0"
                                customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField,
                                        aFiledType,
                                        actionBilderSaveValue,
                                        aSaveValue
                                )
                            } else {
                                tag.multiSelect = "1"
                                customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField.fieldName,
                                        actionBilderSaveValue,
                                        aSaveValue, aFiledType
                                )
                            }
                        } else {
                            // On this path only, setOffset(0) runs before the filtered list is
                            // built.
                            setOffset(0)
                            mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "1")

                            val mDetailLookupList = mFilterFunction.getFilterLookupList(result, mModuleInternalName)

                            if (result[0].isMultiselect == "0") {
                                tag.multiSelect = "0"
                                customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField,
                                        aFiledType,
                                        actionBilderSaveValue,
                                        aSaveValue
                                )
                            } else {
                                tag.multiSelect = "1"
                                customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        mDetailLookupList,
                                        aMobileFormField.fieldName,
                                        actionBilderSaveValue,
                                        aSaveValue, aFiledType
                                )
                            }
                        }
                    } else {
                        // With an empty module name, the same filter and dialog choice still run,
                        // with the empty name passed to getFilterLookupList.
                        mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "1")

                        val mDetailLookupList = mFilterFunction.getFilterLookupList(result, mModuleInternalName)

                        if (result[0].isMultiselect == "0") {
                            tag.multiSelect = "0"
                            customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    mDetailLookupList,
                                    aMobileFormField,
                                    aFiledType,
                                    actionBilderSaveValue,
                                    aSaveValue
                            )
                        } else {
                            tag.multiSelect = "1"
                            customMultiDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    mDetailLookupList,
                                    aMobileFormField.fieldName,
                                    actionBilderSaveValue,
                                    aSaveValue, aFiledType
                            )
                        }
                    }
                }
                aSpinnerEDT.tag = tag
            } else if (aFiledSubType.internalName.equals("LookupFull")) {

                // A full lookup is opened as TKDynamicLookupTabController through mFragmentManager
                // rather than a dialog. Its bundle carries the module of the first lookup row, the
                // field, every lookup row, the current filter values and the multi-select flag, so
                // the field must have at least one lookup row.
                val result = mDBHelper.getFiledLookupIDList("FieldLookup", aMobileFormField.fieldID!!)
                val mFilter = TKLookupFullFilterFunction(mContext!!)
                mFilter.getFilterFunction(myDynamicLAY, mFragmentList, "1")
                val aCommonForm = mFilter.getFilterFieldValue()
                val passModule = mDBHelper.getModule("Module", result[0].moduleID!!)

                val dataBundle = Bundle()
                dataBundle.putSerializable("pass_Module", passModule)
                dataBundle.putSerializable("Field", aFiledType)
                dataBundle.putSerializable("mLookupList", result)
                dataBundle.putSerializable("CommonForm", aCommonForm)
                dataBundle.putSerializable("multi_select", result[0].isMultiselect)
                tag.multiSelect = result[0].isMultiselect

                // Type 1 tells the lookup screen that a previous selection is passed along, and
                // Type 0 that none is. A selection belonging to another field has its ID and value
                // lists emptied before it is sent, which also clears them on the shared
                // selected_value object.
                if (selected_value != null) {
                    dataBundle.putInt("Type", 1)
                    if ((selected_value?.fieldID) == (aMobileFormField.fieldID)) {
                        dataBundle.putSerializable("Look_up_pass_value", selected_value)
                    } else {
                        selected_value?.selectedId = ArrayList()
                        selected_value?.selectedValue = ArrayList()
                        dataBundle.putSerializable("Look_up_pass_value", selected_value)
                    }
                } else {
                    dataBundle.putInt("Type", 0)
                }

                mFragmentManager.updateContent(
                        TKDynamicLookupTabController(),
                        "TKDynamicLookupTabController",
                        dataBundle
                )
                aSpinnerEDT.tag = tag
            } else {
                // Fixed lists: the field's list ID drives both the List row, which holds the
                // multi-select flag, and its ListValue entries, which are the dialog choices.
                val result = mDBHelper.getFieldListID("FieldList", aMobileFormField.fieldID!!)
                val databaseHelper = mDBHelper.getListData("List", result)
                val mListValue = mDBHelper.getListValue("ListValue", result)

                if (!databaseHelper.isNullOrEmpty()) {

                    // The enter action builder runs before the dialog opens, and the change action
                    // builder after the dialog call, in both the multi-select and single-select
                    // cases.
                    fixedListEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, aFiledType, aSaveValue, actionBilderSaveValue)

                    if (databaseHelper[0].isMultiselect == "0") {
                        tag.multiSelect = "0"
                        customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                mListValue,
                                aMobileFormField,
                                aFiledType,
                                actionBilderSaveValue,
                                aSaveValue
                        )
                    } else {
                        tag.multiSelect = "1"
                        customMultiDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                mListValue,
                                aMobileFormField.fieldName,
                                actionBilderSaveValue,
                                aSaveValue, aFiledType
                        )
                    }
                } else {

                    // With no List row, the field falls back to a single-choice dialog over
                    // whatever ListValue entries exist.
                    fixedListEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, aFiledType, aSaveValue, actionBilderSaveValue)
                    tag.multiSelect = "0"
                    customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            mListValue,
                            aMobileFormField,
                            aFiledType,
                            actionBilderSaveValue,
                            aSaveValue
                    )
                }
                fixedListChangeActionBuilder(aSpinnerEDT, aSpinnerLAY, aFiledType, aSaveValue, actionBilderSaveValue)

                aSpinnerEDT.tag = tag
            }
        }

        // In mode "2", the lookup is prefilled from mBusinessID. The module behind the field's
        // lookup names the table whose display name for that ID is shown. The layout tag takes
        // mBusinessID even when it is empty and no text is set.
        if (mType == "2") {
            val summaryID = mDBHelper.getFiledLookupID("FieldLookup", aMobileFormField.fieldID!!)
            val mLookUpInternalName = mDBHelper.getModuleInternalName("Module", summaryID)
            if (mBusinessID != "") {
                val mValue = mDBHelper.getBusineesIDName(mLookUpInternalName, mBusinessID!!)
                aSpinnerEDT.setText(mValue)
            }
            aSpinnerLAY.tag = mBusinessID
        }

        // The change listener is attached for every lookup, together with the field's
        // comma-separated flag.
        editTextChangeListener(
                aSpinnerEDT,
                aSpinnerLAY,
                aFiledType.isCommaSeperated
        )

        // Context prefill: only the first matching branch runs. These branches put a new FormTag
        // carrying only name, internal name, type, comma flag and format in place of the first
        // tag. A later click reattaches the first tag, which still holds fieldID, length and
        // decimal places.
        if (aFiledType.internalName.equals("CreatedBy", true) || aFiledType.internalName.equals(
                        "ModifiedBy",
                        true
                )
        ) {
            if (aFiledSubType.internalName == "LookupLite") {
                val tag = FormTag()
                tag.fieldName = aMobileFormField.fieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag
                // As elsewhere, the edit text shows the readable name while the layout tag holds
                // the ID that is saved, here the current user.
                aSpinnerEDT.setText(TKHelper().getCurrentUserFullName())
                aSpinnerLAY.tag = TKHelper().getCurrentUser()
            }
        } else if (aFiledType.internalName.equals("ModuleID", true) && aIsLibrary == "1") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.fieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                // In library context, the ModuleID and RecordID fields are filled from mFromModule
                // and mBusinessID and hidden with GONE, so the user never sees or edits them.
                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(mFromModule?.moduleID)
                aSpinnerLAY.tag = mFromModule?.moduleID
                aSpinnerLAY.visibility = View.GONE
            }
        } else if (aFiledType.internalName.equals("RecordID", true) && aIsLibrary == "1") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.fieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(mBusinessID)
                aSpinnerLAY.tag = mBusinessID
                aSpinnerLAY.visibility = View.GONE
            }
        } else if (aFiledType.internalName.equals("ModuleID", true) && aTaskContext == "Task") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.fieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                // In task context the field stays visible but its layout is disabled. The text
                // shows the module's internal name and the tag holds its moduleID.
                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(mTaskModule!!.internalName)
                aSpinnerLAY.tag = mTaskModule!!.moduleID
                aSpinnerLAY.visibility = View.VISIBLE
                aSpinnerLAY.isEnabled = false
            }
        } else if (aFiledType.internalName.equals("RecordID", true) && aTaskContext == "Task") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.fieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag

                // The record's display text is the textField of the first ListValue returned. If
                // nothing is returned, the text stays blank, yet aPassID is still stored as the
                // value.
                val lookUpHashValue = mDBHelper.getTaskRecordValue(mTaskModule!!.internalName, aPassID)
                if (lookUpHashValue.size > 0) {
                    aSpinnerEDT.setText((lookUpHashValue.get(0) as ListValue).textField)
                }

                aSpinnerLAY.tag = aPassID
                aSpinnerLAY.visibility = View.VISIBLE
                aSpinnerLAY.isEnabled = false
            }
        } else if (mEntityContext == "EntityContext") {
            if (aFiledSubType.internalName == "LookupLite") {

                val tag = FormTag()
                tag.fieldName = aMobileFormField.fieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                aSpinnerEDT.tag = tag

                when (aFiledType.internalName) {
                    "ModuleID" -> {
                        aSpinnerEDT.tag = tag
                        aSpinnerEDT.setText(mEntityModule!!.internalName)
                        aSpinnerLAY.tag = mEntityModule!!.moduleID
                        aSpinnerLAY.visibility = View.VISIBLE
                        aSpinnerLAY.isEnabled = false
                    }

                    "RecordID" -> {
                        val lookUpHashValue = mDBHelper.getTaskRecordValue(mEntityModule!!.internalName, aPassID)
                        if (lookUpHashValue.size > 0) {
                            aSpinnerEDT.setText((lookUpHashValue.get(0) as ListValue).textField)
                        }

                        aSpinnerLAY.tag = aPassID
                        aSpinnerLAY.visibility = View.VISIBLE
                        aSpinnerLAY.isEnabled = false
                    }
                }
            }
        } else if ((aFiledType.internalName.equals("StartDate", true) && isTask)) {

            // The minute comes from the device Calendar, while the date and hour come from parsing
            // getCurrentDate; that string must match the pattern or parse throws ParseException.
            // Seconds are kept from the parsed date.
            val mCalendarInstance = Calendar.getInstance()
            val mDate = Date()
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val newDate = formatter.parse("" + TKHelper().getCurrentDate())
            val min = mCalendarInstance.get(Calendar.MINUTE)

            // Round the start time to the nearest half hour
            if (min in 0..15) {
                newDate.minutes = 0
            } else if (min in 16..45) {
                newDate.minutes = 30
            } else if (min in 46..59) {
                newDate.hours = mCalendarInstance.get(Calendar.HOUR_OF_DAY) + 1
                newDate.minutes = 0
            }

            // The display text uses the field's own format when it has one. The layout tag and the
            // shared entry always use the millisecond pattern, so DueDate can parse them back.
            if (!aFiledType.fieldFormat.isNullOrEmpty()) {
                aSpinnerEDT.setText(
                        SimpleDateFormat(aFiledType.fieldFormat).format(newDate.time)
                )
            } else {
                aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)
                )
            }

            aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)

            val mCommonsavevalue = CommonSaveValue()
            mCommonsavevalue.fieldName = aMobileFormField.fieldName
            mCommonsavevalue.internalName = aFiledType.internalName
            mCommonsavevalue.fieldType = aFiledSubType.internalName
            mCommonsavevalue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time).toString()
            // Saving the start value here lets a DueDate field built later derive its default from
            // it.
            aTaskCommonVal.add(mCommonsavevalue)
        } else if (aFiledType.internalName.equals("DueDate", true) && isTask) {

            var startTime = ""
            val mDate = Date()

            // Reads the last StartDate entry saved by the branch above. If none exists, the empty
            // string fails to parse and SimpleDateFormat throws ParseException.
            if (!aTaskCommonVal.isNullOrEmpty() && aTaskCommonVal.size > 0) {
                for (elemValue in aTaskCommonVal) {
                    if (elemValue.internalName.equals(
                                    "StartDate",
                                    true
                            )
                    ) startTime = elemValue.value.toString()
                }
            }

            // Due date defaults to half an hour after the start date
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            val newDate = formatter.parse("" + startTime)
            // Date setters are lenient, so 30 minutes past 10:30 gives 11:00, and 23:45 rolls over
            // to 00:15 of the next day.
            newDate.minutes += 30

            if (!aFiledType.fieldFormat.isNullOrEmpty()) {
                aSpinnerEDT.setText(
                        SimpleDateFormat(aFiledType.fieldFormat).format(newDate.time)
                )
            } else {
                aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)
                )
            }

            aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time)

            val mCommonsavevalue = CommonSaveValue()
            mCommonsavevalue.fieldName = aMobileFormField.fieldName
            mCommonsavevalue.internalName = aFiledType.internalName
            mCommonsavevalue.fieldType = aFiledSubType.internalName
            mCommonsavevalue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(newDate.time).toString()
            // The due value is also appended to aTaskCommonVal, in the same millisecond pattern as
            // the start value.
            aTaskCommonVal.add(mCommonsavevalue)
        } else {
            // Every field not matched by a context branch takes its configured default, with the
            // first FormTag passed along.
            setSpinnerDefaultValue(
                    aSpinnerEDT, aFiledType.defaultValue, aSpinnerLAY, aFiledSubType.internalName, aFiledType, aMobileFormField, tag
            )
        }
        // The field length limit applies to every lookup, whichever prefill branch ran.
        TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
    }

}
