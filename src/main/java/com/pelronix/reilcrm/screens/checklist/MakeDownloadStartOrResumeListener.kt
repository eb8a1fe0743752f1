/*
 * Receives download start and resume events without reacting to them.
 */
package com.pelronix.reilcrm.screens.checklist

import com.downloader.OnStartOrResumeListener

internal class MakeDownloadStartOrResumeListener : OnStartOrResumeListener {
   override fun onStartOrResume() {
   }
}
