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
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.screens.TKDynamicLookupTabController
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.util.ArrayList
import java.util.HashMap

class TKSubGridFields : CommonValues {

    var mContext: Context? = null
    /**
     * Needed by the LookupLite paths that do not match "User".
     */
    internal lateinit var mFilterFunction: TKFilterFunction
    internal var myDynamicLAY: LinearLayout? = null

    private lateinit var mActionBuilder: TKActionBuilder
    var subGridFieldsList: Map<String, ArrayList<MobileSubgridField>>? = null

    // Sets up a date, time or lookup edit field of a sub grid row and its click handling.
    fun CalenderEditTetxCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, aCalenderIcon: ImageView,
        mFragmentManager: TKFragmentManager,
        fromSourceFiled: Boolean, tvLableValue: AppCompatTextView, mobileSubgrid: MobileSubgrid,
        uniQueID: String?, tkSubGridAdapter: TKSubGridAdapter, adapterPosition: Int,
        subGridType: String?, itemValue: HashMap<String, String>, fromAdd: Boolean, fromEdit: Boolean, mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?, aSaveValue: CommonSaveValue
    ) {

        // mActionBuilder is lateinit and is read only when a layout is set. It must be initialised
        // before this call in that case.
        myDynamicLAY?.let {
            mActionBuilder.getSubGridActionBuilderFunction(mContext, it)
        }

        // When manual entry is off, the field cannot take focus or show the keyboard, so a tap
        // only opens the chooser.
        if (aFiledType.isAllowManualEntry == "1") {
            val mobileSGHelper = TKHelper()
            mobileSGHelper.setCalenderEditTextInputType(aSpinnerEDT)
            aSpinnerEDT.isFocusable = true
            aSpinnerEDT.setShowSoftInputOnFocus(true)
            aSpinnerEDT.isCursorVisible = true

        } else {
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.setShowSoftInputOnFocus(false)
            aSpinnerEDT.isCursorVisible = false

        }
        aSpinnerLAY.setHint(aFiledType.fieldName)
        // One FormTag instance is shared by the field and the click handlers. multiSelect is
        // written onto it later, when a chooser is opened.
        val mFormTag = FormTag()
        mFormTag.fieldName = aFiledType.fieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        aSpinnerEDT.tag = mFormTag

        // Values other than "1" and "0" leave the required marking unchanged.
        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aSpinnerLAY)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aSpinnerLAY)
        }

        if (aFiledType.isReadOnly == "1") {
            aSpinnerEDT.isEnabled = false
        } else if (aFiledType.isReadOnly == "0") {
            aSpinnerEDT.isEnabled = true
        }


        // Applied after the read-only flag, so a "1" or "0" here overrides it. Any other value
        // leaves the enabled state from the read-only check in place. Only this flag also toggles
        // the calendar icon.
        if (aFiledType.isFieldEnabledSubGrid == "1") {
            aSpinnerEDT.isEnabled = true
            aCalenderIcon.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid == "0") {
            aSpinnerEDT.isEnabled = false
            aCalenderIcon.isEnabled = false
        }
        aSpinnerEDT.setOnKeyListener(CalenderKeyListener(aSpinnerEDT, aFiledType, aSaveValue))
        // The focus listener is created only for action-builder saves.
        if (aSaveValue.isActionBilder) {
            CalenderFocusChangeListener(aSpinnerEDT, aSpinnerLAY, aSaveValue, mActionBilderSaveValue, aFiledType)
        }
        if (aFiledSubType.internalName == "DateTime") {
            // 16 is the length of the default pattern "dd/mm/yyyy HH:mm" (10 + 1 + 5). The 10 and
            // 5 below match "dd/mm/yyyy" and "HH:mm" in the same way.
            TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
            aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)
            aCalenderIcon.setOnClickListener {
                // The action builder call runs before the picker is shown.
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType)
                dateTimePickerDialog(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType,
                    if (aFiledType.fieldFormat.isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.fieldFormat)
            }
        } else if (aFiledSubType.internalName == "DateOnly") {
            TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
            aCalenderIcon.setImageResource(R.drawable.ic_date_icon)
            aCalenderIcon.setOnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType)
                datePickerDialog(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType,
                    if (aFiledType.fieldFormat.isNullOrBlank()) "dd/mm/yyyy" else aFiledType.fieldFormat)
            }
        } else if (aFiledSubType.internalName == "TimeOnly") {
            TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
            aCalenderIcon.setImageResource(R.drawable.ic_time_icon)
            aCalenderIcon.setOnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType)
                timePickerDialog(aSpinnerEDT, aSpinnerLAY, mActionBilderSaveValue, aSaveValue, aFiledType,
                    if (aFiledType.fieldFormat.isNullOrBlank()) "HH:mm" else aFiledType.fieldFormat)
            }
        } else {
            // Date and time subtypes open from the icon. Every other subtype opens from a tap on
            // the field itself, and its lookup data is read from the database again on each tap.
            aSpinnerEDT.setOnClickListener {
                when (aFiledSubType.internalName) {
                    "LookupLite" -> {
                        // fieldID must be set, or the non-null assertion throws on click.
                        val filedLookupListID = mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)

                        // With no lookup rows no dialog opens, but the tag is still reassigned
                        // below.
                        if (filedLookupListID.size > 0) {

                            val mLookupInternalName = mDBHelper.getModuleInternalName("Module", filedLookupListID[0].moduleID.toString())
                            if (mLookupInternalName.isNotEmpty()) {
                                // The match is case-insensitive. User lookups read users straight
                                // from the database rather than through the filter function.
                                if (mLookupInternalName.equals("User", true)) {
                                    var ary_user_list = ArrayList<ListValue>()
                                    // With a security role set, users are restricted by both role
                                    // and user IDs. A null userID is passed as an empty string.
                                    if (filedLookupListID[0].securityRoleID != null &&
                                        filedLookupListID[0].securityRoleID != ""
                                    ) {
                                        val comn_str_value_security_role_id = TKHelper().INConditionConverts(filedLookupListID[0].securityRoleID ?: "")
                                        val comn_str_value_user_id = TKHelper().INConditionConverts(filedLookupListID[0].userID ?: "")
                                        ary_user_list.addAll(mDBHelper.getAssignedListSecurity(comn_str_value_security_role_id, comn_str_value_user_id))
                                    } else {
                                        ary_user_list = mDBHelper.getAssignedList()
                                    }

                                    // Only the exact string "0" gives single select. Null or any
                                    // other value opens the multi-select dialog.
                                    if (filedLookupListID[0].isMultiselect == "0") {
                                        mFormTag.multiSelect = "0"
                                        customSingleDialog(aSpinnerEDT, aSpinnerLAY, ary_user_list, aFiledType.fieldName)
                                    } else {
                                        mFormTag.multiSelect = "1"
                                        customMultiDialog(aSpinnerEDT, aSpinnerLAY, ary_user_list, aFiledType.fieldName)
                                    }
                                } else {

                                    mFilterFunction.getFilterFunction(
                                        myDynamicLAY!!, mFragmentList,
                                        "1"
                                    )
                                    val ary_lookup_list_item = mFilterFunction.getFilterLookupList(
                                        filedLookupListID,
                                        mLookupInternalName
                                    )

                                    if (filedLookupListID[0].isMultiselect == "0") {

                                        mFormTag.multiSelect = "0"
                                        customSingleDialog(
                                            aSpinnerEDT,
                                            aSpinnerLAY,
                                            ary_lookup_list_item,
                                            aFiledType.fieldName
                                        )
                                    } else {

                                        mFormTag.multiSelect = "1"
                                        customMultiDialog(
                                            aSpinnerEDT,
                                            aSpinnerLAY,
                                            ary_lookup_list_item,
                                            aFiledType.fieldName
                                        )
                                    }
                                }
                            } else {
                                // An empty module name still takes the filter path, with the empty
                                // name passed through.
                                mFilterFunction.getFilterFunction(
                                    myDynamicLAY!!, mFragmentList,
                                    "1"
                                )
                                val ary_lookup_list_item = mFilterFunction.getFilterLookupList(
                                    filedLookupListID,
                                    mLookupInternalName
                                )
                                if (filedLookupListID[0].isMultiselect == "0") {

                                    mFormTag.multiSelect = "0"
                                    customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        ary_lookup_list_item,
                                        aFiledType.fieldName
                                    )
                                } else {

                                    mFormTag.multiSelect = "1"
                                    customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        ary_lookup_list_item,
                                        aFiledType.fieldName
                                    )
                                }
                            }
                        }
                        aSpinnerEDT.tag = mFormTag
                    }
                    "LookupFull" -> {
                        // Unlike LookupLite, nothing checks for an empty result, so at least one
                        // FieldLookup row must exist or indexing [0] throws.
                        val filedLookupListID = mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)

                        val mLookupDynamicFilterFunction = TKLookupFullFilterFunction(mContext!!)
                        mLookupDynamicFilterFunction.getFilterFunction(
                            myDynamicLAY!!,
                            mFragmentList,
                            if (fromAdd) "1" else "2"
                        )
                        val mLookupValue = mLookupDynamicFilterFunction.filterFieldValue
                        // moduleID must be non-null for this lookup.
                        val mModule = mDBHelper.getModule("Module", filedLookupListID[0].moduleID!!)

                        val args = Bundle()
                        args.putSerializable("pass_Module", mModule)
                        args.putSerializable("Field", aFiledType)
                        args.putSerializable("mLookupList", filedLookupListID)
                        args.putSerializable("CommonForm", mLookupValue)
                        args.putSerializable("multi_select", filedLookupListID[0].isMultiselect)
                        mFormTag.multiSelect = filedLookupListID[0].isMultiselect

                        // Type 1 hands the previous selection to the lookup screen. Type 0 opens
                        // it with none.
                        if (selected_value != null) {
                            args.putInt("Type", 1)
                            args.putSerializable("Look_up_pass_value", selected_value)
                        } else {
                            args.putInt("Type", 0)
                        }

                        var mDynamicLookupTabController = TKDynamicLookupTabController()
                        mDynamicLookupTabController.fromSubGridValue = (true)
                        var subGridLocalListValue = ArrayList<MobileSubgridField>()
                        // If this sub grid has no field list, an empty list is passed.
                        // subGridFieldsList itself must be non-null here.
                        if (subGridFieldsList!!.containsKey(mobileSubgrid.internalName)) {
                            subGridLocalListValue = subGridFieldsList?.get(mobileSubgrid.internalName)!!
                        }
                        mDynamicLookupTabController.subGridLookUpLocal = setLookUpLocalData(
                            aSpinnerLAY,
                            aSpinnerEDT,
                            this@TKSubGridFields,
                            mobileSubgrid,
                            uniQueID,
                            tkSubGridAdapter,
                            adapterPosition,
                            subGridLocalListValue,
                            subGridType,
                            filedLookupListID[0].isMultiselect,
                            itemValue
                        )
                        mFragmentManager.updateContent(
                            mDynamicLookupTabController,
                            "TKDynamicLookupTabController", args
                        )
                        aSpinnerEDT.tag = mFormTag
                    }
                    else -> {

                        val listID =
                            mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
                        val mlistArray =
                            mDBHelper.getListData("List", listID)
                        val mSpinnerArrayItem = mDBHelper.getListValue("ListValue", listID)

                        // With a null or empty list definition, the dialog falls back to single
                        // select.
                        if (mlistArray != null && mlistArray.isNotEmpty()) {
                            if (mlistArray[0].isMultiselect == "0") {
                                mFormTag.multiSelect = "0"
                                customSingleDialog(aSpinnerEDT, aSpinnerLAY, mSpinnerArrayItem, aFiledType.fieldName)
                            } else {
                                mFormTag.multiSelect = "1"
                                customMultiDialog(aSpinnerEDT, aSpinnerLAY, mSpinnerArrayItem, aFiledType.fieldName)
                            }
                        } else {
                            mFormTag.multiSelect = "0"
                            customSingleDialog(aSpinnerEDT, aSpinnerLAY, mSpinnerArrayItem, aFiledType.fieldName)
                        }

                        aSpinnerEDT.tag = mFormTag
                    }
                }

                // This runs on every click, after the chooser is opened. The raw default stays on
                // the layout tag, and the field shows it converted from "yyyy-MM-dd HH:mm:ss.SSS"
                // to the field format.
                if (!aFiledType.defaultValue.isNullOrBlank()) {
                    val parseFormat = if (aFiledType.fieldFormat.isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.fieldFormat
                    aSpinnerLAY.tag = aFiledType.defaultValue
                    val converted_datetime = TKHelper().convertDateTime(aFiledType.defaultValue ?: "", "yyyy-MM-dd HH:mm:ss.SSS", parseFormat)
                    aSpinnerEDT.setText(converted_datetime)
                }
                if (aFiledType.isAllowManualEntry == "1") {
                    // mContext must be a TKMainActivity, or this cast throws.
                    TKHelper().show_keyboard(mContext!! as TKMainActivity)
                }
            }
        }
        TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
        // The label copies the text only once, at setup, and shares the same FormTag as the field.
        if (fromSourceFiled) {
            tvLableValue.tag = mFormTag
            tvLableValue.text = aSpinnerEDT.text
        }
    }
}
