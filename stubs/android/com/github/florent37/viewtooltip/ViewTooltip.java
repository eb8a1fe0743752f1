// Stand-in for ViewTooltip's API as this app calls it; not the library.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text tooltip in a PopupWindow under a view: ViewTooltip.on(activity, view), styled by the
 * chained calls, shown by show() and, with autoHide, dismissed after the given milliseconds.
 */
public class ViewTooltip {
    public enum Position {
        BOTTOM
    }

    private final Activity activity;
    private final View anchor;
    private boolean autoHide;
    private long duration;
    private int corner;
    private int textColor = 0xFFFFFFFF;
    private int color = 0xFF000000;
    private CharSequence text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip position(Position position) {
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public PopupWindow show() {
        TextView label = new TextView(activity);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        label.setPadding(2 * padding, padding, 2 * padding, padding);
        label.setText(text);
        label.setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(corner);
        label.setBackground(background);
        PopupWindow popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        if (autoHide) new Handler(Looper.getMainLooper()).postDelayed(popup::dismiss, duration);
        return popup;
    }
}
