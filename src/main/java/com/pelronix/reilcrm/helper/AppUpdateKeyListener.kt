/*
 * Key handler for a dialog that closes both the dialog and its activity when Back is pressed.
 */
package com.pelronix.reilcrm.helper

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent

class AppUpdateKeyListener(private val aContext: Activity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()
            aContext.finish()
        }
        // Every key event is consumed, so keys other than Back do nothing.
        return true
    }
}
