package com.pelronix.reilcrm.utils

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.screens.TKDynamicLookupTabController
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

/**
 * Builds sub-grid date, time, lookup and fixed-list editors. Each field's "1"/"0" string flags
 * decide whether it can be edited, typed into or must be filled.
 */
class TKSubGridFields : CommonValues {

    private var mContext: Context? = null
    private lateinit var mDBHelper: TKDbHelper
    private var subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>>? = null
    private lateinit var mFilterFunction: TKFilterFunction
    /**
     * The LookupFull tap handler dereferences this with !!, so it must be set before such a field
     * is tapped. When it is null, the action builder is skipped.
     */
    var myDynamicLAY: LinearLayout? = null
    private lateinit var mActionBuilder: TKActionBuilder

    fun CalenderEditTextCreationInEditForm(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        mFragmentManager: TKFragmentManager,
        lookUpValue: String?,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        mobileSubgrid: MobileSubgrid?,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridType: String?,
        itemValue: HashMap<String, String>,
        fromAdd: Boolean,
        fromEdit: Boolean,
        mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        try {
            myDynamicLAY?.let {
                mActionBuilder.getSubGridActionBuilderFunction(mContext, it)
            }
            // Manual entry makes the field typable. Otherwise it takes no focus and shows no
            // keyboard, so a value can only come from the picker opened on tap.
            if (aFiledType.isAllowManualEntry == "1") {
                TKHelper().setCalenderEditTextInputType(aSpinnerEDT)
                aSpinnerEDT.isFocusable = true
                aSpinnerEDT.showSoftInputOnFocus = true
                aSpinnerEDT.isCursorVisible = true
            } else {
                aSpinnerEDT.isFocusable = false
                aSpinnerEDT.showSoftInputOnFocus = false
                aSpinnerEDT.isCursorVisible = false
            }
            aSpinnerLAY.hint = aFiledType.fieldName
            val tag = FormTag()
            tag.fieldName = aFiledType.fieldName
            tag.internalName = aFiledType.internalName
            tag.mFieldType = aFiledSubType.internalName
            tag.commaSeparate = aFiledType.isCommaSeperated
            aSpinnerEDT.tag = tag

            // Only "1" and "0" are acted on. Any other value, including null, leaves the layout's
            // required styling as it was.
            if (aFiledType.isRequired == "1") {
                markRequiredInRed(aSpinnerLAY)
            } else if (aFiledType.isRequired == "0") {
                markNotRequired(aSpinnerLAY)
            }
            // Order matters: the sub-grid flag below runs after this and overrides it. A read-only
            // field with isFieldEnabledSubGrid "1" ends up enabled.
            if (aFiledType.isReadOnly == "1")
                aSpinnerEDT.isEnabled = false
            else if (aFiledType.isReadOnly == "0")
                aSpinnerEDT.isEnabled = true

            if (aFiledType.isFieldEnabledSubGrid == "1") {
                aSpinnerEDT.isEnabled = true
                aCalenderIcon.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid == "0") {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            }
            aSpinnerEDT.setOnKeyListener(EditFormKeyListener(aSpinnerEDT, aFiledType, aSaveValue))
            // The focus listener is only built for action-builder saves. Other saves get only the
            // key listener.
            if (aSaveValue.isActionBilder()) {
                CalenderFocusChangeListener(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    aSaveValue,
                    mActionBilderSaveValue,
                    aFiledType
                )
            }
            when {
                aFiledSubType.internalName == "DateTime" -> {
                    // 16 is the length of "dd/MM/yyyy HH:mm", the fallback display format used
                    // further down.
                    TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
                    aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)
                    dateTimeCreation(
                        aFiledType,
                        aFiledSubType,
                        aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        lookUpValue,
                        mActionBilderSaveValue,
                        aSaveValue
                    )
                }
                aFiledSubType.internalName == "DateOnly" -> {
                    // 10 is the length of "dd/MM/yyyy".
                    TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
                    aCalenderIcon.setImageResource(R.drawable.ic_date_icon)
                    dateOnlyCreation(
                        aFiledType,
                        aFiledSubType,
                        aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        lookUpValue,
                        mActionBilderSaveValue,
                        aSaveValue
                    )
                }
                aFiledSubType.internalName == "TimeOnly" -> {
                    // 5 is the length of "HH:mm".
                    TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
                    aCalenderIcon.setImageResource(R.drawable.ic_time_icon)
                    timeOnlyCreation(
                        aFiledType,
                        aFiledSubType,
                        aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        lookUpValue,
                        mActionBilderSaveValue,
                        aSaveValue
                    )
                }
                else -> {
                    // Non-date subtypes take their length limit from the field definition rather
                    // than a fixed format.
                    TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
                    val filedLookupIDList =
                        mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
                    // FieldLookup rows decide the source. With rows, only LookupLite or LookupFull
                    // get a preselected value. Without rows, the field is treated as a fixed list.
                    if (filedLookupIDList.size > 0) {
                        if (aFiledSubType.internalName == "LookupLite" || aFiledSubType.internalName == "LookupFull") {
                            setlookupLiteSelectedValue(
                                aSpinnerLAY,
                                aSpinnerEDT,
                                tag,
                                lookUpValue ?: "",
                                filedLookupIDList,
                                aFiledType,
                                aFiledSubType
                            )
                            // The tag is assigned again after the selected value has been applied
                            // through it.
                            aSpinnerEDT.tag = tag
                        }
                    } else {
                        setFixedListSelectedValue(
                            aSpinnerLAY,
                            aSpinnerEDT,
                            tag,
                            lookUpValue ?: "",
                            aFiledType,
                            aFiledSubType
                        )
                    }
                    // This runs at tap time, outside the surrounding try. An exception thrown here
                    // is not caught by the catch below.
                    aSpinnerEDT.setOnClickListener { view ->
                        when {
                            aFiledSubType.internalName == "LookupLite" -> lookupLiteCreation(
                                aFiledType,
                                aSpinnerLAY,
                                aSpinnerEDT,
                                tag
                            )
                            aFiledSubType.internalName == "LookupFull" -> {
                                // The lookup rows are read again at tap time, and only the first
                                // row is used. An empty result makes get(0) throw.
                                val filedLookupIDList =
                                    getMDBHelper().getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
                                val getModule: Module =
                                    getMDBHelper().getModule(
                                        "Module",
                                        filedLookupIDList.get(0).moduleID!!
                                    )
                                val mLookupFullFilterFunction = TKLookupFullFilterFunction(
                                    getMContext()!!
                                )
                                // "1" marks an add form and "2" anything else.
                                mLookupFullFilterFunction.getFilterFunction(
                                    myDynamicLAY!!,
                                    getMFragmentList(),
                                    if (fromAdd) "1" else "2"
                                )
                                val fieldfilter = mLookupFullFilterFunction.getFilterFieldValue()
                                val args = Bundle()
                                tag.multiSelect = filedLookupIDList[0].isMultiselect
                                // Type 1 passes the previously selected value on to the lookup
                                // screen. Type 0 opens it with no preselection.
                                if (getSelected_value() != null) {
                                    args.putInt(
                                        "Type",
                                        1
                                    )
                                    args.putSerializable(
                                        "Look_up_pass_value",
                                        getSelected_value()
                                    )
                                } else {
                                    args.putInt(
                                        "Type",
                                        0
                                    )
                                }
                                args.putSerializable(
                                    "pass_Module",
                                    getModule
                                )
                                args.putSerializable("Field", aFiledType)
                                args.putSerializable("mLookupList", filedLookupIDList)
                                args.putSerializable(
                                    "CommonForm",
                                    fieldfilter
                                )
                                args.putSerializable(
                                    "multi_select",
                                    filedLookupIDList[0].isMultiselect
                                )
                                val dynamicLookupTabController = TKDynamicLookupTabController()
                                dynamicLookupTabController.fromSubGridValue = true
                                var response =
                                    ArrayList<MobileSubgridField>()
                                // If the sub-grid has no cached field list, or mobileSubgrid is
                                // null, an empty list is passed instead.
                                if (getSubGridFieldsList().containsKey(
                                        mobileSubgrid?.internalName
                                    )
                                ) {
                                    response =
                                        getSubGridFieldsList()[mobileSubgrid?.internalName]!!
                                }
                                dynamicLookupTabController.setSubGridLookUpLocal(
                                    setLookUpLocalData(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        this,
                                        mobileSubgrid,
                                        uniQueID,
                                        tkSubGridAdapter,
                                        adapterPosition,
                                        response,
                                        subGridType,
                                        filedLookupIDList.get(0).isMultiselect,
                                        itemValue
                                    )
                                )

                                // The lookup opens as a separate screen, and the result is written
                                // back through the local data set above.
                                mFragmentManager.updateContent(
                                    dynamicLookupTabController,
                                    "TKDynamicLookupTabController",
                                    args
                                )
                                aSpinnerEDT.tag = tag
                            }
                            else -> fixedListCreation(aSpinnerLAY, aSpinnerEDT, aFiledType, tag)
                        }
                        // The keyboard is raised after the picker is launched, so a manual-entry
                        // field can still be typed into.
                        if (aFiledType.isAllowManualEntry == "1")
                            TKHelper().show_keyboard(getMContext()!! as TKMainActivity)
                    }
                }
            }
            // Without a stored value, show the field's default date in its display format
            if (lookUpValue.isNullOrBlank()) {
                // This runs for every subtype, not only date ones. The raw default is kept in the
                // layout tag, while the text shows it converted from "yyyy-MM-dd HH:mm:ss.SSS".
                if (aFiledType.defaultValue != null && !aFiledType.defaultValue.isNullOrBlank()) {
                    // Without a field format, the date-and-time format is used even for DateOnly
                    // and TimeOnly fields.
                    val dateFormat =
                        if (aFiledType.fieldFormat == null || aFiledType.fieldFormat.isNullOrBlank())
                            "dd/MM/yyyy HH:mm"
                        else
                            aFiledType.fieldFormat
                    aSpinnerLAY.tag = aFiledType.defaultValue
                    aSpinnerEDT.setText(
                        TKHelper().convertDateTime(
                            aFiledType.defaultValue ?: "",
                            "yyyy-MM-dd HH:mm:ss.SSS",
                            dateFormat
                        )
                    )

                }
            }
            // The label gets the text as it is at this point. Later edits to the field are not
            // copied to it.
            if (fromSourceFiled) {
                tvLableValue.tag = tag
                tvLableValue.text = aSpinnerEDT.text
            }

        } catch (e: Exception) {
            // Any failure is only logged, so the field can be left partly configured, for example
            // with a tag but no listeners.
            e.printStackTrace()
        }
    }

    /** ## Fixed List Creation */
    private fun fixedListCreation(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        field: Field,
        aTag: FormTag
    ) {
        // The field's List, ListValue and FieldList entries all come from the local database;
        // nothing is fetched remotely here.
        val fieldListIDList = mDBHelper.getFieldListID("FieldList", field.fieldID!!)
        val listData = mDBHelper.getListData("List", fieldListIDList)
        val listValue = mDBHelper.getListValue("ListValue", fieldListIDList)
        // The first List row decides single or multi select. With no rows, the list falls back to
        // single select over whatever list values exist.
        if (listData != null && listData.isNotEmpty()) {
            if (listData[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                customSingleDialog(aSpinnerEDT, aSpinnerLAY, listValue, field.fieldName)
            } else {
                aTag.multiSelect = "1"
                customMultiDialog(aSpinnerEDT, aSpinnerLAY, listValue, field.fieldName)
            }
        } else {
            aTag.multiSelect = "0"
            customSingleDialog(aSpinnerEDT, aSpinnerLAY, listValue, field.fieldName)
        }
        // The tag is written back so the multiSelect value chosen above stays with the view.
        aSpinnerEDT.tag = aTag
    }

    private fun lookupLiteCreation(
        aFiledType: Field,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag
    ) {
        // This is read again on each tap, so changes to the lookup rows apply without rebuilding
        // the field.
        val filedLookupIDList =
            mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
        // With no lookup rows, no dialog is shown and only the tag is reassigned.
        if (filedLookupIDList.size > 0) {
            var moduleName = mDBHelper.getModuleInternalName(
                "Module", filedLookupIDList.get(0).moduleID.toString()
            )
            if (moduleName.isNotEmpty()) {
                // The module name is matched case-insensitively. User lookups list assigned users
                // rather than module records.
                if (moduleName.equals("User", true)) {
                    var listValue: ArrayList<ListValue> = ArrayList()
                    // When a security role is set, users are limited to those roles and to the
                    // row's user IDs, each converted into an IN-condition list. A null or empty
                    // role lists all assigned users.
                    if (filedLookupIDList[0].securityRoleID != null && filedLookupIDList[0].securityRoleID != "") {
                        listValue.addAll(
                            mDBHelper.getAssignedListSecurity(
                                TKHelper().INConditionConverts(
                                    filedLookupIDList[0].securityRoleID ?: ""
                                ),
                                TKHelper().INConditionConverts(filedLookupIDList[0].userID ?: "")
                            )
                        )
                    } else {
                        listValue = mDBHelper.getAssignedList()
                    }
                    // Only "0" gives single select. Any other value, including null, opens the
                    // multi-select dialog.
                    if (filedLookupIDList[0].isMultiselect == "0") {
                        aTag.multiSelect = "0"
                        customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue,
                            aFiledType.fieldName
                        )
                    } else {
                        aTag.multiSelect = "1"
                        customMultiDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue,
                            aFiledType.fieldName
                        )
                    }
                } else {
                    // Records of other modules come through the filter function, which receives
                    // all lookup rows and the module's internal name.
                    val listValue =
                        mFilterFunction.getFilterLookupList(filedLookupIDList, moduleName)
                    if (filedLookupIDList[0].isMultiselect == "0") {
                        aTag.multiSelect = "0"
                        customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue as ArrayList<ListValue>,
                            aFiledType.fieldName
                        )
                    } else {
                        aTag.multiSelect = "1"
                        customMultiDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            listValue as ArrayList<ListValue>,
                            aFiledType.fieldName
                        )
                    }
                }
            } else {
                // An empty module name still goes to the filter function, which is called with
                // that empty name.
                val listValue =
                    mFilterFunction.getFilterLookupList(filedLookupIDList, moduleName)
                if (filedLookupIDList[0].isMultiselect == "0") {
                    aTag.multiSelect = "0"
                    customSingleDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        listValue as ArrayList<ListValue>,
                        aFiledType.fieldName
                    )
                } else {
                    aTag.multiSelect = "1"
                    customMultiDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        listValue as ArrayList<ListValue>,
                        aFiledType.fieldName
                    )
                }
            }
        }
        // The tag is written back even when no dialog was shown, so the view always holds the
        // current multiSelect value.
        aSpinnerEDT.tag = aTag
    }

}
