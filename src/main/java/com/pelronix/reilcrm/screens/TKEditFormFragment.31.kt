/*
 * Handles the attachment and signature fields of an editable form, and records each chosen file or
 * drawn signature in an attachment list keyed by form field. allowFileAttach first calls
 * setAttachmentList to validate and record the pick, then updates that field's preview, file name,
 * type icon and delete views. showSignatureAlert opens a drawing dialog. Its save button turns the
 * ink into a bitmap and sends it to the single or multiple preview path, depending on formType.
 * currentFieldTagDetails and mObjectModule must be assigned before setAttachmentList runs, because
 * it reads both for every entry it adds. The fragment's date, time, ids and flags can also be
 * written to a Parcel.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.google.gson.Gson
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import com.simplify.ink.InkView
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Beyond attachments, the fragment serves as a search-query listener, an embedded-subgrid refresh
 * target, an edit listener and a Parcelable, so its fields are shared by all of these roles.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
        EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    //*************************** Global Variable ******************//
    private lateinit var mObjectModule: Module
    /**
     * Set by showSignatureAlert. setAttachmentList takes the field id of every new entry from
     * here, so reading it before any assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var currentFieldTagDetails: FormTag
    var tKSubGridFields: TKSubGridFields? = null
    var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    var mHours: Int = 0
    var mMinutes: Int = 0
    var isLinkedSubgridAdded = false

    //********************** Global Variable **************//
    private var mModuleID = ""
    private var mScreenFrom = ""
    private var photoPaths: ArrayList<String> = java.util.ArrayList()
    private var docPaths: ArrayList<String> = java.util.ArrayList()
    /**
     * Holds at most one entry per mobileFormFieldID, because setAttachmentList drops the first
     * entry with the same id before adding a new one.
     */
    private var attachmentList: ArrayList<MobileLibraries> = ArrayList()
    /**
     * Base64 text of a PNG, filled only by setSignature and returned unchanged by getSignature.
     */
    private var mSignature: String? = null
    private var mContext: Context? = null
    /**
     * In the signature save handler, 1 selects the single preview and 2 the multiple preview. Any
     * other value stores the bitmap and dismisses the dialog without a preview.
     */
    private var formType: Int = 0
    private var aIsLibrary: String? = null
    private val mLogger: Logger = Logger()
    private var tabPoistion: Int = 0
    val embSubGridList: HashMap<String, EmbLocalModal> = hashMapOf()
    val tkSubGridList: Map<String, Utility.SubLocalList> = hashMapOf()

    //To handle subgridfields
    val subGridFieldsList: Map<String, java.util.ArrayList<MobileSubgridField>> = hashMapOf()

    //Date variables
    private var mMonth = 0
    private var mDay = 0
    private var mYear = 0

    //To Pass data
    private lateinit var mPassId: String
    private lateinit var mPassType: String
    private var mTabPosition: Int = 0
    /**
     * Last bitmap produced by the signature dialog's save button.
     */
    private var aBitmap: Bitmap? = null
    private var isTask = false
    private fun allowFileAttach(fieldID: String, filePaths: String, aUniqueID: String,
            aTag: FormTag, aBitmap: Bitmap?, mFieldType: String,
            imgAttachedPreview1: ImageView, tvFileName: TextView, ivFileType: ImageView,
            linAttachmentDetails: LinearLayout, ivFileDeletee: ImageView, imgPlayIcon: ImageView) {
        // The result gates only the Image branch's preview. The Document and Signature branches
        // update their views even when the attachment was rejected.
        val isAttached = this.setAttachmentList(fieldID, filePaths, aUniqueID, aTag, aBitmap, mFieldType)
        when (mFieldType) {
            "Image" -> {
                if (isAttached) {
                    TKHelper().setImageDisplayType(imgAttachedPreview1, aTag.mDisplaySizeType)

                    //to handle video file
                    val aExt = File(filePaths).extension

                    // The comparison is case-sensitive, so "clip.MP4" shows the image icon and
                    // hides the play overlay.
                    if (aExt == "mp4") {
                        imgPlayIcon.visibility = View.VISIBLE
                        ivFileType.setImageResource(R.drawable.ic_doc_vid)
                    } else {
                        imgPlayIcon.visibility = View.GONE
                        ivFileType.setImageResource(R.drawable.ic_doc_img)
                    }
                    linAttachmentDetails.visibility = View.VISIBLE
                    ivFileDeletee.visibility = View.VISIBLE
                    tvFileName.text = File(filePaths).name
                    Utility.setImageUpload(File(filePaths), this,
                            imgAttachedPreview1)
                }
                // Runs whether or not the attachment was accepted, and replaces the file name that
                // setAttachmentList stored with the full path.
                aTag.mValue = filePaths
                // Keeps the FormTag on the preview view so later handlers can read the field and
                // its value from the view.
                imgAttachedPreview1.tag = aTag // for original image pass
            }
            "Document" -> {
                Utility.setImageUpload(File(filePaths), this,
                        imgAttachedPreview1)
                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                TKHelper().setDocumentIcon(imgAttachedPreview1, ivFileType,
                        File(filePaths).extension)

                tvFileName.text = File(filePaths).name
                aTag.mValue = filePaths
                imgAttachedPreview1.tag = aTag // for original image pass
            }
            "Signature" -> {
                // A null bitmap leaves the preview unchanged, but the details row and delete icon
                // are still shown.
                if (aBitmap != null) {
                    Utility.setImageUploadSignature(aBitmap, this,
                            null,
                            imgAttachedPreview1)
                    imgAttachedPreview1.setPadding(15, 15, 15, 15)
                }
                ivFileType.visibility = View.GONE
                linAttachmentDetails.visibility = View.VISIBLE
                ivFileDeletee.visibility = View.VISIBLE
                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                aTag.mValue = filePaths
                imgAttachedPreview1.tag = aTag // for original image pass
            }
        }
    }

    /**
     * Returns true when an entry was added. It returns false, sometimes after an alert, when the
     * file's type is refused.
     */
    private fun setAttachmentList(fieldID: String, filePaths: String, aUniqueID: String,
            aTag: FormTag, bitmap: Bitmap?, mFieldType: String): Boolean {
        val aFileName: String
        val aValue: String
        // A signature has no file, so the bitmap's toString text serves as both value and name.
        // The bitmap itself rides on the tag.
        if (mFieldType == "Signature") {
            aValue = "$bitmap"
            aFileName = "$bitmap"
            aTag.bitmap = bitmap
        } else {
            aFileName = File(filePaths).name
            aValue = filePaths
        }

        // Breaking right after removeAt stops the loop from reading indexes that shifted down, and
        // removes only one match.
        if (attachmentList.size > 0) {
            for (i in 0 until attachmentList.size) {
                if (attachmentList[i].mobileFormFieldID == fieldID) {
                    attachmentList.removeAt(i)
                    break
                }
            }
        }

        // The branch is chosen by aTag.mFieldType, not by the mFieldType argument that chose the
        // name/value pair above.
        if (aTag.mFieldType == "Signature") {
            attachmentList.add(MobileLibraries(aUniqueID,
                    mObjectModule.moduleID.toString(),
                    mObjectModule.internalName.toString(), "",
                    currentFieldTagDetails.fieldID.toString(),
                    aTag.mFieldType!!, aValue, "0"))

            mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
            aTag.mValue = aFileName
        } else if (aTag.mFieldType == "Image") {
            val aExt = File(aValue).extension
            // The check tests whether the extension occurs as a substring, ignoring case. An allow
            // list ".jpg,.png" accepts "a.PNG", and a name with no extension gives "", which every
            // allow list contains.
            if (aTag.mFieldAllowFileType!!.contains(aExt, true)) {
                attachmentList.add(MobileLibraries(aUniqueID,
                        mObjectModule.moduleID.toString(),
                        mObjectModule.internalName.toString(),
                        "",
                        currentFieldTagDetails.fieldID.toString(), aTag.mFieldType!!, aValue, "0"))
                mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
                aTag.mValue = aFileName
            } else {
                // An Image file that fails the check is refused only when the allow list is
                // exactly ".mp4". With an allow list of ".png", "a.jpg" is still added.
                if (aTag.mFieldAllowFileType.equals(".mp4", true)) {
                    TKHelper()
                            .showAlert(mContext!!, "Required file format is " + aTag.mFieldAllowFileType)
                    return false
                } else {
                    attachmentList.add(MobileLibraries(aUniqueID,
                            mObjectModule.moduleID.toString(),
                            mObjectModule.internalName.toString(),
                            "",
                            currentFieldTagDetails.fieldID.toString(), aTag.mFieldType!!, aValue, "0"))
                    mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
                    aTag.mValue = aFileName
                }
            }
        } else {
            // For every other type a mismatch returns false. Only Document fields show the
            // required-format alert first.
            val aExt = File(aValue).extension
            if (aTag.mFieldAllowFileType!!.contains(aExt, true)) {
                attachmentList.add(MobileLibraries(aUniqueID,
                        mObjectModule.moduleID.toString(),
                        mObjectModule.internalName.toString(),
                        "",
                        currentFieldTagDetails.fieldID.toString(), aTag.mFieldType!!, aValue, "0"))
                mLogger.e("ATTACHMENTLIST", Gson().toJson(attachmentList))
                aTag.mValue = aFileName
            } else {
                when (aTag.mFieldType) {
                    "Document" -> {
                        TKHelper()
                                .showAlert(mContext!!, "Required file format is " + aTag.mFieldAllowFileType)
                        return false
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * Opens a full-width, untitled dialog with an ink pad, where Save, Clear and a close icon act
     * on the drawing of the field that aTag describes.
     */
    fun showSignatureAlert(aSignatureIMG: ImageView,
            aFiledType: Field, aTag: FormTag) {
        // Assigned before the dialog appears so that the save handler and setAttachmentList both
        // work on this field.
        currentFieldTagDetails = aTag

        try {
            val aDialog = Dialog(mContext!!)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            aDialog.setContentView(R.layout.layout_inflate_signature)
            aDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val btn_save =
                    aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_save) as Button
            val btn_clear =
                    aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_clear) as Button
            val aInk =
                    aDialog.findViewById<View>(R.id.layout_inflate_signature_ink) as InkView
            val ivClose =
                    aDialog.findViewById<ImageView>(R.id.signature_lay_close)

            // Save and Clear are enabled only while the pad holds ink, and clearing the pad
            // disables both again.
            aInk.addListener(object : InkView.InkListener {
                override fun onInkClear() {
                    btn_save.isEnabled = false
                    btn_clear.isEnabled = false
                }

                override fun onInkDraw() {
                    btn_save.isEnabled = true
                    btn_clear.isEnabled = true
                }
            })

            btn_save.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The ink is flattened onto a white background before it is stored.
                    aBitmap =
                            aInk.getBitmap(ContextCompat.getColor(getMContext()!!, R.color.white))
                    // Holds unless a later call has replaced currentFieldTagDetails with another
                    // field. In that case this save neither previews nor dismisses.
                    if (currentFieldTagDetails.fieldName == aTag.fieldName) {
                        // New lists ensure that no earlier pick is passed to the preview along
                        // with the signature.
                        photoPaths = ArrayList()
                        docPaths = ArrayList()
                        val mList = ArrayList<String>()
                        // The bitmap's string form stands in for a file path in the photo list.
                        mList.add("$aBitmap")

                        photoPaths.addAll(mList)
                        if (formType == 1) {
                            setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, aBitmap)
                        } else if (formType == 2) {
                            setImageUploadPreviewMultiple(currentFieldTagDetails, photoPaths, docPaths, aBitmap)
                        }
                        aDialog.dismiss()
                    }
                }
            })

            btn_clear.setOnClickListener(View.OnClickListener { aInk.clear() })

            ivClose.setOnClickListener(View.OnClickListener { aDialog.dismiss() })

            aDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes the view's current image as Base64 PNG text in mSignature. The drawable must be a
     * BitmapDrawable, otherwise the cast throws.
     */
    private fun setSignature(aSignatureIMG: ImageView) {
        aSignatureIMG.buildDrawingCache()
        val image = aSignatureIMG.drawable
        val bitmap = (image as BitmapDrawable).bitmap

        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 50 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream)
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
        mSignature = Base64.encodeToString(stream.toByteArray(), 0)
    }

    private fun getSignature(): String? {
        return mSignature
    }

    //**********************Parcelable Implementation***************//

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in a fixed order, and any reader must take them back in exactly this
        // order. mPassId and mPassType are lateinit and must be set before this is called.
        parcel.writeInt(mMonth)
        parcel.writeInt(mDay)
        parcel.writeInt(mYear)
        parcel.writeInt(mHours)
        parcel.writeInt(mMinutes)
        parcel.writeString(mModuleID)
        parcel.writeString(mScreenFrom)
        parcel.writeString(mPassId)
        parcel.writeString(mPassType)
        parcel.writeInt(mTabPosition)
        // Booleans are stored as one byte each: 1 for true, 0 for false.
        parcel.writeByte((if (isLinkedSubgridAdded) 1 else 0).toByte())
        parcel.writeByte((if (isTask) 1 else 0).toByte())
        parcel.writeInt(formType)
        parcel.writeString(aIsLibrary)
        parcel.writeInt(tabPoistion)
    }

    /**
     * Any exception from handing the looked-up data to the linked subgrid is printed and
     * swallowed, so the caller never sees a failure.
     */
    fun onLinkedDataReceived(lookUpPassData: LookUpPassData) {
        try {
            addingDatatoLinkedSubGrid(lookUpPassData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
