package com.pelronix.reilcrm.utils

import android.widget.ImageView
import android.widget.RelativeLayout
import com.pelronix.reilcrm.R

/**
 * Header state of a form section: minus icon while the section is open, plus while it is closed,
 * as the edit form and the profile screen show it.
 */
object AppUtils {

    fun expandView(aSectionLayout: RelativeLayout, aIcon: ImageView) {
        aIcon.setImageResource(R.drawable.ic_sg_expand_minus)
    }

    fun collupseView(aSectionLayout: RelativeLayout, aIcon: ImageView) {
        aIcon.setImageResource(R.drawable.ic_sg_expand_plus)
    }
}
