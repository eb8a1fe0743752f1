/*
 * Builds two kinds of form widgets: attachment pickers and read-only user fields. For an
 * attachment, field metadata is packed into one FormTag. That tag sets the label's required
 * styling and is attached to both the preview and the pick container. A tap then either shows the
 * value already stored in the tag or starts a new pick. For a CreatedBy or ModifiedBy lookup
 * field, the input is locked and filled with the current user. Both builders need mContext
 * assigned first, because it is dereferenced with !!.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.MobileFormField
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.io.File

// This file holds one part of the TKAddFormFragment class: the code that builds the attachment
// and system field views. The members below are declared in other parts of the class and are
// used here:
//   private mObjectModule: Module
//   val mFragmentManager: TKFragmentManager
//   private fun TextInputLayout.markNotRequired()
//   private fun TextInputLayout.markRequiredInRed()
//   private fun TextView.markRequiredInRed()
//   private fun TextView.markNotRequired()
//   private fun selectAttachment(clickFieldInfo: FormTag, aFiledType: Field)
//   fun showSignatureAlert(aFiledType: Field, aTag: FormTag)
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Every Glide load and helper call below dereferences this with !!, so running a builder while
     * it is null throws.
     */
    var mContext: Context? = null

    private fun attachmentUploadCreation(
        aMobileFormField: MobileFormField, aFiledType: Field,
        aFiledSubType: FieldSubType, imgAttachedPreview: ImageView,
        rlAttachmentPick: RelativeLayout?, tvAttachmentName: TextView,
        attachmentType: String?, aFormType: String?
    ) {
        // This one tag object is shared by the preview, the container and the click listener, so
        // any mValue stored in it later decides what a tap does.
        val aTag = FormTag()
        aTag.fieldName = aMobileFormField.fieldName
        aTag.fieldID = aMobileFormField.fieldID
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.isIncludeVideos = aFiledType.isIncludeVideos
        aTag.mFieldFormat = aFiledType.fieldFormat
        aTag.mFieldAllowFileType = aFiledType.allowedFileTypes
        aTag.mDisplaySizeType = aFiledType.displayOption
        aTag.fieldLength = aFiledType.fieldLength
        aTag.decimalPlace = aFiledType.decimalPlace
        aTag.formType = aFormType

        tvAttachmentName.text = aFiledType.fieldName
        // isRequired is a string flag; any value other than "1" or "0", including null, leaves the
        // label styling as it was.
        if (aMobileFormField.isRequired == "1") {
            tvAttachmentName.markRequiredInRed()
        } else if (aMobileFormField.isRequired == "0") {
            tvAttachmentName.markNotRequired()
        }

        // Nothing real is loaded here; the placeholder drawable marks the attachment kind, and a
        // null or unlisted type loads nothing into the preview.
        when (attachmentType) {
            "Image" -> {
                // The "1" flag picks the combined image-and-video placeholder instead of the plain
                // image one.
                if (aTag.isIncludeVideos == "1") {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                        .placeholder(R.drawable.ic_image_video_placeholder).into(imgAttachedPreview)
                } else {
                    Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                        .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                }
            }
            "Video" -> Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                .placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
            "Document" -> Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
            "Signature" -> Glide.with(mContext!!).load(Uri.EMPTY).fitCenter()
                .placeholder(R.drawable.ic_signature_placeholder).into(imgAttachedPreview)
        }
        imgAttachedPreview.tag = aTag
        // The !! throws if no pick container was passed in.
        rlAttachmentPick!!.tag = aTag

        rlAttachmentPick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                rlAttachmentPick.tag = aTag
                // If the tag value is not blank meaning that already a file is selected for the field.
                if (!aTag.mValue.isNullOrEmpty() && aTag.mFieldType != "Signature") {
                    if (aTag.mFieldType == "Document") {
                        // For a value starting with "http" whose text after the last '/' is
                        // report.pdf, fileName becomes report.pdf, and the helper maps it with the
                        // module's internal name to a local path; any other value is used as a
                        // path directly.
                        val filePath = if (aTag.mValue!!.startsWith("http")) {
                            val fileName = aTag.mValue!!.substring(aTag.mValue!!.lastIndexOf('/') + 1)
                            TKHelper().getPathFromHttpUrl(mObjectModule.internalName!!, fileName, mContext!!)
                        } else {
                            aTag.mValue!!
                        }
                        TKHelper().openFile(filePath, mContext)
                    } else {
                        val images: ArrayList<ImagesVideos?>? = ArrayList()
                        images?.clear()
                        val infoObject = ImagesVideos()
                        infoObject.fileURL = aTag.mValue
                        infoObject.moduleName = mObjectModule.internalName
                        // File.name keeps only the text after the last path separator.
                        val fileName = File(aTag.mValue!!).name
                        infoObject.fileName = fileName
                        TKHelper().getPathFromHttpUrl(mObjectModule.internalName!!, fileName, mContext!!)
                        images?.add(infoObject)

                        // Only in case of video
                        if (File(aTag.mValue!!).extension.equals("mp4", ignoreCase = true)) {
                            TKHelper().openFile(aTag.mValue!!, mContext)
                        } else if (aTag.mFieldType != "Signature") {
                            // The viewer gets a one-item list, starts at position 0 and is told
                            // the entries are URLs; it is shown under the name "TKImageViewer".
                            val bundle = Bundle().apply {
                                putSerializable("img_paths", images)
                                putInt("img_pos", 0)
                                putString("img_type", "img_url")
                            }
                            mFragmentManager.updateContent(SingleImageView(), "TKImageViewer", bundle)
                        }
                    }
                } else {
                    // With no stored value, a Signature field opens the signature dialog and every
                    // other type opens the picker with the same shared tag.
                    if (aTag.mFieldType == "Signature") {
                        showSignatureAlert(aFiledType, aTag)
                    } else {
                        selectAttachment(aTag, aFiledType)
                    }
                }
            }
        })
    }

    // To create user / system field i.e. CreatedBy, ModifiedBy
    private fun userSystemFieldCreation(aMobileFormField: MobileFormField, aFiledType: Field,
                                        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
                                        aSpinnerEDT: TextInputEditText) {
        // These four settings together make the input display-only: it is disabled, cannot take
        // focus, shows no keyboard and has no cursor.
        aSpinnerEDT.isEnabled = false
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.setShowSoftInputOnFocus(false)
        aSpinnerEDT.isCursorVisible = false
        aSpinnerLAY.hint = aMobileFormField.fieldName
        // Names are matched ignoring case; any other field, or a subtype other than LookupLite,
        // gets only the locked input and hint, with no tag or text.
        if (aFiledType.internalName.equals("CreatedBy", ignoreCase = true) ||
            aFiledType.internalName.equals("ModifiedBy", ignoreCase = true)) {
            if (aFiledSubType.internalName == "LookupLite") {
                val tag = FormTag()

                tag.fieldName = aMobileFormField.fieldName
                tag.internalName = aFiledType.internalName
                tag.mFieldType = aFiledSubType.internalName
                tag.commaSeparate = aFiledType.isCommaSeperated
                tag.mFieldFormat = aFiledType.fieldFormat

                // The field metadata goes on the edit text, but the user object goes on the
                // layout, so code reading this field must check both views.
                aSpinnerEDT.tag = tag
                aSpinnerEDT.setText(TKHelper().currentUserFullName)
                aSpinnerLAY.tag = TKHelper().currentUser
            }
        }
    }
}
