/*
 * Shows image or video records in a RecyclerView and keeps each record's remote file in sync with
 * a copy in a hidden app folder on external storage. When a row binds, it checks whether that copy
 * exists. Saved copies and local paths get a Glide thumbnail and open in a single-image fragment
 * or an mp4 player on tap. Missing remote files show a blurred placeholder, and tapping the row
 * starts or cancels a PRDownloader download whose id is kept in the record's downloadID. The info
 * icon opens an edit form for the record through TKFragmentManager.
 */
package com.pelronix.reilcrm.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.SingleImageView
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.utils.Logger

import java.io.File
import java.io.Serializable

/**
 * imgArray supplies the rows. mFileType selects image or video handling. mModule supplies
 * internalName for resolving downloaded video paths, and mPassModule is handed to the edit form.
 * mContext must be a FragmentActivity, because init casts it.
 */
class TKManagerAdapter(
    val mContext: Context,
    val imgArray: ArrayList<ImagesVideos>,
    val mFileType: String,
    val mModule: Module,
    val mPassModule: Module
) : RecyclerView.Adapter<TKManagerAdapter.ViewHolder>() {

    /**
     * Gets every item whose remote file is already saved locally. It is appended on each bind with
     * no check for an earlier entry, so binding the same row twice adds the item twice.
     */
    val imgSendArray = ArrayList<ImagesVideos>()
    private var mLayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Nullable by type, but init assigns it before any row can bind.
     */
    var mFragmentManager: TKFragmentManager? = null
    /**
     * Used only by the info-icon handler, to look up the form ID of mPassModule.
     */
    val mTKDbHelper = TKDbHelper(mContext)

    init {
        // Throws ClassCastException at construction if mContext is not a FragmentActivity.
        mFragmentManager = TKFragmentManager(mContext as FragmentActivity)

        // Both timeouts are in milliseconds, so 30000 gives 30 seconds for connecting and 30
        // seconds for reading.
        var config =
            PRDownloaderConfig
                .newBuilder()
                .setReadTimeout(30000)
                .setConnectTimeout(30000)
                .build()
        // Runs each time an adapter is constructed, applying this config to the PRDownloader
        // instance shared by the whole process.
        PRDownloader.initialize(mContext, config)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.infalte_manager, parent, false)
        return ViewHolder(view)
    }

    /**
     * Keeping the holder out of the recycled pool stops the visibility state and click listeners
     * set in bindItems from being carried over to another item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mImagesVideos: ImagesVideos = imgArray[position]
        holder.bindItems(mImagesVideos)
        holder.setIsRecyclable(false)
    }

    override fun getItemCount(): Int {
        return imgArray.size
    }

    @SuppressLint("ResourceAsColor")
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks up all views on every bind and sets visibility in each branch, since a row can
         * change from not downloaded to downloading to saved.
         */
        fun bindItems(mImagesVideos: ImagesVideos) {

            val rLayout: RelativeLayout = itemView.findViewById(R.id.root_layout)
            val imgTitle: TextView = itemView.findViewById(R.id.text_manager_title)
            val txtview: TextView = itemView.findViewById(R.id.text_img_type)
            val imageView: ImageView = itemView.findViewById(R.id.img_manager)
            val img_Type: ImageView = itemView.findViewById(R.id.img_file_type)
            val img_Info: ImageView = itemView.findViewById(R.id.img_info)
            val img_download: ImageView = itemView.findViewById(R.id.img_download)
            val imgPlay: ImageView = itemView.findViewById(R.id.img_play_icon)
            val progBar: ProgressBar = itemView.findViewById(R.id.progress_bar)

            // Case-sensitive exact match, so "Videos", "Documents" or "images" all get the video
            // icon here and video handling below.
            if (mFileType == "Images") {
                img_Type.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_img_file))
            } else {
                img_Type.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_vid_file))
            }

            // Builds the per-module hidden folder. With external root /storage/emulated/0, app
            // name CRM and moduleName Leads, this gives /storage/emulated/0/.CRM/Leads.
            // moduleName!! throws if moduleName is null.
            var ext = Environment.getExternalStorageDirectory().toString()
            val path = ext + "/." + TKHelper().getApplicationName(mContext)
            Logger().e("ExtPath1", path)
            val f = File(path, mImagesVideos.moduleName!!)
            if (!f.exists()) {
                f.mkdirs()
            }

            // Any URL containing "http" anywhere, in any case, counts as remote. Its local copy is
            // looked up by last path segment, so a URL ending in /media/pic.jpg is checked as
            // pic.jpg inside f.
            if (mImagesVideos.fileURL!!.contains("http", ignoreCase = true)) {
                val name = File(mImagesVideos.fileURL!!).name
                if (TKHelper().fileExists(f, name)) {
                    imgSendArray.add(mImagesVideos)
                    imgTitle.visibility = View.VISIBLE
                    txtview.visibility = View.VISIBLE
                    imageView.visibility = View.VISIBLE
                    img_Info.visibility = View.VISIBLE
                    progBar.visibility = View.GONE

                    imgTitle.text = mImagesVideos.fileName

                    if (mFileType == "Images") {
                        imgPlay.visibility = View.GONE
                        // With no disk cache and memory cache skipped, each bind decodes the saved
                        // file again instead of reusing a cached bitmap.
                        Glide.with(mContext).load(File(f, File(mImagesVideos.fileURL!!).name))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_applogo).into(imageView)
                    } else {
                        imgPlay.visibility = View.VISIBLE
                        Glide.with(mContext).load(Uri.fromFile(File(f, File(mImagesVideos.fileURL!!).name))).into(imageView)
                    }
                    // position is the holder's own position property, read when the click happens,
                    // not when the row was bound. The images path sends only that one item, at
                    // index 0.
                    imageView.setOnClickListener {
                        if (mFileType == "Images") {
                            val imagesVideosList: ArrayList<ImagesVideos> = ArrayList()
                            imagesVideosList.clear()
                            imagesVideosList.add(imgArray[position])
                            val b = Bundle()
                            b.putSerializable("img_paths", imagesVideosList as Serializable)
                            b.putString("img_type", "img_uri")
                            b.putInt("img_pos", 0)
                            mFragmentManager?.updateContent(SingleImageView(), "TKImageViewer", b)
                        } else {
                            // Here the startsWith check is case-sensitive, unlike the contains
                            // check above. An http URL is mapped to its local path by module
                            // internalName and file name. Only an mp4 extension opens a player;
                            // any other extension does nothing.
                            var fileURI: String = if (mImagesVideos.fileURL!!.startsWith("http")) {
                                TKHelper().getPathFromHttpUrl(
                                    mModule.internalName!!, mImagesVideos.fileURL!!.substring(mImagesVideos.fileURL!!.lastIndexOf('/') + 1), mContext
                                )
                            } else {
                                mImagesVideos.fileURL!!
                            }

                            var extention = File(fileURI).extension
                            if (extention.equals("mp4", ignoreCase = true)) {
                                TKHelper().openFile(fileURI, mContext)
                            }
                        }

                    }
                } else {
                    // A nonzero downloadID means makeDownload has started a download that has not
                    // been cancelled or failed, since both of those reset it to 0. The row
                    // therefore shows the spinner instead of the download icon.
                    if (mImagesVideos.downloadID != 0) {
                        imgTitle.visibility = View.GONE
                        txtview.visibility = View.VISIBLE
                        imageView.visibility = View.VISIBLE
                        img_download.visibility = View.GONE
                        img_Info.visibility = View.GONE
                        progBar.visibility = View.VISIBLE
                        rLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blur))
                        img_download.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_img_download))
                        imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blur_img_dark))
                    } else {
                        imgTitle.visibility = View.GONE
                        txtview.visibility = View.VISIBLE
                        imageView.visibility = View.VISIBLE
                        img_download.visibility = View.VISIBLE
                        img_Info.visibility = View.GONE
                        progBar.visibility = View.GONE
                        rLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blur))
                        img_download.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_img_download))
                        imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blur_img_dark))
                    }
                }
            } else {
                // Any fileURL without "http" is treated as a local file path and shown directly,
                // without checking for a saved copy.
                imgTitle.visibility = View.VISIBLE
                txtview.visibility = View.VISIBLE
                imageView.visibility = View.VISIBLE
                img_download.visibility = View.GONE
                img_Info.visibility = View.VISIBLE
                progBar.visibility = View.GONE

                imgTitle.text = mImagesVideos.fileName

                if (mFileType == "Images") {
                    imgPlay.visibility = View.GONE
                    Glide.with(mContext).load(mImagesVideos.fileURL)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_applogo).into(imageView)
                } else {
                    imgPlay.visibility = View.VISIBLE
                    Glide.with(mContext).load(Uri.fromFile(File(mImagesVideos.fileURL!!))).into(imageView)
                }
                imageView.setOnClickListener {
                    // Any exception thrown while opening the viewer or the file is printed and
                    // swallowed, so the tap simply has no effect.
                    try {
                        if (mFileType == "Images") {
                            val imagesVideosList: ArrayList<ImagesVideos> = ArrayList()
                            imagesVideosList.clear()
                            imagesVideosList.add(imgArray[position])
                            val b = Bundle()
                            b.putSerializable("img_paths", imagesVideosList as Serializable)
                            b.putString("img_type", "img_url")
                            b.putInt("img_pos", 0)
                            mFragmentManager?.updateContent(SingleImageView(), "TKImageViewer", b)
                        } else {
                            var fileURI: String = if (mImagesVideos.fileURL!!.startsWith("http")) {
                                TKHelper().getPathFromHttpUrl(
                                    mModule.internalName!!, mImagesVideos.fileURL!!.substring(mImagesVideos.fileURL!!.lastIndexOf('/') + 1), mContext
                                )
                            } else {
                                mImagesVideos.fileURL!!
                            }

                            var extention = File(fileURI).extension
                            if (extention.equals("mp4", ignoreCase = true)) {
                                TKHelper().openFile(fileURI, mContext)
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Opens the record in edit-form mode. The same form ID is sent as both the mobile and
            // tablet form.
            img_Info.setOnClickListener {
                try {
                    val b = Bundle()
                    b.putString("type", "1")
                    b.putSerializable("pass_Module", mPassModule as Serializable)
                    b.putString("pass_id", mImagesVideos.imagesVideosID)
                    b.putString("Pass_tab", "0")
                    val fID = mTKDbHelper.getMobileFormID("MobileForm", mPassModule.moduleID!!)
                    b.putString("AssociatedMobileFormID", fID)
                    b.putString("AssociatedTabletFormID", fID)
                    b.putString("pass_record_name", "")
                    // Images, Videos and Documents, matched case-insensitively, mark the form as
                    // library content; any other type sends "0".
                    if (mFileType.equals("Images", true)) {
                        b.putString("IsLibrary", "1")
                    } else if (mFileType.equals("Videos", true)) {
                        b.putString("IsLibrary", "1")
                    } else if (mFileType.equals("Documents", true)) {
                        b.putString("IsLibrary", "1")
                    } else {
                        b.putString("IsLibrary", "0")
                    }
                    // Uses !! although init always sets the manager; a failure here is caught
                    // below.
                    mFragmentManager!!.updateContent(TkEditFormTabController(), "TkEditFormTabController", b)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The download toggle is attached only when the local copy is missing and the URL is
            // remote, so saved or local rows have no row-level click.
            if (!TKHelper().fileExists(f, File(mImagesVideos.fileURL!!).name)) {
                if (mImagesVideos.fileURL!!.contains("http", ignoreCase = true)) {
                    rLayout.setOnClickListener {
                        // getExternalStoragePublicDirectory joins the external root with this
                        // name, which gives the same folder as f above.
                        val dirPath = Environment.getExternalStoragePublicDirectory("." + TKHelper().getApplicationName(mContext) + File.separator + mImagesVideos.moduleName)

                        // The spinner's visibility doubles as the download state. Hidden means
                        // idle, so the tap starts a download; visible means active, so the tap
                        // cancels it.
                        if (progBar.visibility != View.VISIBLE) {
                            img_download.visibility = View.GONE
                            progBar.isIndeterminate = true
                            progBar.visibility = View.VISIBLE
                            makeDownload(mImagesVideos, dirPath.toString(), progBar, img_download)
                        } else {
                            img_download.visibility = View.VISIBLE
                            progBar.visibility = View.GONE
                            cancelDownload(mImagesVideos)
                        }

                    }
                }
            }

        }

    }

    /**
     * Cancels by the id saved in makeDownload. Resetting downloadID to 0 is left to the cancel
     * listener. Exceptions are printed and ignored.
     */
    @Suppress("UNNECESSARY_SAFE_CALL")
    fun cancelDownload(mImagesVideos: ImagesVideos) {
        try {
            mImagesVideos.downloadID?.let { PRDownloader.cancel(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts an asynchronous download of fileURL into dirPath and stores the returned id in the
     * record. The saved name is the text after the last "/", so a URL ending in /docs/clip.mp4
     * saves clip.mp4, and a URL ending in "/" gives an empty name.
     */
    fun makeDownload(mImagesVideos: ImagesVideos, dirPath: String, progBar: ProgressBar, imgDownload: ImageView): Boolean {
        var file = ""
        try {
            val fileURL = mImagesVideos.fileURL
            val fileName = fileURL!!.split("/")
            file = fileName[fileName.size - 1]
            var mResult = false

            mImagesVideos.downloadID = (PRDownloader.download(fileURL, dirPath, file)
                .build()
                .setOnStartOrResumeListener {
                })
                .setOnPauseListener {
                }
                .setOnCancelListener {
                    // Resetting downloadID makes the next bind show the download icon instead of
                    // the spinner.
                    mResult = false
                    mImagesVideos.downloadID = 0
                }
                .setOnProgressListener {
                }
                .start(object : OnDownloadListener {
                    // Sends a local broadcast with this action and download=download_success. The
                    // spinner is not changed in this callback.
                    override fun onDownloadComplete() {
                        try {
                            val localBroadcastManager = LocalBroadcastManager.getInstance(mContext)
                            localBroadcastManager.sendBroadcast(Intent("com.pelronix.tkv2.project.action.images_videos").putExtra("download", "download_success"))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        mResult = true
                    }

                    // Logs the error, alerts the user, clears downloadID and swaps the spinner
                    // back for the download icon so the row can be tapped again.
                    override fun onError(error: com.downloader.Error?) {
                        Log.e("manager", error.toString())
                        TKHelper().showAlert(mContext, "File not downloaded")
                        mResult = false
                        mImagesVideos.downloadID = 0
                        progBar.visibility = View.GONE
                        imgDownload.visibility = View.VISIBLE
                    }
                })
            // The spinner is hidden here only if mResult is already true when start returns. On
            // error, onError hides it instead.
            if (mResult) {
                progBar.visibility = View.GONE
            }
            return mResult
        } catch (e: Exception) {
            e.printStackTrace()
            // Reached if building the request throws, for example when fileURL is null; the
            // record's downloadID is then left as it was.
            return false
        }
    }
}
