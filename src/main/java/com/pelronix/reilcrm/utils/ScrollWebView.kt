package com.pelronix.reilcrm.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * WebView of the multi-line labels: it sits inside the form's scrolling view and keeps the touch
 * while it is touched, so its own text scrolls instead of the form.
 */
class ScrollWebView(aContext: Context, aAttributeSet: AttributeSet?) : WebView(aContext, aAttributeSet) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        parent?.requestDisallowInterceptTouchEvent(true)
        return super.onTouchEvent(event)
    }
}
