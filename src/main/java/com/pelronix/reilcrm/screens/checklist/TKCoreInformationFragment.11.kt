package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.Logger
import java.io.File

class TKCoreInformationFragment : Fragment(), Parcelable {

    private val mLogger = Logger(this::class.java.simpleName)
    private var mContext: Context? = null
    private var photoPaths: ArrayList<String>? = null
    private var docPaths: ArrayList<String>? = null
    lateinit var myDynamicLAY: LinearLayout

    private lateinit var currentField: ChecklistFields


    /**
     * Walks every row of myDynamicLAY and every child of each row's dynamic_parent_layout. One
     * filePathsList is shared by all the calls, so it keeps growing as the walk goes on.
     */
    private fun setImageUploadPreviewSingle(
        currentFieldTagDetails: ChecklistFormTag, photoPaths: ArrayList<String>?,
        docPaths: ArrayList<String>?, aBitmap: Bitmap? = null
    ) {
        try {
            val filePathsList = arrayListOf<String>()
            for (j in 0 until myDynamicLAY.childCount) {
                // If a row has no dynamic_parent_layout, reading childCount throws. The catch
                // below then stops the walk, so later rows are not visited.
                val dynamicParent = myDynamicLAY.getChildAt(j)
                    .findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                // get the child
                for (k in 0 until dynamicParent.childCount) {
                    setAttachmentView(
                        filePathsList,
                        currentFieldTagDetails,
                        photoPaths,
                        docPaths,
                        aBitmap,
                        dynamicParent.getChildAt(k)
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills one attachment view with the first picked path, but only when the view's tag label
     * matches currentFieldTagDetails. Any failure here is printed and skips this view only.
     */
    private fun setAttachmentView(
        filePaths: ArrayList<String>,
        currentFieldTagDetails: ChecklistFormTag,
        photoPaths: ArrayList<String>?,
        docPaths: ArrayList<String>?,
        aBitmap: Bitmap? = null, aSubChildView: View
    ) {
        try {
            val imgAttachedPreview: ImageView = aSubChildView.findViewById(R.id.img_attached_preview)
            val rlAttachmentPick: RelativeLayout = aSubChildView.findViewById(R.id.rl_attachment_pick)
            val linAttachmentDetails: LinearLayout =
                aSubChildView.findViewById<LinearLayout>(R.id.lin_attachment_details)
            val ivFileType: ImageView = aSubChildView.findViewById(R.id.iv_file_type)
            val ivFileDelete: ImageView = aSubChildView.findViewById(R.id.iv_file_delete)
            val tvFileName: TextView = aSubChildView.findViewById(R.id.tv_file_name)
            val imgPlayIcon: ImageView = aSubChildView.findViewById(R.id.img_play_icon)

            // Only views whose picker has a tag are handled. Untagged views get neither a preview
            // nor a delete listener.
            if (rlAttachmentPick.tag != null) {
                if (photoPaths != null) {
                    // filePaths is shared across calls, so every tagged view appends both lists
                    // again. Example: photoPaths ["/a.jpg"], docPaths ["/b.pdf"] and three tagged
                    // views give six entries. filePaths[0] stays "/a.jpg".
                    filePaths.addAll(photoPaths)
                }
                if (docPaths != null) {
                    filePaths.addAll(docPaths)
                }
                // The delete listener below reads this tag when clicked. If the preview tag is not
                // a ChecklistFormTag, the cast throws and the whole view is skipped.
                ivFileDelete.tag = imgAttachedPreview.tag as ChecklistFormTag
                if (filePaths.isNotEmpty()) {
                    // A new id is made for every tagged view, even if nothing ends up attached.
                    val uniqueId = TKHelper().createUniqueId().toUpperCase()
                    if (currentFieldTagDetails.fieldType == "Image") {
                        val tag = imgAttachedPreview.tag as ChecklistFormTag
                        if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                            // File.length() returns 0 for a missing or unreadable path, so such a
                            // file always passes the size checks below.
                            val oldFileSize = File(filePaths[0]).length()
                            val file = File(filePaths[0])

                            // The limit comes from currentField, not from the passed tag details.
                            // currentField must be initialised and allowedMaximumSize must be
                            // non-null, or the view is skipped.
                            val newMaxFileSize = currentField.allowedMaximumSize!!.toLong()

                            // This holds the extension without its dot and in its original case.
                            // For example, "photo.JPG" gives "JPG".
                            val fileLength = file.extension

                            // This overwrites the allowed types on the passed object, so Image
                            // fields are always checked against this fixed list.
                            currentFieldTagDetails.allowedFileTypes = ".jpg,.jpeg,.png,.mp4"
                            if (TKHelper().checkImageFileFormat(
                                    currentFieldTagDetails.allowedFileTypes!!,
                                    fileLength
                                )
                            ) {
                                // All three unit branches compare the same way and differ only in
                                // the unit named in the alert. A unit other than KB, MB or GB
                                // attaches with no size check.
                                if (TKHelper().getFileFormat(newMaxFileSize)
                                        .equals("KB", ignoreCase = true)
                                ) {
                                    if (TKHelper().getFileFormatAndSize(oldFileSize, "0").toLong() > newMaxFileSize) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit $newMaxFileSize KB"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                } else if (TKHelper().getFileFormat(newMaxFileSize)
                                        .equals("MB", ignoreCase = true)
                                ) {
                                    if (TKHelper().getFileFormatAndSize(oldFileSize, "0").toLong() > newMaxFileSize) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit $newMaxFileSize MB"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                } else if (TKHelper().getFileFormat(newMaxFileSize)
                                        .equals("GB", ignoreCase = true)
                                ) {
                                    if (TKHelper().getFileFormatAndSize(oldFileSize, "0").toLong() > newMaxFileSize) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit $newMaxFileSize GB"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                } else {
                                    // The unit is not KB, MB or GB, so the file is attached
                                    // without a size limit.
                                    allowFileAttach(
                                        checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                        filePath = filePaths[0],
                                        uniqueId = uniqueId,
                                        tag = tag,
                                        aBitmap = aBitmap,
                                        fieldType = currentFieldTagDetails.fieldType!!,
                                        imgAttachedPreview = imgAttachedPreview,
                                        tvFileName = tvFileName,
                                        ivFileType = ivFileType,
                                        linAttachmentDetails = linAttachmentDetails,
                                        imgPlayIcon = imgPlayIcon,
                                        ivFileDelete = ivFileDelete,
                                    )
                                }
                            } else {
                                TKHelper().showAlert(
                                    mContext!!,
                                    "Required file format is ${tag.allowedFileTypes}"
                                )
                            }
                        }
                    } else if (currentFieldTagDetails.fieldType == "Signature") {
                        // Signatures are attached with no format or size check.
                        val tag = imgAttachedPreview.tag as ChecklistFormTag
                        if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                            allowFileAttach(
                                checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                filePath = filePaths[0],
                                uniqueId = uniqueId,
                                tag = tag,
                                aBitmap = aBitmap,
                                fieldType = currentFieldTagDetails.fieldType!!,
                                imgAttachedPreview = imgAttachedPreview,
                                tvFileName = tvFileName,
                                ivFileType = ivFileType,
                                linAttachmentDetails = linAttachmentDetails,
                                imgPlayIcon = imgPlayIcon,
                                ivFileDelete = ivFileDelete,
                            )
                        }
                    } else if (currentFieldTagDetails.fieldType == "Document") {
                        val tag = imgAttachedPreview.tag as ChecklistFormTag
                        if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                            if (currentFieldTagDetails.fieldLabelName == tag.fieldLabelName) {
                                val oldFileSize = File(filePaths[0]).length()
                                val newMaxFileSize = currentField.allowedMaximumSize!!.toLong()
                                val oldMaxFileSize =
                                    TKHelper().getFileFormatAndSize(oldFileSize, "0")
                                val newMaxFileSize1 =
                                    TKHelper().getFileFormatAndSize(newMaxFileSize, "0")

                                mLogger.e(
                                    "FILE_SIZES",
                                    "$oldMaxFileSize > $newMaxFileSize1"
                                )
                                // When allowedFileTypes is null, any extension is accepted.
                                // Otherwise this is a case-sensitive substring test, so "pdf"
                                // matches ".pdf,.docx". A file with no extension gives "", and
                                // contains("") is always true.
                                val fileLength = File(filePaths[0]).extension
                                // A rejected format skips the size check but still wires the delete button
                                run attach@{
                                    if (currentFieldTagDetails.allowedFileTypes != null) {
                                        if (!currentFieldTagDetails.allowedFileTypes!!
                                                .contains(fileLength)
                                        ) {
                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Required file format is ${tag.allowedFileTypes}"
                                            )
                                            // This leaves only the run block. The delete listener
                                            // below is still attached.
                                            return@attach
                                        }
                                    }
                                    if (TKHelper().getFileFormatAndSize(oldFileSize, "0") < TKHelper().getFileFormatAndSize(
                                            newMaxFileSize,
                                            "0"
                                        )
                                    ) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + "${
                                                TKHelper().getFileFormatAndSize(
                                                    newMaxFileSize,
                                                    "1"
                                                )
                                            }"
                                        )
                                    } else {
                                        allowFileAttach(
                                            checklistFieldID = currentFieldTagDetails.checklistFieldID,
                                            filePath = filePaths[0],
                                            uniqueId = uniqueId,
                                            tag = tag,
                                            aBitmap = aBitmap,
                                            fieldType = currentFieldTagDetails.fieldType!!,
                                            imgAttachedPreview = imgAttachedPreview,
                                            tvFileName = tvFileName,
                                            ivFileType = ivFileType,
                                            linAttachmentDetails = linAttachmentDetails,
                                            imgPlayIcon = imgPlayIcon,
                                            ivFileDelete = ivFileDelete,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Set on every pass for a tagged view, even when nothing was attached. Each pass
                // replaces the previous listener.
                ivFileDelete.setOnClickListener {
                    // The tag is read at click time, so it reflects whatever was assigned to
                    // ivFileDelete last.
                    val tag = ivFileDelete.tag as ChecklistFormTag
                    mLogger.e("DeletedFilePosition", "${tag.fieldLabelName}")
                    imgPlayIcon.visibility = View.GONE
                    linAttachmentDetails.visibility = View.GONE
                    imgAttachedPreview.visibility = View.VISIBLE
                    // Clearing value drops the stored attachment for this field. Only the UI reset
                    // follows.
                    tag.value = ""
                    ivFileDelete.tag
                    clearImage(tag, imgAttachedPreview)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts back the placeholder that matches the field type. Loading Uri.EMPTY makes Glide show
     * the placeholder instead of the old image. A null mContext or an unknown fieldType leaves the
     * view unchanged.
     */
    private fun clearImage(aTag: ChecklistFormTag, imgAttachedPreview1: ImageView) {
        try {
            when (aTag.fieldType) {
                "Signature" -> Glide.with(mContext!!)
                    .load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_signature_placeholder)
                    .into(imgAttachedPreview1)
                "Image" -> {
                    // "1" selects the combined image-and-video placeholder. Any other value,
                    // including null, uses the image-only placeholder.
                    if (aTag.isAllowVideo == "1") {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .centerCrop()
                            .placeholder(R.drawable.ic_image_video_placeholder)
                            .into(imgAttachedPreview1)
                    } else {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .centerCrop()
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imgAttachedPreview1)
                    }
                }
                "Video" -> Glide.with(mContext!!)
                    .load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
                "Document" -> Glide.with(mContext!!)
                    .load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_file_placeholder)
                    .into(imgAttachedPreview1)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


}
