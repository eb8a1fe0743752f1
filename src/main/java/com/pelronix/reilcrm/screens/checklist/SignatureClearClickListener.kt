/*
 * Removes every stroke from the signature ink view whenever the attached view is clicked.
 */
package com.pelronix.reilcrm.screens.checklist

import android.view.View

import com.simplify.ink.InkView

internal class SignatureClearClickListener(private val aInk: InkView) : View.OnClickListener {
  override fun onClick(v: View?) {
    aInk.clear()
  }
}
