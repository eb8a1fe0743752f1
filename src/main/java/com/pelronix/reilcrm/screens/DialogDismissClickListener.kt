/*
 * Dismisses the dialog it was built with when the view it listens on is clicked.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.view.View

class DialogDismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
