/*
 * Shows the save and clear buttons when ink is drawn and hides both again when the pad is cleared,
 * so their visibility follows the drawing.
 */
package com.pelronix.reilcrm.screens

import android.view.View
import android.widget.Button
import com.simplify.ink.InkView

class SignatureInkListener(private val aSaveBTN: Button, private val aClearBTN: Button) : InkView.InkListener {
    override fun onInkClear() {
        aSaveBTN.visibility = View.GONE
        aClearBTN.visibility = View.GONE
    }

    override fun onInkDraw() {
        aSaveBTN.visibility = View.VISIBLE
        aClearBTN.visibility = View.VISIBLE
    }
}
