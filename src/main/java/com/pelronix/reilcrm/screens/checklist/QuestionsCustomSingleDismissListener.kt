/*
 * Dismisses the dialog supplied at construction when the view using this listener is clicked.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.Dialog
import android.view.View

internal class QuestionsCustomSingleDismissListener(private val aDialog: Dialog) : View.OnClickListener {
   override fun onClick(v: View?) {
      aDialog.dismiss()
   }
}
