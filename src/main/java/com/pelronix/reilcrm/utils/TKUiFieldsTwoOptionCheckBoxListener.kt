/*
 * Copies the checked state as a Boolean onto aCheckbox's tag whenever a change fires.
 */
package com.pelronix.reilcrm.utils

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * TKUiFieldsTwoOptionCheckBoxListener clickListener class for the field-checkbox action.
 */
internal class TKUiFieldsTwoOptionCheckBoxListener(private val aCheckbox: AppCompatCheckBox): CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The state is copied only if the changed button already has a tag.
        if(buttonView.tag !=null) {
            aCheckbox.tag = isChecked
        }
    }
}
