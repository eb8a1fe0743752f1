package com.pelronix.reilcrm.screens.checklist

import android.os.Parcelable
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.CommonChecklistCoreSaveValue
import com.pelronix.reilcrm.pojo.checklist.ChecklistFieldType
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TKCoreInformationFragment : Fragment(), Parcelable {

    lateinit var mFilterFunction: TKFilterFunction
    lateinit var mDBHelperChecklist: TKDbHelperChecklist
      lateinit var mDBHelper: TKDbHelper


    // Sets up a checklist field's view (label, tag, mandatory marking and the picker or
    // lookup click behaviour) from the saved business values.
    private fun lookupCreation(
        aChecklistField: ChecklistFields,
        aFiledType: ChecklistFieldType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCommonChecklistCoreSaveValue: CommonChecklistCoreSaveValue,
        aBusinessValues: ArrayList<HashMap<String, String>>)
    {
        try {

        // The keyboard and cursor are disabled, so the value can only change through the picker or
        // the list dialog opened on click.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        aSpinnerLAY.hint = aChecklistField.fieldLabelName

        // The tag carries the field's metadata and current value on the edit text, so it can be
        // read back from the view later.
        var tag = ChecklistFormTag()
        tag.checklistFieldID = aChecklistField.checklistFieldID
        tag.fieldLabelName = aChecklistField.fieldLabelName
        tag.checklistFieldTypeName = aFiledType.checklistFieldTypeName
        tag.checklistFieldID = aChecklistField.fieldLabelName
        tag.isMandatory = aChecklistField.isMandatory
        tag.maxValue = aFiledType.maxValue
        tag.minValue = aFiledType.minValue

        aSpinnerEDT.tag = tag

        // isMandatory is compared as text; any value other than "1" or "0" leaves the layout
        // unmarked either way.
        if(aChecklistField.isMandatory == "1"){
            markRequiredInRed(aSpinnerLAY)
        }else if(aChecklistField.isMandatory == "0"){
            markNotRequired(aSpinnerLAY)
        }

        // Any type name that is not one of the date or time names listed here falls through to the
        // list lookup branch.
        if (aFiledType.checklistFieldTypeName == "DateTime") {

            if(aBusinessValues.size>0) {
                for (i in 0 until aBusinessValues.size) {
                    // containsValue matches a row in which any column equals the label, not a row
                    // keyed by it, so a row whose unrelated column happens to hold the same text
                    // also matches.
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {


                        val value = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        if (value.isNotEmpty()) {
                            // A stored value such as "yyyy-MM-dd HH:mm:ss.SSS" text is re-rendered
                            // day-first with minutes only, dropping seconds and milliseconds.
                            val convertedValue = TKHelper().convertDateTime(
                                    value,
                                    "yyyy-MM-dd HH:mm:ss.SSS",
                                    "dd/MM/yyyy HH:mm"
                            )
                            // The save value, the edit text tag and the layout tag all hold the
                            // display format, so loaded values match what the picker below writes.
                            aCommonChecklistCoreSaveValue.value = convertedValue
                            tag.value = convertedValue
                            aSpinnerEDT.setText(convertedValue)
                            aSpinnerEDT.tag = tag
                            aSpinnerLAY.tag = convertedValue
                        }
                        // Only the first matching row supplies the displayed value; the break
                        // applies even when that row's value is empty, which leaves the field
                        // blank.
                        break
                    }
                }

                // This loop has no break, so when several rows match, the last one's
                // checkEntryCoreID is kept while the value above came from the first.
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }

            aSpinnerEDT.setOnClickListener {
                // The picker pattern must stay equal to the display pattern used when loading, or
                // picked and loaded values would differ in format.
                dateTimePickerDialog(aSpinnerEDT, aSpinnerLAY, "dd/MM/yyyy HH:mm")
            }
        }else if (aFiledType.checklistFieldTypeName == "DateOnly" || aFiledType.checklistFieldTypeName == "Date"){
            if(aBusinessValues.size>0) {
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {


                        val value = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        if (value.isNotEmpty()) {
                            // Only the date part is parsed; a stored value that carries a time
                            // part depends on how convertDateTime treats trailing text.
                            val convertedValue = TKHelper().convertDateTime(
                                    value,
                                    "yyyy-MM-dd",
                                    "dd/MM/yyyy"
                            )
                            aCommonChecklistCoreSaveValue.value = convertedValue
                            tag.value = convertedValue
                            aSpinnerEDT.setText(convertedValue)
                            aSpinnerEDT.tag = tag
                            aSpinnerLAY.tag = convertedValue
                        }
                        break
                    }
                }

                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }

            aSpinnerEDT.setOnClickListener {
                datePickerDialog(aSpinnerEDT, aSpinnerLAY, "dd/MM/yyyy")
            }
        }else if (aFiledType.checklistFieldTypeName == "TimeOnly" || aFiledType.checklistFieldTypeName == "Time"){
            if(aBusinessValues.size>0) {
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {

                        val value = mFilterFunction.setColumnValueChecklist(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        if (value.isNotEmpty()) {

                            // Parsing and formatting with the same "HH:mm" pattern keeps loaded
                            // times in the form the time picker writes.
                            val TimeValue = TKHelper().convertDateTime(value, "HH:mm","HH:mm")

                            aCommonChecklistCoreSaveValue.value = TimeValue
                            tag.value = TimeValue
                            aSpinnerEDT.setText(TimeValue)
                            aSpinnerEDT.tag = tag
                            aSpinnerLAY.tag = TimeValue
                        }
                        break
                    }
                }


                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }
            aSpinnerEDT.setOnClickListener {
                timePickerDialog(aSpinnerEDT, aSpinnerLAY, "HH:mm")
            }
        }else {
            if (aBusinessValues.size > 0) {
                // There is no break here either, so each matching row overwrites the text and
                // tags, and the last match is what stays displayed.
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val value = mDBHelper.getListValueFromIDMulti(
                                "ListValue",
                                mFilterFunction.setColumnValueChecklistCoreID(
                                        aBusinessValues[i],
                                        aChecklistField.fieldLabelName,
                                        aFiledType.checklistFieldTypeName.toString()
                                )
                        )

                        aSpinnerLAY.tag = value
                        tag.value = value
                        aSpinnerEDT.setText(value)
                        aSpinnerEDT.tag = tag
                        aSpinnerLAY.tag = value
                        tag = aSpinnerEDT.tag as ChecklistFormTag
                    }
                }

                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }

            }

            // This runs even when aBusinessValues is empty, in which case it does nothing; the
            // fixed list is fetched once per matching row.
            for (i in 0 until aBusinessValues.size) {
                if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                    val value = mFilterFunction.setColumnValueChecklist(
                            aBusinessValues[i],
                            aChecklistField.fieldLabelName,
                            aFiledType.checklistFieldTypeName.toString()
                    )
                    val multiValue = mFilterFunction.setColumnValueChecklistCoreID(
                            aBusinessValues[i],
                            aChecklistField.fieldLabelName,
                            aFiledType.checklistFieldTypeName.toString()
                    )

                    val checklistFixedListID = mDBHelperChecklist
                            .getChecklistFixedListID("ChecklistFixedList",aChecklistField.checklistFieldID!!)
                    val filterListData = mDBHelper.getListData("List", checklistFixedListID)
                    if (filterListData != null) {
                        if (filterListData.isNotEmpty()) {

                            // Only the first list row's isMultiselect flag decides single or multi
                            // display; "0" means single, and any other value takes the multi path.
                            if (filterListData[0].isMultiselect == "0") {
                                aSpinnerLAY.tag = value
                                aSpinnerEDT.setText(mDBHelper.getListValueFromID("ListValue",value))
                            } else {
                                aSpinnerLAY.tag = multiValue
                                val labels = mDBHelperChecklist.getChecklistEntryMultiCoreValues(multiValue)
                                val Values = mDBHelperChecklist.getChecklistEntryMultiCoreID(multiValue)
                                // The labels are shown in the text box and the IDs go in the
                                // layout tag, both comma-joined; for example, IDs ["a", "b"]
                                // become the tag "a,b".
                                val labelsAsString = TextUtils.join(",", labels)
                                val ValuesAsString = TextUtils.join(",", Values)
                                aSpinnerLAY.tag = ValuesAsString
                                aSpinnerEDT.setText(labelsAsString)
                            }
                        }
                    }
                }

                for (j in 0 until aBusinessValues.size) {
                    if (aBusinessValues[j].containsValue(aChecklistField.fieldLabelName)) {
                        val businesscoreID = mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[j],
                                aChecklistField.fieldLabelName,
                                aFiledType.checklistFieldTypeName.toString()
                        )
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID = businesscoreID.checkEntryCoreID
                    }
                }
            }

            // The fixed list and its values are read again on every click, not cached from setup.
            aSpinnerEDT.setOnClickListener {
                var YesOrNo = false

                YesOrNo = mDBHelperChecklist.getChecklistFieldTypeYesNoID("ChecklistFieldType",
                        aFiledType.checklistFieldTypeID!!
                    ) ==
                        "80000000-0000-0000-0000-800000000111"

                if (YesOrNo) {
                    val checklistFixedListID =
                        mDBHelperChecklist.getChecklistFixedListID("ChecklistFixedList",aChecklistField.checklistFieldID!!)
                    val filterListData = mDBHelper.getListData("List",checklistFixedListID)
                    val lookupYesNoListValues = mDBHelper.getListValue("ListValue",checklistFixedListID)
                    // A null or empty list falls back to the single-select dialog, so a field
                    // without list data still opens a picker.
                    if(filterListData!=null){
                        if(filterListData.isNotEmpty()) {
                            if (filterListData[0].isMultiselect == "0") {
                                // multiSelect is set on the shared tag before the dialog opens and
                                // is reattached after it, so the view's tag records which dialog
                                // was last used.
                                tag.multiSelect = "0"
                                customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    lookupYesNoListValues,
                                    aChecklistField,
                                    aFiledType
                                )
                            }else{
                                tag.multiSelect = "1"
                                customMultiDialog(aSpinnerEDT, aSpinnerLAY, lookupYesNoListValues, aChecklistField.fieldLabelName)
                            }
                        }else{
                            tag.multiSelect = "0"
                            customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                            )
                        }
                    }else{
                        tag.multiSelect = "0"
                        customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                        )
                    }

                    aSpinnerEDT.tag = tag

                } else {

                    val checklistFixedListID =
                        mDBHelperChecklist.getChecklistFixedListID("ChecklistFixedList",aChecklistField.checklistFieldID!!)
                    val filterListData = mDBHelper.getListData("List",checklistFixedListID)
                    val lookupYesNoListValues = mDBHelper.getListValue("ListValue",checklistFixedListID)

                    if(filterListData!=null){
                        if(filterListData.isNotEmpty()) {
                            if (filterListData[0].isMultiselect == "0") {
                                tag.multiSelect = "0"
                                customSingleDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        lookupYesNoListValues,
                                        aChecklistField,
                                        aFiledType
                                )
                            }else{
                                tag.multiSelect = "1"
                                customMultiDialog(
                                        aSpinnerEDT,
                                        aSpinnerLAY,
                                        lookupYesNoListValues,
                                        aChecklistField.fieldLabelName
                                )
                            }
                        }else{
                            tag.multiSelect = "0"
                            customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                            )
                        }
                    }else{
                        tag.multiSelect = "0"
                        customSingleDialog(
                                aSpinnerEDT,
                                aSpinnerLAY,
                                lookupYesNoListValues,
                                aChecklistField,
                                aFiledType
                        )
                    }

                    aSpinnerEDT.tag = tag

                }
            }
        }
        } catch (e: Exception) {
            // Any setup failure is only printed; the field keeps whatever hint, tag and text were
            // set before the exception.
            e.printStackTrace()
        }
    }
}
