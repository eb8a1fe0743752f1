// Stand-in for gesture-recycler's API as this app calls it; not the library.
package com.thesurix.gesturerecycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of rows that GestureManager's drags reorder and swipes remove; the
 * OnDataChangeListener hears of each removal, and of each reorder when the dragged row is dropped.
 */
public abstract class GestureAdapter<T, K extends GestureViewHolder<T>> extends RecyclerView.Adapter<K> {
    public interface OnDataChangeListener<T> {
        void onItemRemoved(T item, int position);

        void onItemReorder(T item, int fromPos, int toPos);
    }

    private final List<T> data = new ArrayList<>();
    private OnDataChangeListener<? super T> dataChangeListener;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void add(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setDataChangeListener(OnDataChangeListener<? super T> listener) {
        dataChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.bind(data.get(position));
    }

    void moveItem(int fromPos, int toPos) {
        data.add(toPos, data.remove(fromPos));
        notifyItemMoved(fromPos, toPos);
    }

    void dropItem(int fromPos, int toPos) {
        if (dataChangeListener != null && fromPos != toPos) {
            dataChangeListener.onItemReorder(data.get(toPos), fromPos, toPos);
        }
    }

    void removeItem(int position) {
        T item = data.remove(position);
        notifyItemRemoved(position);
        if (dataChangeListener != null) dataChangeListener.onItemRemoved(item, position);
    }
}
