/*
 * Finishes the date and time pick begun by TaskDatePickerListener: it merges the chosen time into
 * the shared aDate, rounds it to a half hour and writes it to the field. The field name decides
 * what happens next. Start fields record a save value in the fragment's aTaskCommonVal. Due and
 * completed fields look up the start value stored there under aConditionName and set their text
 * only when CheckDates returns true. Every path ends by restyling the layout and tagging it with
 * the timestamp.
 */
package com.pelronix.reilcrm.screens

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import java.text.SimpleDateFormat
import java.util.Calendar

internal class TaskTimePickerListener (private val outer: TaskDatePickerListener):
    TimePickerDialog.OnTimeSetListener
{

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {

        // Seconds and milliseconds are zeroed, so every yyyy-MM-dd HH:mm:ss.SSS string built below
        // ends in 00.000.
        outer.aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
        outer.aDate.set(Calendar.MINUTE, minute)
        outer.aDate.set(Calendar.SECOND, 0)
        outer.aDate.set(Calendar.MILLISECOND, 0)

        // Minutes 0–15 become :00 and 16–45 become :30, while 46–59 move to the next hour at :00.
        // For example, 9:10 becomes 9:00, 9:20 becomes 9:30 and 9:50 becomes 10:00. At 23:50 the
        // hour is set to 24, which a lenient Calendar carries into 00:00 of the next day.
        when {
            minute in 0..15 -> outer.aDate.set(Calendar.MINUTE, 0)
            minute in 16..45 -> outer.aDate.set(Calendar.MINUTE, 30)
            minute in 46..59 -> {
                outer.aDate.set(Calendar.HOUR_OF_DAY, hourOfDay + 1)
                outer.aDate.set(Calendar.MINUTE, 0)
            }
        }

        // The edit text's tag must already be a FormTag, or this cast throws; its fields label
        // each save value built below.
        val tag : FormTag = outer.aSpinnerEDT.tag as FormTag
        var StartDateTime = ""

        // Without a field format the text shows the full timestamp, no save value is appended and
        // no start check runs.
        if(outer.fieldFormat.isNullOrEmpty()){
            outer.aSpinnerEDT.setText(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    .format(outer.aDate.time))
        }
        else {
            // A start value is appended on every pick, so repeated picks leave several entries
            // with the same internal name. The lookups below keep the newest of these entries.
            if (outer.aFieldName.equals("StartDate") || outer.aFieldName.equals("StartOn")) {
                outer.aSpinnerEDT.setText(
                    SimpleDateFormat(outer.fieldFormat)
                        .format(outer.aDate.time))

                outer.aSpinnerLAY.tag =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(outer.aDate.time)
                val commonVal = CommonSaveValue()
                commonVal.fieldName = tag.fieldName
                commonVal.internalName = tag.internalName
                commonVal.fieldType = tag.mFieldType
                commonVal.value =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(outer.aDate.time)
                outer.fragment.aTaskCommonVal.add(commonVal)
                outer.fragment.setSingleContactName("Task1")
            }
            else if (outer.aFieldName.equals("DueDate") || outer.aFieldName.equals("DueOn")) {
                // This stays empty unless a saved entry's internalName equals aConditionName,
                // ignoring case. The loop never stops early, so the last match supplies the start
                // value.
                var aStartDate = ""

                for (aIndex in 0 until outer.fragment.aTaskCommonVal.size) {
                    val item = outer.fragment.aTaskCommonVal[aIndex]
                    if ((item.internalName).equals(
                            outer.aConditionName,
                            ignoreCase = true
                        )
                    ) {
                        aStartDate = item.value.toString()
                    }
                }

                if (aStartDate != "") {
                    StartDateTime = aStartDate
                    var EndDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                        .format(outer.aDate.time)

                    // Both arguments use the same canonical pattern. On false an alert is shown
                    // and the field keeps its old text; this branch never adds the due date to
                    // aTaskCommonVal.
                    val mStatus = outer.fragment.CheckDates(
                        StartDateTime,
                        EndDateTime
                    )

                    if (!mStatus) {
                        val aHelper = TKHelper()
                        // mContext is force-unwrapped, so a fragment without a context throws here
                        // instead of showing the alert.
                        aHelper.showAlert(outer.fragment.mContext!!, "Wrong date format")

                    } else {
                        outer.aSpinnerEDT.setText(
                            SimpleDateFormat(outer.fieldFormat)
                                .format(outer.aDate.time)
                        )
                    }
                }
                else{
                    val aHelper = TKHelper()
                    aHelper.showAlert(outer.fragment.mContext!!, "Please select start date")
                }
            }
            else if (outer.aFieldName.equals("DateCompleted") || outer.aFieldName.equals("CompletedOn")) {

                // This is the same lookup as for the due date, but here a passed check also
                // records a save value below.
                var aStartDate = ""
                for (aIndex in 0 until outer.fragment.aTaskCommonVal.size) {
                    val item = outer.fragment.aTaskCommonVal[aIndex]
                    if ((item.internalName).equals(
                            outer.aConditionName,
                            ignoreCase = true
                        )
                    ) {
                        aStartDate = item.value.toString()
                    }
                }
                var aCompletedOk = false
                if (aStartDate != "") {
                    StartDateTime = aStartDate

                    val EndDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                        .format(outer.aDate.time)

                    val mStatus = outer.fragment.CheckDates(
                        StartDateTime,
                        EndDateTime
                    )

                    if (!mStatus) {

                        val aHelper = TKHelper()
                        aHelper.showAlert(outer.fragment.mContext!!, "Wrong date format")

                    } else {
                        outer.aSpinnerEDT.setText(
                            SimpleDateFormat(outer.fieldFormat)
                                .format(outer.aDate.time)
                        )
                        aCompletedOk = true
                    }
                }
                else{
                    val aHelper = TKHelper()
                    aHelper.showAlert(outer.fragment.mContext!!, "Please select start date")
                }

                // This is appended only when a start date was found and the check passed.
                if (aCompletedOk) {
                    val commonVal = CommonSaveValue()
                    commonVal.fieldName = tag.fieldName
                    commonVal.internalName = tag.internalName
                    commonVal.fieldType = tag.mFieldType
                    commonVal.value =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(outer.aDate.time)
                    outer.fragment.aTaskCommonVal.add(commonVal)
                }

            }
        }
        // This runs after every branch, including a rejected check or a missing start date. The
        // layout is restyled, its error is cleared and its tag gets the rounded timestamp even
        // when the text was left unchanged.
        outer.fragment.setTextInputLayoutHintColor(outer.aSpinnerLAY, outer.fragment.mContext!!, R.color.edittextfocus)
        outer.aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(outer.aDate.time)
        outer.aSpinnerLAY.error = null
        outer.aSpinnerLAY.isErrorEnabled = false
    }
}
