/*
 * On click, passes the creation date-time edit text, its layout, the fixed format dd/MM/yyyy HH:mm
 * and the context to Utility.datePickerDialog. Only the format differs from the date-only
 * listener.
 */
package com.pelronix.reilcrm.utils

import android.content.Context
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * UtilityLookupCreationDateTimeClickListener clickListener class for the lookup form creation date & time
 */
internal class UtilityLookupCreationDateTimeClickListener(private val aSpinnerEDT: TextInputEditText, private val aSpinnerLAY: TextInputLayout, private val mContext: Context): View.OnClickListener {
    override fun onClick(p0: View?) {
        Utility.datePickerDialog(aSpinnerEDT, aSpinnerLAY, "dd/MM/yyyy HH:mm", mContext)
    }

}
