package com.pelronix.reilcrm.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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
    private var mContext: Context? = null
    private var mObjectModule: Module? = null
    private var mFragmentManager: TKFragmentManager? = null

    /**
     * Creates an attachment field: sets up the preview image and label, and handles clicks
     * that open a signature pad, an attachment picker, a file, or an image viewer.
     */
    fun attachmentUploadCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        imgAttachedPreview: ImageView,
        rlAttachmentPick: RelativeLayout?,
        tvAttachmentName: TextView,
        attachmentType: String,
        parentLayout: RelativeLayout,
        itemValue: HashMap<String, String>,
        subGrid: MobileSubgrid
    ) {
        val aTag = FormTag()
        aTag.fieldName = aFiledType.fieldName
        aTag.fieldID = aFiledType.fieldID
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.includeVideos = aFiledType.isIncludeVideos
        aTag.mFieldFormat = aFiledType.fieldFormat
        aTag.mFieldAllowFileType = aFiledType.allowedFileTypes
        aTag.fieldLength = aFiledType.fieldLength
        aTag.decimalPlace = aFiledType.decimalPlace
        tvAttachmentName.text = aFiledType.fieldName

        // Values other than "1" or "0" leave the label styling as it is.
        if (aFiledType.isRequired == "1") {
            markRequiredInRed(tvAttachmentName)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(tvAttachmentName)
        }

        // Loading Uri.EMPTY shows only the placeholder for the type. An unknown attachmentType
        // leaves the preview untouched.
        when (attachmentType) {
            "Signature" -> {
                Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_signature_placeholder)
                        .into(imgAttachedPreview)
            }
            "Image" -> {
                if (aTag.isIncludeVideos == "1") {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                } else {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                }
            }
            "Video" -> {
                Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_image_placeholder)
                        .into(imgAttachedPreview)
            }
            "Document" -> {
                Glide.with(mContext!!).load(Uri.EMPTY).fitCenter().placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
            }
        }

        // Both views carry the field's metadata in their tag. rlAttachmentPick must not be null,
        // or this throws before any listener is set.
        imgAttachedPreview.tag = aTag
        rlAttachmentPick!!.tag = aTag

        rlAttachmentPick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    rlAttachmentPick.tag = aTag

                    // Fields disabled in the sub grid ignore clicks
                    if (aFiledType.isFieldEnabledSubGrid != null && aFiledType.isFieldEnabledSubGrid == "0") {
                        return
                    }

                    // An empty value means nothing is attached yet, so a click starts capture.
                    // Otherwise it opens what is already stored.
                    if (aTag.mValue.isNullOrEmpty()) {
                        if (aTag.mFieldType == "Signature") {
                            showSignatureAlert(aFiledType, aTag, parentLayout, itemValue, subGrid)
                        } else {
                            selectAttachment(aTag, aFiledType, parentLayout, itemValue, subGrid)
                        }
                    } else {
                        if (aTag.mFieldType == "Document") {
                            // The "http" prefix also matches "https". A remote value is mapped to
                            // a local path by its last segment, e.g. ".../files/report.pdf" gives
                            // "report.pdf".
                            val absolutePath = if (aTag.mValue!!.startsWith("http")) {
                                val fileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                                // With no module set, the folder name is empty rather than
                                // failing.
                                val modelPath = mObjectModule?.internalName ?: ""
                                TKHelper().getPathFromHttpUrl(modelPath, fileName, getMContext()!!)
                            } else
                                aTag.mValue!!

                            TKHelper().openFile(absolutePath, getMContext())
                        } else {
                            val imgPaths = ArrayList<ImagesVideos>()
                            imgPaths.clear()
                            val imagesVideos = ImagesVideos()
                            imagesVideos.fileURL = aTag.mValue
                            imagesVideos.moduleName = subGrid.internalName ?: ""
                            // File.name takes the last path segment, so this works for both URLs
                            // and local paths.
                            val fileName = File(aTag.mValue!!).name
                            imagesVideos.fileName = fileName
                            val modelPath = subGrid.internalName ?: ""
                            TKHelper().getPathFromHttpUrl(modelPath, fileName, getMContext()!!)

                            imgPaths.add(imagesVideos)

                            // Any-case ".mp4" files go to the file opener instead of the image
                            // viewer. A signature that already has a value opens nothing.
                            if (File(aTag.mValue!!).extension.equals("mp4", true)) {
                                TKHelper().openFile(aTag.mValue!!, getMContext());
                            } else if (aTag.mFieldType != "Signature") {
                                val imagePager: SingleImageView
                                val bundle = Bundle()
                                bundle.putSerializable("img_paths", imgPaths)
                                // The viewer gets a one-item list, so the start position is always
                                // 0.
                                bundle.putInt("img_pos", 0)
                                bundle.putString("img_type", "img_url")
                                imagePager = SingleImageView()
                                getMFragmentManager()?.updateContent(imagePager, "TKImageViewer", bundle)
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Any failure while opening or picking is only logged, and the click has no
                    // visible effect.
                    e.printStackTrace()
                }
            }
        })
    }
}
