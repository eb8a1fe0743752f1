/*
 * Supplies a pause listener for the download library that does nothing.
 */
package com.pelronix.reilcrm.adapter

import com.downloader.OnPauseListener

object DownloadPauseListener  : OnPauseListener{
    override fun onPause(){}

}
