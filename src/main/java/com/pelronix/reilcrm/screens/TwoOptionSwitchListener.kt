/*
 * Stores each new checked state as a Boolean in the switch's tag, with no condition on the toggled
 * button.
 */
package com.pelronix.reilcrm.screens

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

class TwoOptionSwitchListener(private val aSwitchCompat: SwitchCompat) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        aSwitchCompat.tag = isChecked
    }
}
