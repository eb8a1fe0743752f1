// Stand-in for AdCircleProgress's API as this app calls it; not the library.
package com.app.adprogressbarlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a progress from 0 to 100 as an arc from the top, clockwise, with the percentage
 * in the middle. setProgress takes any number (callers pass a Float or a Long).
 */
public class AdCircleProgress extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public AdCircleProgress(Context context) {
        this(context, null);
    }

    public AdCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(3 * density);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(3 * density);
        arc.setColor(Color.rgb(0x2D, 0x74, 0xA7));
        label.setTextAlign(Paint.Align.CENTER);
        label.setColor(Color.DKGRAY);
    }

    public Number getProgress() {
        return progress;
    }

    public void setProgress(Number progress) {
        this.progress = Math.max(0f, Math.min(100f, progress.floatValue()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = track.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(bounds, track);
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, arc);
        label.setTextSize(size / 4f);
        canvas.drawText((int) progress + "%", getWidth() / 2f, getHeight() / 2f - (label.descent() + label.ascent()) / 2f, label);
    }
}
