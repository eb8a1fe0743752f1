/*
 * Handles time entry on a dynamic form and runs the form's action-builder rules tied to that
 * field. It also filters a single-selection list. timePickerDialog seeds the picker from the
 * field's text or from the clock and writes the picked time in the field's own format. A picked
 * time is passed as a one-entry CommonSaveValue list to callDateChangeActionBuilder, and the
 * Cancel button is bound to callDateLeaveActionBuilder. The leave and focus handlers walk the same
 * ActionBuilderSaveValue list, pass each matching non-concat rule to dateAndTimeActionBuilder, and
 * send ConcatAction rules through mActionBuilder. mActionBuilder, myDynamicLAY, mFragmentList,
 * mLogger, mSingleSelectionAdapter and a non-null mContext must all be set before these methods
 * run.
 */
package com.pelronix.reilcrm.screens

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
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
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Besides BaseFragment, the class implements Parcelable, ListenerEmbEdit and
 * EmbeddedSubgridRefresh, so it can be handed to code that expects any of those types.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
   /**
    * Form id passed as the last argument to getActionBuilderFunction before a ConcatAction lookup;
    * it stays empty until something assigns it.
    */
   private var mFormID: String = ""
    /**
     * The layout and the fragment list are handed, together with the context, to
     * getActionBuilderFunction each time a ConcatAction rule is met.
     */
    lateinit var myDynamicLAY :LinearLayout
    lateinit var mFragmentList : ArrayList<Fragment>
    /**
     * Replaced with a fresh list on every picked time, so setDateAction only sees the value of the
     * field just changed.
     */
    private var aTaskCommonVal= ArrayList<CommonSaveValue>()
    private var  mContext: Context? = null
    private lateinit var mLogger: Logger
    /**
     * Receives the narrowed list from filter; it is lateinit, so filter throws if it runs before
     * this is assigned.
     */
    lateinit var mSingleSelectionAdapter :TKSingleSelectionAdapter
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Runs only FieldOnChange rules that are not ConcatAction, and only while the field has text.
     * Each rule goes to setDateAction on its own. Whatever setDateAction returns, the field text
     * is rewritten from aDate in the tag's format: 14:05 with format "hh:mm a" becomes "02:05 PM".
     * Any exception is printed and swallowed, so the rules after a failing one are not run in this
     * call.
     */
    private fun callDateChangeActionBuilder(aSaveValue: CommonSaveValue, aFiledType: Field, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
                                            aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aTag: FormTag, aDate: Calendar, aTaskCommonVal:ArrayList<CommonSaveValue>) {
        try {
            if (actionBilderSaveValue != null) {
                for (j in actionBilderSaveValue.indices) {
                    val triggerOnTypeInternalName: String? = actionBilderSaveValue[j].triggerOnTypeInternalName
                    val triggerActionInternalName: String? = actionBilderSaveValue[j].triggerActionInternalName
                    // Kotlin's nullable equals with ignoreCase treats a null action name as not
                    // equal to "ConcatAction", so rules with no action name take this branch.
                    if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                        if (aSaveValue.isActionBilder == true) {
                            if (triggerOnTypeInternalName == "FieldOnChange") {
                                if (aEditText.text.toString().isNotEmpty()) {
                                    // Wrapping the single rule in its own list makes setDateAction
                                    // evaluate exactly that rule and no other entry of the field's
                                    // rule list.
                                    val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                    actionBuilderList.add(actionBilderSaveValue[j])
                                    if (mActionBuilder.setDateAction(
                                            "Date",
                                            aTaskCommonVal,
                                            actionBuilderList
                                        )
                                    ) {
                                        aEditText.setText(
                                            SimpleDateFormat(aTag.mFieldFormat).format(
                                                aDate.time
                                            )
                                        )
                                    } else {
                                        aEditText.setText(
                                            SimpleDateFormat(aTag.mFieldFormat).format(
                                                aDate.time
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles FieldOnLeave rules for a time field and is reached from the picker's Cancel button.
     * If a non-concat rule names this field's internal name in any of actionValue1 to
     * actionValue4, it runs only on non-empty text that matches fieldFormat; otherwise an alert is
     * shown and that rule is skipped. Rules that don't name the field run with no check, even on
     * empty text. ConcatAction rules refresh the builder and look up concat results for this field
     * id.
     */
    private fun callDateLeaveActionBuilder(aSaveValue: CommonSaveValue, aFiledType: Field, actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
                                           aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout) {
        try {
            if (aSaveValue.isActionBilder == true) {
                if (actionBilderSaveValue != null) {
                    for (j in actionBilderSaveValue.indices) {
                        val fieldAction : ActionBuilderSaveValue  = actionBilderSaveValue[j]
                        val triggerOnTypeInternalName: String? = actionBilderSaveValue[j].triggerOnTypeInternalName
                        val triggerActionInternalName: String? = actionBilderSaveValue[j].triggerActionInternalName
                        if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                            // The action uses this field's own value, so the entered date is validated first
                            if ( fieldAction .actionValue1.equals(aFiledType.internalName, true) ||
                                fieldAction .actionValue2.equals(aFiledType.internalName, true) ||
                                fieldAction .actionValue3.equals(aFiledType.internalName, true) ||
                                fieldAction .actionValue4.equals(aFiledType.internalName, true)
                            ) {
                                if (aSaveValue.isActionBilder == true) {
                                    if (triggerOnTypeInternalName == "FieldOnLeave") {
                                        if (aEditText.text.toString().isNotEmpty()) {
                                            // fieldFormat.toString() turns a null format into the
                                            // text "null", so a field with no format is checked
                                            // against that string.
                                            if (TKHelper().isDateValid(aEditText.text.toString(),aFiledType.fieldFormat.toString())) {
                                                val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                                actionBuilderList.add(actionBilderSaveValue[j])
                                                // The trigger name is passed as well, so
                                                // dateAndTimeActionBuilder knows this run came from
                                                // leaving the field.
                                                dateAndTimeActionBuilder(aEditText,aEditTextInputLAY,aFiledType,actionBuilderList,aSaveValue,
                                                    "FieldOnLeave")
                                                actionBuilderList.clear()
                                            }else{
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aFiledType.fieldName}")
                                            }
                                        }
                                    }
                                }
                            } else {
                                // This branch needs no date check, since the rule reads other
                                // fields' values and not this one.
                                if (aSaveValue.isActionBilder == true) {
                                    if (triggerOnTypeInternalName == "FieldOnLeave") {
                                        val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                        actionBuilderList.add(actionBilderSaveValue[j])
                                        dateAndTimeActionBuilder(aEditText,aEditTextInputLAY,aFiledType,actionBuilderList,aSaveValue,
                                            "FieldOnLeave")
                                        actionBuilderList.clear()
                                    }
                                }
                            }
                        } else {
                            // The builder is given the current context, layout, fragment list and
                            // form id before the concat lookup, so the lookup works on the form as
                            // it is now.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "1",
                                mFormID
                            )
                            // A null field id is looked up as an empty string, not skipped.
                            val editLookValue: java.util.ArrayList<String> =
                                mActionBuilder.checkConcatActionBuilder(
                                    aFiledType.fieldID ?: "",
                                    "FieldOnLeave"
                                )
                            // The first two entries are read as field id and value and only
                            // logged; nothing is written back to the form here.
                            if (editLookValue.size > 0) {
                                mLogger.e("FieldId", editLookValue[0])
                                mLogger.e("Value", editLookValue[1])
                            }
                        }
                    }
                }
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Mirrors callDateLeaveActionBuilder for FieldOnFocus rules, with the same rule about
     * validating the date when a rule names this field. Here the try block sits inside the flag
     * and null checks, so it guards only the loop over the rules.
     */
    private fun callDateEnterActionBuilder(
        aEditText: TextInputEditText,aEditTextInputLAY: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field
    ) {

        if (aSaveValue.isActionBilder == true) {
            if (actionBilderSaveValue != null) {
                try{
                    for (j in actionBilderSaveValue.indices) {
                        val triggerOnTypeInternalName: String? =
                            actionBilderSaveValue[j].triggerOnTypeInternalName
                        val triggerActionInternalName: String? =
                            actionBilderSaveValue[j].triggerActionInternalName
                        val fieldAction: ActionBuilderSaveValue = actionBilderSaveValue[j]
                        if (!triggerActionInternalName.equals("ConcatAction", ignoreCase = true)) {
                            if (fieldAction.actionValue1.equals(aField.internalName, true) ||
                                fieldAction.actionValue2.equals(aField.internalName, true) ||
                                fieldAction.actionValue3.equals(aField.internalName, true) ||
                                fieldAction .actionValue4.equals(aField.internalName, true)
                            ) {
                                if (aSaveValue.isActionBilder == true) {
                                    // Only focus-triggered rules run here; change and leave rules
                                    // on the same field are left to their own handlers.
                                    if (triggerOnTypeInternalName == "FieldOnFocus") {
                                        if (aEditText.text.toString().isNotEmpty()) {
                                            if(TKHelper().isDateValid(aEditText.text.toString(), aField.fieldFormat.toString())) {
                                                val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                                actionBuilderList.add(actionBilderSaveValue[j])
                                                dateAndTimeActionBuilder(
                                                    aEditText,aEditTextInputLAY,aField,actionBuilderList,aSaveValue,
                                                    "FieldOnFocus"
                                                )
                                                actionBuilderList.clear()
                                            }else{
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (aSaveValue.isActionBilder == true) {
                                    if (triggerOnTypeInternalName == "FieldOnFocus") {
                                        val actionBuilderList = ArrayList<ActionBuilderSaveValue>()
                                        actionBuilderList.add(actionBilderSaveValue[j])
                                        dateAndTimeActionBuilder(aEditText,aEditTextInputLAY,aField,actionBuilderList,aSaveValue,
                                            "FieldOnFocus")
                                        actionBuilderList.clear()
                                    }
                                }
                            }
                        } else {
                            // Same concat refresh and lookup as on leave, but keyed on
                            // FieldOnFocus, so only concat rules for the focus trigger are
                            // returned.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "1",
                                mFormID
                            )
                            val editLookValue: java.util.ArrayList<String> =
                                mActionBuilder.checkConcatActionBuilder(
                                    aField.fieldID ?: "",
                                    "FieldOnFocus"
                                )
                            if (editLookValue.size > 0) {
                                mLogger.e("FieldId", editLookValue[0])
                                mLogger.e("Value", editLookValue[1])
                            }
                        }
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Hour and minute that open the picker. They are overwritten at the start of every
     * timePickerDialog call, so they hold the seed of the last dialog shown.
     */
    var mHours = 0
    var mMinutes = 0

    /**
     * Opens a TimePickerDialog for a time field and applies the picked time to the field, its
     * layout tag and the action rules. The field's tag must be a FormTag; it gives the name,
     * internal name, type and format that the stored value and display use.
     */
    fun timePickerDialog(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // c only supplies the current hour and minute for seeding. aDate also starts at now and
        // then gets the picked hour and minute, so its date and seconds stay those of the moment
        // the dialog opened.
        val c = Calendar.getInstance()
        var aDate: Calendar = Calendar.getInstance()

        if (aEditText.text.isNullOrEmpty()) {
            mHours = c.get(Calendar.HOUR_OF_DAY)
            mMinutes = c.get(Calendar.MINUTE)
        } else {
            // Seeding from the field: if convertDateTime turns the text into "14:05", the split
            // gives hours 14 and minutes 5. Text that fails validation falls back to the clock,
            // the same as an empty field.
            if (TKHelper().isDateValid(aEditText.text.toString(),fieldFormat.toString())) {
                if (!aEditText.text.isNullOrEmpty()) {
                    val aEditFormDate =
                        TKHelper().convertDateTime(aEditText.text.toString(), fieldFormat.toString(), "HH:mm")
                            .toString()
                    val startDateSplits = aEditFormDate.split(":")
                    mHours = startDateSplits[0].toInt()
                    mMinutes = startDateSplits[1].toInt()
                }
            } else {
                mHours = c.get(Calendar.HOUR_OF_DAY)
                mMinutes = c.get(Calendar.MINUTE)
            }
        }
        // The last argument false opens the dialog in 12-hour AM/PM mode, whatever the field's own
        // format is.
        val timePickerDialog = TimePickerDialog(
            context,
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                aDate.set(Calendar.MINUTE, minute)
                val aTag1: FormTag = aEditText.tag as FormTag
                // With no field format the time is shown as "HH:mm" and no action rules are run.
                if (fieldFormat.isNullOrEmpty()) {
                    aEditText.setText(SimpleDateFormat("HH:mm").format(aDate.getTime()))
                } else {
                    aTaskCommonVal = ArrayList<CommonSaveValue>()
                    if (aSaveValue.isActionBilder == true) {
                        val commonSaveValue = CommonSaveValue()
                        commonSaveValue.fieldName = aTag1.fieldName
                        commonSaveValue.internalName = aTag1.internalName
                        commonSaveValue.fieldType = aTag1.mFieldType
                        commonSaveValue.value = SimpleDateFormat(aTag1.mFieldFormat).format(aDate.time)
                        aTaskCommonVal.add(commonSaveValue)
                        // The layout's tag always keeps the 24-hour "HH:mm" form of the time,
                        // whatever the display format; it is set again after the branches so every
                        // path stores it.
                        aEditTextInput.tag = SimpleDateFormat("HH:mm").format(aDate.time)
                        aEditText.setText(SimpleDateFormat(aTag1.mFieldFormat).format(aDate.time))
                        // Called after the text is set, because the change handler skips its work
                        // when the field is empty.
                        callDateChangeActionBuilder(
                            aSaveValue,
                            aFiledType,
                            actionBilderSaveValue,
                            aEditText,
                            aEditTextInput,
                            aTag1,
                            aDate, aTaskCommonVal
                        )
                    } else {
                        aEditText.setText(SimpleDateFormat(aTag1.mFieldFormat).format(aDate.time))
                    }
                }
                // Resets the hint colour and clears any earlier error once a valid time has been
                // picked.
                setTextInputLayoutHintColor(aEditTextInput, mContext!!, R.color.edittextfocus);
                aEditTextInput.tag = SimpleDateFormat("HH:mm").format(aDate.time)
                aEditTextInput.setError(null);
                aEditTextInput.setErrorEnabled(false);
            },
            mHours,
            mMinutes,
            false
        )
        timePickerDialog.show()
        // The negative button is bound to the leave handler with the same arguments as the picker,
        // so FieldOnLeave rules get the field's current text.
        timePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                callDateLeaveActionBuilder(aSaveValue, aFiledType, actionBilderSaveValue, aEditText, aEditTextInput)
            })
    }

    /**
     * Keeps the items whose textField or surName contains the search text, ignoring case under the
     * default locale. Matches go to mSingleSelectionAdapter; with none, the list is hidden and a
     * message is shown. Searching "an" keeps an item whose textField is "Plant". An empty search
     * string is contained in every value, so every item stays.
     */
    private fun filter( aSearchSTR:  String?, aItem: ArrayList<ListValue>, aNoRecordTXT: TextView,
                aItemRC: RecyclerView, aFiledName: String? ) {
        val temp: MutableList<ListValue> = java.util.ArrayList()
        for (d in  aItem) {
            if (d.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR!!.lowercase(
                    Locale.getDefault()
                )) ||d.surName!!.lowercase(Locale.getDefault()).contains(aSearchSTR!!.lowercase(
                    Locale.getDefault()))) {
                temp.add(d)
            }
        }
        // The list and the no-record text are toggled together, so exactly one of the two is
        // visible after every filter.
        if (temp.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC. visibility = View.VISIBLE
            mSingleSelectionAdapter.filterList(temp as java.util.ArrayList<ListValue>)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            // For a field named "Customer" and search "xyz" this reads: No customer found for
            // "xyz".
            aNoRecordTXT.text ="No ${aFiledName!!.lowercase(Locale.getDefault())} found for " + "\"" + aSearchSTR + "\""
            aItemRC. visibility = View.GONE
        }
    }

}
