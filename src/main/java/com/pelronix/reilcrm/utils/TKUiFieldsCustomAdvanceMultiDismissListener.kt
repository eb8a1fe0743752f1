package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

/**
 *  TKUiFieldsCustomAdvanceMultiDismissListener is used to dismiss the custom lookup dialog of multiselect field type
 */
internal class TKUiFieldsCustomAdvanceMultiDismissListener(private val aDialog: Dialog) : View.OnClickListener {
    /**
     * Any click closes the dialog; the clicked view is not used.
     */
    override fun onClick(v: View?) {
        aDialog.dismiss()
    }
}
