/*
 * Progress callback that stores an empty string in the shared holder passed in, on every progress
 * event.
 */
package com.pelronix.reilcrm.helper

import com.androidnetworking.interfaces.DownloadProgressListener
import kotlin.jvm.internal.Ref

class ChecklistProgressListener(private val mResult:Ref.ObjectRef<Any>) : DownloadProgressListener {
    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        mResult.element = ""
    }
}
