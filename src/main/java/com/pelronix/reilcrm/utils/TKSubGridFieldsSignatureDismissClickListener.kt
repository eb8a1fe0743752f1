/*
 * Dismisses the given dialog whenever the view it is attached to is clicked.
 */
package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

class TKSubGridFieldsSignatureDismissClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
