package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.CommonChecklistCoreSaveValue
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistFieldType
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.screens.SingleImageView
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class TKCoreInformationFragment : Fragment(), Parcelable {

    private val mLogger: Logger = Logger()

    private lateinit var tvFileName: TextView
    private lateinit var ivFileType: ImageView
    private lateinit var ivFileDeletee: ImageView

    private var mContext: Context? = null
    private var mModule: Module? = null
    lateinit var mFilterFunction: TKFilterFunction

    /*
     * Builds the attachment row of one checklist field: fills the preview, the file name
     * and the click handlers for picking, opening and deleting the attachment.
     */
    private fun attachmentUploadCreation(
        aChecklistField: ChecklistFields,
        aFiledType: ChecklistFieldType,
        imgAttachedPreview: ImageView,
        rlAttachmentPick: RelativeLayout?,
        tvAttachmentName: TextView,
        attachmentType: String,
        aBusinessValues: ArrayList<HashMap<String, String>>,
        checklistImageLAY: FrameLayout,
        linAttachmentDetails: LinearLayout,
        aCommonChecklistCoreSaveValue: CommonChecklistCoreSaveValue
    ) {
        try {
            var aCheclistFormTag = ChecklistFormTag()
            aCheclistFormTag.checklistFieldID = aChecklistField.checklistFieldID
            aCheclistFormTag.fieldLabelName = aChecklistField.fieldLabelName
            aCheclistFormTag.checklistFieldTypeName = aFiledType.checklistFieldTypeName
            tvAttachmentName.text = aChecklistField.fieldLabelName

            if (aBusinessValues.size > 0) {
                for (i in 0 until aBusinessValues.size) {
                    // containsValue checks every column of the row, so the label may match in any
                    // column.
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        val aBusinessValue = mFilterFunction.setColumnValueChecklist(
                            aBusinessValues[i],
                            aChecklistField.fieldLabelName,
                            "${aFiledType.checklistFieldTypeName}"
                        )
                        aCheclistFormTag.value = aBusinessValue
                        imgAttachedPreview.tag = aCheclistFormTag
                        aCheclistFormTag = imgAttachedPreview.tag as ChecklistFormTag
                        break
                    }
                }
                // Unlike the loop above there is no break, so when several rows contain the label,
                // the value comes from the first match but the entry core ID from the last.
                for (i in 0 until aBusinessValues.size) {
                    if (aBusinessValues[i].containsValue(aChecklistField.fieldLabelName)) {
                        aCommonChecklistCoreSaveValue.checklistEntryCoreID =
                            mFilterFunction.setColumnValueChecklistAllValues(
                                aBusinessValues[i],
                                aChecklistField.fieldLabelName,
                                "${aFiledType.checklistFieldTypeName}"
                            ).checkEntryCoreID
                    }
                }
            }

            // isMandatory is compared as text; any value other than "1" or "0" leaves the label
            // style unchanged.
            if (aChecklistField.isMandatory == "1") {
                markRequiredInRed(tvAttachmentName)
            } else if (aChecklistField.isMandatory == "0") {
                markNotRequired(tvAttachmentName)
            }

            // For an attachment type other than these three, fieldType is not set and the preview
            // gets no tag here.
            when (attachmentType) {
                "Document" -> {
                    aCheclistFormTag.fieldType = "Document"
                    linAttachmentDetails.visibility = View.GONE
                    ivFileDeletee.visibility = View.GONE
                    if (!aCheclistFormTag.value.isNullOrEmpty()) {
                        imgAttachedPreview.visibility = View.GONE
                        linAttachmentDetails.visibility = View.VISIBLE
                        linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                        tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                        // File(...).name keeps only the last path segment, e.g.
                        // "/data/x/report.pdf" shows "report.pdf".
                        tvFileName.text = File(aCheclistFormTag.value).name
                        val aTKHelper = TKHelper()
                        aTKHelper.setDocumentIcon(
                            imgAttachedPreview,
                            ivFileType,
                            File(aCheclistFormTag.value).extension
                        )
                        previewDocumentUpload(aCheclistFormTag, imgAttachedPreview)
                    } else {
                        imgAttachedPreview.visibility = View.VISIBLE
                        linAttachmentDetails.visibility = View.GONE
                        // The empty Uri has nothing to load, so the placeholder drawable is what
                        // the preview shows.
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .fitCenter()
                            .placeholder(R.drawable.ic_file_placeholder)
                            .into(imgAttachedPreview)
                    }
                    // The tag is set after fieldType so that the preview carries the finished tag.
                    imgAttachedPreview.tag = aCheclistFormTag
                }
                "Image" -> {
                    aCheclistFormTag.fieldType = "Image"
                    if (!aCheclistFormTag.value.isNullOrEmpty()) {
                        previewImageUpload(aCheclistFormTag, imgAttachedPreview)
                    } else {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .fitCenter()
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imgAttachedPreview)
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDeletee.visibility = View.GONE
                    }
                    imgAttachedPreview.tag = aCheclistFormTag
                }
                "Signature" -> {
                    aCheclistFormTag.fieldType = "Signature"
                    if (!aCheclistFormTag.value.isNullOrEmpty()) {
                        checkUrlForDownload(aCheclistFormTag.value, imgAttachedPreview, checklistImageLAY)
                        previewImageUpload(aCheclistFormTag, imgAttachedPreview)
                        linAttachmentDetails.visibility = View.VISIBLE
                        linAttachmentDetails.background =
                            ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                    } else {
                        Glide.with(mContext!!)
                            .load(Uri.EMPTY)
                            .fitCenter()
                            .placeholder(R.drawable.ic_signature_placeholder)
                            .into(imgAttachedPreview)
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDeletee.visibility = View.GONE
                    }
                    ivFileType.visibility = View.GONE
                    imgAttachedPreview.tag = aCheclistFormTag
                }
            }

            // A null pick row throws here and is caught below, so the row stays filled but gets no
            // click or delete handlers.
            rlAttachmentPick!!.tag = aCheclistFormTag

            // This handler and the delete handler share one ChecklistFormTag object, so a value
            // cleared by delete is seen here on the next click.
            rlAttachmentPick.setOnClickListener {
                rlAttachmentPick.tag = aCheclistFormTag
                // Nothing happens on click unless checkUrlForDownload returns true.
                if (checkUrlForDownload(aCheclistFormTag.value, imgAttachedPreview, checklistImageLAY)) {
                    // Signature fields never pass this test, so a signature click always goes to
                    // showSignatureAlert, whether a value exists or not.
                    if (!aCheclistFormTag.value.isNullOrEmpty() && aCheclistFormTag.fieldType != "Signature") {
                        if (aCheclistFormTag.fieldType == "Signature") {
                            showSignatureAlert(aCheclistFormTag)
                        } else {
                            if (aCheclistFormTag.fieldType == "Document") {
                                val fileName: String
                                if (aCheclistFormTag.value!!.startsWith("http")) {
                                    fileName = aCheclistFormTag.value!!.substring(aCheclistFormTag.value!!.lastIndexOf('/') + 1)
                                    // A null module or internal name throws inside the click
                                    // handler.
                                    val aFilePath = "Checklist/${mModule!!.internalName!!}"
                                    val aTKHelper = TKHelper()
                                    val filePathFromUrl = aTKHelper.getPathFromHttpUrl(aFilePath, fileName, getMContext()!!)
                                    TKHelper().openFile(filePathFromUrl, getMContext())
                                } else {
                                    val filePathFromFile = aCheclistFormTag.value!!
                                    TKHelper().openFile(filePathFromFile, getMContext())
                                }
                            } else {
                                val aImagesVideosArrayList: ArrayList<ImagesVideos> = arrayListOf()
                                aImagesVideosArrayList.clear()
                                val aFileUrl = ImagesVideos()
                                aFileUrl.fileURL = aCheclistFormTag.value
                                aFileUrl.moduleName = "Checklist/${mModule!!.internalName}"
                                aFileUrl.fileName = File(aCheclistFormTag.value!!).name
                                aImagesVideosArrayList.add(aFileUrl)

                                // The extension match ignores case, so "clip.MP4" also opens
                                // through openFile instead of the image viewer.
                                if (File(aCheclistFormTag.value!!).extension.equals(
                                        "mp4",
                                        true
                                    )
                                ) {
                                    TKHelper().openFile(aCheclistFormTag.value!!, getMContext())
                                } else {
                                    if (aCheclistFormTag.fieldType != "Signature") {
                                        val aBundle = Bundle()
                                        // The viewer gets a one-item list and starts at position
                                        // 0.
                                        aBundle.putSerializable("img_paths", aImagesVideosArrayList as Serializable)
                                        aBundle.putInt("img_pos", 0)
                                        aBundle.putString("img_type", "img_url")
                                        getMFragmentManager().updateContent(SingleImageView(), "TKImageViewer", aBundle)
                                    }
                                }
                            }
                        }
                    } else {
                        if (aCheclistFormTag.fieldType == "Signature") {
                            showSignatureAlert(aCheclistFormTag)
                        } else {
                            selectAttachment(aCheclistFormTag, aChecklistField)
                        }
                    }
                }
            }

            ivFileDeletee.setOnClickListener {
                mLogger.e("DeletedFilePosition", "${aCheclistFormTag.fieldLabelName}")
                linAttachmentDetails.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                // An empty value makes the next click on the pick row start a new selection
                // instead of opening the old file.
                aCheclistFormTag.value = ""
                imgAttachedPreview.tag
                ivFileDeletee.tag
                clearImage(aCheclistFormTag, imgAttachedPreview)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
