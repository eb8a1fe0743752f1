package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

// Function Name  : TKSubGridFieldsCustomSingleDialog3
internal class TKSubGridFieldsCustomSingleDialog3(private val aDialog: Dialog) :
    View.OnClickListener {
    // Function Name : onClick
    override fun onClick(p0: View?) {
        // Any tap closes the dialog; the tapped view is not used.
        aDialog.dismiss()
    }
}
// Function Name  : TKSubGridFieldsCustomSingleDialog3
