/*
 * Accepts download pause callbacks and ignores them on purpose.
 */
package com.pelronix.reilcrm.screens.checklist

import com.downloader.OnPauseListener

internal class QuestionsMakeDownloadPauseListener : OnPauseListener {
   override fun onPause() {
   }
}
