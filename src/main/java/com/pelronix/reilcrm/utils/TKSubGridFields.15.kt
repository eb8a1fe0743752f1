package com.pelronix.reilcrm.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.SingleImageView
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import java.io.File

class TKSubGridFields : CommonValues {

    private var mObjectModule: Module? = null
    var mContext: Context? = null
    var mFragmentManager: TKFragmentManager? = null

    /**
     * Binds one attachment cell of a subgrid row for editing. The FormTag built here is shared by
     * the delete and pick handlers, so both see the same current value.
     */
    fun attachmentUploadCreationForEdit(aFiledType: Field, aFiledSubType: FieldSubType, imgAttachedPreview: ImageView, rlAttachmentPick: RelativeLayout?, tvAttachmentName: TextView, attachmentType: String, ivFileDeletee: ImageView, linAttachmentDetails: LinearLayout, ivFileType: ImageView, tvFileName: TextView, imgPlayIcon: ImageView, parentLayout: RelativeLayout, itemValue: HashMap<String, String>, subGrid: MobileSubgrid) {
        val tag = FormTag()
        tag.fieldName = aFiledType.fieldName
        tag.fieldID = aFiledType.fieldID
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.includeVideos = aFiledType.isIncludeVideos
        tag.mFieldAllowFileType = aFiledType.allowedFileTypes
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace

        tvAttachmentName.text = aFiledType.fieldName
        // Only exact "1" or "0" change the label style. Any other value leaves it as it is.
        if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
            markRequiredInRed(tvAttachmentName)
        } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
            markNotRequired(tvAttachmentName)
        }

        when (attachmentType) {
            "Document" -> {
                // Only the entry whose key equals the field's internal name is bound. If no key
                // matches, the preview, details row and delete handler are left as they were.
                for ((key, value) in itemValue) {
                    if (key == tag.internalName) {
                        // Only values starting with "http" in any case are treated as remote.
                        // Everything else is treated as a local file path.
                        if (value.isNotEmpty() && value.startsWith("http", ignoreCase = true)) {
                            tag.mValue = value
                            val mFileName = value.substring(value.lastIndexOf('/') + 1)
                            val oPath1 = TKHelper()
                                    .getPathFromHttpUrl(mObjectModule?.internalName ?: "", mFileName, mContext!!)
                            // The details row is shown only when a local path was found for the
                            // remote file. Otherwise the plain preview is shown.
                            if (oPath1 != null && oPath1.isNotEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                            }
                            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            tvFileName.text = mFileName
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(oPath1).extension)
                            imgAttachedPreview.tag = tag
                        } else {
                            tag.mValue = value
                            if (value.isNotEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                                Glide.with(mContext!!).load(R.drawable.ic_file_placeholder).fitCenter().into(imgAttachedPreview)
                            }
                            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            tvFileName.text = File(value).name
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(value).extension)
                            imgAttachedPreview.tag = tag
                        }
                        // Clearing both the row map entry and the tag's value makes the next click
                        // on the pick area see an empty field and open the picker again.
                        ivFileDeletee.setOnClickListener {
                            itemValue[tag.internalName ?: ""] = ""
                            tag.mValue = ""
                            linAttachmentDetails.visibility = View.GONE
                            imgAttachedPreview.visibility = View.VISIBLE
                            Glide.with(mContext!!).load(R.drawable.ic_file_placeholder).fitCenter().into(imgAttachedPreview)
                        }
                    }
                }
            }
            "Image" -> setUploadingFiles(R.drawable.ic_image_placeholder, tag, itemValue, imgAttachedPreview, ivFileDeletee, linAttachmentDetails, R.drawable.ic_images_not_found, imgPlayIcon, ivFileType, tvFileName, subGrid)
            "Signature" -> setUploadingFiles(R.drawable.ic_signature_placeholder, tag, itemValue, imgAttachedPreview, ivFileDeletee, linAttachmentDetails, R.drawable.ic_signature_not_found, imgPlayIcon, ivFileType, tvFileName, subGrid)
        }

        if (aFiledType.isReadOnly == "1") {
            ivFileDeletee.visibility = View.GONE
        }
        // Any value other than "1" or "0" leaves the delete button's enabled state unchanged.
        if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
            ivFileDeletee.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
            ivFileDeletee.isEnabled = false
        }
        val aTag = tag
        rlAttachmentPick!!.tag = aTag
        // Opens an existing attachment, or lets the user sign or pick a new one
        rlAttachmentPick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    rlAttachmentPick.setTag(aTag)
                    if (aFiledType.isFieldEnabledSubGrid != null) {
                        // A field disabled in the subgrid ignores clicks entirely, including
                        // viewing an existing attachment.
                        if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) return
                    }
                    // A Signature field always reopens the signature dialog, even when a value
                    // exists, so a saved signature is never opened for viewing. A read-only field
                    // with no value does nothing on click.
                    if (aTag.mValue == null || aTag.mValue!!.isEmpty() || aTag.mFieldType == "Signature") {
                        if (aFiledType.isReadOnly != "1") {
                            if (aTag.mFieldType == "Signature") {
                                showSignatureAlert(aFiledType, aTag, parentLayout, itemValue, subGrid)
                            } else {
                                selectAttachment(aTag, aFiledType, parentLayout, itemValue, subGrid)
                            }
                        }
                    } else {
                        if (aTag.mFieldType == "Document") {
                            // This prefix check is case-sensitive, unlike the one used when
                            // binding the row.
                            val mPathURL = if (aTag.mValue!!.startsWith("http")) {
                                val mFileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                                TKHelper().getPathFromHttpUrl(subGrid.internalName ?: "", mFileName, mContext!!)
                            } else {
                                aTag.mValue!!
                            }
                            TKHelper().openFile(mPathURL, mContext)
                        } else {
                            val mplayWrapperList = mutableListOf<ImagesVideos>()
                            mplayWrapperList.clear()

                            var aImageVideo = ImagesVideos()
                            aImageVideo.fileURL = aTag.mValue
                            aImageVideo.moduleName = subGrid.internalName ?: ""
                            aImageVideo.fileName = File(aTag.mValue!!).name
                            mplayWrapperList.add(aImageVideo)

                            if (aTag.mFieldType == "Image") {
                                val mPathURL = if (aTag.mValue!!.startsWith("http")) {
                                    val mFileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                                    TKHelper().getPathFromHttpUrl(subGrid.internalName ?: "", mFileName, mContext!!)
                                } else {
                                    aTag.mValue!!
                                }

                                val fileExtn = File(mPathURL).extension
                                // An mp4 stored in an Image field opens in an external app. Other
                                // images open in the in-app viewer.
                                if (fileExtn.equals("mp4", ignoreCase = true)) {
                                    TKHelper().openFile(mPathURL, mContext)
                                } else if (aTag.mFieldType != "Signature") {
                                    val mBundle = Bundle()
                                    // mutableListOf yields an ArrayList on the JVM, so this cast
                                    // holds and the list is Serializable. The viewer gets one item
                                    // at position 0.
                                    mBundle.putSerializable("img_paths", mplayWrapperList as ArrayList<ImagesVideos>)
                                    mBundle.putString("img_type", "img_url")
                                    mBundle.putInt("img_pos", 0)
                                    mFragmentManager?.updateContent(SingleImageView(), "TKImageViewer", mBundle)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while handling the click is printed and swallowed, so the screen
                    // stays as it was.
                    e.printStackTrace()
                }
            }
        })
    }

}
