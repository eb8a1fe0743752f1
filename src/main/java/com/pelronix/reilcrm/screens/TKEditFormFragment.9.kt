package com.pelronix.reilcrm.screens

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Fragment that builds edit-form field views from a record's business values; the members below
 * set up attachment fields (Image, Document, Signature) and read-only user system fields.
 */
class TKEditFormFragment() : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable,
    ListenerEmbEdit, onEditBack {

    /**
     * Nullable, but every Glide and drawable call below dereferences it with !!, so it must be set
     * before either builder method runs.
     */
    private var mContext: Context? = null
    /**
     * The attachment code reads its internalName to find where a remote file's local copy lives;
     * reading it before it is assigned throws.
     */
    private lateinit var mObjectModule: Module
    /**
     * Used only for CreatedBy fields, to pull the stored column value out of the business values
     * map.
     */
    private lateinit var mFilterFunction: TKFilterFunction
    /**
     * Turns a stored CreatedBy value into the display text shown in the field.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * A single shared view rather than one per field, so each call to setUploadingFiles overwrites
     * the file name left by the previous call.
     */
    private lateinit var tvFileName: TextView
    /**
     * Shared like tvFileName: the last attachment field set up decides its icon and visibility.
     */
    private lateinit var ivFileType: ImageView

    /**
     * Prepares the attachment preview and file controls for the value stored under the tag's field,
     * and wires the delete button to reset the field to its placeholder.
     */
    private fun setUploadingFiles(
        icImageUpload: Int,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        imgAttachedPreview: ImageView,
        ivFileDelete: ImageView,
        linAttachmentDetails: LinearLayout,
        ivFileNotFound: Int,
        aSaveValue: CommonSaveValue,
        imgPlayIcon: ImageView,
        aFiledType: Field
    ) {
        // Scans every entry and acts only on the one whose key equals the tag's internalName. If
        // no key matches, no view changes and no delete listener is attached.
        for ((key, value) in aBusinessValues) {
            if (key == aTag.internalName) {
                // Values starting with "http" in any case count as remote files that may already
                // be on the device. Anything else counts as a local file path, or as nothing when
                // it is empty.
                if (value.isNotEmpty() && (value.startsWith("http", ignoreCase = true))) {
                    // Keeps the text after the last slash, so a value ending in "/docs/report.pdf"
                    // gives "report.pdf". With no slash, lastIndexOf returns -1, the substring
                    // starts at 0 and the whole value is kept.
                    val fileName = value.substring(value.lastIndexOf('/') + 1)
                    aTag.mValue = value
                    // The helper maps module name and file name to a local path. A null or empty
                    // result means there is no local copy, and the placeholder branch below runs.
                    val aAbsolutePath =
                        TKHelper().getPathFromHttpUrl(mObjectModule.internalName!!, fileName, mContext!!)
                    // The original remote value is recorded as oldValue whether or not a local
                    // copy is found.
                    aSaveValue.oldValue = value
                    if (aAbsolutePath != null && aAbsolutePath != "") {
                        // Signatures drop the file-type icon and file name and get padding on a
                        // transparent background. Other types show the name taken from the URL.
                        if (aTag.mFieldType == "Signature") {
                            ivFileDelete.visibility = View.VISIBLE
                            linAttachmentDetails.visibility = View.VISIBLE
                            ivFileType.visibility = View.GONE
                            imgAttachedPreview.setPadding(10, 5, 10, 5)
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                        } else {
                            linAttachmentDetails.visibility = View.VISIBLE
                            ivFileDelete.visibility = View.VISIBLE
                            tvFileName.text = fileName
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                        }
                        val mVideoFile = File(aAbsolutePath)
                        // The local file's extension alone decides video or image. "mp4" in any
                        // case shows the play overlay and the video icon, and uses a
                        // video-specific error drawable.
                        if (mVideoFile.extension.equals("mp4", ignoreCase = true)) {
                            imgPlayIcon.visibility = View.VISIBLE
                            ivFileType.setImageResource(R.drawable.ic_doc_vid)
                            Glide.with(mContext!!)
                                .load(Uri.fromFile(mVideoFile))
                                .fitCenter()
                                .placeholder(icImageUpload)
                                .error(R.drawable.ic_video_not_found)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(imgAttachedPreview)
                        } else {
                            // Only Image fields apply the field's displayOption to the preview;
                            // Documents keep the default scaling.
                            if (aTag.mFieldType == "Image") {
                                TKHelper().setImageDisplayType(imgAttachedPreview, aFiledType.displayOption)
                            }
                            imgPlayIcon.visibility = View.GONE
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                            Glide.with(mContext!!)
                                .load(File(aAbsolutePath))
                                .fitCenter()
                                .placeholder(icImageUpload)
                                .error(R.drawable.ic_images_not_found)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(imgAttachedPreview)
                        }
                        // The FormTag is stored on the preview so the delete handler can read it
                        // back later.
                        imgAttachedPreview.tag = aTag
                    } else {
                        // Remote value with no local copy: details and delete are hidden. Image
                        // fields pick the photo-and-video placeholder when isIncludeVideos is "1",
                        // else the photo one. Signatures get the signature placeholder. Documents
                        // keep whatever the preview already shows.
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDelete.visibility = View.GONE
                        imgAttachedPreview.tag = aTag
                        if (aTag.mFieldType == "Image") {
                            if (aTag.isIncludeVideos == "1") {
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_video_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                            } else {
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                            }
                        } else if (aTag.mFieldType == "Signature") {
                            Glide.with(mContext!!)
                                .load(R.drawable.ic_signature_placeholder)
                                .fitCenter()
                                .into(imgAttachedPreview)
                            ivFileType.visibility = View.GONE
                        }
                    }
                } else {
                    // Non-http branch: a non-empty value is treated directly as a local file path.
                    // It is still recorded as oldValue.
                    aSaveValue.oldValue = value
                    if (value.isNotEmpty()) {
                        if (aTag.mFieldType == "Signature") {
                            linAttachmentDetails.visibility = View.VISIBLE
                            imgAttachedPreview.setPadding(10, 5, 10, 5)
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                            ivFileDelete.visibility = View.VISIBLE
                            ivFileType.visibility = View.GONE
                        } else {
                            // Any non-Signature type ending in mp4 gets the play overlay. Only
                            // Image fields get the display option and the image icon, so a non-mp4
                            // Document leaves ivFileType as it was.
                            if (File(value).extension.equals("mp4", ignoreCase = true)) {
                                imgPlayIcon.visibility = View.VISIBLE
                                ivFileType.setImageResource(R.drawable.ic_doc_vid)
                            } else {
                                if (aTag.mFieldType == "Image") {
                                    TKHelper().setImageDisplayType(
                                        imgAttachedPreview,
                                        aFiledType.displayOption
                                    )
                                    ivFileType.setImageResource(R.drawable.ic_doc_img)
                                }
                                imgPlayIcon.visibility = View.GONE
                            }
                            linAttachmentDetails.visibility = View.VISIBLE
                            ivFileDelete.visibility = View.VISIBLE
                        }
                        // Unlike the remote branch, the error drawable here comes from the
                        // caller's ivFileNotFound. All types, Signatures included, load the file
                        // itself.
                        Glide.with(mContext!!)
                            .load(File(value))
                            .fitCenter()
                            .placeholder(icImageUpload)
                            .error(ivFileNotFound)
                            .into(imgAttachedPreview)
                        // mValue is set only when a value exists. For an empty value the tag keeps
                        // whatever mValue it already had.
                        aTag.mValue = value
                        tvFileName.text = File(value).name
                        imgAttachedPreview.tag = aTag
                    } else {
                        // Empty value: details and delete are hidden and only a placeholder is
                        // drawn. Image fields choose their placeholder here from the extension
                        // check, not from isIncludeVideos.
                        linAttachmentDetails.visibility = View.GONE
                        ivFileDelete.visibility = View.GONE
                        if (aTag.mFieldType == "Image") {
                            if (File(value).extension.equals("mp4", ignoreCase = true)) {
                                imgPlayIcon.visibility = View.VISIBLE
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            } else {
                                imgPlayIcon.visibility = View.GONE
                                Glide.with(mContext!!)
                                    .load(R.drawable.ic_image_video_placeholder)
                                    .fitCenter()
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            }
                        } else {
                            Glide.with(mContext!!)
                                .load(R.drawable.ic_signature_placeholder)
                                .fitCenter()
                                .into(imgAttachedPreview)
                            imgAttachedPreview.tag = aTag
                        }
                    }
                }
                // Attached once per matching key, replacing any earlier listener on the same
                // button. The handler captures aTag and the passed views, not the shared fields.
                ivFileDelete.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The cast relies on every branch above having set the preview's tag to a
                        // FormTag before the button can be pressed.
                        val atag =
                            imgAttachedPreview.tag as FormTag
                        mLogger.e("DeletedFilePosition", "${aTag.internalName}")
                        // Whatever the type, the details row and play overlay are hidden and the
                        // preview is forced visible before the value is cleared.
                        linAttachmentDetails.visibility = View.GONE
                        imgAttachedPreview.visibility = View.VISIBLE
                        imgPlayIcon.visibility = View.GONE
                        // Only Image, Document and Signature clear mValue, on both the captured
                        // tag and the one read from the view. Any other type just hides the views
                        // and keeps its value.
                        if (aTag.mFieldType == "Image") {
                            atag.mValue = ""
                            aTag.mValue = ""
                            if (aTag.isIncludeVideos == "1") {
                                Glide.with(mContext!!)
                                    .load(Uri.EMPTY)
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_image_video_placeholder)
                                    .into(imgAttachedPreview)
                            } else {
                                Glide.with(mContext!!)
                                    .load(Uri.EMPTY)
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_image_placeholder)
                                    .into(imgAttachedPreview)
                            }
                            // After a delete, the display type is reset to the fixed option "3"
                            // instead of the field's own displayOption.
                            TKHelper().setImageDisplayType(imgAttachedPreview, "3")
                            imgAttachedPreview.tag = aTag
                        } else if (aTag.mFieldType == "Document") {
                            atag.mValue = ""
                            aTag.mValue = ""
                            Glide.with(mContext!!)
                                .load(Uri.EMPTY)
                                .centerCrop()
                                .placeholder(R.drawable.ic_file_placeholder)
                                .into(imgAttachedPreview)
                            imgAttachedPreview.tag = aTag
                        } else if (aTag.mFieldType == "Signature") {
                            atag.mValue = ""
                            aTag.mValue = ""
                            Glide.with(mContext!!)
                                .load(Uri.EMPTY)
                                .centerCrop()
                                .placeholder(R.drawable.ic_signature_placeholder)
                                .into(imgAttachedPreview)
                            imgAttachedPreview.tag = aTag
                        }
                    }
                })
            }
        }
    }

    /**
     * Sets up a read-only system field such as CreatedBy or ModifiedBy with the matching user.
     */
    private fun userSystemFieldCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {

        // Together with isEnabled = false below, these stop focus, the soft keyboard and the
        // cursor, so the user can never edit the value.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        aSpinnerLAY.hint = aMobileFormField.fieldName
        // This base tag carries fieldID, fieldLength and decimalPlace. The LookupLite branches
        // below replace it with a tag that sets none of these three.
        val aTag = FormTag()
        aTag.fieldID = aMobileFormField.fieldID
        aTag.fieldName = aMobileFormField.fieldName
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.commaSeparate = aFiledType.isCommaSeperated
        aTag.mFieldFormat = aFiledType.fieldFormat
        aTag.fieldLength = aFiledType.fieldLength
        aTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = aTag
        aSpinnerEDT.isEnabled = false

        // The field name is matched without regard to case, but the subtype must be exactly
        // "LookupLite". Otherwise only the hint and base tag are set and the text stays empty.
        if (aFiledType.internalName.equals("ModifiedBy", ignoreCase = true)) {
            if (aFiledSubType.internalName == "LookupLite") {
                val aTag = FormTag()
                aTag.fieldName = aMobileFormField.fieldName
                aTag.internalName = aFiledType.internalName
                aTag.mFieldType = aFiledSubType.internalName
                aTag.commaSeparate = aFiledType.isCommaSeperated
                aTag.mFieldFormat = aFiledType.fieldFormat
                aSpinnerEDT.tag = aTag

                // ModifiedBy ignores aBusinessValues and always shows TKHelper's current user full
                // name. The layout's tag holds TKHelper's currentUser, apart from the displayed
                // text.
                aSpinnerEDT.setText(TKHelper().currentUserFullName)
                aSpinnerLAY.tag = TKHelper().currentUser
            }
        } else if (aFiledType.internalName.equals("CreatedBy", ignoreCase = true)) {
            if (aFiledSubType.internalName == "LookupLite") {
                val aTag = FormTag()
                aTag.fieldName = aMobileFormField.fieldName
                aTag.internalName = aFiledType.internalName
                aTag.mFieldType = aFiledSubType.internalName
                aTag.commaSeparate = aFiledType.isCommaSeperated
                aTag.mFieldFormat = aFiledType.fieldFormat
                aSpinnerEDT.tag = aTag

                // CreatedBy reads the stored column value from the business values, shows the text
                // getLoginsInfo returns for it, and keeps the raw column value as the layout's
                // tag. setColumnValue runs twice with the same arguments, once for the text and
                // once for the tag.
                aSpinnerEDT.setText(
                    mDBHelper.getLoginsInfo(
                        mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            aFiledSubType.internalName.toString()
                        )
                    )
                )
                aSpinnerLAY.tag = mFilterFunction.setColumnValue(
                    aBusinessValues,
                    aFiledType,
                    aFiledSubType.internalName.toString()
                )

            }
        }
    }
}
