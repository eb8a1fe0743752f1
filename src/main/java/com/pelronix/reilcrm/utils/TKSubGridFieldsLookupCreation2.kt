package com.pelronix.reilcrm.utils

import android.view.View

// Function Name  : TKSubGridFieldsLookupCreation2
internal object TKSubGridFieldsLookupCreation2 : View.OnClickListener {
    // Function Name  : onClick
    override fun onClick(p0: View?) {
    }
    // Function Name  : onClick
}
// Function Name  : TKSubGridFieldsLookupCreation2
