/*
 * A single shared click listener whose onClick takes no action.
 */
package com.pelronix.reilcrm.screens

import android.view.View

internal object FromValidationClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
