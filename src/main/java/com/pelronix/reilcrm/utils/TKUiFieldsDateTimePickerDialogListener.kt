/*
 * Chains a date pick into a time pick. The chosen date goes into the shared Calendar, and then a
 * TimePickerDialog opens at the hour and minute of aCurrentDate. Once a time is set, the full
 * value is shown in the EditText and stored on the TextInputLayout's tag.
 */
package com.pelronix.reilcrm.utils

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TimePicker
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * TKUiFieldsDateTimePickerDialogListener is action listener class for Field form date & time picker
 */
internal class TKUiFieldsDateTimePickerDialogListener(private val fields: TKUiFields,
                                            private val aDate:  Calendar,
                                            private val fieldFormat: String?,
                                            private  val aTextView: EditText,
                                            private val aEditTextInput: TextInputLayout,
                                            private  val aCurrentDate: Calendar): DatePickerDialog.OnDateSetListener {

    @SuppressLint("SimpleDateFormat")
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        // This sets only year, month and day, since hour and minute come from the time dialog. If
        // that dialog is dismissed without a time being set, nothing is written to the views.
        aDate.set(year, monthOfYear, dayOfMonth)
        // The last argument, false, opens the time picker in 12-hour mode.
        TimePickerDialog(fields.mContext, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                aDate.set(Calendar.MINUTE, minute)
                // Seconds and milliseconds are zeroed, so the ss.SSS part of the stored string is
                // always 00.000.
                aDate.set(Calendar.SECOND, 0)
                aDate.set(Calendar.MILLISECOND, 0)

                if(!fieldFormat.isNullOrEmpty()) {
                    val sdf = SimpleDateFormat(fieldFormat)
                    aTextView.setText(sdf.format(aDate.time))
                }
                else {
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    aTextView.setText(sdf.format(aDate.time))
                }

                val sdfSys = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                aEditTextInput.tag = sdfSys.format(aDate.time)

                aEditTextInput.error = null
                aEditTextInput.isErrorEnabled = false
            }
        }, aCurrentDate.get(Calendar.HOUR_OF_DAY), aCurrentDate.get(Calendar.MINUTE), false).show()
    }

}
