package com.pelronix.reilcrm.utils

import android.util.Log

/**
 * Writes to the Android log. The one-argument e() logs under the tag "TKLogger".
 */
class Logger {

    fun e(tag: String, msg: Any?) {
        Log.e(tag, msg.toString())
    }

    fun e(msg: Any?) {
        Log.e(TAG, msg.toString())
    }

    fun d(tag: String, msg: Any?) {
        Log.d(tag, msg.toString())
    }

    fun i(tag: String, msg: Any?) {
        Log.i(tag, msg.toString())
    }

    private companion object {
        const val TAG = "TKLogger"
    }
}
