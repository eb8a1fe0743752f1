// Stand-in for gesture-recycler's API as this app calls it; not the library.
package com.thesurix.gesturerecycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of a GestureAdapter: says whether its row may be dragged or swiped, and binds it. */
public abstract class GestureViewHolder<T> extends RecyclerView.ViewHolder {
    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    public boolean canDrag() {
        return true;
    }

    public boolean canSwipe() {
        return true;
    }

    public void bind(T item) {
    }
}
