/*
 * TextWatcher that clears the error on the given TextInputLayout as soon as its text changes; the
 * before and after callbacks do nothing.
 */
package com.pelronix.reilcrm.utils

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

// Function Name  : TKSubGridFieldsEditTextChangeListener1
class TKSubGridFieldsEditTextChangeListener1(
    private val aEditTextInputLAY: TextInputLayout
) : TextWatcher {
    // Function Name : afterTextChanged
    override fun afterTextChanged(s: Editable?) {

    }

    // Function Name : beforeTextChanged
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    // Function Name : onTextChanged
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs on every edit, typing or deleting, so an error message disappears once the user
        // starts correcting the field.
        aEditTextInputLAY.error = null
        aEditTextInputLAY.isErrorEnabled = false
    }

}
// Function Name  : TKSubGridFieldsEditTextChangeListener1
