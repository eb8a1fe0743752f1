package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.webservice.CommonValues

import java.io.File

class TKCoreInformationFragment : Fragment(), Parcelable {

    private val mLogger = Logger()

    var mContext: Context? = null
    private var mModule: Module? = null

    private lateinit var linAttachmentDetails: LinearLayout
    private lateinit var tvFileName: TextView
    private lateinit var ivFileType: ImageView
    private lateinit var ivFileDeletee: ImageView
    private lateinit var checklistImageLAY: FrameLayout

    private var imageDirectory: String? = null

    /**
     * check url for given image path...
     * - true -> already downloaded, or not a remote url
     * - false -> not downloaded...
     */
    private fun checkUrlForDownload(imageURL: String?, imgAttachedPreview: ImageView, checklistImageLAY: FrameLayout): Boolean {

        // Stays false on every path that has not found the file locally, including a started
        // download, the offline alert and any caught exception.
        var isAlreadyDownloaded: Boolean = false

        try {

            // A null, empty or non-"http" value is treated as nothing to fetch and reports true.
            if (!imageURL.isNullOrEmpty()
                && imageURL.startsWith("http")) {

                // The cache name is the text after the last '/', so ".../docs/b.png" gives
                // "b.png". A value ending in '/' gives an empty name.
                val lastslash: Int = imageURL.lastIndexOf('/')
                val imageName: String = imageURL.substring(lastslash + 1)

                // Cached files live under <external dir>/<R.string.checklist>/<module
                // internalName>. The folder is created first so the lookup below has a directory
                // to search.
                val externalPathDirectory = TKHelper().getExternalPathDirectory(mContext!!)
                val path = getString(R.string.checklist) + '/' + mModule!!.internalName

                val file = File(externalPathDirectory, path)
                if (!file.exists()) {
                    file.mkdirs()
                }

                isAlreadyDownloaded = TKHelper().fileExists(file, imageName)

                if (!isAlreadyDownloaded) {
                    // A download is only started while online. Offline, the user gets an alert and
                    // the method returns false.
                    if (NetworkManager().isInternetOn(mContext!!)) {
                        makeDownload(imageURL, imgAttachedPreview, checklistImageLAY)
                    } else {
                        TKHelper().showAlert(mContext!!, imgAttachedPreview, "You're offline", CommonValues.ALERT_FAILURE)
                    }
                } else {
                    return true
                }

            } else {
                return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun makeDownload(imgPath: String, imgSignaturePreview: ImageView, checklistImageLAY: FrameLayout): Boolean {

        // Same rule as in checkUrlForDownload: the last '/' segment, or an empty string if imgPath
        // ends in '/'.
        val fileSplitLine = imgPath.split("/")
        val fileName: String = fileSplitLine[fileSplitLine.size - 1]

        var status = false

        try {
            status = false
            // The file is written into imageDirectory, and every Glide load below reads from
            // "$imageDirectory/$fileName".
            PRDownloader.download(imgPath, imageDirectory, fileName)
                .build()
                .setOnStartOrResumeListener { }
                .setOnPauseListener { }
                .setOnCancelListener { status = false }
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Once current equals total bytes, the preview is swapped in here too, so
                        // Glide can load the file both here and in onDownloadComplete.
                        if (progress.currentBytes == progress.totalBytes) {
                            //LOADED 100%
                            checklistImageLAY.visibility = View.GONE
                            imgSignaturePreview.visibility = View.VISIBLE

                            Glide.with(mContext!!)
                                .load(File("$imageDirectory/$fileName"))
                                .fitCenter()
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_placeholder)
                                .fallback(R.drawable.image_placeholder)
                                .into(imgSignaturePreview)
                        }
                    }
                }).start(object : OnDownloadListener {
                    override fun onError(error: Error?) {
                        mLogger.e("DOWNLOAD_ERROR", "" + error)
                        TKHelper().showAlert(mContext!!, "File not downloaded")
                        status = false
                    }

                    // An exception while showing the image or sending the broadcast is only
                    // printed. status still becomes true.
                    override fun onDownloadComplete() {
                        try {
                            Glide.with(mContext!!)
                                .load(File("$imageDirectory/$fileName"))
                                .fitCenter()
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_placeholder)
                                .fallback(R.drawable.image_placeholder)
                                .into(imgSignaturePreview)

                            checklistImageLAY.visibility = View.GONE
                            imgSignaturePreview.visibility = View.VISIBLE

                            // Receivers of this action get extra "download" = "download_success"
                            // after the preview is already visible.
                            LocalBroadcastManager
                                .getInstance(mContext!!)
                                .sendBroadcast(
                                    Intent("com.pelronix.tkv2.project.action.images_videos")
                                        .putExtra("download", "download_success"))

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        status = true
                    }
                })

            // status is true here only if a listener above has already set it.
            if (status) {
                Glide.with(mContext!!)
                    .load(File("$imageDirectory/$fileName"))
                    .fitCenter()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .fallback(R.drawable.image_placeholder)
                    .into(imgSignaturePreview)

                checklistImageLAY.visibility = View.GONE
                imgSignaturePreview.visibility = View.VISIBLE
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return status
    }

    /**
     * preview document for Document Upload...
     */
    private fun previewDocumentUpload(aCheclistFormTag: ChecklistFormTag, imgAttachedPreview: ImageView) {
        try {
            // value must be non-null. A null throws, is caught below, and leaves the views
            // unchanged.
            if (aCheclistFormTag.value!!.startsWith("http")) {
                val externalPathDirectory = TKHelper().getExternalPathDirectory(mContext!!)
                val filepath = getString(R.string.checklist) + '/' + mModule!!.internalName
                val file = File(externalPathDirectory, filepath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // File(...).name takes the last '/' segment, matching the name used when the file
                // was cached.
                val fileName = File(aCheclistFormTag.value!!).name
                if (TKHelper().fileExists(file, fileName)) {
                    linAttachmentDetails.visibility = View.VISIBLE
                    ivFileDeletee.visibility = View.VISIBLE
                    imgAttachedPreview.visibility = View.GONE
                } else {
                    linAttachmentDetails.visibility = View.GONE
                    ivFileDeletee.visibility = View.GONE
                    imgAttachedPreview.visibility = View.GONE
                    checklistImageLAY.visibility = View.VISIBLE
                }

            } else {
                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                imgAttachedPreview.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * preview photo for image upload
     */
    private fun previewImageUpload(aCheclistFormTag: ChecklistFormTag, imgAttachedPreview: ImageView) {
        try {
            if (aCheclistFormTag.value!!.startsWith("http")) {
                val externalPathDirectory = TKHelper().getExternalPathDirectory(mContext!!)
                val filepath = getString(R.string.checklist) + '/' + mModule!!.internalName
                val file = File(externalPathDirectory, filepath)

                if (!file.exists()) {
                    file.mkdirs()
                }
                val fileName = File(aCheclistFormTag.value!!).name
                // Only a cached copy is loaded. The remote value itself is never handed to Glide
                // here.
                if (TKHelper().fileExists(file, fileName)) {
                    checklistImageLAY.visibility = View.GONE
                    imgAttachedPreview.visibility = View.VISIBLE
                    Glide.with(mContext!!).load(File(file, fileName)).fitCenter()
                        .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)

                    linAttachmentDetails.visibility = View.VISIBLE
                    ivFileDeletee.visibility = View.VISIBLE

                } else {
                    checklistImageLAY.visibility = View.VISIBLE
                    imgAttachedPreview.visibility = View.GONE
                }
            } else {
                checklistImageLAY.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                Glide.with(mContext!!).load(File(aCheclistFormTag.value!!)).fitCenter()
                    .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)


                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                checklistImageLAY.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
            }
            // The label shows the last path segment for both remote and local values, even before
            // a remote file is cached.
            tvFileName.text = File(aCheclistFormTag.value!!).name
            // The type icon is always the image icon, whatever the file's extension.
            ivFileType.setImageResource(R.drawable.ic_doc_img)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
