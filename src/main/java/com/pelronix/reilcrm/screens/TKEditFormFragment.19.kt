/*
 * Builds interactive time-entry fields for a dynamic edit form and runs configured form actions
 * when those fields change or gain or lose focus. timePickerDialog seeds a picker from the field's
 * current text and writes the chosen time back in three places: the edit text, the layout tag and
 * the CommonSaveValue. For action-enabled fields it also hands the value to
 * callDateChangeActionBuilder. CalenderFocusChangeListener walks every ActionBuilderSaveValue on
 * each focus change, validating the text and dispatching FieldOnFocus, FieldOnLeave, FieldOnChange
 * or ConcatAction work through dateAndTimeActionBuilder or mActionBuilder. The fields mContext,
 * mActionBuilder, mHours and mMinutes are shared across these calls, so they must be set before
 * the dialogs and listeners fire.
 */
package com.pelronix.reilcrm.screens

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.utils.Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Edit-form screen that also serves as the search, subgrid-refresh, embedded-edit and edit-back
 * callback target. The time-picker and focus logic below depends on mContext and mActionBuilder
 * being assigned before any field event reaches it.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable,
    ListenerEmbEdit, onEditBack {
    /**
     * lateinit, so it must be assigned before a focus event takes the ConcatAction branch, or the
     * access throws and the surrounding catch swallows it.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Dereferenced with !! in the focus listener for alerts and the keyboard, so it must be
     * non-null before any date field can gain or lose focus.
     */
    var mContext: Context? = null
    /**
     * mHours and mMinutes hold the picker's starting position and are overwritten on every
     * timePickerDialog call before the dialog is built.
     */
    private var mHours: Int = 0
    private var mMinutes: Int = 0
    val mLogger: Logger = Logger()

    /**
     * Opens a time picker for one field and, on confirm, stores the chosen time in the view, the
     * layout tag and aSaveValue. fieldFormat decides both how the current text is parsed and which
     * output format is used.
     */
    fun timePickerDialog(
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        fieldFormat: String?,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        // c1 supplies "now" for the fallback start time. aDate starts at the current date and
        // time, and only its hour and minute are replaced by the picker, so its seconds and date
        // stay those of the moment the dialog opened.
        val c1 = Calendar.getInstance()
        val aDate = Calendar.getInstance()

        // Empty text, or text that isDateValid rejects for fieldFormat, makes the picker start at
        // the current clock time instead of failing to parse.
        if (aEditText.text.isNullOrEmpty() ||
            !TKHelper().isDateValid(aEditText.text.toString(), fieldFormat.toString())
        ) {
            mHours = c1.get(Calendar.HOUR_OF_DAY)
            mMinutes = c1.get(Calendar.MINUTE)
        } else if (!aEditText.text.isNullOrEmpty()) {
            // The stored text is re-expressed as 24-hour "HH:mm" so it can be split into numbers.
            // For example, text that converts to "14:30" seeds the picker at hour 14, minute 30.
            val date = TKHelper().convertDateTime(
                aEditText.text.toString(),
                fieldFormat.toString(),
                "HH:mm"
            )
            // Relies on convertDateTime returning a colon-separated pair; index 0 is the hour and
            // index 1 the minute.
            val dateSG: List<String> = date.toString().split(":")
            mHours = dateSG[0].toInt()
            mMinutes = dateSG[1].toInt()

        }
        // Passing false for the 24-hour flag makes the picker show an AM/PM clock, while hourOfDay
        // in the callback still arrives in the 0–23 range.
        val timePickerDialog = TimePickerDialog(
            context, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->

                aDate[Calendar.HOUR_OF_DAY] = hourOfDay
                aDate[Calendar.MINUTE] = minute

                // The edit text's tag must be a FormTag, otherwise this cast throws inside the
                // callback. The tag's mFieldFormat, not the fieldFormat argument, sets the output
                // format below.
                val aFormTag = aEditText.tag as FormTag

                if (!fieldFormat.isNullOrEmpty()) {

                    // A fresh list replaces aTaskCommonVal on every confirm whenever a format
                    // exists, but it is only filled on the action-builder path.
                    aTaskCommonVal = ArrayList<CommonSaveValue>()
                    if (aSaveValue.isActionBilder) {
                        // Builds the single CommonSaveValue the action builder receives, copying
                        // the field identity from the FormTag and formatting the time with the
                        // field's own format.
                        val aCommonSaveValue = CommonSaveValue()
                        aCommonSaveValue.fieldName = aFormTag.fieldName
                        aCommonSaveValue.internalName = aFormTag.internalName
                        aCommonSaveValue.fieldType = aFormTag.mFieldType
                        aCommonSaveValue.value =
                            SimpleDateFormat(aFormTag.mFieldFormat)
                                .format(aDate.time)
                        aTaskCommonVal.add(aCommonSaveValue)

                        // The layout tag always holds the 24-hour "HH:mm" form regardless of
                        // display format, so later reads get a parseable time.
                        aEditTextInput.setTag(
                            SimpleDateFormat("HH:mm")
                                .format(aDate.time)
                        )
                        aEditText.setText(
                            SimpleDateFormat(aFormTag.mFieldFormat)
                                .format(aDate.time)
                        )
                        aSaveValue.textValue = SimpleDateFormat(aFormTag.mFieldFormat)
                            .format(aDate.time)

                        // Runs only after the text, tag and textValue are updated, so the change
                        // action sees the new time rather than the previous one.
                        callDateChangeActionBuilder(
                            aSaveValue,
                            aFiledType,
                            actionBilderSaveValue,
                            aEditText,
                            aEditTextInput,
                            aFormTag,
                            aDate,
                            aTaskCommonVal
                        )

                    } else {
                        // Fields without action-builder handling just receive the formatted time
                        // in the view and in textValue.
                        aEditText.setText(
                            SimpleDateFormat(aFormTag.mFieldFormat)
                                .format(aDate.time)
                        )
                        aSaveValue.textValue = SimpleDateFormat(aFormTag.mFieldFormat)
                            .format(aDate.time)

                    }

                } else {
                    // With no format the fallback pattern "hh:mm" is the 12-hour field, so a
                    // choice of 14:05 is displayed and saved as "02:05", while the tag below still
                    // records "14:05".
                    aEditText.setText(
                        SimpleDateFormat("hh:mm")
                            .format(aDate.time)
                    )
                    aSaveValue.textValue = SimpleDateFormat("hh:mm")
                        .format(aDate.time)
                }

                // Applied on every path, including after the action-builder branch already set the
                // same value.
                aEditTextInput.setTag(
                    SimpleDateFormat("HH:mm")
                        .format(aDate.time)
                )

                // Confirming a time clears any earlier validation error shown on the layout.
                aEditTextInput.setError(null)
                aEditTextInput.setErrorEnabled(false)
            },
            mHours,
            mMinutes,
            false
        )
        timePickerDialog.show()
        // The negative button is labelled "Cancel" and its click calls callDateLeaveActionBuilder
        // with the same field arguments, so cancelling can still trigger leave actions.
        timePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",
            DialogInterface.OnClickListener { di, i ->
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aFiledType,
                    actionBilderSaveValue,
                    aEditText,
                    aEditTextInput
                )
            }
        )
    }

    /**
     * A null or empty default (as judged by TKHelper.isNullOrEmpty) leaves whatever text the field
     * already has untouched.
     */
    private fun setDefaultValue(aEditText: TextInputEditText, aDefaultValue: String?) {
        if (!TKHelper().isNullOrEmpty(aDefaultValue)) {
            aEditText.setText(aDefaultValue)
        }
    }


    /**
     * Disables the drawer each time the screen resumes. The cast requires the host activity to be
     * TKMainActivity, or it throws a ClassCastException.
     */
    override fun onResume() {
        super.onResume()

        (activity as TKMainActivity).setDrawerEnabled(false)

    }

    /**
     * addTextChangedListener adds rather than replaces, so calling this twice on one field stacks
     * two EditTextWatcher instances.
     */
    private fun editTextChangeListener(aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout) {
        aEditText.addTextChangedListener(EditTextWatcher(aEditTextInputLAY))
    }

    /**
     * Wires a date field with a key listener and a text watcher. setOnKeyListener replaces any
     * earlier key listener, but the watcher is added, so repeated calls accumulate
     * CalendarTextWatcher instances.
     */
    private fun CalendereditTextChangeListener(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aFiledSubType: FieldSubType,
        aSaveValue: CommonSaveValue,
        aFiledType: Field
    ) {
        aEditText.setOnKeyListener(
            CalendarKeyListener(
                aEditText,
                aFiledType,
                aSaveValue
            )
        )
        aEditText.addTextChangedListener(
            CalendarTextWatcher(
                aFiledSubType,
                aEditText,
                aEditTextInputLAY
            )
        )
    }


    /**
     * Installs a focus listener that runs once per ActionBuilderSaveValue entry on every focus
     * change, replacing any focus listener already set on the field.
     */
    fun CalenderFocusChangeListener(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aSaveValue: CommonSaveValue,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aField: Field
    ) {
        aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Any exception in the loop, such as a null mContext, a failed cast or an index
                // error, is only printed, and the remaining entries are skipped for that focus
                // event.
                try {
                    // With a null list the listener does nothing at all, including the hint reset
                    // and date validation.
                    if (actionBilderSaveValue != null) {
                        for (i in actionBilderSaveValue.indices) {
                            // FieldInternalName holds the trigger type (FieldOnFocus, FieldOnLeave
                            // or FieldOnChange), and triggerActionInternalName picks the Concat
                            // branch.
                            val FieldInternalName: String? =
                                actionBilderSaveValue.get(i).triggerOnTypeInternalName
                            val triggerActionInternalName: String? =
                                actionBilderSaveValue.get(i).triggerActionInternalName
                            val aActionBuilder = actionBilderSaveValue.get(i)
                            // Focus lost: restore the floating label, validate, then dispatch
                            // leave or change actions.
                            if (!hasFocus) {
                                aEditText.setHint("")
                                aEditTextInputLAY.setHint(aField.fieldName)
                                // Invalid non-empty text raises an alert and is cleared. Because
                                // the clear happens inside the loop, later entries see empty text,
                                // so the alert appears at most once per focus loss.
                                if (aEditText.text.toString().isNotEmpty() &&
                                    !TKHelper().isDateValid(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString()
                                    )
                                ) {
                                    TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                    aEditText.setText("")
                                }

                                // Matching on "ConcatAction" ignores case, as do the actionValue
                                // comparisons that follow.
                                if (!triggerActionInternalName.equals("ConcatAction", true)) {
                                    // True when none of the four action values names this field by
                                    // internal name. In that case the action fires without
                                    // requiring a valid date.
                                    if (!aActionBuilder.actionValue1.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue2.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue3.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue4.equals(aField.internalName, true)
                                    ) {
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnLeave") {

                                            // Each dispatch wraps only the current entry in a new
                                            // list, so dateAndTimeActionBuilder handles one action
                                            // at a time. The list is cleared only after that call
                                            // returns.
                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                FieldInternalName
                                            )
                                            aActionBilderSaveValue.clear()

                                        }

                                        // A change action fires only when dateOldValue was already
                                        // seeded (non-null) and differs from the current text.
                                        // Afterwards dateOldValue is updated so the same value
                                        // does not fire twice.
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnChange" &&
                                            aSaveValue.dateOldValue != null &&
                                            aSaveValue.dateOldValue != aEditText.text.toString()
                                        ) {
                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                FieldInternalName
                                            )
                                            aActionBilderSaveValue.clear()

                                            aSaveValue.dateOldValue = aEditText.text.toString()
                                        }
                                    } else {
                                        // The action refers to this field, so it only runs for a valid, non-empty date
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnLeave" &&
                                            aEditText.text.toString().isNotEmpty() &&
                                            !triggerActionInternalName.equals("ConcatAction", true)
                                        ) {
                                            // When the action references this field, a leave
                                            // action runs only for a valid date, and an invalid
                                            // one raises an alert. Invalid text was already
                                            // cleared above, so the alert branch needs text that
                                            // still fails validation here.
                                            if (TKHelper().isDateValid(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            ) {
                                                val aActionBilderSaveValue =
                                                    ArrayList<ActionBuilderSaveValue>()
                                                aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    aActionBilderSaveValue,
                                                    aSaveValue,
                                                    FieldInternalName
                                                )
                                                aActionBilderSaveValue.clear()
                                            } else {
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                            }
                                        }

                                        // Same old-value rule as the non-referencing case, plus a
                                        // non-empty, valid date requirement. dateOldValue advances
                                        // only on success.
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnChange" &&
                                            aSaveValue.dateOldValue != null &&
                                            aSaveValue.dateOldValue != aEditText.text.toString() &&
                                            aEditText.text.toString().isNotEmpty()
                                        ) {
                                            if (TKHelper().isDateValid(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            ) {
                                                val aActionBilderSaveValue =
                                                    ArrayList<ActionBuilderSaveValue>()
                                                aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    aActionBilderSaveValue,
                                                    aSaveValue,
                                                    FieldInternalName
                                                )
                                                aActionBilderSaveValue.clear()

                                                aSaveValue.dateOldValue = aEditText.text.toString()
                                            } else {
                                                TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                            }
                                        }
                                    }

                                } else {

                                    // Concat actions reload the form's action-builder data with
                                    // mode "2" for mFormID, then ask which concatenation applies
                                    // to this field on leave. A missing fieldID is passed as an
                                    // empty string.
                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "2",
                                        mFormID
                                    )
                                    val aChangeConcatDta =
                                        mActionBuilder.checkConcatActionBuilder(
                                            aField.fieldID ?: "",
                                            "FieldOnLeave"
                                        )
                                    // Only the first two entries of the result are logged, as
                                    // field ID and value; nothing is written back to the form
                                    // here.
                                    if (aChangeConcatDta.size > 0) {
                                        mLogger.e("FieldId", aChangeConcatDta.get(0))
                                        mLogger.e("Value", aChangeConcatDta.get(1))
                                    }

                                }

                            } else {

                                // Focus gained: the edit text shows the expected format as its
                                // hint, and the layout shows the field name.
                                aEditText.setHint(aField.fieldFormat)
                                aEditTextInputLAY.setHint(aField.fieldName)


                                if (!triggerActionInternalName.equals("ConcatAction", true)) {
                                    // The keyboard is shown only for non-Concat entries and
                                    // requires mContext to be a TKMainActivity.
                                    TKHelper().show_keyboard(
                                        mContext!! as TKMainActivity
                                    )
                                    if (!aActionBuilder.actionValue1.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue2.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue3.equals(aField.internalName, true) &&
                                        !aActionBuilder.actionValue4.equals(aField.internalName, true)
                                    ) {
                                        // A focus action on a field that no action value
                                        // references fires unconditionally, with "FieldOnFocus"
                                        // passed as the trigger name.
                                        if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnFocus") {

                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )
                                            aActionBilderSaveValue.clear()

                                        }
                                    } else if (aSaveValue.isActionBilder && FieldInternalName == "FieldOnFocus" &&
                                        aEditText.text.toString().isNotEmpty()
                                    ) {
                                        // When the action references this field, a focus action
                                        // needs a valid non-empty date, and an invalid one only
                                        // raises an alert without clearing the text.
                                        if (TKHelper().isDateValid(
                                                aEditText.text.toString(),
                                                aField.fieldFormat.toString()
                                            )
                                        ) {
                                            val aActionBilderSaveValue =
                                                ArrayList<ActionBuilderSaveValue>()
                                            aActionBilderSaveValue.add(actionBilderSaveValue.get(i))

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                aActionBilderSaveValue,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )
                                            aActionBilderSaveValue.clear()
                                        } else {
                                            TKHelper().showAlert(mContext!!, "Invalid Date ${aField.fieldName}")
                                        }
                                    }

                                } else {
                                    // Mirrors the leave-time Concat handling, but looks up
                                    // concatenations registered for "FieldOnFocus".
                                    mActionBuilder.getActionBuilderFunction(
                                        mContext,
                                        myDynamicLAY,
                                        mFragmentList,
                                        "2",
                                        mFormID
                                    )
                                    val aChangeConcatDta =
                                        mActionBuilder.checkConcatActionBuilder(
                                            aField.fieldID ?: "",
                                            "FieldOnFocus"
                                        )
                                    if (aChangeConcatDta.size > 0) {
                                        mLogger.e("FieldId", aChangeConcatDta.get(0))
                                        mLogger.e("Value", aChangeConcatDta.get(1))
                                    }

                                }


                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only printed here, so a failure shows no message to the user and
                    // leaves later entries unprocessed.
                    e.printStackTrace()
                }

            }
        }
    }
}
