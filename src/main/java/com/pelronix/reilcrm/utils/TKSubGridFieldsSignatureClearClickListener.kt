/*
 * Clears the given ink view's drawing when the attached view is tapped.
 */
package com.pelronix.reilcrm.utils

import android.view.View

import com.simplify.ink.InkView

class TKSubGridFieldsSignatureClearClickListener(private  val ink:InkView):View.OnClickListener {
    override fun onClick(view: View?) {
        ink.clear()
    }
}
