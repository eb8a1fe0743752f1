package com.pelronix.reilcrm.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * mContext must be set before any picker or focus handler runs. Every path dereferences it with
 * !!, and the resulting exception is only logged, so no dialog appears.
 */
class TKSubGridFields : CommonValues {
    private var mDay = 0
    var mHours = 0
    var mMinutes = 0
    private var mMonth = 0
    private var mYear = 0
    var mContext: Context? = null

    private fun dateTimePickerDialog(
        aTextView: EditText,
        aEditTextInput: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field,
        dateFieldFormat: String?
    ) {
        try {

            val c = Calendar.getInstance()
            // aDate starts at the current moment, and only the picked fields are overwritten.
            // Seconds and milliseconds keep their current values, and they appear whenever the
            // full timestamp pattern is used.
            val aDate = Calendar.getInstance()

            // The text is reparsed only when it matches the fixed "dd/MM/yyyy HH:mm" pattern. It
            // is then read with dateFieldFormat, and a null format becomes the string "null". Any
            // other text opens the picker at the current time.
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(
                    aTextView.text.toString(),
                    "dd/MM/yyyy HH:mm"
                ) && aTextView.text.isNotEmpty()
            ) {
                // The converted value is split on the space, giving the year-month-day part first
                // and hour:minute:second.millis second. Only hours and minutes are read from the
                // second part, so a result without a space throws at splitData[1] and is swallowed
                // by the catch.
                val splitData =
                    TKHelper().convertDateTime(
                        aTextView.text.toString(),
                        dateFieldFormat.toString(),
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                        .toString()
                        .split(" ")
                val date = splitData[0].toString().split("-")
                val time = splitData[1].toString().split(":")

                mYear = date[0].toInt()
                // Calendar and DatePickerDialog count months from zero, so a month part of "03" is
                // stored as 2.
                mMonth = date[1].toInt() - 1
                mDay = date[2].toInt()
                mHours = time[0].toInt()
                mMinutes = time[1].toInt()
            } else {
                // Used when the text is empty or does not match, so the picker opens on the
                // current date and time.
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
                mHours = c.get(Calendar.HOUR_OF_DAY)
                mMinutes = c.get(Calendar.MINUTE)
            }

            val datePickerDialog = DatePickerDialog(
                mContext!!,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    aDate.set(Calendar.YEAR, year)
                    aDate.set(Calendar.MONTH, monthOfYear)
                    aDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    // Once the date is chosen, ask for the time
                    TimePickerDialog(
                        mContext,
                        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                            aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            aDate.set(Calendar.MINUTE, minute)

                            // This lambda runs after the surrounding try has returned, so a failed
                            // cast here or at the TextInputEditText casts is not caught by it. Tag
                            // and view must be a FormTag and a TextInputEditText.
                            val formTag = aTextView.tag as FormTag

                            if (!(dateFieldFormat == null || dateFieldFormat.isEmpty())) {
                                // The chosen format is stored on the tag, so later reads of this
                                // field format with it.
                                formTag.setMFieldFormat(dateFieldFormat.toString())
                                aTextView.setText(
                                    SimpleDateFormat(formTag.getMFieldFormat()).format(
                                        aDate.time
                                    )
                                )
                                if (aSaveValue.isActionBilder) {
                                    callDateChangeActionBuilder(
                                        aSaveValue,
                                        aField,
                                        actionBilderSaveValue,
                                        aTextView as TextInputEditText,
                                        aEditTextInput,
                                        formTag,
                                        aDate,
                                        aTaskCommonVal
                                    )
                                }
                            } else {
                                // With no field format, the value is written in the full timestamp
                                // pattern.
                                aTextView.setText(
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                                        aDate.time
                                    )
                                )
                            }
                            // A completed pick clears any error left by earlier validation.
                            aEditTextInput.error = null
                            aEditTextInput.isErrorEnabled = false
                        },
                        mHours,
                        mMinutes,
                        true
                    ).show()
                },
                mYear,
                mMonth,
                mDay
            )

            datePickerDialog.show()

            // Cancelling fires no date callback, so the leave action builder is run from the
            // negative button instead.
            datePickerDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, "Cancel"
            ) { _, _ ->
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aField,
                    actionBilderSaveValue,
                    aTextView as TextInputEditText,
                    aEditTextInput
                )
            }


        } catch (ex: Exception) {
            // Failures while building or showing the dialog are only logged, and the field stays
            // unchanged.
            ex.printStackTrace()
        }

    }

    private fun datePickerDialog(
        aTextView: EditText,
        aEditTextInput: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field,
        dateFieldFormat: String?
    ) {
        try {

            val c = Calendar.getInstance()
            val aDate = Calendar.getInstance()

            // Only text matching "dd/MM/yyyy" is reparsed, and conversion then reads it with
            // dateFieldFormat. Any other text starts the picker on today.
            if (aTextView.text.isNotEmpty() && TKHelper().isDateValid(
                    aTextView.text.toString(),
                    "dd/MM/yyyy"
                ) && aTextView.text.isNotEmpty()
            ) {
                // The "yyyy-MM-dd" result splits into year, month and day in that order.
                val splitData =
                    TKHelper().convertDateTime(
                        aTextView.text.toString(),
                        dateFieldFormat.toString(),
                        "yyyy-MM-dd"
                    )
                        .toString()
                        .split("-")

                mYear = splitData[0].toInt()
                // The month is shifted to the zero-based value the picker expects.
                mMonth = splitData[1].toInt() - 1
                mDay = splitData[2].toInt()

            } else {
                // With empty or non-matching text, the picker opens on today.
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
            }

            val datePickerDialog = DatePickerDialog(
                mContext!!,
                android.app.DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

                    aDate.set(Calendar.YEAR, year)
                    aDate.set(Calendar.MONTH, monthOfYear)
                    aDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)


                    val formTag = aTextView.tag as FormTag

                    if (!(dateFieldFormat == null || dateFieldFormat.isEmpty())) {
                        formTag.setMFieldFormat(dateFieldFormat.toString())
                        // A fresh list per pick means only this field's value is passed on. The
                        // time-picker path above passes aTaskCommonVal as it currently stands.
                        aTaskCommonVal = ArrayList()

                        if (aSaveValue.isActionBilder) {
                            val aCommon = CommonSaveValue()
                            aCommon.setFieldName(aField.fieldName)
                            aCommon.setInternalName(aField.internalName)
                            aCommon.setFieldType(formTag.getMFieldType())
                            aCommon.setValue(
                                SimpleDateFormat(formTag.getMFieldFormat()).format(
                                    aDate.time
                                )
                            )
                            aTaskCommonVal.add(aCommon)

                            // The layout tag always holds the picked date as yyyy-MM-dd, whatever
                            // display format the text uses.
                            aEditTextInput.tag = SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
                            aTextView.setText(
                                SimpleDateFormat(formTag.getMFieldFormat()).format(
                                    aDate.time
                                )
                            )

                            callDateChangeActionBuilder(
                                aSaveValue,
                                aField,
                                actionBilderSaveValue,
                                aTextView as TextInputEditText,
                                aEditTextInput,
                                formTag,
                                aDate,
                                aTaskCommonVal
                            )

                        } else {
                            aTextView.setText(
                                SimpleDateFormat(formTag.getMFieldFormat()).format(
                                    aDate.time
                                )
                            )
                        }
                    } else {
                        // Without a field format, this date-only picker still writes the full
                        // timestamp, with the current time of day in it.
                        aTextView.setText(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                                aDate.time
                            )
                        )
                    }
                    aEditTextInput.error = null
                    aEditTextInput.isErrorEnabled = false
                },
                mYear,
                mMonth,
                mDay
            )

            datePickerDialog.show()

            // Cancel reports a field leave, because no date callback runs.
            datePickerDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, "Cancel"
            ) { _, _ ->
                callDateLeaveActionBuilder(
                    aSaveValue,
                    aField,
                    actionBilderSaveValue,
                    aTextView as TextInputEditText,
                    aEditTextInput
                )
            }


        } catch (ex: Exception) {
            // Only construction and display are covered here. The date callback runs later,
            // outside this try.
            ex.printStackTrace()
        }

    }

    fun CalenderFocusChangeListener(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        aSaveValue: CommonSaveValue,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aField: Field
    ) {
        // This replaces any focus listener already on the field. All hint and validation work
        // happens inside the loop over action builder entries, so a null or empty list leaves
        // hints unchanged and skips validation.
        aEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                try {

                    if (actionBilderSaveValue != null) {

                        for (i in 0 until actionBilderSaveValue.size) {
                            val triggerOnTypeInternalName =
                                actionBilderSaveValue[i].triggerOnTypeInternalName
                            val triggerActionInternalName =
                                actionBilderSaveValue[i].triggerActionInternalName
                            val value = actionBilderSaveValue[i]

                            if (!hasFocus) {
                                aEditText.hint = ""
                                aEditTextInputLAY.hint = aField.fieldName

                                // Non-empty text that fails the field's format is reported and
                                // cleared, while empty text is left alone. Once the text is
                                // cleared, later entries in the loop see an empty field, so the
                                // alert shows at most once per focus loss from this check.
                                if (!(aEditText.text.toString()
                                        .isEmpty() || TKHelper().isDateValid(
                                        aEditText.text.toString(),
                                        aField.fieldFormat.toString()
                                    ))
                                ) {
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Invalid Date ${aField.fieldName}"
                                    )
                                    aEditText.setText("")
                                }

                                // Entries whose action is ConcatAction are skipped on both focus
                                // loss and focus gain.
                                if (!triggerActionInternalName.equals(
                                        "ConcatAction",
                                        true
                                    )
                                ) {
                                    // When this entry names the field in any of its four action
                                    // values (case-insensitive), it runs only on a non-empty,
                                    // valid date. Entries that do not name the field run at 396
                                    // and 411 regardless of the text.
                                    if (value.actionValue1.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue2.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue3.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue4.equals(
                                            aField.internalName,
                                            true
                                        )
                                    ) {

                                        // FieldOnLeave  Action Builder Onleave
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave" && !(aEditText.text.toString()
                                                .isEmpty())
                                        ) {
                                            if (TKHelper().isDateValid(
                                                    aEditText.text.toString(),
                                                    aField.fieldFormat.toString()
                                                )
                                            ) {
                                                // A single-entry list limits
                                                // dateAndTimeActionBuilder to the entry being looped
                                                // over. It is cleared right after the call.
                                                val data =
                                                    arrayListOf(actionBilderSaveValue[i])
                                                dateAndTimeActionBuilder(
                                                    aEditText,
                                                    aEditTextInputLAY,
                                                    aField,
                                                    data,
                                                    aSaveValue,
                                                    triggerOnTypeInternalName
                                                )
                                                data.clear()
                                            } else {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Invalid Date ${aField.fieldName}"
                                                )
                                            }
                                        }

                                        // FieldOnChange  Action Builder onChange
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnChange" && aSaveValue.dateOldValue != null && aSaveValue.dateOldValue != aEditText.text.toString()) {

                                            if (!(aEditText.text.toString().isEmpty())) {
                                                if (TKHelper().isDateValid(
                                                        aEditText.text.toString(),
                                                        aField.fieldFormat.toString()
                                                    )
                                                ) {
                                                    val data = arrayListOf(
                                                        actionBilderSaveValue[i]
                                                    )
                                                    dateAndTimeActionBuilder(
                                                        aEditText,
                                                        aEditTextInputLAY,
                                                        aField,
                                                        data,
                                                        aSaveValue,
                                                        triggerOnTypeInternalName
                                                    )
                                                    data.clear()
                                                    // The old value advances only after the action runs.
                                                    // Empty or invalid text keeps the previous value, so
                                                    // the next focus loss compares against it again.
                                                    aSaveValue.dateOldValue =
                                                        aEditText.text.toString()
                                                } else {
                                                    TKHelper().showAlert(
                                                        mContext!!,
                                                        "Invalid Date ${aField.fieldName}"
                                                    )
                                                }

                                            }
                                        }
                                    } else {
                                        // FieldOnLeave  Action Builder Onleave
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave") {
                                            // Entries not tied to this field run on focus loss
                                            // even when the text is empty or was just cleared.
                                            val data =
                                                arrayListOf(actionBilderSaveValue[i])
                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                data,
                                                aSaveValue,
                                                triggerOnTypeInternalName
                                            )
                                            data.clear()
                                        }

                                        // FieldOnChange  Action Builder onChange
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnChange" && aSaveValue.dateOldValue != null && aSaveValue.dateOldValue != aEditText.text.toString()) {
                                            // The old value is recorded after the change action,
                                            // so the same text does not trigger it twice.
                                            val data = arrayListOf(
                                                actionBilderSaveValue[i]
                                            )
                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                data,
                                                aSaveValue,
                                                triggerOnTypeInternalName
                                            )
                                            data.clear()
                                            aSaveValue.dateOldValue =
                                                aEditText.text.toString()
                                        }
                                    }
                                }
                            } else {
                                // Focus gained: show the expected format as hint
                                aEditText.hint = aField.fieldFormat
                                aEditTextInputLAY.hint = aField.fieldName

                                if (!triggerActionInternalName.equals(
                                        "ConcatAction",
                                        true
                                    )
                                ) {
                                    // The keyboard is requested once for each non-ConcatAction
                                    // entry. mContext must be a TKMainActivity.
                                    TKHelper().show_keyboard(mContext!! as TKMainActivity)
                                    if (value.actionValue1.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue2.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue3.equals(
                                            aField.internalName,
                                            true
                                        ) ||
                                        value.actionValue4.equals(
                                            aField.internalName,
                                            true
                                        )
                                    ) {
                                        // FieldOnFocus Action Builder onFocus
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus") {

                                            // An empty field skips the focus action silently.
                                            // Invalid text is reported but not cleared here,
                                            // unlike on focus loss.
                                            if (!(aEditText.text.toString().isEmpty())) {
                                                if (TKHelper().isDateValid(
                                                        aEditText.text.toString(),
                                                        aField.fieldFormat.toString()
                                                    )
                                                ) {
                                                    val data =
                                                        arrayListOf(actionBilderSaveValue[i])
                                                    dateAndTimeActionBuilder(
                                                        aEditText,
                                                        aEditTextInputLAY,
                                                        aField,
                                                        data,
                                                        aSaveValue,
                                                        "FieldOnFocus"
                                                    )
                                                    data.clear()
                                                } else {
                                                    TKHelper().showAlert(
                                                        mContext!!,
                                                        "Invalid Date ${aField.fieldName}"
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus") {
                                            // Focus entries not tied to this field run without any
                                            // date check.
                                            val data = arrayListOf(actionBilderSaveValue[i])
                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                data,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )
                                            data.clear()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    // One failing entry ends the loop, so entries after it are not processed for
                    // this focus change.
                    ex.printStackTrace()
                }
            }
    }
}
