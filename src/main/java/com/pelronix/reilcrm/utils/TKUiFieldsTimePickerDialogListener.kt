package com.pelronix.reilcrm.utils

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.widget.EditText
import android.widget.TimePicker
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 *  TKUiFieldsTimePickerDialogListener is action listener class for Field form time picker
 *
 * @property aDate selected Date [Calendar]
 * @property fieldFormat advance field format to enformce time
 * @property aTextView updating edittext for the selected date
 * @property aEditTextInput updating  [TextInputLayout]
 */
internal class TKUiFieldsTimePickerDialogListener(private val aDate:  Calendar,
                                       private val fieldFormat: String?,
                                       private  val aTextView: EditText,
                                       private val aEditTextInput: TextInputLayout): TimePickerDialog.OnTimeSetListener {

    @SuppressLint("SimpleDateFormat")
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // Only the time fields change; the date already in aDate is kept.
        aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
        aDate.set(Calendar.MINUTE, minute)
        // Seconds and milliseconds are zeroed so the time has minute precision.
        aDate.set(Calendar.SECOND, 0)
        aDate.set(Calendar.MILLISECOND, 0)

        if(!fieldFormat.isNullOrEmpty()) {
            val sdf = SimpleDateFormat(fieldFormat)
            aTextView.setText(sdf.format(aDate.time))
        }
        else {
            // The default display is 24-hour, as the tag below.
            val sdf = SimpleDateFormat("HH:mm")
            aTextView.setText(sdf.format(aDate.time))
        }

        val sdfSys = SimpleDateFormat("HH:mm")
        aEditTextInput.tag = sdfSys.format(aDate.time)
        aEditTextInput.error = null
        aEditTextInput.isErrorEnabled = false
    }


}
