/*
 * Progress callback that ignores every progress update, including a null one.
 */
package com.pelronix.reilcrm.helper

import com.downloader.OnProgressListener
import com.downloader.Progress

object ManualProgressListener : OnProgressListener {
    override fun onProgress(progress: Progress?) {

    }
}
