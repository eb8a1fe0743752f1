/*
 * Second step of a date-time pick: a chosen day opens a time picker, and a chosen time updates the
 * caller's Calendar, edit text, save value and layout tag in place.
 */
package com.pelronix.reilcrm.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Date step of the edit form's date-time picker: keeps the picked day in aDate, then asks for the
 * time (starting at the fragment's mHours/mMinutes) and writes the moment into the field as the
 * date-only picker does, running the field's date-change rules when it has any.
 */
class DateSetListener(
    private val fragment: TKEditFormFragment,
    private val aDate: Calendar,
    private val aEditText: TextInputEditText,
    private val fieldFormat: String?,
    private val aCommonSaveValue: CommonSaveValue,
    private val aEditTextInput: TextInputLayout,
    private val aFiledType: Field,
    private val actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        // Month is zero-based as Calendar expects; the earlier hour and minute stay in aDate until
        // a time is picked, and cancelling the time picker leaves the new day there without
        // touching the field.
        aDate.set(year, month, day)
        // Starts at the fragment's mHours and mMinutes rather than aDate's time; the final false
        // selects the 12-hour clock.
        TimePickerDialog(fragment.context, { _, hourOfDay, minute ->
            aDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
            aDate.set(Calendar.MINUTE, minute)
            // Zeroing seconds and milliseconds makes the database text end in :00.000, e.g.
            // picking 14:05 gives 14:05:00.000.
            aDate.set(Calendar.SECOND, 0)
            aDate.set(Calendar.MILLISECOND, 0)
            val format = if (fieldFormat.isNullOrEmpty()) "yyyy-MM-dd HH:mm:ss.SSS" else fieldFormat
            // The edit text's tag must be a FormTag; any other tag throws a ClassCastException
            // here.
            val mFormTag = aEditText.tag as FormTag
            aEditText.setText(SimpleDateFormat(format).format(aDate.time))
            aCommonSaveValue.textValue = SimpleDateFormat(format).format(aDate.time)
            // The layout tag always uses the fixed database pattern, whatever the field's display
            // format.
            aEditTextInput.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate.time)
            if (aCommonSaveValue.isActionBilder) {
                val mSaveValue = CommonSaveValue()
                mSaveValue.fieldName = mFormTag.fieldName
                mSaveValue.internalName = mFormTag.internalName
                mSaveValue.fieldType = mFormTag.mFieldType
                mSaveValue.value = SimpleDateFormat(format).format(aDate.time)
                // Replaces the fragment's list with one entry for this field before passing it on.
                fragment.aTaskCommonVal = arrayListOf(mSaveValue)
                fragment.callDateChangeActionBuilder(
                    aCommonSaveValue, aFiledType, actionBilderSaveValue, aEditText, aEditTextInput,
                    mFormTag, aDate, fragment.aTaskCommonVal
                )
            }
            aEditTextInput.error = null
            aEditTextInput.isErrorEnabled = false
        }, fragment.mHours, fragment.mMinutes, false).show()
    }
}
