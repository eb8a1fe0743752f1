// Stand-in for gesture-recycler's API as this app calls it; not the library.
package com.thesurix.gesturerecycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Attaches an ItemTouchHelper to a RecyclerView whose adapter is a GestureAdapter: rows whose
 * holder allows it are dragged in the drag directions (on long press if enabled) and removed by a
 * swipe in the swipe directions.
 */
public class GestureManager {
    private GestureManager(RecyclerView recyclerView, boolean longPressDragEnabled, int swipeFlags, int dragFlags) {
        new ItemTouchHelper(new Callback(longPressDragEnabled, swipeFlags, dragFlags)).attachToRecyclerView(recyclerView);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean longPressDragEnabled;
        private int swipeFlags;
        private int dragFlags;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setLongPressDragEnabled(boolean enabled) {
            longPressDragEnabled = enabled;
            return this;
        }

        public Builder setSwipeFlags(int flags) {
            swipeFlags = flags;
            return this;
        }

        public Builder setDragFlags(int flags) {
            dragFlags = flags;
            return this;
        }

        public GestureManager build() {
            return new GestureManager(recyclerView, longPressDragEnabled, swipeFlags, dragFlags);
        }
    }

    private static class Callback extends ItemTouchHelper.Callback {
        private final boolean longPressDragEnabled;
        private final int swipeFlags;
        private final int dragFlags;
        private int dragFrom = -1;
        private int dragTo = -1;

        Callback(boolean longPressDragEnabled, int swipeFlags, int dragFlags) {
            this.longPressDragEnabled = longPressDragEnabled;
            this.swipeFlags = swipeFlags;
            this.dragFlags = dragFlags;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            GestureViewHolder<?> holder = (GestureViewHolder<?>) viewHolder;
            return makeMovementFlags(holder.canDrag() ? dragFlags : 0, holder.canSwipe() ? swipeFlags : 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int fromPos = from.getBindingAdapterPosition();
            int toPos = to.getBindingAdapterPosition();
            if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) return false;
            if (dragFrom == -1) dragFrom = fromPos;
            dragTo = toPos;
            ((GestureAdapter<?, ?>) recyclerView.getAdapter()).moveItem(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getBindingAdapterPosition();
            GestureAdapter<?, ?> adapter = (GestureAdapter<?, ?>) viewHolder.getBindingAdapter();
            if (position != RecyclerView.NO_POSITION && adapter != null) adapter.removeItem(position);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragFrom != -1) {
                ((GestureAdapter<?, ?>) recyclerView.getAdapter()).dropItem(dragFrom, dragTo);
            }
            dragFrom = -1;
            dragTo = -1;
        }
    }
}
