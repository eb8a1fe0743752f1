package com.pelronix.reilcrm.screens.checklist

import android.app.TimePickerDialog
import android.widget.TimePicker

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Second step of the date-time flow; it reuses the date listener's calendar, format and views.
 */
internal class DateTimePickerTimeSetListener(private val dateListener: DateTimePickerDateSetListener) : TimePickerDialog.OnTimeSetListener
{
   /**
    * Called with the newly selected time.
    *
    * @param view The view associated with this listener.
    * @param hourOfDay The hour that was set.
    * @param minute The minute that was set.
    */
   override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
      dateListener.aDate[Calendar.HOUR_OF_DAY] = hourOfDay
      dateListener.aDate[Calendar.MINUTE] = minute
      // Seconds and milliseconds are zeroed, so the tag always ends in ":00.000".
      dateListener.aDate[Calendar.SECOND] = 0
      dateListener.aDate[Calendar.MILLISECOND] = 0

      // A null or empty format displays the same full pattern the tag uses.
      if (!dateListener.fieldFormat.isNullOrEmpty()) {
         dateListener.aTextView.setText(SimpleDateFormat(dateListener.fieldFormat).format(dateListener.aDate.time))
      } else {
         dateListener.aTextView.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dateListener.aDate.time))
      }
      // The tag keeps the full yyyy-MM-dd HH:mm:ss.SSS value even if the display format drops
      // parts.
      dateListener.aEditTextInput.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dateListener.aDate.time)
      dateListener.aEditTextInput.error = null
      dateListener.aEditTextInput.isErrorEnabled = false
   }
}
