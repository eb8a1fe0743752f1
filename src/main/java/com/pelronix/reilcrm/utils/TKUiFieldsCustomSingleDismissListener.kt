package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

/**
 * TKUiFieldsCustomSingleDismissListener clickListener class to dismiss the custom field-lookup-Dialog
 */
internal class TKUiFieldsCustomSingleDismissListener(private val aDialog: Dialog) : View.OnClickListener {
    /**
     * Any click closes the dialog; the view argument is unused.
     */
    override fun onClick(v: View?) { aDialog.dismiss() }
}
