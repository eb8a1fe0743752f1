/*
 * A RecyclerView adapter that shows a list of Documents, each row with a title, a file name, a
 * type icon and a download control. On each bind it checks whether the file is already on external
 * storage, under a hidden folder named after the app with a subfolder per module, and sets the
 * icon and size to match. Tapping the download icon or its spinner starts a PRDownloader download
 * through makeDownload, or cancels the running one through cancelDownload. Each item's DownloadID
 * is state shared by binding, the click handlers and the download callbacks: 1 means the file is
 * on disk, 0 means it is absent, and any other value is a request id. Once a file is on disk, its
 * row can open the file or navigate to an edit form through mFragmentManager.
 */
package com.pelronix.reilcrm.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.downloader.Status
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Documents
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.TKDocumentManager
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.webservice.CommonValues
import java.io.File
import java.io.Serializable

class DocumentManagerAdapter : RecyclerView.Adapter<DocumentManagerAdapter.ViewHolder> {

    /**
     * Set by the constructor, then replaced by the parent's context in onCreateViewHolder. It is
     * used for alerts, the downloader, broadcasts and storage paths.
     */
    private lateinit var mContext: Context
    /**
     * Holds the caller's list itself, not a copy. Binding and the download callbacks write
     * DownloadID into its items in place.
     */
    private lateinit var mDocumentList: ArrayList<Documents>
    /**
     * Its internalName names the storage subfolder for downloads, and it is passed on as
     * from_Module.
     */
    private lateinit var mModule: Module
    /**
     * Its moduleID is used to look up the mobile form id, and it is passed on as pass_Module.
     */
    private lateinit var mPassModule: Module
    private lateinit var tkDocumentManager: TKDocumentManager
    /**
     * Passed to the edit form as business_ID.
     */
    private var mRecordID: String = ""

    /**
     * Created in init from mContext cast to FragmentActivity, so the context given to the
     * constructor must be a FragmentActivity or the cast throws ClassCastException.
     */
    var mFragmentManager: TKFragmentManager? = null
    private lateinit var mTKDbHelper: TKDbHelper


    /**
     * Leaves every lateinit field unset, so getItemCount or binding on an adapter built this way
     * throws UninitializedPropertyAccessException.
     */
    constructor() {

    }


    constructor(
        mContext: Context,
        mDocumentList: ArrayList<Documents>,
        tkDocumentManager: TKDocumentManager,
        mModule: Module,
        mPassModule: Module ,
        aRecordID: String
    ) {
        this.mContext = mContext
        this.mDocumentList = mDocumentList
        this.tkDocumentManager = tkDocumentManager
        this.mModule = mModule
        this.mPassModule = mPassModule
        mRecordID = aRecordID

        // Must run after the fields are assigned, because init reads mContext.
        init()
    }

