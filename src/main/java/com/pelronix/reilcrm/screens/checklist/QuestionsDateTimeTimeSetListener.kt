/*
 * Completes the date-then-time pick: applies the chosen time to the date listener's calendar,
 * which already holds the picked date, and rounds it to a half hour. It saves the result as the
 * question's answer text in day/month/year hour:minute form and shows it in the edit field. It
 * then marks the answer local and has the fragment refresh the KPI weight and colour.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.TimePickerDialog
import android.widget.TimePicker

import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryQuesAns

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class QuestionsDateTimeTimeSetListener(private val dateListener: QuestionsDateTimeDateSetListener) : TimePickerDialog.OnTimeSetListener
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
      dateListener.aDate[Calendar.SECOND] = 0
      dateListener.aDate[Calendar.MILLISECOND] = 0

      // Minutes 0–15 round down to :00, 16–45 go to :30, and 46–59 go up to the next hour, so
      // 14:50 becomes 15:00.
      if (minute in 0..15) {
         dateListener.aDate[Calendar.MINUTE] = 0
      } else if (minute in 16..45) {
         dateListener.aDate[Calendar.MINUTE] = 30
      } else if (minute in 46..59) {
         // At 23:50 the hour becomes 24, which a lenient Calendar rolls into midnight of the next
         // day.
         dateListener.aDate[Calendar.HOUR_OF_DAY] = hourOfDay + 1
         dateListener.aDate[Calendar.MINUTE] = 0
      }

      val aChecklistEntryQuesAns: ChecklistEntryQuesAns = dateListener.aChecklistQuestion.answerByQuestion
      val aSimpleDateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
      aChecklistEntryQuesAns.answerText = aSimpleDateFormat.format(dateListener.aDate.time)

      dateListener.aEdit.setText(dateListener.aChecklistQuestion.answerByQuestion.answerText)
      dateListener.aChecklistQuestion.answerByQuestion.setIsLocal("1")

      val kpiweightAge = dateListener.aChecklistQuestion.weightage
      dateListener.fragment.setKPIWeightAndColor(dateListener.aChecklistQuestion.checklistQuestionID!!, kpiweightAge!!)
   }
}
