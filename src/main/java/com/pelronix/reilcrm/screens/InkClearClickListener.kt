/*
 * Clears the given InkView when the view it listens on is clicked.
 */
package com.pelronix.reilcrm.screens

import android.view.View
import com.simplify.ink.InkView

class InkClearClickListener(private val ink: InkView) : View.OnClickListener {
    override fun onClick(v: View?) {
        ink.clear()
    }
}
