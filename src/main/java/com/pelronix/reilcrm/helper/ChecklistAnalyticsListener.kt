/*
 * Network analytics callback that writes a request's duration, bytes sent, bytes received and
 * cache flag to the debug log, one line per value.
 */
package com.pelronix.reilcrm.helper

import android.util.Log
import com.androidnetworking.interfaces.AnalyticsListener

class ChecklistAnalyticsListener:AnalyticsListener {
    override fun onReceived(
        timeTakenInMillis: Long,
        bytesSent: Long,
        bytesReceived: Long,
        isFromCache: Boolean
    ) {
        // All four lines share one log tag.
        Log.d("Downloading in ", " timeTakenInMillis : $timeTakenInMillis")
        Log.d("Downloading in ", " bytesSent : $bytesSent")
        Log.d("Downloading in ", " bytesReceived : $bytesReceived")
        Log.d("Downloading in ", " isFromCache : $isFromCache")
    }
}
