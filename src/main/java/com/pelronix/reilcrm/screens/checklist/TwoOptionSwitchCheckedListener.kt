package com.pelronix.reilcrm.screens.checklist

import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

/**
 * Keeps the given switch's tag equal to the new checked state as a Boolean.
 */
internal class TwoOptionSwitchCheckedListener(
    private val aSwitchCompat: SwitchCompat
) : CompoundButton.OnCheckedChangeListener
{
   /**
    * Called when the checked state of a compound button has changed.
    *
    * @param buttonView The compound button view whose state has changed.
    * @param isChecked  The new checked state of buttonView.
    */
   override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
      // The given switch is updated, not buttonView.
      if(isChecked) {
         aSwitchCompat.tag = true
      } else {
         aSwitchCompat.tag = false
      }
   }

}
