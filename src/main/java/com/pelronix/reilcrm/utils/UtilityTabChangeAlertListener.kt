package com.pelronix.reilcrm.utils

import android.content.DialogInterface

/**
 * UtilityTabChangeAlertListener clickListener class for the closing alert
 */
internal object UtilityTabChangeAlertListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Every button closes the dialog; which is not used.
        dialog!!.dismiss()
    }
}
