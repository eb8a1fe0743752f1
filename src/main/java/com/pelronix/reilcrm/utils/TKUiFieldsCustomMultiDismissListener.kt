package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

/**
 * TKUiFieldsCustomMultiDismissListener clickListener class to dismiss the custom field-lookup-Dialog
 */
internal class TKUiFieldsCustomMultiDismissListener(private val aDialog: Dialog) : View.OnClickListener {
    /**
     * The clicked view is ignored; any click closes the dialog.
     */
    override fun onClick(v: View?) { aDialog.dismiss() }
}
