/*
 * Attaches, checks and clears file, image, video and signature values for form fields, and keeps
 * `attachmentList` to at most one entry per field ID by removing any old entry before adding a new
 * one. The signature dialog renders the ink to a bitmap and passes it on to the single or multiple
 * preview helper, depending on the field's form type. `onPause` clears the bundle and unregisters
 * both broadcast receivers. `writeToParcel` stores the date, time, ids, flags and the signature
 * bitmap in a fixed order. Plain setters take in the embedded subgrid state.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import com.simplify.ink.InkView

import droidninja.filepicker.fragments.BaseFragment

import java.io.File

/*
 * This file holds one section of TKAddFormFragment: helpers that attach and
 * clear image, document, video and signature fields, the signature dialog,
 * the lifecycle hook that releases receivers, parcel output, and the
 * accessors and setters for the embedded subgrid state.
 *
 * Members of the class used here but declared elsewhere:
 *
 * private fun removeBundle()
 * private fun setImageUploadPreviewMultiple(currentFieldTagDetails: FormTag, photoPaths: ArrayList<String>, docPaths: ArrayList<String>, aBitmap: Bitmap?)
 * private fun setImageUploadPreviewSingle(currentFieldTagDetails: FormTag, photoPaths: ArrayList<String>, docPaths: ArrayList<String>, aBitmap: Bitmap?)
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit,
                          EmbeddedSubgridRefresh {

    private var mModuleID: String = ""
    private var mBusinessID: String = ""
    private var mContext: Context? = null
    /**
     * The fragment's own receiver is unregistered through this manager in `onPause` only when it
     * is non-null, so it must be assigned together with `mBroadcastReceiver`.
     */
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    private lateinit var mObjectModule: Module
    lateinit var embSbgPassedID: String
    private lateinit var currentFieldTagDetails: FormTag
    private var mScreenFrom: String = ""
    private var mType: String = ""
    /**
     * Rebuilt as fresh lists each time a signature is saved; `lateinit`, so reading it before the
     * first assignment throws.
     */
    private lateinit var photoPaths: ArrayList<String>
    private lateinit var docPaths: ArrayList<String>
    /**
     * Holds one `MobileLibraries` entry per form field, matched on `mobileFormFieldID`. The loops
     * below remove at most one match, so the one-per-field rule depends on every add going through
     * a remove first.
     */
    private lateinit var attachmentList: ArrayList<MobileLibraries>
    private var mSignature: String? = null
    private var formType: Int = 0
    private var aIsLibrary: String? = null
    private lateinit var mBroadcastReceiver: BroadcastReceiver
    lateinit var tkSubGridList: Map<String, Utility.SubLocalList>
    val subGridFieldsList = mutableMapOf<String, ArrayList<MobileSubgridField>>()
    private var aBitmap: Bitmap? = null
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0
    private var mHours: Int = 0
    private var mMinutes: Int = 0
    private var mTabPosition: Int = 0
    private var isTask: Boolean = false
    private var isLinkedSubgridAdded: Boolean = false
    private var tKSubGridFields: TKSubGridFields? = null
    /**
     * Only the first entry for the field is removed, since the loop breaks after one removal; an
     * empty list skips the loop.
     */
    private fun clearImage(aTag: FormTag, imgAttachedPreview1: ImageView){
        if (attachmentList.size > 0) {
            for (i in 0 until attachmentList.size) {
                if (attachmentList[i].mobileFormFieldID == aTag.fieldID) {
                    attachmentList.removeAt(i)
                    break
                }
            }
        }
        // Resets the preview by loading `Uri.EMPTY`, so Glide shows the placeholder that matches
        // the field type. A field type outside these four keeps its attachment removed but leaves
        // the preview unchanged.
        if (aTag.mFieldType == "Image"){
            // A value of "1" means the image field also accepts videos, so the combined
            // image/video placeholder is shown instead of the image one.
            if(aTag.isIncludeVideos == "1"){
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_image_video_placeholder).into(imgAttachedPreview1)
            }
            else{
                TKHelper().setImageDisplayType(imgAttachedPreview1,"3")
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(imgAttachedPreview1)
            } }
        else if (aTag.mFieldType == "Document"){
            // Document and Video fields share the file placeholder.
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
        }
        else if (aTag.mFieldType == "Signature"){
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_signature_placeholder)
                    .into(imgAttachedPreview1)
        }
        else if (aTag.mFieldType == "Video"){
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
        }

    }

    /**
     * Returns false when the file is rejected, which leaves the field's value unchanged. Note that
     * the earlier entry for `fieldID` has already been removed at that point, because the removal
     * runs before the type check.
     */
    private fun setAttachmentList(
        fieldID: String,
        filePaths: String,
        aUniqueID: String,
        aTag: FormTag,
        bitmap: Bitmap?,
        mFieldType: String
    ): Boolean {

        val aURI: String
        val aFiledName: String

        // Whether this is a signature is decided here by the `mFieldType` parameter, but the
        // `when` below branches on `aTag.mFieldType`. Both must agree for a signature to be stored
        // as a bitmap string.
        if (mFieldType == "Signature") {
            // A signature has no file path. The path and display name are both the bitmap's
            // `toString()` text, and the bitmap itself is kept on the tag.
            aURI =bitmap.toString()
            aFiledName = bitmap.toString()
            aTag.bitmap = bitmap
        }
        else {
            // For example, a path `/sdcard/x/report.pdf` gives the name `report.pdf`, which
            // becomes the field value on success.
            val file = File(filePaths)
            aFiledName = file.name
            aURI = filePaths
        }

        if (attachmentList.size > 0) {
            for (i in 0 until attachmentList.size) {
                if (attachmentList[i].mobileFormFieldID == fieldID) {
                    attachmentList.removeAt(i)
                    break
                }
            }
        }

        when {
            // The entry's `mobileFormFieldID` comes from `currentFieldTagDetails`, not from the
            // `fieldID` argument, so callers set that field first, as `showSignatureAlert` does.
            aTag.mFieldType == "Signature" -> {
                attachmentList.add(
                    MobileLibraries(
                        aUniqueID, mObjectModule.moduleID.toString(),
                        mObjectModule.internalName.toString(),
                        libraryModuleID = "", mobileFormFieldID = currentFieldTagDetails.fieldID.toString()
                        , attachmentType = aTag.mFieldType!!, attachmentPath = aURI, isMasterEntity = "0"
                    )
                )
                aTag.mValue = aFiledName
            }
            aTag.mFieldType == "Image" -> {
                // The check is a case-insensitive substring test of the extension against the
                // allowed-type text. For example, `photo.PNG` gives `PNG`, which matches
                // `.jpg,.png`. A name without a dot gives an empty extension, which always
                // matches.
                if (!aTag.mFieldAllowFileType!!.contains(File(aURI).extension, true)) {
                    // An image with a disallowed extension is rejected only when the allowed type
                    // is exactly `.mp4`; otherwise it is still attached.
                    if(aTag.mFieldAllowFileType.equals(".mp4",true)){
                        TKHelper().showAlert(mContext!!, "Required file format is ${aTag.mFieldAllowFileType}")
                        return false
                    }else{
                        attachmentList.add(
                                MobileLibraries(
                                        aUniqueID, mObjectModule.moduleID.toString(),
                                        mObjectModule.internalName.toString(),
                                        libraryModuleID = "", mobileFormFieldID = currentFieldTagDetails.fieldID.toString()
                                        , attachmentType = aTag.mFieldType!!, attachmentPath = aURI, isMasterEntity = "0"
                                )
                        )
                        aTag.mValue = aFiledName
                    }
                } else {
                    attachmentList.add(
                        MobileLibraries(
                            aUniqueID, mObjectModule.moduleID.toString(),
                            mObjectModule.internalName.toString(),
                            libraryModuleID = "", mobileFormFieldID = currentFieldTagDetails.fieldID.toString()
                            , attachmentType = aTag.mFieldType!!, attachmentPath = aURI, isMasterEntity = "0"
                        )
                    )
                    aTag.mValue = aFiledName
                }
            }
            else -> {
                // Types other than Signature and Image, such as Document and Video, are rejected
                // on a disallowed extension. Only Document shows an alert, while the others fail
                // silently with false.
                if (!aTag.mFieldAllowFileType!!.contains(File(aURI).extension, true)) {
                    if (aTag.mFieldType == "Document"){
                        TKHelper().showAlert(mContext!!,"Required file format is ${aTag.mFieldAllowFileType}")
                    }
                    return false
                } else {
                    attachmentList.add(
                        MobileLibraries(
                            aUniqueID, mObjectModule.moduleID.toString(),
                            mObjectModule.internalName.toString(),
                            libraryModuleID = "", mobileFormFieldID = currentFieldTagDetails.fieldID.toString()
                            , attachmentType = aTag.mFieldType!!, attachmentPath = aURI, isMasterEntity = "0"
                        )
                    )
                    aTag.mValue = aFiledName
                }
            }
        }

        return true
    }

    fun showSignatureAlert(aFiledType: Field, aTag: FormTag){
        // Records the tag being signed in the shared field, which the save handler and
        // `setAttachmentList` later read.
        currentFieldTagDetails = aTag

        val aDialog  = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setContentView(R.layout.layout_inflate_signature)
        val window: Window = aDialog.getWindow()!!
        // Sets the dialog to full screen width while its height wraps the ink area and buttons.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val aBtnSign = aDialog.findViewById(R.id.layout_inflate_signature_BTN_save) as Button
        val aBtnClear = aDialog.findViewById(R.id.layout_inflate_signature_BTN_clear) as Button
        val aInk = aDialog.findViewById(R.id.layout_inflate_signature_ink) as InkView
        val mDialogClose = aDialog.findViewById<ImageView>(R.id.signature_lay_close)
        aInk.addListener(SignatureInkListener(aBtnSign))
        aBtnClear.visibility = View.VISIBLE
        aBtnSign.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // The ink is rendered onto a white background so the saved bitmap is not
                // transparent.
                aBitmap = aInk.getBitmap(ContextCompat.getColor(mContext!!, R.color.white))
                // This compares the shared field against this dialog's tag. If another call has
                // replaced `currentFieldTagDetails` since the dialog opened, saving does nothing
                // and the dialog stays open.
                if (currentFieldTagDetails.fieldName == aTag.fieldName) {
                    photoPaths = ArrayList()
                    docPaths = ArrayList()
                    // The only "path" passed on is the bitmap's string form; the previews receive
                    // the bitmap itself as a separate argument.
                    photoPaths.addAll(mutableListOf("$aBitmap"))
                    // Form type "1" uses the single preview and "2" the multiple one. Any other
                    // value gets no preview, but the dialog is still dismissed.
                    if (currentFieldTagDetails.formType == "1"){
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, aBitmap)

                    } else if (currentFieldTagDetails.formType == "2"){
                        setImageUploadPreviewMultiple(currentFieldTagDetails, photoPaths, docPaths, aBitmap)
                    }
                    aDialog.dismiss()
                }
            }
        })
        aBtnClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                aInk.clearCanvas()
            }
        })
        // Closing discards the drawing without changing the field or `aBitmap`.
        mDialogClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                aDialog.dismiss()
            }
        })
        aDialog.show()
    }

    override fun onPause() {
        super.onPause()
        removeBundle()
        if (mLocalBroadcastManager != null) {
            // `mBroadcastReceiver` is `lateinit`, so this call relies on it having been assigned
            // whenever the manager is non-null.
            mLocalBroadcastManager!!.unregisterReceiver(mBroadcastReceiver)
        }
        if (tKSubGridFields != null) {
            // Subgrid fields register their own receiver, which is released here as well so it
            // does not outlive the paused screen.
            tKSubGridFields!!.unRegisterSubGridBroadCasteReceiver()
        }
    }

    /**
     * The write order is the format, so any reader must read these values back in exactly this
     * sequence. Booleans are written as a byte of 1 or 0. `writeString` accepts the nullable
     * strings, and `writeParcelable` records a null bitmap as absent.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mMonth)
        parcel.writeInt(mDay)
        parcel.writeInt(mYear)
        parcel.writeInt(mHours)
        parcel.writeInt(mMinutes)
        parcel.writeString(mModuleID)
        parcel.writeString(mBusinessID)
        parcel.writeInt(mTabPosition)
        parcel.writeString(mScreenFrom)
        parcel.writeString(mType)
        parcel.writeByte(if (isTask) 1 else 0)
        parcel.writeString(mSignature)
        parcel.writeParcelable(aBitmap, flags)
        parcel.writeInt(formType)
        parcel.writeString(aIsLibrary)
        parcel.writeByte(if (isLinkedSubgridAdded) 1 else 0)
    }
    var embFormID: String? = null
    var mEmbEditData: Utility.EmbSubgridEdit? = null
    var embSubGridPassed: MobileSubgrid? = null
    var isEmbSubGridRecordAdd = false
    /**
     * Only stores the value. The `try`/`catch` around a plain assignment does not change the
     * result.
     */
    fun setEmbSubgridFormID(embFormID: String) {
        try {
            this.embFormID = embFormID
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * True marks the embedded subgrid record as being added rather than edited.
     */
    fun setEmbSubgridPassed(isadd: Boolean) {
        try {
            isEmbSubGridRecordAdd = isadd
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setEmbSubgridData(embEditData: Utility.EmbSubgridEdit?) {
        try {
            mEmbEditData = embEditData
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setEmbSubgridModule(embSubGridPassed: MobileSubgrid?) {
        try {
            this.embSubGridPassed = embSubGridPassed
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the `lateinit` `embSbgPassedID`, so reading that property before this call throws.
     */
    fun setEmbSbgPassID(embSbgPassedID: String) {
        try {
            this.embSbgPassedID = embSbgPassedID
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only code inside this class can assign it, and it starts as null.
     */
    var embSbgRecordID: String? = null
        private set
    /**
     * Takes whatever `Utility` holds when the fragment is constructed. Later reassignments in
     * `Utility` are not seen here.
     */
    var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = Utility.filterFieldsList
    var notCreatList: LinkedHashSet<Utility.NotCreate>? = Utility.notCreatList
    var viewPager: ViewPager? = null
    var tabPoistion = 0
}
