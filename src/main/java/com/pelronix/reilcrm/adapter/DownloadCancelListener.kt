/*
 * Sets the shared result flag to false when the download library reports that a download was
 * cancelled.
 */
package com.pelronix.reilcrm.adapter

import com.downloader.OnCancelListener
import kotlin.jvm.internal.Ref

class DownloadCancelListener(private val result:Ref.ObjectRef<Boolean>) : OnCancelListener {
    override fun onCancel() {
        result.element = false
    }

}
