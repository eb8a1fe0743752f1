/*
 * Shows the save button once ink is drawn and hides it, taking no layout space, when the ink is
 * cleared.
 */
package com.pelronix.reilcrm.utils

import android.view.View
import android.widget.Button

import com.simplify.ink.InkView

class TKSubGridFieldsInkListener(private val saveButton: Button) : InkView.InkListener {
    override fun onInkDraw() {
        saveButton.visibility =View.VISIBLE

    }
    override fun onInkClear() {
        saveButton.visibility = View.GONE
    }

}
