/*
 * A Fragment that also acts as a search-query listener, subgrid refresher, Parcelable and edit
 * listener, and that turns one attachment field of a form into live views.
 * attachmentUploadCreation copies the field's metadata into a FormTag and decides whether the
 * preview image or the file-details row is visible. It stores that same tag on the views and in
 * the click closures, and those handlers later read and reset its mValue. A tap then chooses by
 * the tag: selecting or signing when there is no value, opening a document, or opening an image or
 * video. mContext and mObjectModule must be set before rows are built, because both are
 * dereferenced without null checks.
 */
package com.pelronix.reilcrm.screens

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Dereferenced with !! both while rows are built and inside the click handlers, so it must be
     * non-null whenever a row is created or tapped.
     */
    var mContext: Context? = null

    /**
     * Lateinit. Its internalName is passed to getPathFromHttpUrl to find the local copy of a
     * remote file, so it must be assigned before any attachment row is built or tapped.
     */
    private lateinit var mObjectModule: Module
    /**
     * Lateinit and touched only for hidden fields, so a hidden field built before this is assigned
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var imgPickFrame: RelativeLayout
    /**
     * Only the exact value "AllowDocument" makes a document tap resolve its local path through
     * mModule instead of mObjectModule.
     */
    private var mAllowDocument: String? = null


    /**
     * Builds the attachment row of an edit form: fills in the tag, the label, the preview
     * and the click handling for image, signature and document fields.
     */
    @SuppressLint("SetTextI18n")
    private fun attachmentUploadCreation(
        aMobileFormField: MobileFormField, aFiledType: Field,
        aFiledSubType: FieldSubType, imgAttachedPreview: ImageView, rlAttachmentPick: RelativeLayout?,
        tvAttachmentName: TextView, attachmentType: String, aBusinessValues: HashMap<String, String>,
        ivFileDeletee: ImageView, linAttachmentDetails: LinearLayout,
        ivFileType: ImageView, tvFileName: TextView, aFormType: String, aSaveValue: CommonSaveValue,
        imgPlayIcon: ImageView
    ) {
        // One tag instance is shared by the pick area, the preview and the delete closure, so a
        // change to mValue made in one handler is seen by the others.
        val tag = FormTag()
        tag.fieldName = aMobileFormField.fieldName
        tag.fieldID = aMobileFormField.fieldID
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.isIncludeVideos = aFiledType.isIncludeVideos
        tag.mFieldAllowFileType = aFiledType.allowedFileTypes
        tag.mDisplaySizeType = aFiledType.displayOption
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace

        tag.formType = aFormType

        // The label comes from the field type's fieldName, not from the mobile form field's.
        tvAttachmentName.text = aFiledType.fieldName


        // isRequired is compared as a string, and any value other than "1" or "0" (null, empty)
        // leaves the label styling untouched.
        if (aMobileFormField.isRequired == "1") {
            markRequiredInRed(tvAttachmentName)
        } else if (aMobileFormField.isRequired == "0") {
            markNotRequired(tvAttachmentName)
        }

        // Any other attachmentType loads no value, so tag.mValue stays unset and a tap goes
        // straight to selection.
        when (attachmentType) {
            "Image" -> {
                // Image and Signature hand their value loading to setUploadingFiles, each with its
                // own placeholder and not-found drawable. Documents are handled inline below.
                setUploadingFiles(
                    R.drawable.ic_image_placeholder, tag, aBusinessValues,
                    imgAttachedPreview, ivFileDeletee, linAttachmentDetails,
                    R.drawable.ic_images_not_found, aSaveValue, imgPlayIcon, aFiledType
                )
            }
            "Signature" -> {
                setUploadingFiles(
                    R.drawable.ic_signature_placeholder, tag, aBusinessValues,
                    imgAttachedPreview, ivFileDeletee, linAttachmentDetails,
                    R.drawable.ic_signature_not_found, aSaveValue, imgPlayIcon, aFiledType
                )
            }
            "Document" -> {

                // The whole map is scanned for the key equal to internalName. With no match,
                // mValue stays unset and no delete listener is attached.
                for ((k, v) in aBusinessValues) {
                    if (k == tag.internalName) {
                        // oldValue keeps the value as it was loaded, before any delete or new pick
                        // changes mValue.
                        aSaveValue.oldValue = v
                        if (v.isNotEmpty() && v.startsWith("http", true)) {
                            tag.mValue = v
                            // For a value ending in "/docs/report.pdf", index points just past the
                            // last slash and result is "report.pdf". With no slash, lastIndexOf
                            // gives -1, so index is 0 and result is the whole string.
                            val index = v.lastIndexOf('/') + 1
                            val result = v.substring(index)
                            val savedPath = TKHelper().getPathFromHttpUrl(
                                mObjectModule.internalName!!, result, mContext!!
                            )

                            // The file-details row is shown only when a local copy was resolved
                            // for the remote name. Otherwise the preview image stays visible.
                            if (!savedPath.isNullOrEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                            }
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            tvFileName.text = result
                            // The extension of the resolved path picks the file-type icon. It is
                            // empty when the name has no dot.
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(savedPath).extension)
                            imgAttachedPreview.tag = tag
                        } else {

                            // A value that does not start with "http" is treated as a local path
                            // or as empty.
                            tag.mValue = v
                            if (v.isNotEmpty()) {
                                imgAttachedPreview.visibility = View.GONE
                                linAttachmentDetails.visibility = View.VISIBLE
                            } else {
                                imgAttachedPreview.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.GONE
                                Glide.with(mContext!!).load(R.drawable.ic_file_placeholder).fitCenter().into(imgAttachedPreview)
                            }
                            linAttachmentDetails.background =
                                ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                            // File(v).name keeps only the last path segment, so "/a/b/notes.txt"
                            // shows as "notes.txt".
                            tvFileName.text = File(v).name
                            TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(v).extension)
                            imgAttachedPreview.tag = tag


                        }


                        // Deleting sets mValue to "" and brings back the placeholder, so the next
                        // tap on the pick area takes the selection branch again.
                        ivFileDeletee.setOnClickListener {
                            mLogger.e("DeletedFilePosition", tag.internalName.toString())

                            linAttachmentDetails.visibility = View.GONE
                            imgAttachedPreview.visibility = View.VISIBLE
                            if (tag.mFieldType == "Image") {
                                tag.mValue = ""

                                if (tag.isIncludeVideos == "1") {
                                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                        .placeholder(R.drawable.ic_image_video_placeholder)
                                        .into(imgAttachedPreview)
                                } else {
                                    Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                        .placeholder(R.drawable.ic_image_placeholder)
                                        .into(imgAttachedPreview)
                                }
                                TKHelper().setImageDisplayType(imgAttachedPreview, "3")
                                imgAttachedPreview.tag = tag
                            } else if (tag.mFieldType == "Document") {
                                tag.mValue = ""
                                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                    .placeholder(R.drawable.ic_file_placeholder)
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = tag

                            } else if (tag.mFieldType == "Signature") {
                                tag.mValue = ""
                                Glide.with(mContext!!).load(Uri.EMPTY).centerCrop()
                                    .placeholder(R.drawable.ic_signature_placeholder)
                                    .into(imgAttachedPreview)
                                imgAttachedPreview.tag = tag
                            }
                        }
                    }
                }

            }
        }

        // The delete icon is hidden here, and the pick handler also checks isReadOnly before it
        // lets a new file be selected.
        if (aMobileFormField.isReadOnly == "1") {
            ivFileDeletee.visibility = View.GONE
        }

        // A hidden field hides the shared imgPickFrame as well as this row's pick area and label.
        if (aMobileFormField.isHiddenField == "1") {
            imgPickFrame.visibility = View.GONE
            rlAttachmentPick!!.visibility = View.GONE
            tvAttachmentName.visibility = View.GONE
        }

        // The !! throws here whenever rlAttachmentPick is null, even for fields that are not
        // hidden.
        rlAttachmentPick!!.tag = tag

        rlAttachmentPick.setOnClickListener {

            try {
                rlAttachmentPick.tag = tag
                // A Signature field always reopens the signature dialog, even when it already has
                // a value. Other types open the picker only while their value is null or empty.
                if (tag.mValue.isNullOrEmpty() || tag.mFieldType == "Signature") {
                    if (aMobileFormField.isReadOnly != "1") {
                        if (tag.mFieldType == "Signature") {
                            showSignatureAlert(imgAttachedPreview, aFiledType, tag)
                        } else {
                            selectAttachment(tag, aFiledType)
                        }
                    }


                } else if (tag.mFieldType == "Document") {

                    // Here the prefix is matched case-sensitively, so a value starting with "HTTP"
                    // goes to openFile unchanged as a local path.
                    val filePath = when (tag.mValue!!.startsWith("http", ignoreCase = false)) {
                        true -> {
                            val Path: String = tag.mValue!!
                            val index = tag.mValue!!.lastIndexOf('/') + 1
                            val result = Path.substring(index)


                            // The same last-segment extraction as at load time. Only the module
                            // used to resolve the local path changes with mAllowDocument.
                            val savedPath = if (!mAllowDocument.isNullOrEmpty() && mAllowDocument == "AllowDocument") {
                                TKHelper().getPathFromHttpUrl(
                                    mModule.internalName!!, result, mContext!!
                                ) } else {
                                TKHelper().getPathFromHttpUrl(
                                    mObjectModule.internalName!!, result, mContext!!
                                )
                            }

                            savedPath
                        }
                        else -> tag.mValue!!

                    }



                    // Opens either the resolved local copy or the local path itself.
                    TKHelper().openFile(filePath, mContext)

                } else {
                    // A one-entry list for the viewer, holding the current value, the module name
                    // and the file name taken from the value's last path segment.
                    val pathArray = ArrayList<ImagesVideos>()
                    pathArray.clear()
                    val imageVideo = ImagesVideos()
                    imageVideo.fileURL = tag.mValue
                    imageVideo.moduleName = mObjectModule.internalName
                    imageVideo.fileName = File(tag.mValue!!).name
                    pathArray.add(imageVideo)
                    // Only Image fields go on to a viewer. A value of any other type in this
                    // branch builds the list and stops.
                    if (tag.mFieldType == "Image") {
                        val filePath = when (tag.mValue!!.startsWith("http", ignoreCase = false)) {
                            true -> {
                                val Path: String = tag.mValue!!
                                val index = tag.mValue!!.lastIndexOf('/') + 1
                                val result = Path.substring(index)
                                TKHelper().getPathFromHttpUrl(
                                    mObjectModule.internalName!!, result, mContext!!
                                )
                            }
                            else -> tag.mValue!!
                        }

                        val extension = File(filePath).extension
                        // The extension is compared case-insensitively, so "clip.MP4" also opens
                        // through openFile instead of the image viewer.
                        if (extension.equals("mp4", true)) {

                            TKHelper().openFile(filePath, mContext)
                        } else if (tag.mFieldType != "Signature") {
                            var dataBundle = Bundle()
                            // The viewer gets the list under "img_paths", the type "img_url" and
                            // position 0, which is the only entry. It is then shown through
                            // mFragmentManager under the name "TKImageViewer".
                            dataBundle.putSerializable("img_paths", pathArray as Serializable)
                            dataBundle.putString("img_type", "img_url")
                            dataBundle.putInt("img_pos", 0)

                            val frag: SingleImageView = SingleImageView()
                            mFragmentManager.updateContent(frag, "TKImageViewer", dataBundle)

                        }
                    }


                }
            } catch (e: Exception) {
                // Any exception thrown while handling the tap, such as a !! on a null mValue or an
                // unassigned lateinit, is printed, and the tap then has no further effect.
                e.printStackTrace()
            }

        }
    }

}
