/*
 * Shows the circular bar and sets it to the downloaded percentage on each progress callback from
 * the download library.
 */
package com.pelronix.reilcrm.adapter

import android.view.View
import com.app.adprogressbarlib.AdCircleProgress
import com.downloader.OnProgressListener
import com.downloader.Progress

class DownloadProgressListener(private val circleProgressBar:AdCircleProgress?)  :
    OnProgressListener {
    override fun onProgress(progress: Progress?){
        circleProgressBar!!.visibility = View.VISIBLE
        // Multiplying before dividing keeps whole-number precision: 250 of 1000 bytes gives 25.
        val progressPercent = progress!!.currentBytes * 100 / progress.totalBytes
        circleProgressBar.progress = progressPercent
    }

}
