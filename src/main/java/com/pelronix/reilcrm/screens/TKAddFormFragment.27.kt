/*
 * Checks a picked file against a form field's type, file format and size limit, then either hands
 * it to allowFileAttach to show it in that field's attachment row or raises an alert.
 * setAttachmentView merges the picked photo and document paths into one list and looks up the
 * field's views in the row. It then branches on the field type: Image and Document check format
 * and size against aFileSizeType and currentField, while Signature attaches directly. The FormTag
 * stored on the preview ImageView is also given to the delete button, so the delete listener edits
 * the same tag object the preview holds. mContext, currentField and aFileSizeType must all be set
 * before a file is validated.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import droidninja.filepicker.fragments.BaseFragment
import java.io.File

/**
 * Extends BaseFragment and implements Parcelable, ListenerEmbEdit and EmbeddedSubgridRefresh. The
 * attachment state lives in the fields below and is read by setAttachmentView, which works on one
 * field's row per call.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit,
    EmbeddedSubgridRefresh {

    /**
     * Every alert passes this with !!, so it must be non-null before any validation fails, or the
     * alert call throws a NullPointerException instead of showing.
     */
    private var mContext: Context? = null
    /**
     * lateinit, and its allowedFileSize is read with !! in the Image and Document size checks. It
     * must be assigned, with a non-null allowedFileSize, before those checks run.
     */
    private lateinit var currentField: Field
    /**
     * Both lists start empty. setAttachmentView appends photos before documents to the caller's
     * list, so when only index 0 is used, a chosen photo is taken ahead of a document.
     */
    private var photoPaths: ArrayList<String>? = java.util.ArrayList()
    private var docPaths: ArrayList<String>? = java.util.ArrayList()
    /**
     * Holds the unit that allowedFileSize is measured in, matched as KB, MB or GB regardless of
     * case. A null or empty byteValue stops Image and Document files with an alert before any size
     * check.
     */
    private lateinit var aFileSizeType: FileSizeType

    /**
     * Attaches the first chosen file to the attachment view of the field after checking it
     * against the field's allowed size and file format, and sets up the delete listener
     */
    private fun setAttachmentView(
        filePaths: ArrayList<String>,
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>?,
        docPaths: ArrayList<String>?,
        aBitmap: Bitmap?,
        aSubChildView: View
    ) {

        // All seven views come from the same row, so aSubChildView must be the attachment row of
        // this field. A missing id yields null, and the first use of that view then throws.
        val imgAttachedPreview = aSubChildView.findViewById<ImageView>(R.id.img_attached_preview)

        val rlAttachmentPick = aSubChildView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)

        val linAttachmentDetails = aSubChildView.findViewById<LinearLayout>(R.id.lin_attachment_details)

        val ivFileType = aSubChildView.findViewById<ImageView>(R.id.iv_file_type)

        val ivFileDelete = aSubChildView.findViewById<ImageView>(R.id.iv_file_delete)

        val tvFileName = aSubChildView.findViewById<TextView>(R.id.tv_file_name)

        val imgPlayIcon = aSubChildView.findViewById<ImageView>(R.id.img_play_icon)

        // When the pick area has no tag, everything is skipped, including wiring the delete
        // button.
        if (rlAttachmentPick.tag != null) {

            // This mutates the caller's filePaths list. Entries it already held stay ahead of the
            // appended ones, and only filePaths[0] is ever validated.
            if (photoPaths != null)
                filePaths.addAll(photoPaths)
            if (docPaths != null)
                filePaths.addAll(docPaths)


            // The preview's tag must be a FormTag or this cast throws. The same object becomes the
            // delete button's tag, so the delete listener changes the preview's tag in place.
            val deleteTag = imgAttachedPreview.tag as FormTag

            //Add Tag for the delete ImageView
            ivFileDelete.tag = deleteTag

            // With no paths, the type branches are skipped, but the delete listener below is still
            // set.
            if (filePaths.isNotEmpty()) {

                // One id is made per call, upper-cased, and passed to whichever allowFileAttach
                // call runs.
                val uniqueId = TKHelper().createUniqueId().toUpperCase()

                if (currentFieldTagDetails.mFieldType == "Image") {
                    val previewTag = imgAttachedPreview.tag as FormTag

                    // Nothing is attached and no alert is shown unless the incoming field's name
                    // matches the field this row's preview belongs to.
                    if (currentFieldTagDetails.fieldName == previewTag.fieldName) {

                        if (aFileSizeType.byteValue.isNullOrEmpty()) {

                            TKHelper().showAlert(mContext!!, "No file size exceeds the limit allowed")

                        } else {
                            val length = File(filePaths[0]).length()

                            val fileLimit = currentField.allowedFileSize!!.toLong()

                            // Integer division truncates at each step. A 4,190,000-byte file gives
                            // kb 4091, mb 3 and gb 0, so it passes a 3 MB limit. The comparisons
                            // below are strict, so a size equal to the limit is accepted.
                            val kb: Long = length / 1024
                            val mb: Long = kb / 1024
                            val gb = mb / 1024

                            var extension = File(
                                filePaths[0]
                            ).extension

                            // The helper's boolean result chooses between the size checks and the
                            // format alert, which quotes previewTag's allowed types.
                            if (TKHelper().checkImageFileFormat(currentFieldTagDetails.mFieldAllowFileType!!, extension)) {

                                // Only the size that matches the unit is compared. The KB, MB and
                                // GB branches differ only in which truncated size they test and
                                // which unit the alert names.
                                if (aFileSizeType.internalName.equals("KB",true)) {

                                    if (kb > fileLimit) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit ${
                                                currentField.allowedFileSize!!.toInt()
                                            } KB"
                                        )
                                    } else {

                                        // allowFileAttach receives the preview's tag, this row's
                                        // views, the id made above and the caller's bitmap.
                                        allowFileAttach(
                                            currentFieldTagDetails.fieldID,
                                            filePaths[0],
                                            uniqueId,
                                            previewTag,
                                            aBitmap,
                                            currentFieldTagDetails.mFieldType!!,
                                            imgAttachedPreview,
                                            tvFileName,
                                            ivFileType,
                                            linAttachmentDetails,
                                            imgPlayIcon
                                        )
                                    }
                                } else if (aFileSizeType.internalName.equals("MB",true)) {

                                    if (mb > fileLimit) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit ${
                                                currentField.allowedFileSize!!.toInt()
                                            } MB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails.fieldID,
                                            filePaths[0],
                                            uniqueId,
                                            previewTag,
                                            aBitmap,
                                            currentFieldTagDetails.mFieldType!!,
                                            imgAttachedPreview,
                                            tvFileName,
                                            ivFileType,
                                            linAttachmentDetails,
                                            imgPlayIcon
                                        )
                                    }
                                }  else if (aFileSizeType.internalName.equals("GB",true)) {

                                    if (gb > fileLimit) {
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Document size exceeds the allowed size limit ${
                                                currentField.allowedFileSize!!.toInt()
                                            } GB"
                                        )
                                    } else {

                                        allowFileAttach(
                                            currentFieldTagDetails.fieldID,
                                            filePaths[0],
                                            uniqueId,
                                            previewTag,
                                            aBitmap,
                                            currentFieldTagDetails.mFieldType!!,
                                            imgAttachedPreview,
                                            tvFileName,
                                            ivFileType,
                                            linAttachmentDetails,
                                            imgPlayIcon
                                        )
                                    }
                                } else {
                                    // An internalName other than KB, MB or GB attaches the image
                                    // without any size comparison.
                                    allowFileAttach(
                                        currentFieldTagDetails.fieldID,
                                        filePaths[0],
                                        uniqueId,
                                        previewTag,
                                        aBitmap,
                                        currentFieldTagDetails.mFieldType!!,
                                        imgAttachedPreview,
                                        tvFileName,
                                        ivFileType,
                                        linAttachmentDetails,
                                        imgPlayIcon
                                    )
                                }
                            } else {
                                TKHelper().showAlert(
                                    mContext!!,
                                    "Required file format is " + previewTag.mFieldAllowFileType
                                )

                            }
                        }
                    }

                } else if (currentFieldTagDetails.mFieldType == "Signature") {

                    // Signature fields skip the byteValue, format and size checks and attach as
                    // soon as the field names match.
                    val previewTag = imgAttachedPreview.tag as FormTag

                    if (currentFieldTagDetails.fieldName == previewTag.fieldName) {

                        allowFileAttach(
                            currentFieldTagDetails.fieldID,
                            filePaths[0],
                            uniqueId,
                            previewTag,
                            aBitmap,
                            currentFieldTagDetails.mFieldType!!,
                            imgAttachedPreview,
                            tvFileName,
                            ivFileType,
                            linAttachmentDetails,
                            imgPlayIcon
                        )


                    }
                } else if (currentFieldTagDetails.mFieldType == "Document") {


                    // A file whose length is 0 or less is rejected first. File.length() also
                    // returns 0 for a path that does not exist, so a missing file gets the same
                    // alert.
                    val lengthDoc = File(filePaths[0]).length()

                    val previewTag = imgAttachedPreview.tag as FormTag

                    if (currentFieldTagDetails.fieldName == previewTag.fieldName) {

                        if (lengthDoc <= 0) {

                            TKHelper().showAlert(mContext!!, "Please select valid file")

                        } else {
                            if (aFileSizeType.byteValue.isNullOrEmpty()) {

                                TKHelper().showAlert(mContext!!, "No file size exceeds the limit allowed")

                            } else {
                                // This reads the same preview tag again, so deleteTag is the same
                                // object as previewTag, and the field-name check repeats the one
                                // above.
                                val deleteTag = imgAttachedPreview.tag as FormTag

                                if (currentFieldTagDetails.fieldName == deleteTag.fieldName) {


                                    val length = File(filePaths[0]).length()

                                    val fileLimit = currentField.allowedFileSize!!.toLong()

                                    val kb: Long = length / 1024
                                    val mb: Long = kb / 1024
                                    val gb = mb / 1024

                                    var extension = File(
                                        filePaths[0]
                                    ).extension

                                    // Unlike the Image branch, this format check is a substring
                                    // test on the allowed-type string, and it is case-sensitive.
                                    // With allowed types "pdf,docx", extension "doc" passes
                                    // because it occurs inside "docx", while "PDF" fails.
                                    if (currentFieldTagDetails.mFieldAllowFileType!!.contains(extension)) {

                                        // For Document fields, an internalName other than KB, MB
                                        // or GB matches none of these branches, so the file is
                                        // neither attached nor rejected with an alert.
                                        if (aFileSizeType.internalName.equals("KB",true)) {

                                            if (kb > fileLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Document size exceeds the allowed size limit ${
                                                        currentField.allowedFileSize!!.toInt()
                                                    } KB"
                                                )
                                            } else {

                                                allowFileAttach(
                                                    currentFieldTagDetails.fieldID,
                                                    filePaths[0],
                                                    uniqueId,
                                                    deleteTag,
                                                    aBitmap,
                                                    currentFieldTagDetails.mFieldType!!,
                                                    imgAttachedPreview,
                                                    tvFileName,
                                                    ivFileType,
                                                    linAttachmentDetails,
                                                    imgPlayIcon
                                                )
                                            }
                                        } else if (aFileSizeType.internalName.equals("MB",true)) {

                                            if (mb > fileLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Document size exceeds the allowed size limit ${
                                                        currentField.allowedFileSize!!.toInt()
                                                    } MB"
                                                )
                                            } else {

                                                // Only the MB path makes the pick area visible
                                                // before attaching. The KB and GB paths leave its
                                                // visibility unchanged.
                                                rlAttachmentPick.visibility = View.VISIBLE

                                                allowFileAttach(
                                                    currentFieldTagDetails.fieldID,
                                                    filePaths[0],
                                                    uniqueId,
                                                    deleteTag,
                                                    aBitmap,
                                                    currentFieldTagDetails.mFieldType!!,
                                                    imgAttachedPreview,
                                                    tvFileName,
                                                    ivFileType,
                                                    linAttachmentDetails,
                                                    imgPlayIcon
                                                )
                                            }
                                        } else if (aFileSizeType.internalName.equals("GB",true)) {

                                            if (gb > fileLimit) {
                                                TKHelper().showAlert(
                                                    mContext!!,
                                                    "Document size exceeds the allowed size limit ${
                                                        currentField.allowedFileSize!!.toInt()
                                                    } GB"
                                                )
                                            } else {

                                                allowFileAttach(
                                                    currentFieldTagDetails.fieldID,
                                                    filePaths[0],
                                                    uniqueId,
                                                    deleteTag,
                                                    aBitmap,
                                                    currentFieldTagDetails.mFieldType!!,
                                                    imgAttachedPreview,
                                                    tvFileName,
                                                    ivFileType,
                                                    linAttachmentDetails,
                                                    imgPlayIcon
                                                )
                                            }
                                        }
                                    } else {
                                        // The alert quotes the allowed-type string from the
                                        // preview's tag, as the Image branch does.
                                        TKHelper().showAlert(
                                            mContext!!,
                                            "Required file format is " + deleteTag.mFieldAllowFileType
                                        )

                                    }
                                }
                            }
                        }
                    }
                }
            }


            // A View holds one click listener, so each call that reaches this point replaces the
            // earlier one. The tag is read at click time, so the listener acts on whichever
            // FormTag the button holds then.
            ivFileDelete.setOnClickListener {

                val tag = ivFileDelete.tag as FormTag

                // Logs the tag's internalName, which identifies the entry being removed.
                mLogger.e("DeletedFilePosition", tag.internalName.toString())

                // Returns the row to its empty state: the play icon and file details are hidden
                // and the bare preview shows again.
                imgPlayIcon.visibility = View.GONE
                linAttachmentDetails.visibility = View.GONE
                imgAttachedPreview.visibility = View.VISIBLE
                // Blanking mValue on the shared tag also clears the value on the preview's tag,
                // since it is the same object, before clearImage receives both.
                tag.mValue = ""
                val deletedTag = ivFileDelete.tag
                clearImage(tag, imgAttachedPreview)
            }
        }
    }
}
