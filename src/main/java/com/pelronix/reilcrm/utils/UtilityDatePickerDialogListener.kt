/*
 * Handles the date picked for a checklist form field and writes it into the shared Calendar. It
 * shows the date in the EditText in the given format, or dd-MM-yyyy by default, and keeps a
 * yyyy-MM-dd copy on the TextInputLayout's tag.
 */
package com.pelronix.reilcrm.utils

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.EditText
import com.pelronix.reilcrm.pojo.ChecklistQueFormTag
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * UtilityDatePickerDialogListener is action listener class for the checklist form date picker
 */
internal class UtilityDatePickerDialogListener(private val aDate:  Calendar,  private  val aTextView: EditText, private val fieldFormat: String?, private val aEditTextInput: TextInputLayout): DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, as Calendar.MONTH expects, and the Calendar's time of day is
        // left unchanged.
        aDate.set(Calendar.YEAR, year)
        aDate.set(Calendar.MONTH, monthOfYear)
        aDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        // the text view is expected to carry a checklist tag; the cast fails otherwise
        val field = aTextView.tag as ChecklistQueFormTag
        if(!fieldFormat.isNullOrEmpty()) {
            val sdf = SimpleDateFormat(fieldFormat)
            aTextView.setText(sdf.format(aDate.time))
        }
        else {
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            aTextView.setText(sdf.format(aDate.time))
        }

        // Unlike the text, the tag always uses yyyy-MM-dd, and the layout's error state is not
        // touched here.
        val sdfSys = SimpleDateFormat("yyyy-MM-dd")
        aEditTextInput.tag =sdfSys.format(aDate.time)
    }
}
