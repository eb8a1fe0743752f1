/*
 * A fragment that lists the users assigned to a record and lets each of them sign a checklist
 * entry by drawing in a dialog. onCreateView runs init, getBundleValues and setUserSignature in
 * that order, then creates a per-module image folder. The adapter reports row clicks back to
 * onItemClickSignature. That method either downloads a remote signature image into the folder with
 * PRDownloader or, unless the checklist is completed, opens the ink dialog. Each saved drawing is
 * added as a new ChecklistEntrySignatures, holding its bitmap, to the public
 * aCheckListEntrySignatureList. The fragment is also Parcelable, but only four of its fields are
 * written to the parcel.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.checklist.TKChecklistEntrySignaturesAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.ChecklistOnItemClickInterface
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntrySignatures
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.gson.Gson
import com.simplify.ink.InkView
import java.io.File

/**
 * Parcelling keeps only tabPoistion, mRecordID, mInternalName and mFormId, so a fragment rebuilt
 * from a Parcel has none of the module, bundle or signature-list state.
 */
class TKSignatureFragment() : Fragment(), ChecklistOnItemClickInterface.OnItemClickSignatureInterface, Parcelable {


    /**
     * Parcelable.Creator for the fragment; createFromParcel passes the parcel to the secondary
     * constructor, which reads the fields back.
     */
    companion object CREATOR : Parcelable.Creator<TKSignatureFragment> {
        override fun createFromParcel(parcel: Parcel): TKSignatureFragment {
            return TKSignatureFragment(parcel)
        }

        override fun newArray(size: Int): Array<TKSignatureFragment?> {
            return arrayOfNulls(size)
        }
    }

    lateinit var mView: View
    var viewPager: ViewPager? = null
    private lateinit var mDBHelper: TKDbHelper
    /**
     * Stays -1 until setViewPagerandPostion or updateSignatureInfo stores a real pager position.
     */
    var tabPoistion = -1
    private var mRecordID = ""
    lateinit var mFragmentList: ArrayList<Fragment>
    private lateinit var noManagerDataFound: AppCompatTextView
    var mContext: Context? = null
    private lateinit var mgProgressDialog: TKProgressDialog
    private var mInternalName = ""
    private var mFormId = ""
    private var mPassModule: Module? = null
    private var mIsEdit = ""
    private var mChecklistID = ""
    /**
     * Comes from the optional "IScompleted" argument; when it equals "1", every branch of
     * onItemClickSignature skips the signing dialog, and the value is also passed to the adapter.
     */
    private var mIsCompleted = ""
    private var aBitmap: Bitmap? = null
    private lateinit var rvSignatureList: RecyclerView
    private lateinit var mTKChecklistEntrySignaturesAdapter: TKChecklistEntrySignaturesAdapter
    private lateinit var mDBHelperChecklist: TKDbHelperChecklist
    /**
     * Set in onCreateView to the per-module checklist folder; makeDownload saves files here, so it
     * is empty until the view has been created.
     */
    private var imageDirectory: String = ""
    private var mModule: Module? = null

    /**
     * Filled only by addUserSignatureList and never cleared here, so signing the same user twice
     * adds two entries for that user.
     */
    val aCheckListEntrySignatureList: ArrayList<ChecklistEntrySignatures> = ArrayList()

    /**
     * Reads in the same order writeToParcel writes: int first, then record ID, internal name and
     * form ID.
     */
    constructor(parcel: Parcel) : this() {
        tabPoistion = parcel.readInt()
        mRecordID = parcel.readString()!!
        mInternalName = parcel.readString()!!
        mFormId = parcel.readString()!!
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

       mView = inflater.inflate(R.layout.fragment_signature_list, container, false)

        // The order matters: init needs mView, and setUserSignature needs the record ID and
        // modules from getBundleValues as well as the views from init.
        init()
        getBundleValues()
        setUserSignature()

        val helper = TKHelper()
        // Not inside a try block, so a null mContext or mModule here (if init or getBundleValues
        // failed early) throws out of onCreateView.
        val appDirectoryPath = "${helper.getExternalPathDirectory(mContext!!)}/"
        // The result is <external dir>/<checklist string>/<module internal name>; for a module
        // named "Inspection" it is ".../<checklist>/Inspection".
        val file = File(
            appDirectoryPath,
            "${getString(R.string.checklist)}/${mModule!!.internalName}"
        )

        // mkdirs also creates any missing parent folders; the path is then kept for downloads.
        if (!file.exists()) file.mkdirs()
        imageDirectory = file.toString()

        return mView
    }


