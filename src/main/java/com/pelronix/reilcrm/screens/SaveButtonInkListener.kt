/*
 * Ties a save button to the ink view: the button is hidden with GONE, freeing its space, after a
 * clear and shown again after drawing.
 */
package com.pelronix.reilcrm.screens

import android.view.View
import android.widget.Button
import com.simplify.ink.InkView

class SaveButtonInkListener(private val saveButton: Button) : InkView.InkListener {
    override fun onInkClear() {
        saveButton.visibility = View.GONE
    }

    override fun onInkDraw() {
        saveButton.visibility = View.VISIBLE
    }
}
