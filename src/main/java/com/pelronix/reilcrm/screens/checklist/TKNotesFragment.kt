/*
 * Shows the notes attached to one checklist and records that the user accepted them. onCreateView
 * binds the views in init, reads the fragment arguments, loads the notes row for the checklist ID
 * and fills the screen, then makes sure the per-module checklist folder exists. Notes of type "1"
 * are rendered as HTML in a WebView; types "2" to "4" show a tappable link that opens YouTube,
 * opens a local copy, or downloads the file through a dialog into that same folder. Ticking the
 * accept box builds a ChecklistEntry in aCheckListEntryList, unless
 * TKCheckListTabController.checklistEntryID is already set, in which case the box stays ticked and
 * locked. Parcelling keeps only the tab position, record ID, internal name and form ID.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry
import com.pelronix.reilcrm.pojo.checklist.ChecklistNotes
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.webservice.CommonValues

import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as its own listener for the accept box and the link, so both callbacks below rely on views
 * bound in init.
 */
class TKNotesFragment() : Fragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener, Parcelable {

    lateinit var mView: View
    var mContext: Context? = null
    lateinit var mFragmentList: ArrayList<Fragment>
    private lateinit var mDBHelperChecklist: TKDbHelperChecklist
    private lateinit var tvNotesTitle: TextView
    private lateinit var tvNotesLink: TextView
    private lateinit var ivNotesType: ImageView
    lateinit var cbAccept: CheckBox

    private lateinit var wvNotesEditor: WebView
    /**
     * Gains one entry when the box is ticked while no checklist entry ID exists, and is emptied
     * when it is unticked; nothing in this class writes it to the database.
     */
    var aCheckListEntryList: ArrayList<ChecklistEntry> = ArrayList()
    /**
     * Stays -1 until setViewPagerandPostion stores the pager's current item.
     */
    var tabPoistion = -1
    var viewPager: ViewPager? = null
    private var mChecklistID: String? = null
    private var mModule: Module? = null
    private var mPassModule: Module? = null

    /**
     * Filled in onCreateView with the checklist/<module internal name> folder and used by
     * makeDownload as the download target, so it matches the folder onClick searches for local
     * copies.
     */
    private var imageDirectory = ""
    private var mRecordID = ""
    private var mInternalName = ""
    private var mFormId = ""
    private var mIsEdit = ""

    /**
     * Reads the values in the same order writeToParcel writes them; a null string throws here, and
     * every other field keeps its default.
     */
    constructor(parcel: Parcel) : this() {
        tabPoistion = parcel.readInt()
        mRecordID = parcel.readString()!!
        mInternalName = parcel.readString()!!
        mFormId = parcel.readString()!!
    }

