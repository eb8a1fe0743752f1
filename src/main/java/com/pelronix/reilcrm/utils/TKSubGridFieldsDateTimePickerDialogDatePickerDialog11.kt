/*
 * Completes the date pick by adding the chosen time to the parent's aDate and writing the
 * formatted result into aTextView. With a field format and an action-builder save value, it also
 * builds a one-entry aTaskCommonVal list and stores a fixed-pattern timestamp on aEditTextInput.
 * It then calls fields.callDateChangeActionBuilder. In every branch the layout's error is cleared
 * at the end.
 */
package com.pelronix.reilcrm.utils

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

// Function Name  : TKSubGridFieldsDateTimePickerDialogDatePickerDialog11
internal class TKSubGridFieldsDateTimePickerDialogDatePickerDialog11(private val parent: TKSubGridFieldsDateTimePickerDialogDatePickerDialog1) :
    TimePickerDialog.OnTimeSetListener {
    // Function Name : onTimeSet
    override fun onTimeSet(p0: TimePicker?, hourOfDay: Int, minute: Int) {
        parent.aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
        parent.aDate.set(Calendar.MINUTE, minute)
        // Zeroing seconds and milliseconds makes hour 14, minute 5 format as "14:05:00.000" in the
        // fixed pattern.
        parent.aDate.set(Calendar.SECOND, 0)
        parent.aDate.set(Calendar.MILLISECOND, 0)

        // Throws if the text view's tag is missing or is not a FormTag.
        val tag: FormTag = parent.aTextView.tag as FormTag
        // A null or empty format skips the action builder and shows the fixed pattern.
        if (parent.fieldFormat.isNullOrEmpty().not()) {
            tag.mFieldFormat = parent.fieldFormat.toString()
            // Replaced on each pick, so the list holds only this change.
            parent.fields.aTaskCommonVal = ArrayList()
            if (parent.aSaveValue.isActionBilder) {
                val aSaveValue = CommonSaveValue()
                aSaveValue.fieldName = parent.aField.fieldName
                aSaveValue.internalName = parent.aField.internalName
                aSaveValue.fieldType = tag.mFieldType
                aSaveValue.value =
                    SimpleDateFormat(tag.mFieldFormat).format(parent.aDate.time).toString()
                parent.fields.aTaskCommonVal.add(aSaveValue)
                // The layout tag always gets the fixed pattern, whatever format the display text
                // uses.
                parent.aEditTextInput.tag =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(parent.aDate.time).toString()
                parent.aTextView.setText(
                    SimpleDateFormat(tag.mFieldFormat).format(parent.aDate.time)
                        .toString()
                )
                // The cast throws if aTextView is a plain EditText and not a TextInputEditText.
                parent.fields.callDateChangeActionBuilder(
                    parent.aSaveValue,
                    parent.aField,
                    parent.actionBilderSaveValue,
                    parent.aTextView as (TextInputEditText),
                    parent.aEditTextInput,
                    tag,
                    parent.aDate,
                    parent.fields.aTaskCommonVal
                )
            } else
                parent.aTextView.setText(
                    SimpleDateFormat(
                        tag.mFieldFormat
                    ).format(parent.aDate.time).toString()
                )
        } else
            parent.aTextView.setText(
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(parent.aDate.time).toString()
            )

        parent.aEditTextInput.error = null
        parent.aEditTextInput.isErrorEnabled = false

    }
}
// Function Name  : TKSubGridFieldsDateTimePickerDialogDatePickerDialog11
