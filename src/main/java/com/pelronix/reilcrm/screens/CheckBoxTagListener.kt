/*
 * Copies each check change into the wrapped checkbox's tag as a Boolean, but only when the changed
 * button already has a tag.
 */
package com.pelronix.reilcrm.screens

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox

class CheckBoxTagListener(private val checkbox: AppCompatCheckBox) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if(buttonView?.tag!=null){
            checkbox.tag = isChecked
        }
    }
}
