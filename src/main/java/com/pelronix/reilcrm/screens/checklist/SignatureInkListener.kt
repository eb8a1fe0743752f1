package com.pelronix.reilcrm.screens.checklist

import android.view.View
import android.widget.Button

import com.simplify.ink.InkView

/**
 * Shows the save button only while there is ink to save.
 */
class SignatureInkListener(private val aSaveBTN: Button) : InkView.InkListener {

  /**
   * Fired when the users stroke touches the screen.
   */
  override fun onInkDraw() {
    aSaveBTN.visibility = View.VISIBLE
  }

  /**
   * Fired when the users stroke is removed from the screen.
   */
  override fun onInkClear() {
    // GONE also removes the button from the layout.
    aSaveBTN.visibility = View.GONE
  }
}
