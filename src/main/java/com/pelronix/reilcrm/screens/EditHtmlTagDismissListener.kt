/*
 * Click listener that dismisses the dialog given at construction on any click.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.view.View

internal class EditHtmlTagDismissListener(private val aDialog:Dialog):View.OnClickListener {
    override fun onClick(v: View?) {
        aDialog.dismiss()
    }
}
