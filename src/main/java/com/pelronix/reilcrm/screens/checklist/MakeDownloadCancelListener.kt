/*
 * When a download is cancelled, sets the shared boolean holder to false, so any code holding that
 * same reference sees it.
 */
package com.pelronix.reilcrm.screens.checklist

import com.downloader.OnCancelListener

import kotlin.jvm.internal.Ref

internal class MakeDownloadCancelListener(private val mResult: Ref.BooleanRef) : OnCancelListener {
   override fun onCancel() {
      mResult.element = false
   }
}
