/*
 * A shared singleton focus listener whose onFocusChange does nothing.
 */
package com.pelronix.reilcrm.screens

import android.view.View

internal object SubGridDateFocusListener : View.OnFocusChangeListener{

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        /* Not used */
    }
}
