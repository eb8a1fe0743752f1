/*
 * Completes a task form's date field in two steps: the date picker's result is written into aDate,
 * then a time picker fills in the time, rounds it to a half-hour slot and acts by field name.
 * Start fields are shown and recorded in the fragment's aTaskCommonVal list. Due and completed
 * fields are checked with CheckDates against the recorded entry named by aConditionName, so a
 * start date must be recorded first. Every path ends by storing the full timestamp in the layout
 * tag and clearing its error.
 */
package com.pelronix.reilcrm.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import android.widget.TimePicker
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

class TaskDatePickerDialogListener(private val fragment: TKEditFormFragment, private val aDate: Calendar, private val aCurrentDate: Calendar, private val aSpinnerEDT: TextInputEditText, private val fieldFormat: String?, private val aFieldName: String, private val aSpinnerLAY: TextInputLayout, private val aConditionName: String) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        // The month arrives zero-based from DatePicker, which is what Calendar.set expects.
        // Cancelling the time picker leaves aDate with this new day but its previous time.
        aDate.set(year, month, day)
        // The time picker starts at aCurrentDate's hour and minute, in 12-hour mode.
        TimePickerDialog(fragment.context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(arg0: TimePicker?, aHrs: Int, aMins: Int) {
                aDate.set(Calendar.HOUR_OF_DAY, aHrs)
                aDate.set(Calendar.MINUTE, aMins)
                // Seconds and milliseconds are zeroed so every stored timestamp ends in :00.000.
                aDate.set(Calendar.SECOND, 0)
                aDate.set(Calendar.MILLISECOND, 0)
                // Snap the minutes to a half-hour slot based on the picked minute
                val aMinute = aMins
                // Example: a picked minute of 10 gives :00, 30 gives :30, and 50 gives :00 of the
                // next hour.
                if (aMinute in 0..15) {
                    aDate.set(Calendar.MINUTE, 0)
                } else if (aMinute in 16..45) {
                    aDate.set(Calendar.MINUTE, 30)
                } else if (aMinute in 46..59) {
                    aDate.set(Calendar.MINUTE, 0)
                    // At 23:50 the hour becomes 24, which a lenient Calendar rolls to 00:00 of the
                    // next day.
                    aDate.set(Calendar.HOUR_OF_DAY, aHrs + 1)
                }
                // The edit text's tag must be a FormTag, or this cast throws before anything is
                // shown.
                val aTag = aSpinnerEDT.tag as FormTag
                if (!fieldFormat.isNullOrEmpty()) {
                    // Start values are accepted without any check and appended, so picking again
                    // adds another entry rather than replacing the old one.
                    if (aFieldName == "StartDate" || aFieldName == "StartOn") {
                        aSpinnerEDT.setText(SimpleDateFormat(fieldFormat).format(
                                aDate.time))
                        aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                        val aCommonValueOBJ = CommonSaveValue()
                        aCommonValueOBJ.fieldName = aTag.fieldName
                        aCommonValueOBJ.internalName = aTag.getInternalName()
                        aCommonValueOBJ.fieldType = aTag.getMFieldType()
                        aCommonValueOBJ.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                        fragment.aTaskCommonVal.add(aCommonValueOBJ)
                        fragment.setSingleContactName("Task1")
                    } else if (aFieldName == "DueDate" || aFieldName == "DueOn") {
                        var aCompareDate = ""
                        // Each match overwrites aCompareDate, so the last matching entry, which is
                        // the most recent pick, is the one compared.
                        for (x in 0 until fragment.aTaskCommonVal.size) {
                            val aCommonValueOBJ: CommonSaveValue = fragment.aTaskCommonVal.get(x)
                            if (aCommonValueOBJ.getInternalName().equals(aConditionName, ignoreCase = true)) {
                                aCompareDate = aCommonValueOBJ.value.toString()
                            }
                        }
                        if (aCompareDate.isNotEmpty()) {
                            val sdf = SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss.SSS")
                            val aSelectedDate = sdf.format(aDate.time)
                            // The recorded date goes first and the new pick second; only a true
                            // result puts the new date on screen.
                            if (fragment.CheckDates(aCompareDate, aSelectedDate)) {
                                aSpinnerEDT.setText(SimpleDateFormat(fieldFormat).format(aDate.time))
                            } else {
                                TKHelper().showAlert(fragment.mContext!!, "Wrong date format")
                            }
                        } else {
                            TKHelper().showAlert(fragment.mContext!!, "Wrong date format")
                        }
                    } else if (aFieldName == "DateCompleted" || aFieldName == "CompletedOn") {
                        var aCompareDate = ""
                        var aDateAccepted = true
                        for (x in 0 until fragment.aTaskCommonVal.size) {
                            val aCommonValueOBJ: CommonSaveValue = fragment.aTaskCommonVal.get(x)
                            if (aCommonValueOBJ.getInternalName().equals(aConditionName, ignoreCase = true)) {
                                aCompareDate = aCommonValueOBJ.value.toString()
                            }
                        }
                        if (aCompareDate.isNotEmpty()) {
                            val sdf = SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss.SSS")
                            val aSelectedDate = sdf.format(aDate.time)
                            if (fragment.CheckDates(aCompareDate, aSelectedDate)) {
                                aSpinnerEDT.setText(SimpleDateFormat(fieldFormat).format(aDate.time))
                            } else {
                                aDateAccepted = false
                                TKHelper().showAlert(fragment.mContext!!, "Wrong date format")
                            }
                        } else {
                            aDateAccepted = false
                            TKHelper().showAlert(fragment.mContext!!, "Wrong date format")
                        }
                        if (aDateAccepted) {
                            val aCommonValueOBJ = CommonSaveValue()
                            aCommonValueOBJ.fieldName = aTag.fieldName
                            aCommonValueOBJ.internalName = aTag.getInternalName()
                            aCommonValueOBJ.fieldType = aTag.getMFieldType()
                            aCommonValueOBJ.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
                            fragment.aTaskCommonVal.add(aCommonValueOBJ)
                        }
                    }
                } else {
                    // With no field format the full timestamp is shown as is, and nothing is
                    // recorded.
                    aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time))
                }
                // These steps run on every path, including a rejected date, so the layout tag
                // still holds the picked timestamp and the error is cleared.
                fragment.setTextInputLayoutHintColor(aSpinnerLAY, fragment.mContext!!, R.color.edittextfocus)
                aSpinnerLAY.setTag(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time))
                aSpinnerLAY.setError(null)
                aSpinnerLAY.isErrorEnabled = false
            }
        }, aCurrentDate[Calendar.HOUR_OF_DAY], aCurrentDate[Calendar.MINUTE], false).show()
    }
}
