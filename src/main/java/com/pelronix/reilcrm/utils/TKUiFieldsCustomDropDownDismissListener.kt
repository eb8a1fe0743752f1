package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

/**
 * TKUiFieldsCustomDropDownDismissListener clickListener class to dismiss the custom field-dropdown-Dialog
 */
internal class TKUiFieldsCustomDropDownDismissListener(private val aDialog: Dialog) : View.OnClickListener {
    /**
     * Every click closes the dialog, whichever view was clicked.
     */
    override fun onClick(v: View?) {
        aDialog.dismiss()
    }
}
