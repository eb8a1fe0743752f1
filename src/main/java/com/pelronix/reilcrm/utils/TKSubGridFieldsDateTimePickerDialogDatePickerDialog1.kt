/*
 * First step of a two-dialog date-and-time pick for a sub-grid field. The chosen date is written
 * into the shared Calendar aDate, and then a time picker opens. Its listener gets this object and
 * reads aDate and every other constructor value from it.
 */
package com.pelronix.reilcrm.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import android.widget.EditText
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import java.util.Calendar

// Function Name  : TKSubGridFieldsDateTimePickerDialogDatePickerDialog1
internal class TKSubGridFieldsDateTimePickerDialogDatePickerDialog1(
    val fields: TKSubGridFields,
    val aDate: Calendar,
    val aTextView: EditText,
    val fieldFormat: String?,
    val aSaveValue: CommonSaveValue,
    val aField: Field,
    val aEditTextInput: TextInputLayout,
    val actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?
) : DatePickerDialog.OnDateSetListener {

    // Function Name : onDateSet
    override fun onDateSet(p0: DatePicker?, year: Int, month: Int, day: Int) {
        // DatePicker gives a zero-based month, as Calendar does, so it is passed through
        // unchanged; the time fields are left for the time step.
        aDate.set(year, month, day)
        // After the date, ask for the time of day
        val timePicker = TimePickerDialog(
            fields.mContext,
            TKSubGridFieldsDateTimePickerDialogDatePickerDialog11(this),
            fields.mHours,
            fields.mMinutes,
            false
        )
        // The picker starts at fields.mHours and fields.mMinutes and uses 12-hour mode, because
        // is24HourView is false.
        timePicker.show()
    }
}
// Function Name  : TKSubGridFieldsDateTimePickerDialogDatePickerDialog1
