package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.webservice.CommonValues
import java.io.File

/**
 * Copies the app database to the app's external files folder (<external>/Android/data/<package>/
 * files/tk_v2.db), where it can be pulled off the device.
 */
object ExportDB {

    fun copyAppDbToExternalStorage(ctx: Context) {
        try {
            val aSource = ctx.getDatabasePath(CommonValues.DATABASE_NAME)
            val aFolder = ctx.getExternalFilesDir(null) ?: return
            if (aSource.exists()) aSource.copyTo(File(aFolder, CommonValues.DATABASE_NAME), true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
