package com.pelronix.reilcrm.screens.checklist

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker

import com.pelronix.reilcrm.pojo.checklist.ChecklistQuestion
import com.google.android.material.textfield.TextInputEditText

import java.util.Calendar

/**
 * Picking a date writes nothing to the answer; the time picker that follows does.
 */
internal class QuestionsDateTimeDateSetListener(
    val fragment : TKQuestionsFragment,
    val aDate: Calendar,
    val aChecklistQuestion: ChecklistQuestion,
    val aEdit: TextInputEditText
) : DatePickerDialog.OnDateSetListener
{
   /**
    * @param view The view associated with this listener.
    * @param year The year that was set.
    * @param monthOfYear The month that was set (0-11) for compatibility
    * with [java.util.Calendar].
    * @param dayOfMonth The day of the month that was set.
    */
   override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
      // Sets the date only; the time listener sets and rounds the time.
      aDate.set(year, monthOfYear, dayOfMonth)

      // Starts at the fragment's mHours and mMinutes; false means a 12-hour clock.
      TimePickerDialog(fragment.context, QuestionsDateTimeTimeSetListener(this), fragment.mHours,
            fragment.mMinutes,false).show()
   }
}
