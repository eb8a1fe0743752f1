/*
 * On every change, stores the new checked state as a Boolean in the given switch's tag, with no
 * condition.
 */
package com.pelronix.reilcrm.utils

import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

class TKSubGridFieldsSwitchListener(
    private val switchCompat: SwitchCompat
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        switchCompat.tag = isChecked
    }
}
