/*
 * Click handler that dismisses the dialog it was constructed with.
 */
package com.pelronix.reilcrm.helper

import android.app.Dialog
import android.view.View

class HtmlTagValueDismissListener(private val aDialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        aDialog.dismiss()
    }
}
