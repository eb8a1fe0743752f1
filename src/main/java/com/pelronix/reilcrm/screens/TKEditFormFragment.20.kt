/*
 * Handles two edit-form interactions: re-evaluating action-builder date rules after a date/time
 * field changes, and showing a single-selection list dialog for list fields. The date path builds
 * a one-entry CommonSaveValue list in aTaskCommonVal, stores a converted value in the input
 * layout's tag, and passes each matching rule to mActionBuilder.setDateAction. The dialog path
 * filters and preselects ListValue entries, and on OK writes the chosen name into the edit text
 * and the chosen ID into the layout tag. When isTask is set, OK also appends task values to the
 * same shared aTaskCommonVal list. On cancel, a field of one particular type ID re-runs the action
 * builder when the field's save value is flagged as action-builder driven.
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
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

// Edit form screen: date and time action builder updates, and the single-selection
// filter dialog for list fields.
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable,
    ListenerEmbEdit, onEditBack {
    val mLogger = Logger()
    /**
     * Unwrapped with !! for alerts, keyboard hiding and hint colouring, so it must be set before
     * either dialog button or an invalid date reaches those calls.
     */
    var mContext: Context? = null
    /**
     * Must be assigned before a matching date rule fires or the cancel path runs; reading it
     * unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var mActionBuilder: TKActionBuilder
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    /**
     * Gates all task-specific handling in the dialog's OK button; when false, OK only updates the
     * text, hint colour and layout tag.
     */
    var isTask = false
    /**
     * Shared accumulator: replaced by a fresh list on every date update and appended to by the
     * dialog's OK button for task fields. It is the value list handed to setDateAction.
     */
    var aTaskCommonVal = ArrayList<CommonSaveValue>()

    /**
     * aAction is compared with each rule's triggerOnTypeInternalName, so only rules registered for
     * that trigger type run.
     */
    private fun dateAndTimeActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aField: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue, aAction: String
    ) {
        // The edit text's tag must be a FormTag; any other tag type makes this cast throw before
        // any rule runs.
        val tag = aEditText.tag as FormTag
        // Starting a new list drops entries added earlier, for example by the dialog's OK button,
        // so setDateAction sees only this field's value.
        aTaskCommonVal = ArrayList()
        val commonSaveValue = CommonSaveValue()
        commonSaveValue.fieldName = tag.fieldName
        commonSaveValue.internalName = tag.internalName
        commonSaveValue.fieldType = tag.mFieldType
        // convertDateTime gets the field's own format as both source and target format.
        commonSaveValue.value = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(), aField.fieldFormat.toString()
        )
        aTaskCommonVal.add(commonSaveValue)

        // The layout tag keeps a second copy whose target format is looked up by suffixing
        // "DataBase" to the field format; for example, fieldFormat "dd/MM/yyyy" gives the key
        // "dd/MM/yyyyDataBase".
        aEditTextInputLAY.tag = TKHelper().convertDateTime(
            aEditText.text.toString(),
            aField.fieldFormat.toString(),
            TKHelper().getDateTimeFormatBasedOnAction(aField.fieldFormat + "DataBase")
        )
        // The visible text is converted with the field format on both sides, the same conversion
        // as the saved value above.
        aEditText.setText(
            TKHelper().convertDateTime(
                aEditText.text.toString(),
                aField.fieldFormat.toString(), aField.fieldFormat.toString()
            )
        )
        // With no rule list, only the saved value, the layout tag and the text are updated.
        if (actionBilderSaveValue != null) {
            try {
                // Each rule is handled separately; the try surrounds the whole loop, so an
                // exception stops all remaining rules.
                for (act in actionBilderSaveValue.indices) {
                    val triggerOnTypeInternalName =
                        actionBilderSaveValue[act].triggerOnTypeInternalName
                    val triggerActionInternalName =
                        actionBilderSaveValue[act].triggerActionInternalName

                    /*
                * Action Builder Set Date
                 * */
                    if (!triggerActionInternalName.equals("ConcatAction", true)) {
                        // Rules that name this field as one of their four operands
                        // (case-insensitive) are applied only after the text is validated; rules
                        // that name other fields are applied without validation.
                        if (actionBilderSaveValue[act].actionValue1.equals(
                                aField.internalName,
                                true
                            ) || actionBilderSaveValue[act].actionValue2.equals(
                                aField.internalName,
                                true
                            ) || actionBilderSaveValue[act].actionValue3.equals(
                                aField.internalName,
                                true
                            ) || actionBilderSaveValue[act].actionValue4.equals(
                                aField.internalName,
                                true
                            )
                        ) {
                            // Both conditions must hold: the save value is marked as
                            // action-builder driven, and the rule's trigger type equals aAction.
                            if (aSaveValue.isActionBilder && triggerOnTypeInternalName == aAction) {
                                // Empty text skips the rule silently, with no alert.
                                if (aEditText.text.toString().isNotEmpty()) {
                                    if (TKHelper().isDateValid(
                                            aEditText.text.toString(),
                                            aField.fieldFormat.toString()
                                        )
                                    ) {
                                        // A one-element list lets setDateAction apply just this
                                        // rule against the current field value.
                                        val actionBuilderSaveValue =
                                            ArrayList<ActionBuilderSaveValue>()
                                        actionBuilderSaveValue.add(actionBilderSaveValue[act])
                                        // Whichever boolean setDateAction returns, the text is
                                        // then re-run through the same field-format conversion.
                                        if (mActionBuilder.setDateAction(
                                                "Date",
                                                aTaskCommonVal,
                                                actionBuilderSaveValue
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
                                        // Shown only for non-empty text that fails isDateValid for
                                        // the field format; the rule is not applied.
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Invalid Date " + aField.fieldName
                                        )
                                    }
                                }
                            }
                        } else {
                            // Same trigger checks as above, but neither emptiness nor date
                            // validity is tested before applying the rule.
                            if (aSaveValue.isActionBilder && triggerOnTypeInternalName == aAction) {
                                val actionBuilderSaveValue = ArrayList<ActionBuilderSaveValue>()
                                actionBuilderSaveValue.add(actionBilderSaveValue[act])
                                if (mActionBuilder.setDateAction(
                                        "Date",
                                        aTaskCommonVal,
                                        actionBuilderSaveValue
                                    )
                                ) {
                                    aEditText.setText(
                                        TKHelper().convertDateTime(
                                            aEditText.text.toString(),
                                            aField.fieldFormat.toString(), aField.fieldFormat.toString()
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
                }
            } catch (ex: Exception) {
                // Any failure inside the rule loop is printed here and the method returns without
                // rethrowing.
                ex.printStackTrace()
            }
        }
    }

    /**
     * aSaveValue is used only by the Cancel button; aFiledType supplies the IDs for the subtype
     * lookup and the internal name that chooses task handling.
     */
    private fun customSingleDialog(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAYTag: TextInputLayout,
        aListID: ArrayList<ListValue>,
        aFiledName: String, aFiledType: Field, aSaveValue: CommonSaveValue
    ) {

        // Only entries with a non-empty textField are shown, and the same objects are added, so
        // later check flags change the caller's ListValue instances too.
        val aListFilerList = ArrayList<ListValue>()
        if (aListID.size > 0) {
            for (check in aListID.indices) {
                val listValue = aListID[check]
                if (!listValue.textField.isNullOrEmpty()) {
                    aListFilerList.add(listValue)
                }
            }
        }
        /*
        *If Edit tag not null thow selected tag value as tru in list
        * */
        if (aSpinnerLAYTag.tag != null) {
            // The layout tag holds the ID chosen at the last OK, so reopening the dialog marks
            // that entry as checked.
            val tag = aSpinnerLAYTag.tag as String?
            for (check in aListFilerList.indices) {
                val lisValue1 = aListFilerList[check]
                // The ID match ignores case; every entry with a matching ID gets check set to
                // true.
                if (lisValue1.listValueID.equals(tag, ignoreCase = true)) {
                    lisValue1.check = true
                }
            }
        }
        // activity!! throws if the fragment is not attached when the dialog is opened.
        val aDialog = Dialog(activity!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled, so it closes only through the OK or Cancel handlers,
        // which both dismiss it.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        /*
        * Inflate the List design and function
        * */
        val aItemRC = aDialog.findViewById<RecyclerView>(R.id.list_item)
        val aSubmitTXT = aDialog.findViewById<TextView>(R.id.ok_TXT)
        val aHeaderTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val aCancelTXT = aDialog.findViewById<TextView>(R.id.cancel_TXT)
        val aNoRecordTXT: TextView = aDialog.findViewById(R.id.no_list_data_found)
        val aSearchEDT: EditText = aDialog.findViewById(R.id.item_search_EDT)

        aSearchEDT.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Every text change re-filters the already-cleaned list; the filter results and
                // no-record label are handled inside filter.
                filter(
                    editable.toString(), aListFilerList,
                    aNoRecordTXT, aItemRC, aFiledName
                )
            }
        })
        // For example, a field named "Status" shows "Choose your Status", and with no usable
        // entries the label reads "No status found".
        aHeaderTXT.text = "Choose your $aFiledName"
        if (aListFilerList.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNoRecordTXT.visibility = View.GONE
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            aNoRecordTXT.text = "No " + aFiledName.toLowerCase() + " found"
        }

        // These fields are replaced each time a dialog opens; the OK handler reads the selection
        // from the adapter stored here.
        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mSingleSelectionAdapter = TKSingleSelectionAdapter(activity!!, aListFilerList)
        aItemRC.adapter = mSingleSelectionAdapter
        aDialog.show()


        aSubmitTXT.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            val mDataName = mSingleSelectionAdapter.dataName
            // A selected name containing a newline switches the field to multi-line
            // sentence-capitalised input; otherwise it uses word-capitalised single-line input.
            // The input type is set before the text.
            if (mDataName.contains("\n")) {
                aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            } else {
                aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS
            }
            aSpinnerEDT.setText(mDataName)
            // The hint colour changes only for a non-empty selection; an empty selection leaves
            // the previous colour in place.
            if (mDataName.isNotEmpty()) {
                setTextInputLayoutHintColor(aSpinnerLAYTag, mContext!!, R.color.edittextfocus)
            }
            // Both type IDs are unwrapped with !!, so a field lacking either throws here. The
            // returned internalName becomes the fieldType of every task value built below.
            val fieldSubTypDetails = mDBHelper.getFieldSubTypDetails(
                "FieldSubType", aFiledType.fieldSubTypeID!!,
                aFiledType.fieldTypeID!!
            )
            // The spinner edit text's tag must be a FormTag, supplying the fieldName recorded with
            // each task value.
            val tag = aSpinnerEDT.tag as FormTag
            if (aFiledType.internalName.equals("ModuleID", true) && isTask) {
                val commonSaveValue = CommonSaveValue()
                commonSaveValue.fieldName = aFiledName
                commonSaveValue.fieldName = tag.fieldName
                commonSaveValue.internalName = aFiledType.internalName
                commonSaveValue.fieldType = fieldSubTypDetails.internalName
                // ModuleID stores the selected display name, while RecordID and Status below store
                // the selected ID.
                commonSaveValue.value = mDataName
                aTaskCommonVal.add(commonSaveValue)
                if (!aTaskCommonVal.isNullOrEmpty() && aTaskCommonVal.size > 0) {
                    // The index range is fixed when the loop starts, so entries appended inside it
                    // are not visited. Each existing RecordID entry adds one empty value and one
                    // setSingleContactName("Task") call.
                    for (aTaskVal in aTaskCommonVal.indices) {
                        val TaskTemValue = aTaskCommonVal[aTaskVal]
                        if (TaskTemValue.internalName.equals(
                                "RecordID",
                                true
                            )
                        ) {
                            val aGetSingleContact = CommonSaveValue()
                            aTaskCommonVal.add(aGetSingleContact)
                            setSingleContactName("Task")
                        }
                    }
                }
            } else if (aFiledType.internalName.equals("RecordID", true) && isTask) {
                // RecordID keeps the adapter's selected ID rather than its text.
                val commonSaveValue = CommonSaveValue()
                commonSaveValue.fieldName = tag.fieldName
                commonSaveValue.internalName = aFiledType.internalName
                commonSaveValue.fieldType = fieldSubTypDetails.internalName
                commonSaveValue.value = mSingleSelectionAdapter.dataID
                aTaskCommonVal.add(commonSaveValue)
            } else if (aFiledType.internalName.equals("Status", true) && isTask) {
                // The layout tag still holds the previous selection here, because it is only
                // updated after these branches. This condition fires when the previous ID equals
                // this specific value and the new ID differs.
                if (aSpinnerLAYTag.tag != null && aSpinnerLAYTag.tag.toString()
                        .equals("3A90320F-526B-4C7B-A33B-925F4E48F47D", true) &&
                    !mSingleSelectionAdapter.dataID.equals(
                        "3A90320F-526B-4C7B-A33B-925F4E48F47D"
                    )
                ) {
                    setSingleContactName("Task2")
                }
                val trim = mDataName.trim().toString()
                // The match is case-sensitive after trimming: " Completed " gives "Task_Complete",
                // while "completed" gives "Task_InProgress".
                val ActionValue: String = if (
                    trim.equals("Completed")
                ) "Task_Complete" else "Task_InProgress"
                setSingleContactName(ActionValue)
                val commonSaveValue = CommonSaveValue()
                commonSaveValue.fieldName = tag.fieldName
                commonSaveValue.internalName = aFiledType.internalName
                commonSaveValue.fieldType = fieldSubTypDetails.internalName
                commonSaveValue.value = mSingleSelectionAdapter.dataID
                aTaskCommonVal.add(commonSaveValue)
            }
            // Updating the tag last is what lets the Status branch compare the old and new IDs;
            // the next dialog preselects this ID.
            aSpinnerLAYTag.tag = mSingleSelectionAdapter.dataID
            aDialog.dismiss()
        }

        aCancelTXT.setOnClickListener {
            // Cancel reruns the action builder only for this field type ID (compared ignoring
            // case) and only when the save value is marked as action-builder driven. It never
            // changes the text or the tag.
            if (aFiledType.fieldTypeID.equals("17100000-0000-0000-0000-171000000300", true)) {
                if (aSaveValue.isActionBilder) {
                    // The action builder is re-run with the mode string "2" over the current form
                    // layout, fragment list and form ID.
                    mActionBuilder.getActionBuilderFunction(
                        mContext,
                        myDynamicLAY,
                        mFragmentList, "2", mFormID
                    )
                    // A missing field ID is passed as an empty string; the rules are looked up for
                    // the "FieldOnLeave" trigger.
                    val actionBilderConcatFieldIDs =
                        mActionBuilder.checkConcatActionBuilder(
                            aFiledType.fieldID ?: "",
                            "FieldOnLeave"
                        )
                    // When rules are found, the first two returned entries are logged as the field
                    // ID and the value.
                    if (actionBilderConcatFieldIDs.size > 0) {
                        mLogger.e("FieldId", actionBilderConcatFieldIDs[0])
                        mLogger.e("Value", actionBilderConcatFieldIDs[1])
                    }

                }
            }
            aDialog.dismiss()
        }
    }

}
