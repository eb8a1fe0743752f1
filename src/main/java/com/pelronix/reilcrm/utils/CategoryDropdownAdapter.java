/*
 * Each row is a TextView built in code, not inflated. The adapter keeps the caller's list itself,
 * not a copy, so changes to that list appear only after a notify call. The listener may be set or
 * replaced at any time, because it is read when the tap happens and not when the row is bound.
 */
package com.pelronix.reilcrm.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelronix.reilcrm.R;
import com.pelronix.reilcrm.pojo.ContextMenu;

import java.util.ArrayList;

/**
 * Rows of the category drop-down menu. A row of display type "0" shows the category with its icon
 * (the view list), any other shows the display name (the context menus). A tap reports the row.
 * Written in Java so that listeners may take the picked item as ContextMenu or ContextMenu?.
 */
public class CategoryDropdownAdapter extends RecyclerView.Adapter<CategoryDropdownAdapter.CategoryViewHolder> {

    public interface CategorySelectedListener {
        void onCategorySelected(int position, ContextMenu category);
    }

    private final Context mContext;
    private final ArrayList<ContextMenu> mCategories;
    private CategorySelectedListener mCategorySelectedListener;

    public CategoryDropdownAdapter(Context context, ArrayList<ContextMenu> categories) {
        mContext = context;
        mCategories = categories;
    }

    public void setCategorySelectedListener(CategorySelectedListener listener) {
        mCategorySelectedListener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // Converts 12 dp to pixels. At density 2.0 this is 24 px, giving 48 px of padding left and
        // right and 24 px top and bottom.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setCompoundDrawablePadding(padding);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CategoryViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        ContextMenu category = mCategories.get(position);
        // Comparing from the literal's side means a null display type does not throw; such a row
        // takes the display-name branch.
        if ("0".equals(category.getDiaplayType())) {
            holder.mTextView.setText(category.getCategory());
            holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(category.getIconRes(), 0, 0, 0);
        } else {
            holder.mTextView.setText(category.getDisplayName());
            // Holders are recycled, so the drawables are cleared here; without this, a row that
            // once showed an icon would keep it.
            holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        holder.mTextView.setOnClickListener(v -> {
            if (mCategorySelectedListener != null) {
                // The position is read at tap time, so it reflects moves made since binding. It
                // can be NO_POSITION (-1) while the row is being removed, but the item passed is
                // still the one captured at bind.
                mCategorySelectedListener.onCategorySelected(holder.getAdapterPosition(), category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextView;

        CategoryViewHolder(TextView textView) {
            super(textView);
            mTextView = textView;
        }
    }
}
