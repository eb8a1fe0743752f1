/*
 * expand and collapse each choose a start and end height and pass them to animateHeight, which
 * writes every animated value into the view's layout height and requests a layout. When the
 * animation ends, animateHeight runs the caller's end step. Both end steps set the height back to
 * WRAP_CONTENT, so later content changes still resize the view.
 */
package com.pelronix.reilcrm.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

/**
 * Opens or closes a view by animating its height, then leaves it at its natural height (open) or
 * gone (closed).
 */
object Animation {

    private const val DURATION = 300L

    fun expand(aView: View) {
        // Measuring at the parent's exact width with no height limit makes measuredHeight the
        // height the content wants. The parent must be a View, and it reports a width of 0 until
        // it has been laid out.
        aView.measure(
            View.MeasureSpec.makeMeasureSpec((aView.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val aTargetHeight = aView.measuredHeight
        // Height 1 equals the animator's first value, so the view does not show at full size when
        // it turns visible.
        aView.layoutParams.height = 1
        aView.visibility = View.VISIBLE
        animateHeight(aView, 1, aTargetHeight) {
            aView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            aView.requestLayout()
        }
    }

    fun collapse(aView: View) {
        val aInitialHeight = aView.measuredHeight
        animateHeight(aView, aInitialHeight, 0) {
            aView.visibility = View.GONE
            aView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun animateHeight(aView: View, aFrom: Int, aTo: Int, aOnEnd: () -> Unit) {
        val aAnimator = ValueAnimator.ofInt(aFrom, aTo)
        aAnimator.duration = DURATION
        aAnimator.addUpdateListener {
            aView.layoutParams.height = it.animatedValue as Int
            aView.requestLayout()
        }
        aAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                aOnEnd()
            }
        })
        aAnimator.start()
    }
}
