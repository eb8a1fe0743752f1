/*
 * Stores each new checked state as a Boolean in the wrapped SwitchCompat's tag, whether or not any
 * tag was set before.
 */
package com.pelronix.reilcrm.screens

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

class SwitchTagListener(private val switchCompat: SwitchCompat) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        switchCompat.tag = isChecked
    }
}
