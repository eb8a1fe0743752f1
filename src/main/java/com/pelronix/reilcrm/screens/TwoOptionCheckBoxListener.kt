/*
 * Copies the checked state into aCheckbox's tag, but only when the toggled button already carries
 * a tag; untagged buttons leave it unchanged.
 */
package com.pelronix.reilcrm.screens

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox

class TwoOptionCheckBoxListener(private val aCheckbox: AppCompatCheckBox) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.tag != null) {
            aCheckbox.tag = isChecked
        }
    }
}
