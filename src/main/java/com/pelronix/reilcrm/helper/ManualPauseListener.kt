/*
 * Pause callback for the downloader that takes no action when a download pauses.
 */
package com.pelronix.reilcrm.helper

import com.downloader.OnPauseListener

object ManualPauseListener : OnPauseListener {
    override fun onPause() {

    }
}
