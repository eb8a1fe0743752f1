/*
 * Validates a file the user picked for an Image, Signature or Document field on an edit form and
 * shows it in that field's attachment row. It also wires a delete button that puts the row back to
 * its empty placeholder. The fragment's fields carry the data: currentField supplies the allowed
 * size number, aFileSizeType supplies the unit and byteValue, and mContext is used for alerts and
 * image loading. These must be set before a picked file reaches setAttachmentView. The picked path
 * then flows through the type, format and size checks into allowFileAttach, which fills the row.
 * Every rejection ends in a TKHelper alert and leaves the row unchanged.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import java.io.File
import java.util.Locale

/**
 * Acts as a fragment that also serves as a search query listener, an embedded subgrid refresh
 * target, a Parcelable, an embedded edit listener and an edit back handler. Only the attachment
 * handling is shown here.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {
    /**
     * Used with !! for every alert and Glide call, so it must be non-null before a file is
     * attached or the delete button is tapped.
     */
    var mContext: Context? = null
    /**
     * Read only for allowedFileSize during size checks. Being lateinit, reaching a size check
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var currentField: Field
    /**
     * Holds the size unit in internalName and a byteValue whose null or empty value blocks Image
     * and Document attachments. It is lateinit, so it must be assigned before an Image or Document
     * file is checked.
     */
    private lateinit var aFileSizeType: FileSizeType
    /**
     * Inside setAttachmentView these two fields are shadowed by parameters of the same names, so
     * that method only ever reads the lists its caller passes in.
     */
    private var photoPaths = arrayListOf<String>()
    private var docPaths = arrayListOf<String>()

    // Attaches the picked file to the attachment row once its format and size pass the
    // field's limits, and wires the delete button that clears the attachment again.
    private fun setAttachmentView(
        filePaths: ArrayList<String>,
        currentFieldTagDetails: FormTag,
        photoPaths: java.util.ArrayList<String>?,
        docPaths: java.util.ArrayList<String>?,
        aBitmap: Bitmap?,
        aSubChildView: View
    ) {
        // All seven views are looked up inside aSubChildView, so each id must exist in that row's
        // layout or the first use of the missing view fails.
        val imgAttachedPreview = aSubChildView.findViewById<ImageView>(R.id.img_attached_preview)
        val attachmentPickLayout =
            aSubChildView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
        val attachmentDetailsLayout =
            aSubChildView.findViewById<LinearLayout>(R.id.lin_attachment_details)
        val fileTypeIcon = aSubChildView.findViewById<ImageView>(R.id.iv_file_type)
        val fileDeleteIcon = aSubChildView.findViewById<ImageView>(R.id.iv_file_delete)
        val fileNameText = aSubChildView.findViewById<TextView>(R.id.tv_file_name)
        val playIcon = aSubChildView.findViewById<ImageView>(R.id.img_play_icon)

        // Acts as the gate for the whole method: if the pick layout has no tag, nothing is
        // attached and the delete listener is not wired either.
        if (attachmentPickLayout.tag != null) {

            // Appends photo and document paths to the caller's list, so the caller's filePaths is
            // changed too. Only index 0 is ever used later: if the list already held a path, that
            // earlier path is the one validated.
            if (photoPaths != null) {
                filePaths.addAll(photoPaths)
            }
            if (docPaths != null) {
                filePaths.addAll(docPaths)
            }

            val formTagInternal: FormTag
            // The cast fails if the preview view does not carry a FormTag. The same tag object is
            // then put on the delete icon, so the click handler can read it back later.
            formTagInternal = imgAttachedPreview.tag as FormTag
            fileDeleteIcon.tag = formTagInternal

            // With no paths at all, validation and attachment are skipped, but the delete listener
            // below is still installed.
            if (!filePaths.isNullOrEmpty()) {

                // A fresh id is made on every call and uppercased with the default locale. It is
                // handed to allowFileAttach as the parent tag of this attachment.
                val parentID = TKHelper().createUniqueId()
                val formTagCurrentParent = parentID.uppercase(Locale.getDefault())


                // The field type is matched by exact, case-sensitive string comparison. Any other
                // type attaches nothing.
                if (currentFieldTagDetails.mFieldType == "Image") {
                    // Proceeds only when the field being edited is the one whose tag sits on this
                    // row's preview, matched by fieldName.
                    if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                        // A null or empty byteValue stops the attachment with an alert before any
                        // size or format check runs.
                        if (aFileSizeType.byteValue.isNullOrEmpty()) {
                            TKHelper().showAlert(
                                mContext!!,
                                "No file size exceeds the limit allowed"
                            )
                        } else {
                            // java.io.File.length returns 0 for a missing file, and this branch
                            // has no zero-length check, so a missing path passes the size test.
                            val length: Long = File(filePaths!![0]).length()

                            // The !! throws if the field has no allowed size configured.
                            val sizeAllowed: Long =
                                currentField.allowedFileSize!!.toLong()

                            // Each step uses integer division and truncates. For example,
                            // 1,992,294 bytes gives 1945 KB, 1 MB and 0 GB, so this file passes a
                            // limit of 1 MB because 1 > 1 is false.
                            val fileSizeInKB: Long = length / 1024
                            val fileSizeInMB: Long = fileSizeInKB / 1024
                            val fileSizeInGB: Long = fileSizeInMB / 1024
                            val imageExtension = File(filePaths[0]).extension

                            // TKHelper decides whether the extension matches the field's allowed
                            // image types. The extension is the text after the last dot, or empty
                            // if there is none.
                            if (TKHelper().checkImageFileFormat(
                                    currentFieldTagDetails.mFieldAllowFileType!!,
                                    imageExtension
                                )
                            ) {

                                // The unit is matched ignoring case, and it picks which truncated
                                // size is compared with sizeAllowed. For example, a limit of 500
                                // with unit "kb" compares fileSizeInKB against 500.
                                if (aFileSizeType.internalName.equals("KB", true)) {
                                    // The comparison is strict, so a size exactly equal to the
                                    // limit is accepted.
                                    if (fileSizeInKB > sizeAllowed) {

                                        // The limit shown in the alert is converted with toInt,
                                        // while the comparison itself uses the Long value.
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "KB"
                                        )
                                    } else {

                                        // This is one of several identical calls; each one passes
                                        // the first path, the new parent id, the row's views and
                                        // the field type, so allowFileAttach can fill the preview.
                                        allowFileAttach(
                                            currentFieldTagDetails!!.fieldID,
                                            filePaths?.get(0)!!,
                                            formTagCurrentParent,
                                            formTagInternal,
                                            aBitmap,
                                            currentFieldTagDetails!!.mFieldType!!,
                                            imgAttachedPreview,
                                            fileNameText,
                                            fileTypeIcon,
                                            attachmentDetailsLayout,
                                            fileDeleteIcon,
                                            playIcon
                                        )
                                    }
                                } else if (aFileSizeType.internalName.equals("MB", true)) {
                                    // Compares whole megabytes. A 5.9 MB file counts as 5 and
                                    // passes a limit of 5.
                                    if (fileSizeInMB > sizeAllowed) {

                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "MB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails!!.fieldID,
                                            filePaths?.get(0)!!,
                                            formTagCurrentParent,
                                            formTagInternal,
                                            aBitmap,
                                            currentFieldTagDetails!!.mFieldType!!,
                                            imgAttachedPreview,
                                            fileNameText,
                                            fileTypeIcon,
                                            attachmentDetailsLayout,
                                            fileDeleteIcon,
                                            playIcon
                                        )
                                    }
                                } else if (aFileSizeType.internalName.equals("GB", true)) {
                                    // Compares whole gigabytes, so any file under 1 GB counts as 0
                                    // here.
                                    if (fileSizeInGB > sizeAllowed) {

                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "GB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails!!.fieldID,
                                            filePaths?.get(0)!!,
                                            formTagCurrentParent,
                                            formTagInternal,
                                            aBitmap,
                                            currentFieldTagDetails!!.mFieldType!!,
                                            imgAttachedPreview,
                                            fileNameText,
                                            fileTypeIcon,
                                            attachmentDetailsLayout,
                                            fileDeleteIcon,
                                            playIcon
                                        )
                                    }
                                } else {
                                    // When the unit is none of KB, MB or GB, the image is attached
                                    // with no size comparison at all.
                                    allowFileAttach(
                                        currentFieldTagDetails!!.fieldID,
                                        filePaths?.get(0)!!,
                                        formTagCurrentParent,
                                        formTagInternal,
                                        aBitmap,
                                        currentFieldTagDetails!!.mFieldType!!,
                                        imgAttachedPreview,
                                        fileNameText,
                                        fileTypeIcon,
                                        attachmentDetailsLayout,
                                        fileDeleteIcon,
                                        playIcon
                                    )
                                }
                            } else {
                                // The format it names comes from the preview's tag, while the
                                // check above used currentFieldTagDetails.
                                TKHelper().showAlert(
                                    mContext!!,
                                    "Required file format is " + formTagInternal.mFieldAllowFileType
                                )
                            }
                        }
                    }
                } else if (currentFieldTagDetails.mFieldType == "Signature") {
                    // Signatures skip the byteValue, format and size checks; they need only the
                    // matching field name.
                    if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                        // The caller's bitmap is passed through here as well, next to the first
                        // path.
                        allowFileAttach(
                            currentFieldTagDetails!!.fieldID,
                            filePaths?.get(0)!!,
                            formTagCurrentParent,
                            formTagInternal,
                            aBitmap,
                            currentFieldTagDetails?.mFieldType!!,
                            imgAttachedPreview,
                            fileNameText,
                            fileTypeIcon,
                            attachmentDetailsLayout,
                            fileDeleteIcon,
                            playIcon
                        )

                    }
                } else if (currentFieldTagDetails.mFieldType == "Document") {
                    // The length is read before the field-name check and is read again further
                    // down for the size comparison.
                    val length: Long = File(filePaths[0]).length()
                    if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                        // For documents, an empty or missing file (length 0) is rejected first,
                        // before byteValue or size are looked at.
                        if (length <= 0) {
                            TKHelper().showAlert(
                                mContext!!,
                                "Please select valid file"
                            )
                        } else if (aFileSizeType.byteValue.isNullOrEmpty()) {
                            TKHelper().showAlert(
                                mContext!!,
                                "No file size exceeds the limit allowed"
                            )
                        } else {
                            // This repeats the field-name test already passed by the enclosing
                            // condition, so it holds whenever this point is reached.
                            if (currentFieldTagDetails?.fieldName == (imgAttachedPreview.tag as FormTag).fieldName) {
                                val length: Long = File(filePaths[0]).length()

                                val sizeAllowed: Long =
                                    currentField.allowedFileSize!!.toLong()

                                val fileSizeInKB: Long = length / 1024
                                val fileSizeInMB: Long = fileSizeInKB / 1024
                                val fileSizeInGB: Long = fileSizeInMB / 1024
                                val documentExtension = File(filePaths[0]).extension

                                // For documents, the extension is checked against
                                // mFieldAllowFileType with contains, not through TKHelper as
                                // images are.
                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(
                                        documentExtension
                                    )
                                ) {

                                    // Unlike the Image branch, a document whose unit is not KB, MB
                                    // or GB matches no branch, so it is neither attached nor
                                    // reported.
                                    if (aFileSizeType.internalName.equals("KB", true)) {
                                        if (fileSizeInKB > sizeAllowed) {

                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "KB"
                                            )
                                        } else {
                                            // In the KB path the pick layout's visibility is not
                                            // touched before attaching.
                                            allowFileAttach(
                                                currentFieldTagDetails!!.fieldID,
                                                filePaths?.get(0)!!,
                                                formTagCurrentParent,
                                                formTagInternal,
                                                aBitmap,
                                                currentFieldTagDetails?.mFieldType!!,
                                                imgAttachedPreview,
                                                fileNameText,
                                                fileTypeIcon,
                                                attachmentDetailsLayout,
                                                fileDeleteIcon,
                                                playIcon
                                            )
                                        }

                                    } else if (aFileSizeType.internalName.equals(
                                            "MB",
                                            true
                                        )
                                    ) {
                                        // Whole megabytes are compared, truncated just as in the
                                        // Image branch.
                                        if (fileSizeInMB > sizeAllowed) {

                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "MB"
                                            )
                                        } else {

                                            // Only this MB path makes the pick layout visible
                                            // before handing the file to allowFileAttach.
                                            attachmentPickLayout.visibility = View.VISIBLE
                                            allowFileAttach(
                                                currentFieldTagDetails!!.fieldID,
                                                filePaths?.get(0)!!,
                                                formTagCurrentParent,
                                                formTagInternal,
                                                aBitmap,
                                                currentFieldTagDetails?.mFieldType!!,
                                                imgAttachedPreview,
                                                fileNameText,
                                                fileTypeIcon,
                                                attachmentDetailsLayout,
                                                fileDeleteIcon,
                                                playIcon
                                            )
                                        }
                                    } else if (aFileSizeType.internalName.equals(
                                            "GB",
                                            true
                                        )
                                    ) {
                                        // A file under 1 GB truncates to 0 and passes any limit of
                                        // 0 or more.
                                        if (fileSizeInGB > sizeAllowed) {

                                            TKHelper().showAlert(
                                                mContext!!,
                                                "Document size exceeds the allowed size limit " + currentField.allowedFileSize!!.toInt() + " " + "GB"
                                            )
                                        } else {

                                            allowFileAttach(
                                                currentFieldTagDetails!!.fieldID,
                                                filePaths?.get(0)!!,
                                                formTagCurrentParent,
                                                formTagInternal,
                                                aBitmap,
                                                currentFieldTagDetails?.mFieldType!!,
                                                imgAttachedPreview,
                                                fileNameText,
                                                fileTypeIcon,
                                                attachmentDetailsLayout,
                                                fileDeleteIcon,
                                                playIcon
                                            )
                                        }
                                    }

                                } else {
                                    // The format named here also comes from the preview's tag, not
                                    // from currentFieldTagDetails.
                                    TKHelper().showAlert(
                                        mContext!!,
                                        "Required file format is " + formTagInternal.mFieldAllowFileType
                                    )
                                }
                            }
                        }
                    }

                }
            }



            // Android keeps one click listener per view, so each call replaces the previous
            // handler. Both tags are read when the click happens, not when the listener is set.
            fileDeleteIcon.setOnClickListener {
                val selectedFormTagInternal: FormTag
                selectedFormTagInternal = fileDeleteIcon.tag as FormTag
                val formTagInternal: FormTag
                formTagInternal = imgAttachedPreview.tag as FormTag
                // Logs the internal name of the field details captured when this listener was set
                // up.
                mLogger.e(
                    "DeletedFilePosition",
                    "${currentFieldTagDetails.internalName}"
                )
                // Hides the details row and the play icon and shows the preview again, for every
                // field type, before the type-specific reset.
                attachmentDetailsLayout.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                playIcon.visibility = View.GONE

                // The type is read from the preview's current tag. A tag whose type is none of the
                // three listed still gets the visibility reset above, but keeps its value.
                if (formTagInternal.mFieldType == "Image") {
                    // Both tags have their value blanked, so whichever object each view holds ends
                    // up empty.
                    formTagInternal.mValue = ""
                    selectedFormTagInternal.mValue = ""
                    // The flag is compared with the string "1" to choose the image-or-video
                    // placeholder over the image-only one.
                    if (formTagInternal.isIncludeVideos == "1") {
                        // Loading Uri.EMPTY gives Glide nothing real to show, which leaves the
                        // centre-cropped placeholder drawable in the preview.
                        Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                            .placeholder(R.drawable.ic_image_video_placeholder)
                            .into(imgAttachedPreview)
                    } else {
                        Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                            .placeholder(R.drawable.ic_image_placeholder)
                            .into(imgAttachedPreview)
                    }
                    // Only image fields get this display type applied through TKHelper when they
                    // are cleared.
                    TKHelper().setImageDisplayType(imgAttachedPreview, "3")
                    // The same tag object is put back on the preview, so a later pick or delete
                    // reads the cleared value.
                    imgAttachedPreview.tag = formTagInternal

                } else if (formTagInternal.mFieldType == "Document") {
                    formTagInternal.mValue = ""
                    selectedFormTagInternal.mValue = ""
                    // Documents reset to the file placeholder; their preview display type is left
                    // as it was.
                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
                    imgAttachedPreview.tag = formTagInternal
                } else if (formTagInternal.mFieldType == "Signature") {
                    formTagInternal.mValue = ""
                    selectedFormTagInternal.mValue = ""
                    // Signatures reset to the signature placeholder and then keep their tag, as
                    // the other types do.
                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                        .placeholder(R.drawable.ic_signature_placeholder)
                        .into(imgAttachedPreview)
                    imgAttachedPreview.tag = formTagInternal

                }

            }
        }
    }
}
