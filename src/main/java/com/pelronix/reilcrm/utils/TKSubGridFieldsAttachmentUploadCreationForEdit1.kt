/*
 * Click handler that removes an attachment from a sub-grid form field being edited. It marks the
 * row's item map, hides the attachment details row, shows the preview image again and resets it to
 * a placeholder picked by field type. The FormTag passed in is shared with the preview: its mValue
 * is emptied and it is stored back as the preview's tag. fields only supplies the Context for
 * Glide, and that Context must be non-null because it is forced with !!.
 */
package com.pelronix.reilcrm.utils

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.FormTag

// Function Name  : TKSubGridFieldsAttachmentUploadCreationForEdit1
internal class TKSubGridFieldsAttachmentUploadCreationForEdit1(
    private val fields: TKSubGridFields,
    private val itemValue: HashMap<String, String>,
    private val aTag: FormTag,
    private val linAttachmentDetails: LinearLayout,
    private val imgAttachedPreview: ImageView,
) : View.OnClickListener {
    // Function Name  : onClick
    override fun onClick(view: View?) {

        // Runs only when the row's map already holds the Utility.isLocal key; then that key is set
        // to "1" and the entry under the tag's internal name is emptied.
        if (itemValue.containsKey(Utility.isLocal)) {
            itemValue[Utility.isLocal] = "1"
            itemValue[aTag.internalName ?: ""] = ""
        }

        Log.e("DeletedFilePosition", aTag.internalName.toString())

        linAttachmentDetails.visibility = View.GONE
        imgAttachedPreview.visibility = View.VISIBLE
        // Field types are compared exactly; any other type only hides the details and shows the
        // preview, leaving mValue as it was.
        if (aTag.mFieldType == "Image") {
            aTag.mValue = ""
            if (aTag.isIncludeVideos == "1") {
                Glide.with(fields.mContext!!).load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(imgAttachedPreview)
            } else {
                Glide.with(fields.mContext!!).load(Uri.EMPTY)
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(imgAttachedPreview)
            }
            // Stores the tag with its cleared value on the preview view.
            imgAttachedPreview.tag = aTag
        } else if (aTag.mFieldType == "Document") {
            aTag.mValue = ""
            Glide.with(fields.mContext!!).load(Uri.EMPTY)
                .centerCrop()
                .placeholder(R.drawable.ic_file_placeholder)
                .into(imgAttachedPreview)
            imgAttachedPreview.tag = aTag
        } else if (aTag.mFieldType == "Signature") {
            aTag.mValue = ""
            Glide.with(fields.mContext!!).load(Uri.EMPTY)
                .centerCrop()
                .placeholder(R.drawable.ic_signature_placeholder)
                .into(imgAttachedPreview)
            imgAttachedPreview.tag = aTag
        }
    }

}
// Function Name  : TKSubGridFieldsAttachmentUploadCreationForEdit1
