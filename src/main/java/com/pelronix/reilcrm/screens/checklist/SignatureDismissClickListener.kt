/*
 * Dismisses the signature dialog held since construction each time the attached view is clicked.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.Dialog
import android.view.View

internal class SignatureDismissClickListener(private val aDialog: Dialog) : View.OnClickListener {
  override fun onClick(v: View?) {
    aDialog.dismiss()
  }
}
