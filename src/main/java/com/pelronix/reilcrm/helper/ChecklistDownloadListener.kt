/*
 * Download callback that does nothing on success and, on failure, logs a fixed error line without
 * the error's details.
 */
package com.pelronix.reilcrm.helper

import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener

class ChecklistDownloadListener : DownloadListener {
    override fun onDownloadComplete() {

    }

    override fun onError(error: ANError) {
        Log.e("URLs5 --> in error"," no")
    }
}
