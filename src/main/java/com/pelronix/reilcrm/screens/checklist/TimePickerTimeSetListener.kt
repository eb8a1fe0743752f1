package com.pelronix.reilcrm.screens.checklist

import android.app.TimePickerDialog
import android.widget.EditText
import android.widget.TimePicker

import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Writes the picked time as display text and as a fixed HH:mm tag.
 */
internal class TimePickerTimeSetListener(
    private val aDate: Calendar,
    private val fieldFormat: String?,
    private val aTextView: EditText,
    private val aEditTextInput: TextInputLayout
) : TimePickerDialog.OnTimeSetListener
{
   /**
    * Called with the newly selected time.
    *
    * @param view The view associated with this listener.
    * @param hourIn The hour that was set.
    * @param minuteIn The minute that was set.
    */
   override fun onTimeSet(view: TimePicker?, hourIn: Int, minuteIn: Int) {
      aDate[Calendar.HOUR_OF_DAY] = hourIn
      // Seconds and milliseconds are left as they were, unlike the date-time listeners.
      aDate[Calendar.MINUTE] = minuteIn

      // A null or empty format falls back to HH:mm, e.g. 14:05.
      if (!fieldFormat.isNullOrEmpty()) {
         aTextView.setText(SimpleDateFormat(fieldFormat).format(aDate.time))
      } else {
         aTextView.setText(SimpleDateFormat("HH:mm").format(aDate.time))
      }
      // The tag always uses 24-hour HH:mm, whatever the display format.
      aEditTextInput.tag = SimpleDateFormat("HH:mm").format(aDate.time)
      aEditTextInput.error = null
      aEditTextInput.isErrorEnabled = false
   }
}
