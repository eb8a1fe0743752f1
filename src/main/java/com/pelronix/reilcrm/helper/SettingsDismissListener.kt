/*
 * Dialog button handler that dismisses the dialog for any button.
 */
package com.pelronix.reilcrm.helper

import android.content.DialogInterface

object SettingsDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }
}
