/*
 * Supplies a start-or-resume listener for the download library that does nothing.
 */
package com.pelronix.reilcrm.adapter

import com.downloader.OnStartOrResumeListener

object DownloadStartListener : OnStartOrResumeListener {
    override fun onStartOrResume() {}
}
