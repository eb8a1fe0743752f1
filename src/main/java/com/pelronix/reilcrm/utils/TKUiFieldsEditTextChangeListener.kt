package com.pelronix.reilcrm.utils

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 *  TKUiFieldsEditTextChangeListener is used for error hides of [TextInputLayout] when user start typing
 *
 * @property aEditTextInputLAY EditText updating  [TextInputLayout]
 */
class TKUiFieldsEditTextChangeListener internal constructor(private val aEditTextInputLAY: TextInputLayout):
        TextWatcher {
    /**
     * The before and after hooks need no work.
     */
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Any text change, including setText from code, clears the error and turns off the error area.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        aEditTextInputLAY.error = null
        aEditTextInputLAY.isErrorEnabled = false
    }
}
