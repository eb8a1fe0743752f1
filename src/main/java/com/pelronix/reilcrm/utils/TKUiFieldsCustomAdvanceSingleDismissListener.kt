package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

/**
 *  TKUiFieldsCustomAdvanceSingleDismissListener is used to dismiss the custom popup dialog of advance single field type
 */
internal class TKUiFieldsCustomAdvanceSingleDismissListener(private val aDialog: Dialog) : View.OnClickListener {
    /**
     * The clicked view is not used; every click simply closes the dialog.
     */
    override fun onClick(v: View?) {
        aDialog.dismiss()
    }
}
