/*
 * WorkManager worker that, when its input holds start_back_sync equal to 1, blocks for about 50
 * seconds, logging once per second, then reports success.
 */
package com.pelronix.reilcrm.webservice

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

class WorkerClass(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        private val TAG = WorkerClass::class.java.simpleName
        const val WORK_TAG = "worker"
    }

    override fun doWork(): Result {
        // A missing key or a non-Int value gives null, which skips the loop.
        val startBackSync: Int? = inputData.keyValueMap["start_back_sync"] as? Int
        if (startBackSync != null)
            if (startBackSync == 1) {
                try {
                    loop()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    // Restores the interrupt flag before reporting failure.
                    Thread.currentThread().interrupt()
                    return Result.failure()
                }
            }
        return Result.success()
    }

    @Throws(InterruptedException::class)
    private fun loop() {
        // 50 iterations of 1000 ms each, roughly 50 seconds in total.
        for (i in 0..49) {
            Thread.sleep(1000)
            Log.d(TAG, "Working: $i")
        }
    }
}