    fun init() {
        try {
            // context!! throws if the fragment is not attached, and the catch then skips every
            // later assignment, so the lateinit fields stay uninitialised.
            mContext = context!!
            mDBHelper = TKDbHelper(context!!)
            mDBHelperChecklist = TKDbHelperChecklist(context!!)
            mgProgressDialog = TKProgressDialog(context!!)



            rvSignatureList = mView.findViewById(R.id.rv_signature_list)
            rvSignatureList.setHasFixedSize(true)
            rvSignatureList.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

            noManagerDataFound = mView.findViewById(R.id.no_manager_data_found)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun getBundleValues() {
        try {
            // Without arguments, every field keeps its default empty value.
            if (arguments != null) {
                mFragmentList = ArrayList<Fragment>()
                val bundle = arguments!!
                // A missing key makes the "as String" or "as Module" cast throw, and the catch
                // stops the sequence, so every field after the failing key keeps its default.
                mRecordID = bundle["business_ID"] as String
                mModule = bundle["from_Module"] as Module
                mInternalName = bundle["InternalName"] as String
                mPassModule = bundle["pass_Module"] as Module
                mChecklistID = bundle["ChecklistID"] as String
                mFormId = bundle["AssociatedMobileFormID"] as String

                // "IScompleted" and "SCREEN" are optional and are read only when present.
                if (bundle.containsKey("IScompleted")) mIsCompleted =
                    bundle["IScompleted"] as String


                if (bundle.containsKey("SCREEN")) mIsEdit = bundle["SCREEN"] as String
                // Replaces the empty list created above with the list passed in the bundle; the
                // cast is unchecked.
                mFragmentList = bundle["Fragment"] as ArrayList<Fragment>


            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setUserSignature() {
        try {
            // Looks up the assigned user IDs for the record, then loads those users' details of
            // type "User".
            val managerTabIDs = mDBHelper.getAssignedToUsers(mPassModule!!.internalName, mRecordID)
            val aAssignedToUserInfoList =
                mDBHelper.getAssignedToUserInfo("User", mRecordID, managerTabIDs)

            Log.e("ASSIGNED_USER_DETAIL", Gson().toJson(aAssignedToUserInfoList))
            // A null or empty user list hides the RecyclerView and shows the no-data text instead.
            if (aAssignedToUserInfoList != null && aAssignedToUserInfoList.size > 0) {
                rvSignatureList.visibility = View.VISIBLE
                noManagerDataFound.visibility = View.GONE
                // The entry ID comes from shared state on TKCheckListTabController, so the
                // controller must set it before this view is built.
                val aCheckListEntryID = TKCheckListTabController.checklistEntryID
                mTKChecklistEntrySignaturesAdapter =
                    TKChecklistEntrySignaturesAdapter(
                        mContext!!,
                        aAssignedToUserInfoList,
                        this,
                        aCheckListEntryID,
                        mDBHelper,
                        mDBHelperChecklist,
                        mModule!!,
                        mIsCompleted
                    )
                rvSignatureList.adapter = mTKChecklistEntrySignaturesAdapter
                mTKChecklistEntrySignaturesAdapter.notifyDataSetChanged()

            } else {
                rvSignatureList.visibility = View.GONE
                noManagerDataFound.visibility = View.VISIBLE

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Set the associated view pager and tab position
     *
     * @param viewPager
     */
    fun setViewPagerandPostion(viewPager: ViewPager?, tabPoistion: Int) {
        try {

            // Only stores the values; nothing here reloads the list or moves the pager.
            this.viewPager = viewPager
            this.tabPoistion = tabPoistion

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by the tab controller when the Signature tab is chosen: keeps the pager.
     */
    fun updateSignatureInfo(viewPager: ViewPager, aContext: Context) {
        mContext = aContext
        // The stored position is whatever page the pager shows at the moment of this call.
        setViewPagerandPostion(viewPager, viewPager.currentItem)
    }


    /**
     * Shows a full-width, untitled dialog with an InkView. Saving turns the drawing into a bitmap,
     * shows it in the row's preview and hands it to addUserSignatureList.
     */
    private fun showSignatureAlert(mUser: ChecklistEntrySignatures, imgSignaturePreview: ImageView) {
        try {
            val aDialog = Dialog(mContext!!)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            aDialog.setContentView(R.layout.layout_inflate_signature)

            aDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val mBtnSave = aDialog.findViewById<Button>(R.id.layout_inflate_signature_BTN_save)
            val mBtnClear = aDialog.findViewById<Button>(R.id.layout_inflate_signature_BTN_clear)
            val aInk = aDialog.findViewById<InkView>(R.id.layout_inflate_signature_ink)
            val btn_tk_signature_lay_close =
                aDialog.findViewById<ImageView>(R.id.signature_lay_close)

            // The Save button is shown only after something is drawn and hidden again when the ink
            // is cleared, so an empty canvas cannot be saved.
            aInk.addListener(object : InkView.InkListener {
                override fun onInkClear() {
                    mBtnSave.visibility = View.GONE
                }

                override fun onInkDraw() {
                    mBtnSave.visibility = View.VISIBLE
                }
            })

            mBtnClear.visibility = View.VISIBLE
            mBtnSave.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The strokes are drawn onto a white background so the bitmap has no
                    // transparent areas.
                    aBitmap =
                        aInk.getBitmap(ContextCompat.getColor(mContext!!, R.color.white))
                    Glide.with(mContext!!).load(aBitmap).fitCenter()
                        .error(R.drawable.ic_signature_not_found)
                        .into(imgSignaturePreview)

                    // The dialog is dismissed before the signature is recorded; the bitmap is held
                    // only in memory and nothing is written to disk or the database here.
                    aDialog.dismiss()
                    addUserSignatureList(mUser, aBitmap!!)
                }
            })

            mBtnClear.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clearing fires onInkClear, which hides Save again.
                    aInk.clear()
                }
            })
            btn_tk_signature_lay_close.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Closing discards the drawing and leaves the preview and list unchanged.
                    aDialog.dismiss()
                }
            })

            aDialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the IDs, the signer name and the audit fields from the clicked user. It sets signedOn
     * to the current UTC time, the sign type to "1" and the image URL to empty, then attaches the
     * bitmap.
     */
    private fun addUserSignatureList(mUser: ChecklistEntrySignatures, aBitmap: Bitmap) {
        try {

            val aChecklistEntryManagerSignatures = ChecklistEntrySignatures()
            aChecklistEntryManagerSignatures.checklistEntrySignID = mUser.checklistEntrySignID
            aChecklistEntryManagerSignatures.checklistEntryID =
                TKCheckListTabController.checklistEntryID
            aChecklistEntryManagerSignatures.checklistID = mChecklistID
            aChecklistEntryManagerSignatures.userID = mUser.userID
            aChecklistEntryManagerSignatures.signatureImageURL = ""
            aChecklistEntryManagerSignatures.signatureByName = mUser.signatureByName
            aChecklistEntryManagerSignatures.signedOn = TKHelper().getUTCTime()
            aChecklistEntryManagerSignatures.signTypeId = "1" //signature
            aChecklistEntryManagerSignatures.isDeleted = "0"
            aChecklistEntryManagerSignatures.createdOn = mUser.createdOn
            aChecklistEntryManagerSignatures.createdBy = mUser.createdBy
            aChecklistEntryManagerSignatures.modifiedOn = mUser.modifiedOn
            aChecklistEntryManagerSignatures.modifiedBy = mUser.modifiedBy
            aChecklistEntryManagerSignatures.signBitmap = aBitmap
            aCheckListEntrySignatureList.add(aChecklistEntryManagerSignatures)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the same four values, in the same order, that the parcel constructor reads.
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
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Downloads imgPath into imageDirectory and shows the file in the preview. The return value is
     * the completion flag as it stands when this method returns.
     */
    private fun makeDownload(
        imgPath: String,
        imgSignaturePreview: ImageView,
        checklistImageLAY: FrameLayout
    ): Boolean {
        var isDownloadCompleted = false
        try {
            // The file name is the last path segment; "a/b/sign.png" gives "sign.png".
            val fileNameArray = imgPath.split("/")
            val fileName = fileNameArray[fileNameArray.size - 1]

            // start() returns at once and the listeners run later, so the flag below is set only
            // inside those callbacks.
            PRDownloader.download(imgPath, imageDirectory, fileName)
                .build()
                .setOnStartOrResumeListener {}
                .setOnPauseListener { }
                .setOnCancelListener {
                    isDownloadCompleted = false
                }
                .setOnProgressListener {
                    it.let {
                        // Once the bytes received equal the total, the image is shown before
                        // onDownloadComplete fires. onDownloadComplete then shows the same file
                        // again.
                        if (it.currentBytes == it.totalBytes) {
                            mgProgressDialog.dismiss()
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
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        try {

                            mgProgressDialog.dismiss()
                            Glide.with(mContext!!)
                                .load(File("$imageDirectory/$fileName"))
                                .fitCenter()
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_placeholder)
                                .fallback(R.drawable.image_placeholder)
                                .into(imgSignaturePreview)

                            checklistImageLAY.visibility = View.GONE
                            imgSignaturePreview.visibility = View.VISIBLE

                            val localBroadcastManager =
                                LocalBroadcastManager.getInstance(mContext!!)
                            // Sends a local broadcast with the "download_success" extra, so any
                            // receiver registered for this action learns that the file arrived.
                            val intent = Intent("com.pelronix.tkv2.project.action.images_videos")
                                .putExtra("download", "download_success")
                            localBroadcastManager.sendBroadcast(intent)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        isDownloadCompleted = true
                    }

                    override fun onError(error: Error?) {
                        Log.e("DOWNLOAD_ERROR", "$error")
                        mgProgressDialog.dismiss()
                        // A failed download closes the progress dialog and shows an alert.
                        TKHelper().showAlert(mContext!!, "File not downloaded")
                        isDownloadCompleted = false
                    }
                })


            // This runs right after start() returns, so it shows the image only if a callback had
            // already set the flag by then.
            if (isDownloadCompleted) {
                mgProgressDialog.dismiss()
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


        return isDownloadCompleted
    }

    /**
     * Called by the adapter for a row tap. An http URL whose file is not stored locally is
     * downloaded when online; in every other case the signing dialog opens, unless mIsCompleted is
     * "1".
     */
    override fun onItemClickSignature(mUser: ChecklistEntrySignatures, imgSignaturePreview: ImageView, checklistImageLAY: FrameLayout) {

        try {
            val signatureImageURL = mUser.signatureImageURL
            if (!signatureImageURL.isNullOrEmpty()) {
                if (signatureImageURL.startsWith("http")) {
                    // For "x/y/s.png" the start index is just after the last '/', giving "s.png";
                    // with no slash it is -1 + 1 = 0, so the whole string is used.
                    val beginInded = signatureImageURL.lastIndexOf('/') + 1
                    val fileName = signatureImageURL.substring(beginInded)

                    val appDirectoryPath =
                        "${TKHelper().getExternalPathDirectory(mContext!!)}/"
                    // This is the same folder that onCreateView stores in imageDirectory, so the
                    // existence check matches where makeDownload saves.
                    val file = File(
                        appDirectoryPath,
                        "${getString(R.string.checklist)}/${mModule!!.internalName}"
                    )

                    if (!file.exists()) {
                        file.mkdirs()
                    }

                    if (!TKHelper().fileExists(file, fileName)) {
                        val aNetworkManager = NetworkManager()
                        if (aNetworkManager.isInternetOn(mContext!!)) {

                            // The progress dialog is dismissed by the download listeners, on
                            // progress completion, on success or on error.
                            mgProgressDialog.show()
                            makeDownload(signatureImageURL, imgSignaturePreview, checklistImageLAY)

                        } else {
                            TKHelper().showAlert(
                                mContext!!,
                                imgSignaturePreview,
                                "You're offline",
                                CommonValues.ALERT_FAILURE
                            )
                        }
                    } else {
                        // The file is already stored locally, so the tap opens the signing dialog
                        // instead of loading the file.
                        if (mIsCompleted != "1") {
                            showSignatureAlert(mUser, imgSignaturePreview)
                        }
                    }
                } else {
                    // A non-http URL is treated as having no downloadable image.
                    if (mIsCompleted != "1") {
                        showSignatureAlert(mUser, imgSignaturePreview)
                    }
                }

            } else {
                if (mIsCompleted != "1") {
                    showSignatureAlert(mUser, imgSignaturePreview)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
