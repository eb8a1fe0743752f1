/*
 * Receives the date picked in a DatePickerDialog and writes it into the shared Calendar. It shows
 * the date in the EditText in the field's format and keeps a fixed yyyy-MM-dd form on the
 * TextInputLayout's tag.
 */
package com.pelronix.reilcrm.utils

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * TKUiFieldsDatePickerDialogListener is action listener class for Field form date picker
 */
internal class TKUiFieldsDatePickerDialogListener(private val aDate:  Calendar,
                                       private val fieldFormat: String?,
                                       private  val aTextView: EditText,
                                       private val aEditTextInput: TextInputLayout): DatePickerDialog.OnDateSetListener {

    @SuppressLint("SimpleDateFormat")
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, as Calendar.MONTH expects, and the Calendar's time of day is
        // left unchanged.
        aDate.set(Calendar.YEAR, year)
        aDate.set(Calendar.MONTH, monthOfYear)
        aDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        if(!fieldFormat.isNullOrEmpty()) {
            val sdf = SimpleDateFormat(fieldFormat)
            aTextView.setText(sdf.format(aDate.time))
        }
        else {
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            aTextView.setText(sdf.format(aDate.time))
        }

        // The tag holds the same yyyy-MM-dd form whatever format the text shows, and the layout's
        // error is cleared afterwards.
        val sdfSys = SimpleDateFormat("yyyy-MM-dd")
        aEditTextInput.tag = sdfSys.format(aDate.time)
        aEditTextInput.error = null
        aEditTextInput.isErrorEnabled = false
    }

}
