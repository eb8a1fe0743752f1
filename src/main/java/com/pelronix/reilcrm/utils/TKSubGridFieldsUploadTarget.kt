/*
 * A Glide target that puts a loaded bitmap straight into the preview image view it was given.
 */
package com.pelronix.reilcrm.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class TKSubGridFieldsUploadTarget(private val imgAttachedPreview: ImageView) :
    CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        imgAttachedPreview.setImageBitmap(resource)
    }

    /**
     * Nothing happens when the load is cleared, and the view is not reset to the placeholder.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
