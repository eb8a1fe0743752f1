/*
 * Download callback that reports the outcome through a shared boolean holder and the screen. On
 * failure it logs the error, shows an alert, stores false and swaps the progress bar for the
 * download icon. On success it sends a local broadcast carrying a "download" extra and stores
 * true.
 */
package com.pelronix.reilcrm.helper

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.downloader.Error
import com.downloader.OnDownloadListener
import kotlin.jvm.internal.Ref

class ManualDownloadListener(private val aContext: Context, private val mResult:Ref.BooleanRef,private val progressBar:ProgressBar,private val imgDownload:ImageView) : OnDownloadListener {
    override fun onError(error: Error?) {
        Log.e("manager", error.toString())
        TKHelper().showAlert(aContext, "File not downloaded")
        mResult.element = false
        progressBar.visibility = View.GONE
        imgDownload.visibility = View.VISIBLE
    }

    override fun onDownloadComplete() {
        try{
            // A failed broadcast is only printed, so true is still stored below.
            LocalBroadcastManager.getInstance(aContext).sendBroadcast(Intent("com.pelronix.tkv2.project.action.images_videos").putExtra("download","download_success"))
        }catch (e:Exception){
            e.printStackTrace()
        }
        mResult.element = true
    }
}
