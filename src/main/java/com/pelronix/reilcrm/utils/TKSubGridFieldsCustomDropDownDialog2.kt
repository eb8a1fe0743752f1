package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.view.View

// Function Name  : TKSubGridFieldsCustomDropDownDialog2
internal class TKSubGridFieldsCustomDropDownDialog2(private val aDialog: Dialog) :
    View.OnClickListener {

    // Function Name : onClick
    override fun onClick(p0: View?) {
        // Any tap closes the dialog; the tapped view is not used.
        aDialog.dismiss()
    }
}
// Function Name  : TKSubGridFieldsCustomDropDownDialog2
