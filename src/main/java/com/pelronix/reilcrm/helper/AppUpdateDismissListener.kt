/*
 * Click handler for a view that dismisses the dialog given at construction.
 */
package com.pelronix.reilcrm.helper

import android.app.Dialog
import android.view.View

class AppUpdateDismissListener(private val aDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        aDialog.dismiss()
    }
}