    private val mLogger = Logger()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.notesdata_layout, container, false)
        // Order matters: init creates the database helper and binds the views, getBundleValues
        // supplies mChecklistID, and setNotesValues needs both.
        init()
        getBundleValues()
        setNotesValues()

        val helper = TKHelper()

        val aPath = helper.getExternalPathDirectory(mContext!!)

        // For example, a module whose internalName is "Lead" gives the folder <checklist
        // string>/Lead under the external path; this throws if the arguments never set mModule.
        val aDirectory = getString(R.string.checklist) + "/" + mModule!!.internalName

        val convertFile = File(aPath, aDirectory)
        if (!convertFile.exists()) {
            // Creates any missing parent folders so later downloads into imageDirectory have
            // somewhere to land.
            convertFile.mkdirs()
        }
        imageDirectory = convertFile.toString()
        return mView
    }


    fun init() {
        try {
            // Throws when the fragment is not attached; the catch then leaves the remaining views
            // and the helper uninitialised.
            mContext = context!!
            mDBHelperChecklist = TKDbHelperChecklist(mContext!!)
            ivNotesType = mView.findViewById(R.id.iv_notes_type)
            tvNotesTitle = mView.findViewById(R.id.tv_notes_title)
            tvNotesLink = mView.findViewById(R.id.tv_notes_link)
            wvNotesEditor = mView.findViewById(R.id.wv_noteseditor)
            wvNotesEditor.isHorizontalScrollBarEnabled = false
            wvNotesEditor.isHorizontalScrollBarEnabled = false
            // Replaces the XML layout params so the WebView fills the width and grows to the
            // height of its content.
            wvNotesEditor.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            wvNotesEditor.settings.builtInZoomControls = false
            wvNotesEditor.settings.loadWithOverviewMode = false
            // Lets the HTML use its own viewport width instead of the view's, without overview
            // scaling or zoom buttons.
            wvNotesEditor.settings.useWideViewPort = true
            cbAccept = mView.findViewById(R.id.cb_accept)
            cbAccept.setOnCheckedChangeListener(this)
            tvNotesLink.setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Reads the values passed in the fragment arguments
     */
    private fun getBundleValues() {
        try {
            val arguments = arguments
            if (arguments != null) {
                // Placeholder only; it is replaced by the "Fragment" argument at the end of this
                // block.
                mFragmentList = ArrayList()
                // Every key here except "SCREEN" is required: a missing one throws on the !! or
                // cast, and the catch skips all keys after it, which keep their defaults.
                mRecordID = arguments.getString("business_ID")!!
                mModule = arguments.getSerializable("from_Module") as Module
                mInternalName = arguments.getString("InternalName")!!
                mPassModule = arguments.getSerializable("pass_Module") as Module
                mChecklistID = arguments.getString("ChecklistID")!!
                mFormId = arguments.getString("AssociatedMobileFormID")!!
                // "SCREEN" is optional, so mIsEdit stays empty when it is absent.
                if (arguments.containsKey("SCREEN")) {
                    mIsEdit = arguments.getString("SCREEN")!!
                }
                mFragmentList = arguments.getSerializable("Fragment") as ArrayList<Fragment>
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Notes Values
     */
    private fun setNotesValues() {
        try {
            // Looks up the notes row by table name and the checklist ID from the arguments.
            val acheckListNotesDetail =
                mDBHelperChecklist.getChecklistNotes("ChecklistNotes", mChecklistID)
            try {
                // Type codes are "1" HTML text, "2" image, "3" video, "4" document; any other
                // value leaves the views as inflated.
                when (acheckListNotesDetail.notesType) {
                    "1" -> {
                        setNotesHtmlTag(acheckListNotesDetail)
                    }
                    "2" -> {
                        setNotesEditor(acheckListNotesDetail, "Image", R.drawable.ic_doc_img)
                    }
                    "3" -> {
                        setNotesEditor(acheckListNotesDetail, "Video", R.drawable.ic_doc_vid)
                    }
                    "4" -> {
                        setNotesEditor(acheckListNotesDetail, "Document", R.drawable.ic_doc_doc)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A non-empty entry ID means acceptance was already recorded, so the box is shown
            // ticked and can no longer be changed. Ticking it here fires onCheckedChanged, which
            // takes its else branch and adds no new entry.
            if (TKCheckListTabController.checklistEntryID.isNotEmpty()) {
                cbAccept.isChecked = true
                cbAccept.isClickable = false
                cbAccept.isFocusable = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * set the Notes Html value
     */
    private fun setNotesHtmlTag(acheckListNotesDetail: ChecklistNotes) {
        // The description is converted to HTML and loaded with no base URL and a UTF-8 text/html
        // type, so relative links or images inside it have no base to resolve against.
        tvNotesTitle.text = getString(R.string.notes)
        wvNotesEditor.visibility = View.VISIBLE
        val notesDescription = acheckListNotesDetail.notesDescription
        val helper = TKHelper()
        val finalHtmlValue = helper.convertTextToHTML(notesDescription!!)
        wvNotesEditor.loadDataWithBaseURL(
            null,
            finalHtmlValue,
            null,
            "text/html; charset=UTF-8",
            null
        )
        ivNotesType.setImageResource(R.drawable.ic_doc_txt)
        ivNotesType.visibility = View.GONE
        // The link text is still set but hidden and made unclickable, so onClick cannot be reached
        // for HTML notes.
        tvNotesLink.text = acheckListNotesDetail.notesDescription
        tvNotesLink.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
        tvNotesLink.isClickable = false
        tvNotesLink.visibility = View.GONE
    }

    /**
     * set the Notes value
     */
    private fun setNotesEditor(acheckListNotesDetail: ChecklistNotes, aTitle: String, aThumbNailType: Int) {
        try {
            tvNotesTitle.text = aTitle
            tvNotesLink.text = acheckListNotesDetail.notesDescription
            wvNotesEditor.visibility = View.GONE
            tvNotesLink.visibility = View.VISIBLE
            ivNotesType.setImageResource(aThumbNailType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Update the Agree option
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        try {
            // Acceptance is only recorded while no entry exists for this checklist; for example
            // ticking with an empty ID creates one entry with IsNotesAccepted "1" and IsCompleted
            // "0", and unticking removes it again.
            if (TKCheckListTabController.checklistEntryID.isEmpty()) {
                if (isChecked) {
                    // The generated ID is upper-cased with the device locale before it is stored
                    // as the entry ID.
                    val aIDGenerate = TKHelper().createUniqueId().uppercase(Locale.getDefault())
                    val acheckListEntry = ChecklistEntry().apply {
                        setChecklistEntryID(aIDGenerate)
                        setChecklistID(mChecklistID)
                        // Throws if "pass_Module" was missing from the arguments; the catch then
                        // drops the tick without adding an entry.
                        setModuleID(mPassModule!!.moduleID)
                        setRecordID(mRecordID)
                        setChecklistKPITotal("")
                        setIsDeleted("0")
                        setCreatedOn(TKHelper().utcTime)
                        setCreatedBy(TKHelper().currentUser)
                        setIsCompleted("0")
                        setCompletedOn("")
                        setIsNotesAccepted("1")
                        setNotesAcceptedBy(TKHelper().currentUser)
                        setNotesAcceptedOn(TKHelper().utcTime)
                    }
                    aCheckListEntryList.add(acheckListEntry)
                } else {
                    aCheckListEntryList.clear()
                }
            } else {
                // Forces the box back to ticked if anything tries to untick it once an entry
                // exists.
                cbAccept.isChecked = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * for the YouTube source is open youTube app
     */
    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.tv_notes_link -> {
                    // Any link text containing "youtu" goes to the YouTube handler, covering both
                    // full and short YouTube links.
                    if (tvNotesLink.text.toString().contains("youtube") || (tvNotesLink.text.toString().contains("youtu"))) {
                        val helper = TKHelper()
                        helper.openYouTube(tvNotesLink.text.toString(), mContext)
                    } else {
                        val imgPath = tvNotesLink.text.toString()
                        // Only text starting with "http" is handled; other text does nothing when
                        // tapped.
                        if (imgPath.startsWith("http")) {
                            // The file name is everything after the last slash, e.g. a link ending
                            // in /docs/guide.pdf gives guide.pdf.
                            val imgName = imgPath.substring(imgPath.lastIndexOf('/') + 1)
                            val helper = TKHelper()

                            // Rebuilds the same checklist/<module internal name> folder that
                            // onCreateView stored in imageDirectory.
                            val aPath = helper.getExternalPathDirectory(mContext!!)

                            val aDirectory = getString(R.string.checklist) + "/" + mModule!!.internalName
                            val convertFile = File(aPath, aDirectory)
                            if (!convertFile.exists()) {
                                convertFile.mkdirs()
                            }
                            val helper1 = TKHelper()
                            // A file already in the folder is opened directly; otherwise it is
                            // downloaded when online, or an offline alert is shown.
                            val exists = helper1.fileExists(convertFile, imgName)
                            if (!exists) {
                                val networkManager = NetworkManager()
                                if (networkManager.isInternetOn(mContext!!)) {
                                    downloadAlert(imgPath)
                                } else {
                                    val helper = TKHelper()
                                    helper.showAlert(mContext!!, tvNotesLink, "You're offline", CommonValues.ALERT_FAILURE)
                                }
                            } else {
                                val helper1 = TKHelper()
                                val filePath = File(convertFile, imgName)
                                helper1.openFile(filePath.absolutePath, mContext)
                            }
                        }
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * downloadAlert used if the file is not found in our local memory
     * that time need to download the link
     */
    private fun downloadAlert(imgPath: String) {
        try {
            // The dialog's button drives both steps: it starts the download, and after completion
            // the same button closes the dialog.
            val downloadDialog = Dialog(mContext!!)
            // The title feature must be requested before setContentView, or Android throws.
            downloadDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            downloadDialog.setContentView(R.layout.checklist_download_link)
            downloadDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            downloadDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            val tvDownloadLink = downloadDialog.findViewById<TextView>(R.id.tv_download_link)
            val tvDownloadClick = downloadDialog.findViewById<TextView>(R.id.tv_download_click)
            val pbDownload = downloadDialog.findViewById<ProgressBar>(R.id.pb_download)
            val ivDownloadCompleted = downloadDialog.findViewById<ImageView>(R.id.iv_completed)
            val downloadImageLay = downloadDialog.findViewById<FrameLayout>(R.id.download_image_LAY)

            tvDownloadClick.setOnClickListener {
                // Only the text "Download" (any case) starts a download; once the download
                // finishes the text becomes the ok string, so the next tap dismisses the dialog.
                if (tvDownloadClick.text.toString()
                        .equals("Download", ignoreCase = true)
                ) {
                    downloadImageLay.visibility = View.GONE
                    pbDownload.visibility = View.VISIBLE
                    tvDownloadClick.visibility = View.VISIBLE
                    makeDownload(
                        imgPath, pbDownload, ivDownloadCompleted, tvDownloadLink, tvDownloadClick, downloadImageLay
                    )
                } else {
                    downloadDialog.dismiss()
                }
            }
            downloadDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Make download the file
     */
    private fun makeDownload(
        imgPath: String,
        aProgressBar: ProgressBar,
        aImgComplteImageView: ImageView,
        tvDownloadLink: TextView,
        tvDownloadClick: TextView,
        downloadImageLay: FrameLayout
    ): Boolean {
        var isDownloaded = false
        try {
            // Takes the last path segment as the file name, giving the same name onClick checks
            // for, so a later tap finds and opens the saved file.
            val array = imgPath.split("/")
            val imgName = array[array.size - 1]
            isDownloaded = false
            // Downloads into imageDirectory under that name; the listeners update the dialog views
            // as the download runs.
            PRDownloader.download(
                imgPath, imageDirectory, imgName
            ).build()
                .setOnStartOrResumeListener {
                }
                .setOnPauseListener {
                }
                .setOnCancelListener { isDownloaded = false }
                .setOnProgressListener { progress ->
                    val progressDisplayLine =
                        TKHelper().getProgressDisplayLine(progress.currentBytes, progress.totalBytes)
                    tvDownloadLink.text = progressDisplayLine
                    aProgressBar.isIndeterminate = false
                    // When the byte counts match, the dialog switches to its completed state even
                    // before onDownloadComplete runs.
                    if (progress.currentBytes == progress.totalBytes) {
                        aProgressBar.visibility = View.GONE
                        aImgComplteImageView.visibility = View.VISIBLE
                        tvDownloadLink.text = getString(R.string.download_completed)
                        tvDownloadClick.text = getString(R.string.ok)
                    }
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        try {
                            aProgressBar.visibility = View.GONE
                            aImgComplteImageView.visibility = View.VISIBLE
                            tvDownloadLink.text = getString(R.string.download_completed)
                            tvDownloadClick.text = getString(R.string.ok)
                            // Sends a local broadcast with action
                            // com.pelronix.tkv2.project.action.images_videos and extra
                            // download=download_success so in-app receivers know a new file is
                            // available.
                            LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(
                                Intent("com.pelronix.tkv2.project.action.images_videos")
                                    .putExtra(
                                        "download",
                                        "download_success"
                                    )
                            )
                        } catch (e: Exception) {
                            // If updating the views fails, the dialog falls back to showing its
                            // download image layout.
                            aProgressBar.visibility = View.GONE
                            aImgComplteImageView.visibility = View.GONE
                            downloadImageLay.visibility = View.VISIBLE
                            e.printStackTrace()
                        }

                        isDownloaded = true
                    }

                    // On failure the error is logged, an alert is shown, and the dialog returns to
                    // its download layout so the user can tap Download again.
                    override fun onError(mError: com.downloader.Error) {
                        mLogger.e("DOWNLOAD_ERROR", mError.toString())
                        val helper = TKHelper()
                        helper.showAlert(mContext!!, "File not downloaded")
                        aProgressBar.visibility = View.GONE
                        aImgComplteImageView.visibility = View.GONE
                        downloadImageLay.visibility = View.VISIBLE
                        isDownloaded = false
                    }
                })
            if (isDownloaded) {
                aProgressBar.visibility = View.GONE
                aImgComplteImageView.visibility = View.VISIBLE
                tvDownloadLink.text = getString(R.string.download_completed)
                tvDownloadClick.text = getString(R.string.ok)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return isDownloaded
    }


    /**
     * Stores the ViewPager and this fragment's tab position
     * @param viewPager ViewPager holding this fragment
     * @param tabPoistion Current Item Position
     */

    fun setViewPagerandPostion(viewPager: ViewPager?, tabPoistion: Int) {
        // Stores both values for later use; nothing else happens here.
        try {
            this.viewPager = viewPager
            this.tabPoistion = tabPoistion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by the tab controller when the Notes tab is chosen: keeps the pager and shows the
     * notes again, locking the accept box once the entry exists.
     */
    fun updateNotesInfo(viewPager: ViewPager) {
        // The pager's current item is taken as this fragment's tab position.
        setViewPagerandPostion(viewPager, viewPager.currentItem)
        setNotesValues()
    }

    /**
     * Writes only these four values, in the order the Parcel constructor reads them; modules, the
     * checklist ID and the entry list are not kept.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        try {
            parcel.writeInt(tabPoistion)
            parcel.writeString(mRecordID)
            parcel.writeString(mInternalName)
            parcel.writeString(mFormId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field Android looks up to
     * rebuild this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TKNotesFragment> {
        override fun createFromParcel(parcel: Parcel): TKNotesFragment {
            return TKNotesFragment(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<TKNotesFragment?> {
            return arrayOfNulls(size)
        }
    }
}
