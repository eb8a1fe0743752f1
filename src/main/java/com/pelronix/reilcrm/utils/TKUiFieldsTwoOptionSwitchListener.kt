/*
 * Stores each new checked state of a switch as a Boolean on aSwitchCompat's tag, so the tag
 * follows the switch after every change.
 */
package com.pelronix.reilcrm.utils

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

/**
 * TKUiFieldsTwoOptionSwitchListener clickListener class for the field-switch action.
 */
internal class TKUiFieldsTwoOptionSwitchListener(private val aSwitchCompat: SwitchCompat ): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        aSwitchCompat.tag  = isChecked
    }
}
