/*
 * Shared dialog button listener that dismisses whichever dialog it is attached to.
 */
package com.pelronix.reilcrm.activity

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
