/*
 * Fills the edit form's lookup and fixed-list inputs from a record's stored values, and prepares
 * their pick dialogs and concat action-builder hooks. Lookup fields turn stored IDs into display
 * names through mDBHelper. The name goes into the TextInputEditText, the raw ID or IDs go on the
 * TextInputLayout's tag, the FormTag goes on the edit text's tag, and the shown text is copied
 * into the CommonSaveValue as both old and current value. Task lookups share aTaskCommonVal, so
 * the ModuleID field must be filled before the RecordID field for the record lookup to know its
 * module. Fixed lists read their list definition and values from the database, run the enter-time
 * action builder, set up the single or multi dialog, then run the change-time action builder.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    private lateinit var mLogger: Logger
    /**
     * Must be initialised before any action-builder-enabled fixed list is filled, because both
     * concat helpers call getActionBuilderFunction on it before doing anything else.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Container of the generated form views, passed to the action builder together with
     * mFragmentList and mFormID.
     */
    lateinit var myDynamicLAY: LinearLayout
    private lateinit var mFragmentList: ArrayList<Fragment>
    private var mFormID: String? = null
    private lateinit var mFilterFunction: TKFilterFunction
    /**
     * Source of every value resolved here: module names, user names, business names, list
     * definitions and task record values.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Display values of task lookup fields filled so far; RecordID resolution reads the ModuleID
     * entry from here. Entries are only appended, never removed, in the code below.
     */
    private var aTaskCommonVal: ArrayList<CommonSaveValue> =
        ArrayList<CommonSaveValue>()
    /**
     * Nullable context, handed unchanged to the action builder.
     */
    private var mContext: Context? = null

    /**
     * The first FiledLookUp entry's module ID picks the table the stored value is looked up in, so
     * aModuleID must not be empty. Users are looked up by user name in the User table; every other
     * module goes through getBusinessName on the module's internal name.
     */
    private fun setlookupLiteSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        aModuleID: ArrayList<FiledLookUp>,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSaveValue: CommonSaveValue
    ) {
        var aModuleInternalName = mDBHelper.getModuleInternalName(
            "Module",
            "${aModuleID[0].moduleID}"
        )
        if (aModuleInternalName == "User") {
            if (aModuleID[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                // setColumnValue is called again with the same arguments for the layout tag below,
                // so the tagged ID matches the name shown.
                var serValName = mDBHelper.getAssiginedUserNAme(
                    "User",
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                )
                aSpinnerLAY.tag =
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                aSpinnerEDT.setText(serValName)
                aSaveValue.oldValue = "${aSpinnerEDT.text}"
                aSaveValue.textValue = "${aSpinnerEDT.text}"

            } else if(!aBusinessValues.isNullOrEmpty()) {
                aTag.multiSelect = "1"
                setMultiSelectedValue(
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                        .split(","),
                    aSpinnerLAY,
                    aSpinnerEDT,
                    "User",
                    aSaveValue
                )
            }
        } else {
            if (aModuleID[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                // Without a module internal name there is no table to query, so the single-select
                // field stays blank and its save values are unchanged.
                if (!aModuleInternalName.isNullOrEmpty()) {
                    var serValName = mDBHelper.getBusinessName(
                        aModuleInternalName,
                        mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            "${aFiledSubType.internalName}"
                        )
                    )
                    aSpinnerLAY.tag =
                        mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            "${aFiledSubType.internalName}"
                        )
                    aSpinnerEDT.setText(serValName)
                    aSaveValue.oldValue = "${aSpinnerEDT.text}"
                    aSaveValue.textValue = "${aSpinnerEDT.text}"
                }

            } else if(!aBusinessValues.isNullOrEmpty()) {
                aTag.multiSelect = "1"
                // For example, a stored "12,40" is split into ["12","40"], and each ID is resolved
                // in the module's own table.
                setMultiSelectedValue(
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )
                        .split(","),
                    aSpinnerLAY,
                    aSpinnerEDT,
                    aModuleInternalName,
                    aSaveValue
                )
            }
        }
        // Runs on every path, including the skipped ones, so the FormTag can always be read back
        // from the edit text.
        aSpinnerEDT.tag = aTag
    }

    /**
     * taskModuleId says which task column this field holds. For "ModuleID" the stored value is a
     * module ID, shown as that module's internal name. For "RecordID" the stored value is a record
     * ID, resolved within the module recorded earlier in aTaskCommonVal.
     */
    private fun setlookupLiteSelectedValueTask(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        taskModuleId: String,
        aSaveValue: CommonSaveValue
    ) {
        if (taskModuleId == "ModuleID") {
            var aModID =
                mFilterFunction.setColumnValue(
                    aBusinessValues,
                    aFiledType,
                    "${aFiledSubType.internalName}"
                )

            var aInternalName: com.pelronix.reilcrm.pojo.Module = mDBHelper.getViewModule(
                "Module",
                aModID
            )
            aSpinnerEDT.setText(aInternalName.internalName)

            // Stores the shown module name under this field's internal name, so the later RecordID
            // fill can find it by a case-insensitive match on "ModuleID".
            var commonVal = CommonSaveValue()
            commonVal.fieldName = aFiledType.fieldName
            commonVal.internalName = aFiledType.internalName
            commonVal.fieldType = aFiledSubType.internalName
            commonVal.value = aInternalName.internalName
            aTaskCommonVal.add(commonVal)

            aSpinnerLAY.tag = aModID
            aSaveValue.oldValue = "${aSpinnerEDT.text}"
            aSaveValue.textValue = "${aSpinnerEDT.text}"
            // Only this branch puts the FormTag on the edit text.
            aSpinnerEDT.tag = aTag
        } else if (taskModuleId == "RecordID") {
            try {
                // The module chosen in the ModuleID field decides where the record is looked up
                var aModName = ""
                // If several ModuleID entries exist, each overwrites the previous one, so the last
                // one added wins. If there are none, aModName stays empty.
                aTaskCommonVal.forEach {
                    if (it.internalName.equals("ModuleID", true)) {
                        aModName = "${it.value}".trim()
                    }
                }
                var aRecId =
                    mFilterFunction.setColumnValue(
                        aBusinessValues,
                        aFiledType,
                        "${aFiledSubType.internalName}"
                    )

                var aRecordName: ArrayList<ListValue> = mDBHelper.getTaskRecordValue(
                    aModName,
                    aRecId
                )
                if (!aRecordName.isNullOrEmpty()) {
                    // Each row overwrites the text, so the last row's textField is what stays
                    // visible, while the saved value below takes the first row.
                    for (i in aRecordName.indices) {
                        aSpinnerEDT.setText(aRecordName[i].textField)
                    }
                }

                var commonVal = CommonSaveValue()
                commonVal.fieldName = aFiledType.fieldName
                commonVal.internalName = aFiledType.internalName
                commonVal.fieldType = aFiledSubType.internalName
                // When the lookup returns no rows, this index throws. The catch below prints the
                // trace, and the layout tag and save values keep their earlier contents.
                commonVal.value = aRecordName[0].textField
                aTaskCommonVal.add(commonVal)


                aSpinnerLAY.tag = aRecId
                aSaveValue.oldValue = "${aSpinnerEDT.text}"
                aSaveValue.textValue = "${aSpinnerEDT.text}"
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Builds one ListValue per ID, with only listValueID set, for the layout tag, and a
     * comma-joined list of the resolved names for the edit text.
     */
    private fun setMultiSelectedValue(
        aTestList: List<String>,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTableName: String,
        aSaveValue: CommonSaveValue
    ) {
        var listValue = ArrayList<ListValue>()

        val tvString = StringBuilder()
        val customingList = aTestList.size
        for (v in 0 until customingList) {
            val com = ListValue()
            com.listValueID = "${aTestList[v]}"
            listValue.add(com)
            // This table-name check ignores case, unlike the exact "User" comparison in
            // setlookupLiteSelectedValue.
            var aValue = if (aTableName.equals("User", true)) {
                mDBHelper.getAssiginedUserNAme("User", "${aTestList[v]}")
            } else {
                mDBHelper.getBusinessName(aTableName, "${aTestList[v]}")
            }
            // A comma follows every name. For example, IDs ["3","8"] resolving to "Alpha" and
            // "Beta" build "Alpha,Beta,", which then passes through removeLastChar before it is
            // shown.
            tvString.append("$aValue,")
        }
        aSpinnerLAY.tag = listValue
        aSpinnerEDT.setText(mFilterFunction.removeLastChar(tvString.toString()))
        aSaveValue.oldValue = "${aSpinnerEDT.text}"
        aSaveValue.textValue = "${aSpinnerEDT.text}"
    }


    private fun fixedListCreation(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aMobileFormField: MobileFormField,
        aTag: FormTag,
        aFiledType: Field,
        aSaveValue: CommonSaveValue,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?
    ) {
        // fieldID must be non-null here, because !! throws otherwise. The resulting list ID keys
        // both queries that follow.
        var aListID = mDBHelper.getFieldListID(
            "FieldList",
            aMobileFormField.fieldID!!
        )
        val aListData = mDBHelper.getListData(
            "List",
            aListID
        )
        // List values are fetched whether or not a list definition row exists, so the fallback
        // branch still has values to offer.
        val aListValue = mDBHelper.getListValue(
            "ListValue",
            aListID
        )
        if (!aListData.isNullOrEmpty()) {
            // In both branches the enter hook runs before the dialog setup, and the change hook
            // runs after it at the end.
            fixedListEnterActionBuilder(aSpinnerEDT,aSpinnerLAY,aFiledType,aSaveValue,actionBilderSaveValue)
            // Only "0" selects the single-choice dialog; any other value selects the multi-choice
            // one.
            if (aListData[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                customSingleDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    aListValue,
                    aMobileFormField.fieldName,
                    aFiledType,
                    aSaveValue
                )
            } else {
                aTag.multiSelect = "1"
                customMultiDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    aListValue,
                    aMobileFormField.fieldName,
                    aSaveValue,
                    aFiledType
                )
            }
        } else {
            // When no list definition row is found, the field is treated as single-select.
            fixedListEnterActionBuilder(aSpinnerEDT,aSpinnerLAY,aFiledType,aSaveValue,actionBilderSaveValue)
            aTag.multiSelect = "0"
            customSingleDialog(
                aSpinnerEDT,
                aSpinnerLAY,
                aListValue,
                aMobileFormField.fieldName,
                aFiledType,
                aSaveValue
            )
        }
        fixedListChangeActionBuilder(aSpinnerEDT,aSpinnerLAY,aFiledType,aSaveValue,actionBilderSaveValue)
        aSpinnerEDT.tag = aTag
    }

    /**
     * Wires concat handling for on-change triggers, but only when the field is action-builder
     * enabled and at least one ConcatAction entry with trigger FieldOnChange exists. A null list
     * makes the filter yield null, which isNullOrEmpty treats as nothing to do.
     */
    private fun fixedListChangeActionBuilder(aSpinnerEDT: TextInputEditText,aSpinnerLAY: TextInputLayout,aFiledType: Field,aSaveValue: CommonSaveValue,
                                             actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?)
    {
        try {
            if(aSaveValue.isActionBilder)
            {
                var aConcatVal:List<ActionBuilderSaveValue>? = actionBilderSaveValue?.filter {
                    it.triggerActionInternalName.equals("ConcatAction",true) &&
                            it.triggerOnTypeInternalName.equals("FieldOnChange",true)
                }
                if(!aConcatVal.isNullOrEmpty())
                {
                    // The form's action builder is loaded before the change listener is attached
                    // to the field.
                    mActionBuilder.getActionBuilderFunction(mContext,myDynamicLAY, mFragmentList,"2",mFormID)
                    editTextConcatActionChangeListener(aSpinnerEDT,aSpinnerLAY,aFiledType)
                }

            }
        }catch (e:Exception)
        {
            // Any exception is printed, and the field is left without the concat listener.
            e.printStackTrace()
        }
    }

    /**
     * Counterpart for entering the field: it matches ConcatAction entries triggered by either
     * focus or leave.
     */
    private fun fixedListEnterActionBuilder(aSpinnerEDT: TextInputEditText,aSpinnerLAY: TextInputLayout,aFiledType: Field,aSaveValue: CommonSaveValue,
                                        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?)
    {
        try {
            if(aSaveValue.isActionBilder)
            {
                var aConcatVal:List<ActionBuilderSaveValue>? = actionBilderSaveValue?.filter {
                    it.triggerActionInternalName.equals("ConcatAction",true) &&
                            (it.triggerOnTypeInternalName.equals("FieldOnFocus",true) ||
                                    it.triggerOnTypeInternalName.equals("FieldOnLeave",true))
                }
                if(!aConcatVal.isNullOrEmpty())
                {
                    mActionBuilder.getActionBuilderFunction(mContext,myDynamicLAY, mFragmentList,"2",mFormID)
                    // The builder is queried with "FieldOnFocus" even when only a FieldOnLeave
                    // entry passed the filter above.
                    var aActiveVal =
                        mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "","FieldOnFocus")
                    // Elements 0 and 1 are logged as field ID and value, and are used for nothing
                    // else here.
                    if(aActiveVal.size>0)
                    {
                        mLogger.e("FieldId",aActiveVal[0])
                        mLogger.e("Value",aActiveVal[1])
                    }
                }
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }
    
    
}
