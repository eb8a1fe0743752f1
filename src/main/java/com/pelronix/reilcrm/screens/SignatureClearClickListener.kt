/*
 * Clicking the attached view erases every stroke from the given InkView signature pad.
 */
package com.pelronix.reilcrm.screens

import android.view.View
import com.simplify.ink.InkView

class SignatureClearClickListener(private val aInk: InkView) : View.OnClickListener {
    override fun onClick(v: View?) {
        aInk.clear()
    }
}
