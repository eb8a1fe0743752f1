/*
 * Closes the given signature dialog whenever the attached view is clicked.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.view.View

class SignatureDismissClickListener(private val aDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        aDialog.dismiss()
    }
}
