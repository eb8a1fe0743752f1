/*
 * Receives download pause events and deliberately does nothing with them.
 */
package com.pelronix.reilcrm.screens.checklist

import com.downloader.OnPauseListener

internal class MakeDownloadPauseListener : OnPauseListener {
   override fun onPause() {
   }
}
