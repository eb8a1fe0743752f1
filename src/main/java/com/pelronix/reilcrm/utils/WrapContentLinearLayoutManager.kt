package com.pelronix.reilcrm.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager for the subgrid lists, whose rows change while they are laid out: the
 * "Inconsistency detected" IndexOutOfBoundsException of such a layout pass is dropped, and the
 * next pass lays the rows out again.
 */
class WrapContentLinearLayoutManager(aContext: Context?, aOrientation: Int, aReverseLayout: Boolean) :
    LinearLayoutManager(aContext, aOrientation, aReverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
