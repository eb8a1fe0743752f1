/*
 * A TextWatcher whose three callbacks all have empty bodies, so attaching it to a field reacts to
 * no text change at all.
 */
package com.pelronix.reilcrm.screens

import android.text.Editable
import android.text.TextWatcher

internal class SubGridDateTextWatcher():TextWatcher {
    override fun afterTextChanged(s: Editable) {/* Not used */}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {/* Not used */}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      /* Not used */
    }
}