    /**
     * Builds the db helper and fragment manager, then initializes PRDownloader with 30000 ms (30
     * s) read and connect timeouts. The downloader is initialized again each time an adapter is
     * constructed.
     */
    private fun init() {
        mTKDbHelper = TKDbHelper(mContext)
        mFragmentManager = TKFragmentManager(mContext as FragmentActivity)

        val lConfig =
            PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000).build()
        PRDownloader.initialize(mContext, lConfig)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val lView: View = LayoutInflater.from(mContext)
            .inflate(R.layout.content_document_manager, parent, false)
        return ViewHolder(lView)

    }

    override fun getItemCount(): Int {
        // An empty list yields no rows; the list must already be set.
        if (mDocumentList.size > 0) return mDocumentList.size else return 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // FileURL is either an http(s) URL or a local file path, and the branch below depends on
        // which. The !! on the next use throws if it is null.
        val lFilePath = mDocumentList[position].FileURL
        var lFileName = ""
        holder.tvDocTitle.text = mDocumentList[position].FileName
        holder.tvFileSize.visibility = View.GONE
        holder.progressBarDoc.visibility = View.GONE
        holder.textProgressCount.visibility = View.GONE
        holder.ivDocDownload.visibility = View.VISIBLE

        holder.tvDocName.text = TKHelper().splitFileName(lFilePath!!)
        TKHelper().setDocumentIcon(
            holder.imgAttachedPreview,
            holder.ivDocType,
            File(lFilePath).extension
        )

        var lModuleName = ""
        // For an app name "Foo" and a module internalName "Leads", the folder checked becomes
        // <external storage>/.Foo/Leads.
        var lDownloadRootDir =
            Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(
                mContext
            )
        lModuleName = mModule.internalName!!


        var file = File(lDownloadRootDir, lModuleName)
        // The folder is created on every bind, before any download, so both the existence check
        // and the downloader have a target directory.
        if (!file.exists()) {
            file.mkdirs()
        }

        // The http branch looks for the text after the last '/' in the module folder and logs the
        // size; a local path is looked for where it is.
        if (lFilePath.isNotEmpty() && lFilePath.startsWith(
                "http",
                ignoreCase = true
            )
        ) {//Check if url is http
            lFileName = lFilePath.substring(lFilePath.lastIndexOf('/') + 1)
            if (TKHelper().fileExists(file, lFileName)) {
                holder.ivDocDownload.setImageResource(R.drawable.ic_download_completed)
                // Marking the item 1 makes the click handlers open the file instead of downloading
                // it.
                mDocumentList[position].DownloadID = 1
                var fileSize: String? = TKHelper().getFileSize(File(file, lFileName))
                holder.tvFileSize.visibility = View.VISIBLE
                holder.tvFileSize.text = fileSize
                Logger().e("FileSize", fileSize!!)
            } else {
                holder.ivDocDownload.setImageResource(R.drawable.ic_download)
                if (PRDownloader.getStatus(mDocumentList[position].DownloadID) == Status.RUNNING) {
                    // This row's download is still running: its spinner stays, and a tap cancels it.
                    holder.ivDocDownload.visibility = View.GONE
                    holder.progressBarDoc.visibility = View.VISIBLE
                    holder.textProgressCount.visibility = View.VISIBLE
                } else {
                    // Resets a stale or finished request id to 0, so the next tap starts a fresh
                    // download instead of treating the id as a running one.
                    mDocumentList[position].DownloadID = 0
                }
            }
        } else {
            lFileName = lFilePath.substring(lFilePath.lastIndexOf('/') + 1)
            // A local path is checked as given; the name computed just above is not used in this
            // branch.
            if (File(lFilePath).exists()) {
                holder.ivDocDownload.setImageResource(R.drawable.ic_download_completed)
                mDocumentList[position].DownloadID = 1
                var fileSize: String? = TKHelper().getFileSize(File(lFilePath))
                holder.tvFileSize.visibility = View.VISIBLE
                holder.tvFileSize.text = fileSize
            } else {
                holder.ivDocDownload.setImageResource(R.drawable.ic_download)
                mDocumentList[position].DownloadID = 0
            }
        }



        // The listener reads mDocumentList[position] with the position captured at bind time.
        // notifyDataSetChanged from the download callbacks rebinds the rows and so refreshes these
        // closures.
        holder.ivDocDownload.setOnClickListener {
            try {

                if (NetworkManager().isInternetOn(mContext)) {
                    // Not yet on disk (1): 0, or the request id of a running download, which the
                    // branch below cancels.
                    if (mDocumentList[position].DownloadID != 1) {

                        // This is the same hidden app/module folder that bind checks under
                        // external storage, so a finished download is found there on the next
                        // bind.
                        val lDirectoryPath = Environment.getExternalStoragePublicDirectory(
                            "." + TKHelper().getApplicationName(mContext)
                                .toString() + File.separator + mModule.internalName
                        )
                        // The spinner's visibility acts as the toggle: hidden means start a
                        // download, visible means one is running and this tap cancels it.
                        if (holder.progressBarDoc.visibility != View.VISIBLE) {
                            holder.ivDocDownload.visibility = View.GONE
                            // The spinner stays indeterminate until the first progress callback
                            // switches it to a percentage.
                            holder.progressBarDoc.isIndeterminate = true
                            holder.progressBarDoc.visibility = View.VISIBLE
                            holder.textProgressCount.visibility = View.VISIBLE
                            makeDownload(
                                mDocumentList[position],
                                lDirectoryPath.toString(),
                                holder.progressBarDoc,
                                holder.ivDocDownload,
                                holder.textProgressCount, holder.tvFileSize
                            )

                        } else {
                            holder.ivDocDownload.visibility = View.VISIBLE
                            holder.progressBarDoc.visibility = View.GONE
                            holder.textProgressCount.visibility = View.GONE
                            // Cancels by the request id that makeDownload stored in DownloadID;
                            // the row's controls are restored here rather than by the cancel
                            // callback.
                            cancelDownload(mDocumentList[position])
                        }

                    }

                } else {
                    TKHelper().showAlert(
                        mContext,
                        holder.linDocOpen,
                        "You're offline",
                        CommonValues.ALERT_FAILURE
                    )

                }
            } catch (e: java.lang.Exception) {

                // Any failure while starting or cancelling is only printed, and the row is left as
                // it was.
                e.printStackTrace()
            }
        }


        // Tapping the spinner behaves like tapping the download icon, so during a download it
        // cancels it.
        holder.progressBarDoc.setOnClickListener { holder.ivDocDownload.performClick() }

        holder.ivDocType.setOnClickListener {

            // Opening works only once the file is marked on disk. A remote file is opened from the
            // local path built from the module name and the URL's last segment, and a local file
            // from its own path.
            if (mDocumentList[position].DownloadID == 1) {
                var lOpenPath: String = ""
                if (lFilePath.isNotEmpty() && lFilePath
                        .startsWith("http", ignoreCase = true)
                ) {//Check if url is http
                    var lUrlFileName = lFilePath.substring(lFilePath.lastIndexOf('/') + 1)
                    lOpenPath = TKHelper().getPathFromHttpUrl(
                        mModule.internalName!!,
                        lUrlFileName, mContext
                    )
                } else {
                    lOpenPath = lFilePath
                }

                TKHelper().openFile(lOpenPath, mContext)

            }
        }

        holder.linDocName.setOnClickListener {
            // Navigates only for a downloaded document. The bundle passes both modules, the
            // document's ImagesVideosID as pass_id, this adapter's record id, and the same mobile
            // form id under both the mobile and tablet keys.
            if (mDocumentList[position].DownloadID == 1) {
                var lBundle = Bundle()
                lBundle.putString("type", "1")
                lBundle.putSerializable("pass_Module", mPassModule as Serializable)
                lBundle.putString("pass_id", mDocumentList[position].ImagesVideosID)
                lBundle.putString("Pass_tab", "0")
                val lMobileFormID = mTKDbHelper.getMobileFormID(
                    "MobileForm", mPassModule.moduleID!!
                )
                lBundle.putString("AssociatedMobileFormID", lMobileFormID)
                lBundle.putString("AssociatedTabletFormID", lMobileFormID)
                lBundle.putString("IsLibrary", "1")
                lBundle.putString("Document", "AllowDocument")
                lBundle.putSerializable("from_Module", mModule as Serializable)
                lBundle.putString("business_ID", mRecordID)
                lBundle.putString(
                    "pass_record_name",
                    ""
                )

                // Relies on init having created mFragmentManager; the !! throws if it is null.
                mFragmentManager!!.updateContent(
                    TkEditFormTabController(),
                    "TkEditFormTabController",
                    lBundle
                )

            }
        }
        holder.setIsRecyclable(true)
    }



    /**
     * Starts the download into dirPath under the URL's last path segment and stores the returned
     * request id in DownloadID, which is what cancelDownload and PRDownloader.getStatus in bind
     * read. The row views passed in are updated from the callbacks.
     */
    private fun makeDownload(
        mImagesVideos: Documents,
        dirPath: String,
        progressBar: ProgressBar,
        imgDownload: ImageView,
        textProgressCount: TextView,
        tvFileSize: TextView
    ): Boolean {
        try {
            var lIsDownload = false
            var resultPath: String = ""
            resultPath = mImagesVideos.FileURL!!
            // Splitting on '/' and taking the last piece gives the same name bind looks for:
            // "a/b/c.pdf" becomes "c.pdf".
            val lFileNameformation: List<String> = resultPath.split("/")
            mImagesVideos.DownloadID = PRDownloader.download(
                resultPath,
                dirPath,
                lFileNameformation.get(lFileNameformation.size - 1)
            )
                .build()
                .setOnStartOrResumeListener { }
                .setOnPauseListener { }
                .setOnCancelListener {
                    lIsDownload = false
                }
                .setOnProgressListener { progress ->
                    val progressPercent = progress.currentBytes * 100 / progress.totalBytes
                    progressBar.progress = progressPercent.toInt()
                    textProgressCount.text =
                        TKHelper().getProgressDisplayLine(
                            progress.currentBytes,
                            progress.totalBytes
                        )

                    progressBar.isIndeterminate = false

                    // When every byte has arrived, the item is marked downloaded here as well, and
                    // all rows are rebound so their icons reflect the new state.
                    if (progress.currentBytes == progress.totalBytes) {
                        progressBar.visibility = View.GONE
                        textProgressCount.visibility = View.GONE
                        imgDownload.visibility = View.VISIBLE
                        imgDownload.setImageResource(R.drawable.ic_download_completed)
                        mImagesVideos.DownloadID = 1
                        notifyDataSetChanged()

                    }

                }
                .start(object : OnDownloadListener {
                    // On failure the user is alerted, the row goes back to the download icon, and
                    // DownloadID is set to 0 so a later tap retries.
                    override fun onError(error: com.downloader.Error?) {
                        TKHelper().showAlert(
                            mContext, "File not downloaded"
                        )
                        lIsDownload = false
                        progressBar.visibility = View.GONE
                        textProgressCount.visibility = View.GONE
                        imgDownload.visibility = View.VISIBLE
                        imgDownload.setImageResource(R.drawable.ic_download)
                        mImagesVideos.DownloadID = 0
                        notifyDataSetChanged()
                    }

                    // Marks the item downloaded and sends a local broadcast with the images_videos
                    // action and download=download_success to any registered receiver. It does not
                    // call notifyDataSetChanged; the views passed in are updated directly.
                    override fun onDownloadComplete() {
                        try {
                            progressBar.visibility = View.GONE
                            textProgressCount.visibility = View.GONE
                            imgDownload.visibility = View.VISIBLE
                            imgDownload.setImageResource(R.drawable.ic_download_completed)
                            mImagesVideos.DownloadID = 1
                            LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(
                                    Intent("com.pelronix.tkv2.project.action.images_videos").putExtra(
                                        "download",
                                        "download_success"
                                    )
                                )
                        } catch (exception: Exception) {
                            // If updating the views or broadcasting throws, the row reverts to not
                            // downloaded.
                            progressBar.visibility = View.GONE
                            textProgressCount.visibility = View.GONE
                            imgDownload.visibility = View.VISIBLE
                            imgDownload.setImageResource(R.drawable.ic_download)
                            mImagesVideos.DownloadID = 0
                            exception.printStackTrace()
                        }
                        lIsDownload = true
                    }
                })
            // This is true only if onDownloadComplete has already run by the time start returns;
            // otherwise the callbacks update the row later.
            if (lIsDownload) {
                progressBar.visibility = View.GONE
                textProgressCount.visibility = View.GONE
                imgDownload.visibility = View.VISIBLE
                imgDownload.setImageResource(R.drawable.ic_download_completed)
                mImagesVideos.DownloadID = 1
            }

            return lIsDownload

        } catch (e: Exception) {
            e.printStackTrace()
            // An exception while building or starting the request returns false and leaves
            // DownloadID unchanged.
            return false
        }
    }

    /**
     * Passes the stored DownloadID to the downloader's cancel call. The cancel listener only
     * clears a local flag, so the caller resets the row's controls.
     */
    private fun cancelDownload(imagesVideos: Documents) {
        PRDownloader.cancel(imagesVideos.DownloadID)
    }


    /**
     * Looks up each row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivDocType: ImageView = itemView.findViewById(R.id.iv_doc_type)
        val tvDocTitle: TextView = itemView.findViewById(R.id.tv_doc_title)
        val tvDocName: TextView = itemView.findViewById(R.id.tv_doc_name)
        val tvFileSize: TextView = itemView.findViewById(R.id.tv_file_size)
        val progressBarDoc: ProgressBar = itemView.findViewById(R.id.pb_doc)
        val textProgressCount: TextView = itemView.findViewById(R.id.tv_progress_count)
        val ivDocDownload: ImageView = itemView.findViewById(R.id.iv_doc_download)
        val imgAttachedPreview: ImageView = itemView.findViewById(R.id.img_attached_preview)
        val linDocOpen: LinearLayout = itemView.findViewById(R.id.lin_doc_open)
        val linDocName: LinearLayout = itemView.findViewById(R.id.lin_doc_name)
    }

}
