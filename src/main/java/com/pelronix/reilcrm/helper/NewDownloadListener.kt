/*
 * Download callback that writes the outcome into a shared boolean holder: true on completion,
 * false on error.
 */
package com.pelronix.reilcrm.helper

import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import kotlin.jvm.internal.Ref

class NewDownloadListener(private val mResult:Ref.BooleanRef) : DownloadListener {
    override fun onDownloadComplete() {
        mResult.element = true
    }

    override fun onError(error: ANError) {
        // The error's details are not logged.
        Log.e("URLs5 --> in error"," no")
        mResult.element = false
    }
}
