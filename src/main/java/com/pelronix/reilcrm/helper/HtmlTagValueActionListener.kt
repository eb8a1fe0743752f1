/*
 * Click handler holding a mode string and a dialog; whatever the mode, a click ends by dismissing
 * the dialog.
 */
package com.pelronix.reilcrm.helper

import android.app.Dialog
import android.view.View

class HtmlTagValueActionListener(private val alertMessage: String, private val aDialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (alertMessage) {
            "ADD" ->{

            }
            "EDIT" ->{

            }
        }
        aDialog.dismiss()
    }
}
