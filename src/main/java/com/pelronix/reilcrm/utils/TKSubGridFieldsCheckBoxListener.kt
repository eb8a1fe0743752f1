/*
 * Copies a compound button's checked state, as a Boolean, into a given checkbox's tag, but only
 * when the changed button already has a tag.
 */
package com.pelronix.reilcrm.utils

import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox

class TKSubGridFieldsCheckBoxListener(
    private val checkbox: AppCompatCheckBox
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView!!.tag != null) {
            checkbox.tag = isChecked
        }
    }
}
