package com.pelronix.reilcrm.notification

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R

/**
 * Swipe-left-to-delete for a list: rows cannot be moved, and the space a row uncovers while it is
 * swiped is painted red. What a swipe does is left to onSwiped of the subclass.
 */
abstract class SwipeToDeleteCallback(aContext: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val mBackground = ColorDrawable(ContextCompat.getColor(aContext, R.color.red_color))

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val aItemView = viewHolder.itemView
        mBackground.setBounds(aItemView.right + dX.toInt(), aItemView.top, aItemView.right, aItemView.bottom)
        mBackground.draw(c)
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
