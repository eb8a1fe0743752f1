/*
 * Progress callback that ignores all download progress reports.
 */
package com.pelronix.reilcrm.helper

import com.androidnetworking.interfaces.DownloadProgressListener

class NewProgressListener :DownloadProgressListener {
    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {

    }
}
