/*
 * Key listener for a date field in a sub-grid that makes the delete key clear the whole date
 * instead of one character. Before clearing, a date that parses in the field's format is kept in
 * aSaveValue.dateOldValue.
 */
package com.pelronix.reilcrm.utils

import android.view.KeyEvent
import android.view.View
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.google.android.material.textfield.TextInputEditText

// Function Name  : TKSubGridFieldsCalenderEditTetxCreation2
internal class TKSubGridFieldsCalenderEditTetxCreation2(
    private val aSpinnerEDT: TextInputEditText,
    private val aFiledType: Field,
    private val aSaveValue: CommonSaveValue
) : View.OnKeyListener {
    // Function Name  : onKey
    override fun onKey(view: View?, i: Int, keyEvent: KeyEvent?): Boolean {
        // The key action is not checked, so this runs on both key down and key up; by the second
        // call the text is already empty, so dateOldValue keeps the date saved by the first.
        if (i == KeyEvent.KEYCODE_DEL) {
            if (aSpinnerEDT.text.toString().isNotEmpty()) {
                if (TKHelper().isDateValid(
                        aSpinnerEDT.text.toString(),
                        aFiledType.fieldFormat.toString()
                    )
                ) {
                    aSaveValue.dateOldValue = aSpinnerEDT.text.toString()
                }
            }
            aSpinnerEDT.setText("")
            // Consumes the key so the field's own one-character delete does not also run; other
            // keys return false and are handled as usual.
            return true
        }
        return false
    }

}
// Function Name  : TKSubGridFieldsCalenderEditTetxCreation2
