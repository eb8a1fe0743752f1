/*
 * Builds the task add form's picker and date handling. Single-choice fields open a modal list
 * dialog. That dialog filters and pre-checks list values, and on OK writes the chosen name and id
 * back to the field. It also appends a CommonSaveValue to aTaskCommonVal and, for task module,
 * status and record fields, calls setSingleContactName. Date and time fields are reformatted, and
 * matching action-builder rules are run through mActionBuilder.setDateAction. mContext,
 * mActionBuilder and isTask must be set before these paths run, because they are read with !! or
 * as lateinit.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment

class TKAddFormFragment  : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Read with !! by the alert, keyboard and hint-colour calls, so it must be assigned before a
     * dialog button is tapped or a date is invalid.
     */
    var mContext: Context? = null

    val mLogger = Logger
    /**
     * Gates every save branch in the OK handler: when false, a selection only updates the field
     * text and tag and nothing is appended to aTaskCommonVal.
     */
    var isTask : Boolean = false
    /**
     * Collects the values captured by the dialogs. The date method replaces it with a fresh list,
     * dropping earlier entries, while the picker only appends to it.
     */
    var aTaskCommonVal = ArrayList<CommonSaveValue>()
    /**
     * Reassigned each time a dialog opens. The OK handler reads it when tapped, so it reflects the
     * adapter of the most recently opened dialog.
     */
    lateinit var mSingleSelectionAdapter :TKSingleSelectionAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * lateinit, so reaching setDateAction or the cancel branch before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActionBuilder : TKActionBuilder

    /**
     * Reformats a date/time field and stores a one-entry value list for it. It then runs each
     * non-concat action-builder rule whose trigger type equals aAction, but only if aSaveValue is
     * flagged for the action builder. Rules that name this field are applied only to non-empty
     * text that is valid for the field format. Rules that do not name it are applied without that
     * check.
     */
    private fun dateAndTimeActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aField : Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aAction: String
    ) {
        // Assumes the edit text's tag is a FormTag; any other tag throws ClassCastException here,
        // before anything is stored.
        val tag = aEditText.tag as FormTag

        // Starts a new list so setDateAction below sees only this field's value.
        aTaskCommonVal = ArrayList()
        val aCommon = CommonSaveValue()
        aCommon.fieldName = tag.fieldName
        aCommon.internalName = tag.getInternalName()
        aCommon.fieldType = tag.getMFieldType()
        // The field format is passed as both source and target format, so the saved value stays in
        // the field's own display format.
        aCommon.setValue(TKHelper().convertDateTime(aEditText.text.toString(), aField.fieldFormat.toString(), aField.fieldFormat.toString()))

        aTaskCommonVal.add(aCommon)

        // The layout tag keeps a second form of the value, converted to the format returned for
        // the key fieldFormat + "DataBase". For example, a format of "dd/MM/yyyy" looks up
        // "dd/MM/yyyyDataBase".
        aEditTextInputLAY.tag = TKHelper().convertDateTime(aEditText.text.toString(), aField.fieldFormat.toString(), TKHelper().getDateTimeFormatBasedOnAction(aField.fieldFormat + "DataBase"))
        aEditText.setText(TKHelper().convertDateTime(aEditText.text.toString(), aField.fieldFormat.toString(), aField.fieldFormat.toString()))

        //For Action Builder Date Time Field Binding
        if (actionBilderSaveValue != null) {
            try {
                // The try wraps the whole loop, so an exception in one rule skips all remaining
                // rules and is only printed.
                for (ActionData in actionBilderSaveValue.indices) {
                    val triggerOnType = actionBilderSaveValue[ActionData].triggerOnTypeInternalName
                    val triggerActionInternalName =
                        actionBilderSaveValue[ActionData].triggerActionInternalName
                    val aActShemaData = actionBilderSaveValue[ActionData] as ActionBuilderSaveValue

                    // ConcatAction rules are never run from a date change.
                    if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        // Matches when the field's internal name equals any of the four action
                        // values, ignoring case.
                        if (aActShemaData.getActionValue1().equals(aField.internalName, ignoreCase = true) || aActShemaData.getActionValue2().equals(aField.internalName, ignoreCase = true) || aActShemaData.getActionValue3().equals(aField.internalName, ignoreCase = true) ||  aActShemaData.getActionValue4().equals(aField.internalName, ignoreCase = true)) {
                            if (aSaveValue.isActionBilder && triggerOnType == aAction) {
                                // Empty text skips the rule silently, without an alert.
                                if (!(aEditText.text.toString().length == 0)) {
                                    // Invalid text produces an alert naming the field, and the
                                    // rule is not run.
                                    if (TKHelper().isDateValid(
                                            aEditText.text.toString(),
                                            aField.fieldFormat.toString()
                                        )
                                    ) {
                                        val aShemaData =
                                            ArrayList<ActionBuilderSaveValue>()
                                        // Passes only the current rule, so each matching rule is
                                        // applied on its own against the single value built above.
                                        aShemaData.add(actionBilderSaveValue[ActionData])

                                        // Both outcomes reformat the text the same way after the
                                        // action has run.
                                        if (mActionBuilder.setDateAction(
                                                "Date",
                                                aTaskCommonVal,
                                                aShemaData
                                            )
                                        ) {
                                            aEditText.setText(
                                                TKHelper().convertDateTime(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            )
                                        } else {
                                            aEditText.setText(
                                                TKHelper().convertDateTime(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            )
                                        }
                                    } else {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Invalid Date ${aField.fieldName}"
                                        )
                                    }


                                }
                            }

                        } else if (aSaveValue.isActionBilder && triggerOnType == aAction) {

                            val aShemaData = ArrayList<ActionBuilderSaveValue>()

                            aShemaData.add(actionBilderSaveValue[ActionData])

                            if (mActionBuilder.setDateAction("Date", aTaskCommonVal, aShemaData)) {
                                aEditText.setText(
                                    TKHelper().convertDateTime(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString(),
                                        aField.fieldFormat.toString()
                                    )
                                )
                            } else {
                                aEditText.setText(
                                    TKHelper().convertDateTime(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString(),
                                        aField.fieldFormat.toString()
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Errors are printed and swallowed. The field keeps whatever text was set before
                // the failure.
                ex.printStackTrace()
            }
        }


    }

    /**
     * Opens a non-cancelable lookup dialog for a single-choice field. On OK, it writes the
     * adapter's selected name into aSpinnerEDT and its id into aSpinnerLAYTag's tag, then records
     * task values. On cancel, it may rerun action-builder setup for one field type before closing.
     */
    fun customSingleDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<ListValue>,
        aMobFormField: MobileFormField,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        var selectedTempID = ""
        var selectedID = ArrayList<ListValue>()

        // Rows with a null or empty text are dropped. For example, three values with one blank
        // text show two rows. The kept rows are the same objects as in aListID, so checks set
        // below persist on the caller's list.
        val aListFilerList = ArrayList<ListValue>()
        if (aListID.size > 0) {
            for (a in aListID.indices) {
                val list = aListID[a] as ListValue

                if (!list.getTextField().isNullOrEmpty()) {
                    aListFilerList.add(list)
                }

            }
        }

        //code For Pre Selected Data
        if (aSpinnerLAYTag.tag != null) {
            // A String tag is one stored id, such as the dataID written by OK below. An ArrayList
            // tag is a list of earlier selections. Any other tag type leaves both empty, so
            // nothing is pre-checked.
            if (aSpinnerLAYTag.tag is String) {
                selectedTempID = aSpinnerLAYTag.tag as String
            } else if (aSpinnerLAYTag.tag is ArrayList<*>) {
                selectedID = aSpinnerLAYTag.tag as ArrayList<ListValue>
            }

            // Only sets check to true and never clears it. A value checked by an earlier opening
            // stays checked.
            if (selectedTempID.isNotBlank()) {
                //>Filter For Single Data Selection
                for (a in aListFilerList.indices) {
                    val list = aListFilerList[a]
                    if (list.listValueID.equals(selectedTempID)) {
                        list.check = true
                    }
                }

            } else {
                for (a in aListFilerList.indices) {
                    val list = aListFilerList[a]
                    // Checks a row when any stored ListValue has the same listValueID.
                    if (selectedID.filter { it.listValueID.equals(list.listValueID) }.size > 0) {
                        list.check = true
                    }
                }
            }
        }


        // activity!! requires the fragment to be attached; otherwise opening the dialog throws.
        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps do not close it, so only the OK and cancel buttons dismiss
        // it.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC: RecyclerView = aDialog.findViewById(R.id.list_item)
        val aCloseTXT: TextView = aDialog.findViewById(R.id.ok_TXT)
        val aHeaderTXT: TextView = aDialog.findViewById(R.id.lable_txt)
        val aCohCloseTXT: TextView = aDialog.findViewById(R.id.cancel_TXT)
        val aNodataTXT: TextView = aDialog.findViewById(R.id.no_list_data_found)
        val aSearchEDT: EditText = aDialog.findViewById(R.id.item_search_EDT)

        // Only afterTextChanged acts. Each edit refilters the full prepared list, not the
        // previously filtered result.
        aSearchEDT.addTextChangedListener(object : TextWatcher {

            override
            fun afterTextChanged(s: Editable) {

                filter(
                    s.toString(),
                    aListFilerList,
                    aNodataTXT,
                    aItemRC,
                    aMobFormField.fieldName
                )
            }

            override
            fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        aHeaderTXT.text = getString(R.string.lookup_title) + " " + aMobFormField.fieldName

        // With no rows, the list is hidden and the message uses the lower-cased field name. For
        // example, "Owner" shows "No owner found". fieldName!! throws if the name is null.
        if (aListFilerList.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNodataTXT.visibility = View.GONE
        } else {
            aNodataTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            aNodataTXT.text =
                "No ${aMobFormField.fieldName!!.toLowerCase()} found"
        }

        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mSingleSelectionAdapter =
            activity?.let { TKSingleSelectionAdapter(it, aListFilerList) }!!
        aItemRC.adapter = mSingleSelectionAdapter

        aDialog.show()

        // Runs after selection. It updates the field first, then dismisses the dialog, then
        // records save values based on the field's internal name and isTask.
        aCloseTXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TKHelper().hideKeyboard(mContext!!)
                val displayValue = mSingleSelectionAdapter.dataName
                // A name with a line break switches the field to multi-line sentence input;
                // otherwise it uses single-line word capitalisation.
                if(displayValue.contains("\n")){
                    aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE

                }else{
                    aSpinnerEDT.inputType =  InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                }

                aSpinnerEDT.setText(displayValue)
                // The hint colour changes only when something was selected.
                if (displayValue.isNotEmpty()) {
                    setTextInputLayoutHintColor(aSpinnerLAYTag, mContext!!, R.color.edittextfocus)
                }
                // Stored as the tag so the next opening of this dialog reads it back as the
                // pre-selected id.
                aSpinnerLAYTag.tag = mSingleSelectionAdapter.dataID
                aDialog.dismiss()

                // Requires both fieldSubTypeID and fieldTypeID to be non-null. The returned
                // record's internalName becomes the fieldType of each saved value.
                val aSubFiled = mDBHelper.getFieldSubTypDetails(
                    "FieldSubType",
                    aFiledType.fieldSubTypeID!!, aFiledType.fieldTypeID!!
                )
                if (aFiledType.internalName.equals("ModuleID", ignoreCase = true) && isTask) {
                    val aCommon = CommonSaveValue()
                    aCommon.fieldName = aMobFormField.fieldName
                    aCommon.internalName = aFiledType.internalName
                    aCommon.fieldType = aSubFiled.internalName
                    aCommon.aDisplayValue = displayValue
                    aCommon.setValue(mSingleSelectionAdapter.dataID)
                    aTaskCommonVal.add(aCommon)

                    // The range is fixed when the loop starts, so entries appended inside it are
                    // not revisited. Each existing RecordID entry adds one empty value and one
                    // setSingleContactName("Task") call.
                    if (aTaskCommonVal.isNotEmpty() && aTaskCommonVal.size > 0) {
                        for (b in aTaskCommonVal.indices) {
                            val aListDetails = aTaskCommonVal[b] as CommonSaveValue
                            if (aListDetails.getInternalName()
                                    .equals("RecordID", ignoreCase = true)
                            ) {
                                val aData1 = CommonSaveValue()
                                aTaskCommonVal.add(aData1)
                                setSingleContactName("Task")
                            }

                        }
                    }

                } else if ((aFiledType.getInternalName()
                        .equals("Status", ignoreCase = true) || aFiledType.getInternalName()
                        .equals("TaskStatusID", ignoreCase = true)) && isTask
                ) {
                    // Compares the field's previous value, held in its FormTag, with a fixed id.
                    // setSingleContactName("Task2") runs only when the old value was that id and
                    // the new selection is a different one.
                    val aLastCode = aSpinnerEDT.tag as FormTag
                    if (aLastCode.getMValue() != null && aLastCode.getMValue()
                            .equals("3A90320F-526B-4C7B-A33B-925F4E48F47D", ignoreCase = true)
                    ) {
                        if (mSingleSelectionAdapter.dataID != "3A90320F-526B-4C7B-A33B-925F4E48F47D") {
                            setSingleContactName("Task2")
                        }
                    }

                    // Trimmed "Completed" maps to "Task_Complete", and every other status maps to
                    // "Task_InProgress". For example, "Completed " gives "Task_Complete" and
                    // "Open" gives "Task_InProgress".
                    var tempType = displayValue
                    //>Not in Progress Default In Progress
                    tempType = if (tempType.trim() == "Completed") {
                        "Task_Complete"
                    } else {
                        "Task_InProgress"
                    }

                    setSingleContactName(tempType)

                    // The status value is appended after setSingleContactName has run, unlike the
                    // module branch, which appends before its loop.
                    val aCommon = CommonSaveValue()
                    aCommon.fieldName = aMobFormField.fieldName
                    aCommon.internalName = aFiledType.internalName
                    aCommon.fieldType = aSubFiled.internalName
                    aCommon.aDisplayValue = displayValue
                    aCommon.setValue(mSingleSelectionAdapter.dataID)
                    aTaskCommonVal.add(aCommon)
                } else if (aFiledType.getInternalName()
                        .equals("RecordID", ignoreCase = true) && isTask
                ) {
                    // RecordID only appends its value, with no setSingleContactName call.
                    val aCommon = CommonSaveValue()
                    aCommon.fieldName = aMobFormField.fieldName
                    aCommon.internalName = aFiledType.internalName
                    aCommon.fieldType = aSubFiled.internalName
                    aCommon.aDisplayValue = displayValue
                    aCommon.setValue(mSingleSelectionAdapter.dataID)
                    aTaskCommonVal.add(aCommon)

                }
            }
        })

        // Cancel never writes the selection back; the field text and tag keep their earlier
        // values.
        aCohCloseTXT.setOnClickListener {
            // Runs only for one fixed field type id when aSaveValue is flagged for the action
            // builder.
            if (aFiledType.fieldTypeID.equals(
                    "17100000-0000-0000-0000-171000000300",
                    ignoreCase = true
                ) && aSaveValue.isActionBilder
            ) {
                // Calls with "1" and mFormID, then asks for concat rules on this field with the
                // "FieldOnLeave" trigger. A null fieldID is passed as an empty string.
                mActionBuilder.getActionBuilderFunction(
                    mContext,
                    myDynamicLAY, mFragmentList,
                    "1", mFormID
                )
                val elem =
                    mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "", "FieldOnLeave")

                // Non-empty results are only logged, reading the first two entries; nothing is
                // applied to the form.
                if (elem.size > 0) {
                    mLogger.e("FieldId", elem[0])
                    mLogger.e("Value", elem[1])
                }

            }
            // Dismissal happens on every cancel, whether or not the action-builder branch ran.
            aDialog.dismiss()
        }


    }
}
