package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

// Function Name  : TKSubGridFieldsCustomMultiDialog3
internal class TKSubGridFieldsCustomMultiDialog3(private val aDialog: Dialog) :
    View.OnClickListener {
    // Function Name : onClick
    override fun onClick(p0: View?) {
        // Any tap closes the dialog; the tapped view is not used.
        aDialog.dismiss()
    }

}
// Function Name  : TKSubGridFieldsCustomMultiDialog3
