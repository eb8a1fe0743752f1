package com.pelronix.reilcrm.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Builds and clears the attachment preview inside a subgrid row, and keeps the row's itemValue map
 * in step with what is attached.
 */
class TKSubGridFields : CommonValues {

    private var mContext: Context? = null
    private lateinit var mDBHelper: TKDbHelper
    private var photoPaths  : ArrayList<String>?    = null
    private var docPaths    : ArrayList<String>?    = null

    /**
     * Attaches the first path in aImagePaths to the field whose name matches the preview's
     * FormTag. Image and Signature are attached without checks. Document is checked for existence,
     * extension and size first.
     */
    private fun setAttachmentView(
        aImagePaths: ArrayList<String>, currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>?, docPaths: ArrayList<String>?, bitmap: Bitmap?,
        aChildLayout: RelativeLayout, aField: Field, itemValue: java.util.HashMap<String, String>,
        aSubGrid: MobileSubgrid
    ) {
        val fileSizeDetails: FileSizeType = mDBHelper.getFileSizeDetails(
            "FileSizeType", aField.fileSizeTypeID
        )
        val currentTag: FormTag
        val imgAttachedPreview = aChildLayout.findViewById<ImageView>(R.id.img_attached_preview)
        val rlAttachmentPick = aChildLayout.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
        val linAttachmentDetails =
            aChildLayout.findViewById<LinearLayout>(R.id.lin_attachment_details)
        val ivFileType = aChildLayout.findViewById<ImageView>(R.id.iv_file_type)
        val ivFileDelete = aChildLayout.findViewById<ImageView>(R.id.iv_file_delete)
        val tvFileName = aChildLayout.findViewById<TextView>(R.id.tv_file_name)
        val imgPlayIcon = aChildLayout.findViewById<ImageView>(R.id.img_play_icon)
        // The pick layout's tag acts as the switch. Without it, nothing is attached and the delete
        // listener is never set.
        if (rlAttachmentPick!!.tag != null) {
            // Photo paths go before document paths. Only index 0 is used, so any path already in
            // aImagePaths comes first, and after that a photo wins over a document.
            if (photoPaths != null) {
                aImagePaths.addAll(photoPaths)
            }
            if (docPaths != null) {
                aImagePaths.addAll(docPaths)
            }
            // The preview's tag must be a FormTag or this cast throws. The delete icon gets the
            // same tag so its listener can find the field later.
            currentTag = imgAttachedPreview!!.tag as FormTag
            ivFileDelete!!.tag = currentTag
            if (aImagePaths.isNotEmpty()) {
                // One upper-cased id is made per call and shared by whichever branch attaches.
                val uniqueId = TKHelper().createUniqueId()!!
                    .uppercase()
                // Field types are compared as exact, case-sensitive strings. Any other type
                // attaches nothing.
                if (currentFieldTagDetails.mFieldType == "Image") {
                    if (currentFieldTagDetails.fieldName == (imgAttachedPreview.tag as FormTag).fieldName
                    ) {
                        allowFileAttach(
                            currentFieldTagDetails.fieldID,
                            aImagePaths[0],
                            uniqueId,
                            (imgAttachedPreview.tag as FormTag),
                            bitmap,
                            currentFieldTagDetails.mFieldType!!,
                            imgAttachedPreview,
                            tvFileName,
                            ivFileType,
                            linAttachmentDetails,
                            imgPlayIcon,
                            itemValue
                        )
                    }
                } else if (currentFieldTagDetails.mFieldType == "Signature") {
                    if (currentFieldTagDetails.fieldName == (imgAttachedPreview.tag as FormTag).fieldName
                    ) {
                        allowFileAttach(
                            currentFieldTagDetails.fieldID, aImagePaths[0],
                            uniqueId,
                            (imgAttachedPreview.tag as FormTag),
                            bitmap,
                            currentFieldTagDetails.mFieldType!!,
                            imgAttachedPreview,
                            tvFileName,
                            ivFileType,
                            linAttachmentDetails,
                            imgPlayIcon,
                            itemValue
                        )
                    }
                } else if (currentFieldTagDetails.mFieldType == "Document") {
                    // File.length() returns 0 for a missing or unreadable path, so both cases hit
                    // the "valid file" alert.
                    val fileSize = File(aImagePaths[0]).length()
                    if (currentFieldTagDetails.fieldName == (imgAttachedPreview.tag as FormTag).fieldName
                    ) {
                        if (fileSize <= 0) {
                            TKHelper().showAlert(mContext!!, "Please select valid file")
                        } else if (fileSizeDetails.byteValue != null && fileSizeDetails.byteValue != "") {
                            val currentTag = imgAttachedPreview.tag as FormTag
                            if (currentFieldTagDetails.fieldName == currentTag.fieldName
                            ) {
                                val bytes = File(aImagePaths[0]).length()
                                // allowedFileSize must be a numeric string. A null throws on !!,
                                // and non-digits throw NumberFormatException.
                                val allowFileSize =
                                    java.lang.Long.parseLong(aField.allowedFileSize!!)
                                // Integer division truncates at each step. For example, 1,572,864
                                // bytes gives 1536 KB, 1 MB and 0 GB. With an "MB" limit of 1 this
                                // passes, because the test is ">" on the truncated value.
                                val kiloBytes = bytes / 1024
                                var megaBytes = kiloBytes / 1024
                                var gigaBytes = megaBytes / 1024
                                // The extension is taken without the dot and keeps its original
                                // case.
                                val extension = File(aImagePaths[0]).extension

                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(extension)) {

                                    // The unit name is matched case-insensitively against KB, MB
                                    // and GB. Any other unit shows no alert and attaches nothing.
                                    if (fileSizeDetails.internalName
                                            .equals(
                                                "KB",
                                                ignoreCase = true
                                            )
                                    ) {
                                        if (kiloBytes > allowFileSize) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + Integer.parseInt(
                                                    aField.allowedFileSize!!
                                                ) + " " + "KB"
                                            )
                                        } else {
                                            allowFileAttach(
                                                currentFieldTagDetails.fieldID,
                                                aImagePaths[0],
                                                uniqueId,
                                                currentTag,
                                                bitmap,
                                                currentFieldTagDetails.mFieldType!!,
                                                imgAttachedPreview,
                                                tvFileName,
                                                ivFileType,
                                                linAttachmentDetails,
                                                imgPlayIcon,
                                                itemValue
                                            )
                                        }
                                    } else if (fileSizeDetails.internalName
                                            .equals(
                                                "MB",
                                                ignoreCase = true
                                            )
                                    ) {
                                        if (megaBytes > allowFileSize) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + Integer.parseInt(
                                                    aField.allowedFileSize!!
                                                ) + " " + "MB"
                                            )
                                        } else {
                                            rlAttachmentPick.visibility = View.VISIBLE
                                            allowFileAttach(
                                                currentFieldTagDetails.fieldID,
                                                aImagePaths[0],
                                                uniqueId,
                                                currentTag,
                                                bitmap,
                                                currentFieldTagDetails.mFieldType!!,
                                                imgAttachedPreview,
                                                tvFileName,
                                                ivFileType,
                                                linAttachmentDetails,
                                                imgPlayIcon,
                                                itemValue
                                            )
                                        }
                                    } else if (fileSizeDetails.internalName
                                            .equals(
                                                "GB",
                                                ignoreCase = true
                                            )
                                    ) {
                                        if (gigaBytes > allowFileSize) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + Integer.parseInt(
                                                    aField.allowedFileSize!!
                                                ) + " " + "GB"
                                            )
                                        } else {
                                            allowFileAttach(
                                                currentFieldTagDetails.fieldID, aImagePaths[0],
                                                uniqueId, currentTag, bitmap,
                                                currentFieldTagDetails.mFieldType!!,
                                                imgAttachedPreview, tvFileName,
                                                ivFileType, linAttachmentDetails,
                                                imgPlayIcon, itemValue
                                            )
                                        }
                                    }
                                } else {
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Required file format is ${currentTag.mFieldAllowFileType}"
                                    )
                                }
                            }
                        } else {
                            TKHelper().showAlert(mContext!!, "No file size exceeds the limit allowed")
                        }
                    }
                }
            }
            // The listener reads the tag when it is clicked, not when it is set, so it acts on
            // whatever FormTag the delete icon holds at that moment.
            ivFileDelete.setOnClickListener {
                val tag = ivFileDelete.tag as FormTag
                Log.e("DeletedFilePosition", tag.internalName.toString())
                imgPlayIcon.visibility = View.GONE
                linAttachmentDetails.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                // mValue is emptied before clearImage so the tag no longer carries the removed
                // file.
                tag.mValue = ""
                clearImage(tag, imgAttachedPreview, itemValue, aSubGrid)
            }
        }
    }

    /**
     * Removes an attachment from the row data and resets the preview to the placeholder for the
     * field's type.
     */
    private fun clearImage(
        aTag: FormTag, imgAttachedPreview: ImageView,
        itemValue: java.util.HashMap<String, String>,
        aSubGrid: MobileSubgrid
    ) {
        val lInternalName = aTag.internalName
        // Row data changes only when the row already has a key for this field.
        if (itemValue.containsKey(lInternalName)) {
            // The value is blanked and the row marked local ("1") only when the row has an isLocal
            // key. Otherwise itemValue keeps the old value.
            if (itemValue.containsKey(Utility.isLocal)) {
                itemValue[Utility.isLocal] = "1"
                itemValue[aTag.internalName ?: ""] = ""
            }
            // The library record's id is stored under the subgrid's internal name plus "ID", e.g.
            // "Visit" gives "VisitID". A null id is passed as "".
            if (itemValue.containsKey(aSubGrid.internalName + "ID")) {
                val lImageId = itemValue[aSubGrid.internalName + "ID"]
                mDBHelper.deleteFileInMobileLibraries(lImageId ?: "", true)
            }
        }
        if (aTag.mFieldType == "Image") {
            if (aTag.isIncludeVideos == "1") {
                // Loading Uri.EMPTY leaves Glide showing only the placeholder, which replaces the
                // previous image. Both video settings use the same image placeholder.
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(imgAttachedPreview)
            } else {
                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(imgAttachedPreview)
            }
        } else if (aTag.mFieldType == "Document") {
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
        } else if (aTag.mFieldType == "Signature") {
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                .placeholder(R.drawable.ic_signature_placeholder).into(imgAttachedPreview)
        } else if (aTag.mFieldType == "Video") {
            Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
        }
    }

}
