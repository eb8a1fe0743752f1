/*
 * Dismisses the dialog passed in at construction whenever the view carrying this listener is
 * clicked.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.Dialog
import android.view.View

internal class PopupCommentsDismissListener(private val aDialog: Dialog) : View.OnClickListener
{
   override fun onClick(v: View?) {
      aDialog.dismiss()
   }
}
