/*
 * Click listener that closes the dialog it was built with, whatever view is clicked.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.view.View

internal class AddHtmlTagDismissListener(private val aDialog:Dialog):View.OnClickListener{
    override fun onClick(p0: View?) {
        aDialog.dismiss()
    }
}
