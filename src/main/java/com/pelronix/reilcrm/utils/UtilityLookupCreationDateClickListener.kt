/*
 * On click, passes the creation-date edit text, its layout, the fixed format dd/MM/yyyy and the
 * context to Utility.datePickerDialog. The clicked view itself is not used.
 */
package com.pelronix.reilcrm.utils

import android.content.Context
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * UtilityLookupCreationDateClickListener clickListener class for the lookup form creation date
 */
internal class UtilityLookupCreationDateClickListener(private val aSpinnerEDT: TextInputEditText, private val aSpinnerLAY: TextInputLayout, private val mContext: Context): View.OnClickListener {
    override fun onClick(p0: View?) {
        Utility.datePickerDialog(aSpinnerEDT, aSpinnerLAY, "dd/MM/yyyy", mContext)
    }

}
