package com.pelronix.reilcrm.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.simplify.ink.InkView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream

// Builds the attachment previews for subgrid fields and the signature capture dialog.
class TKSubGridFields : CommonValues {
    private var mContext: Context? = null




    /**
     * Fills one attachment preview from the map entry whose key equals aTag.internalName; other
     * entries are skipped. An "http" value (any case) is mapped to a local file path, and any
     * other non-empty value is a local path or an encoded bitmap string. An empty value shows the
     * placeholder. Any exception, including a null mContext, is only printed.
     */
    private fun setUploadingFiles(icImageUpload: Int, aTag: FormTag, aBusinessValues: HashMap<String, String>, imgAttachedPreview: ImageView, ivFileDeletee: ImageView, linAttachmentDetails: LinearLayout, ivFileNotFound: Int, imgPlayIcon: ImageView, ivFileType: ImageView, tvFileName: TextView, subGrid: MobileSubgrid) {
        try {
            for ((key, value) in aBusinessValues) {
                if (key == aTag.internalName) {
                    if (value.isNotEmpty() && value.startsWith("http", true)) {
                        // Text after the last '/', e.g. ".../User/a1.jpg" gives "a1.jpg". With no
                        // '/', lastIndexOf gives -1, so the whole value is kept.
                        val filename = value.substring(value.lastIndexOf('/') + 1)
                        aTag.mValue = value
                        val pathHttpPath:String
                         // The folder is the subgrid's name when the URL contains it followed by
                         // '/'. Otherwise it is "User" when the map has a "User" key or the URL
                         // has "/tkcontainer/User/", and the subgrid folder in every other case.
                         if (aTag.mValue!!.contains(subGrid.internalName +"/")) {
                            pathHttpPath = TKHelper().getPathFromHttpUrl(subGrid.internalName ?: "", filename, mContext!!)
                        } else {
                            if (aBusinessValues.containsKey("User")) {
                                pathHttpPath = TKHelper().getPathFromHttpUrl("User", filename, mContext!!)
                            } else {
                                if (value.contains("/tkcontainer/User/")) {
                                    pathHttpPath = TKHelper().getPathFromHttpUrl("User", filename, mContext!!)
                                } else {
                                    pathHttpPath = TKHelper().getPathFromHttpUrl(subGrid.internalName ?: "", filename, mContext!!)
                                }
                            }
                        }

                        Log.e("SubgridImagePath",pathHttpPath)
                        // An empty mapped path falls back to the placeholder and hides the delete
                        // button, even though the value is a URL.
                        if (pathHttpPath != null && pathHttpPath != "") {
                            // Signatures hide the file-type icon and the name label and get a
                            // transparent background. Other types show the file name.
                            if (aTag.mFieldType == "Signature") {
                                ivFileDeletee.visibility = View.VISIBLE
                                linAttachmentDetails.visibility = View.VISIBLE
                                imgAttachedPreview.setPadding(10, 5, 10, 5)
                                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                                ivFileType.visibility = View.GONE
                            } else {
                                linAttachmentDetails.visibility = View.VISIBLE
                                ivFileDeletee.visibility = View.VISIBLE
                                tvFileName.text = filename
                                ivFileType.setImageResource(R.drawable.image_placeholder)
                            }

                            val file = File(pathHttpPath)
                            // The extension check is case-insensitive, so "MP4" also gets the play
                            // icon and the video error image.
                            if (file.extension.equals("mp4", true)) {
                                imgPlayIcon.visibility = View.VISIBLE
                                ivFileType.setImageResource(R.drawable.ic_doc_vid)
                                Glide.with(mContext!!)
                                        .load(Uri.fromFile(file))
                                        .fitCenter()
                                        .placeholder(icImageUpload)
                                        .error(R.drawable.ic_video_not_found)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(imgAttachedPreview)
                            } else {
                                Log.e("SubgridImagePaths", "EMPTY::::::" + pathHttpPath)
                                imgPlayIcon.visibility = View.GONE
                                ivFileType.setImageResource(R.drawable.ic_doc_img)
                                Glide.with(mContext!!)
                                        .load(file)
                                        .fitCenter()
                                        .placeholder(icImageUpload)
                                        .error(R.drawable.ic_images_not_found)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(imgAttachedPreview)
                            }
                            // The delete handler reads this tag back and casts it to FormTag, so
                            // every branch must set it.
                            imgAttachedPreview.tag = aTag
                        } else {
                            linAttachmentDetails.visibility = View.GONE
                            ivFileDeletee.visibility = View.GONE
                            imgAttachedPreview.tag = aTag
                            if (aTag.mFieldType == "Image") {
                                if (aTag.isIncludeVideos == "1") {
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                } else {
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                }
                            } else if (aTag.mFieldType == "Signature") {
                                Glide.with(mContext!!).load(R.drawable.ic_signature_placeholder).fitCenter().into(imgAttachedPreview)
                                ivFileType.setImageResource(R.drawable.ic_doc_img)
                                ivFileType.visibility = View.GONE
                            }
                        }
                    } else {
                        if (value != null && value != "") {
                            if (aTag.mFieldType == "Signature") {
                                linAttachmentDetails.visibility = View.VISIBLE
                                imgAttachedPreview.setPadding(10, 5, 10, 5)
                                linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                                ivFileDeletee.visibility = View.VISIBLE
                                ivFileType.visibility = View.GONE
                            }else{
                                val file = File(value)
                                if (file.extension.equals("mp4", true)) {
                                    imgPlayIcon.visibility = View.VISIBLE
                                } else {
                                    imgPlayIcon.visibility = View.GONE
                                }
                                    linAttachmentDetails.visibility = View.VISIBLE
                                    ivFileDeletee.visibility = View.VISIBLE
                            }
                            // Local file paths load directly; anything else is an encoded bitmap string
                            if (value.isBlank() || value.contains("storage")) {
                                    val file = File(value)
                                    Glide.with(mContext!!)
                                            .load(file)
                                            .fitCenter()
                                            .placeholder(icImageUpload)
                                            .error(ivFileNotFound)
                                            .into(imgAttachedPreview)
                            } else {
                                // The decoded bitmap is re-encoded as PNG and handed to Glide as
                                // bytes. If decoding returns null, nothing is written and the byte
                                // array is empty.
                                val stream = ByteArrayOutputStream()

                                val local_bitmap = TKHelper().StringToBitMap(value)
                                local_bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream as OutputStream)
                                Glide.with(mContext!!)
                                        .asBitmap()
                                        .load(stream.toByteArray())
                                        .fitCenter()
                                        .placeholder(icImageUpload)
                                        .error(ivFileNotFound)
                                        .into(object : SimpleTarget<Bitmap>() {
                                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                imgAttachedPreview.setImageBitmap(resource)
                                            }
                                        })
                            }
                            // mValue is updated here only for non-empty values.
                            aTag.mValue = value
                            tvFileName.text = File(value).name
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                            imgAttachedPreview.tag = aTag
                        } else {
                            linAttachmentDetails.visibility = View.GONE
                            if (aTag.mFieldType == "Image") {
                                val file = File(value)
                                if (file.extension.equals("mp4", true)) {
                                    imgPlayIcon.visibility = View.VISIBLE
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                    imgAttachedPreview.tag = aTag
                                } else {
                                    imgPlayIcon.visibility = View.GONE
                                    Glide.with(mContext!!).load(R.drawable.ic_image_placeholder).fitCenter().into(imgAttachedPreview)
                                    imgAttachedPreview.tag = aTag
                                }
                            } else {
                                Glide.with(mContext!!).load(R.drawable.ic_signature_placeholder).fitCenter().into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            }
                        }
                        Log.e("SubgridImagePath",value)
                    }

                    // The listener captures this call's aTag and map, so it must be set again
                    // whenever the view is bound to another row.
                    ivFileDeletee.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val tag: FormTag = imgAttachedPreview.tag as FormTag

                            Log.e("DeletedFilePosition", aTag.internalName.toString())

                            linAttachmentDetails.visibility = View.GONE
                            imgAttachedPreview.visibility = View.VISIBLE
                            imgPlayIcon.visibility = View.GONE

                            // The stored value is cleared and the row marked with isLocal "1" only
                            // when the map already has that key. Otherwise only the view and the
                            // tags are reset.
                            if (aBusinessValues.containsKey(Utility.isLocal)) {
                                aBusinessValues[Utility.isLocal] = "1"
                                aBusinessValues[aTag.internalName ?: ""] = ""
                            }
                            // Only Image, Document and Signature fields clear mValue. Any other
                            // type keeps its value, although its preview is hidden.
                            if (aTag.mFieldType == "Image") {
                                tag.mValue = ""
                                aTag.mValue = ""
                                if (aTag.isIncludeVideos == "1") {
                                    Glide.with(getMContext()!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                                } else {
                                    Glide.with(getMContext()!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_image_placeholder).into(imgAttachedPreview)
                                }
                                imgAttachedPreview.tag = aTag
                            } else if (aTag.mFieldType == "Document") {
                                tag.mValue = ""
                                aTag.mValue = ""
                                Glide.with(getMContext()!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_file_placeholder).into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            } else if (aTag.mFieldType == "Signature") {
                                tag.mValue = ""
                                aTag.mValue = ""

                                Glide.with(getMContext()!!).load(Uri.EMPTY).centerCrop().placeholder(R.drawable.ic_signature_placeholder).into(imgAttachedPreview)
                                imgAttachedPreview.tag = aTag
                            }
                        }
                    })
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    /**
     * Shows a signature pad in a full-width dialog. Save passes the drawn bitmap to
     * setAttachmentView for this row and then closes the dialog.
     */
    fun showSignatureAlert(aFiledType: Field, aTag: FormTag, parentLayout: RelativeLayout, itemValue: HashMap<String, String>, subGrid: MobileSubgrid) {

        val aDialog: Dialog = Dialog(mContext!!)
        // requestWindowFeature must come before setContentView, or the framework throws.
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setContentView(R.layout.layout_inflate_signature)
        // Full width, height wrapping the pad.
        aDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val btnSave = aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_save) as Button
        val btnClear = aDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_clear) as Button
        val aInk = aDialog.findViewById<View>(R.id.layout_inflate_signature_ink) as InkView
        val layClose = aDialog.findViewById<ImageView>(R.id.signature_lay_close)

        // Save is enabled on the first stroke and disabled again whenever the pad is cleared, so
        // an empty pad can't be saved once cleared.
        aInk.addListener(object : InkView.InkListener {
            override fun onInkClear() {
                btnSave.isEnabled = false
            }

            override fun onInkDraw() {
                btnSave.isEnabled = true
            }
        })

        btnClear.visibility = View.VISIBLE

        btnSave.setOnClickListener {

            // The signature is drawn on a white background.
            val signatureBitmap = aInk.getBitmap(ContextCompat.getColor(getMContext()!!, R.color.white))

            val aTakenImages = ArrayList<String>()
            val aTakenThumbImages = ArrayList<Bitmap>()
            val aTakenVideos = ArrayList<String>()

            // The list holds only the bitmap's toString text. The bitmap itself is passed
            // separately as signatureBitmap.
            aTakenVideos.add(signatureBitmap.toString())


            aTakenImages.addAll(aTakenVideos)

            // The empty lists stand for no thumbnails and no existing paths. Only aTakenImages
            // carries the single signature entry.
            setAttachmentView(ArrayList<String>(), aTag, aTakenImages, ArrayList<String>(),signatureBitmap,parentLayout,aFiledType,itemValue,subGrid)

            aDialog.dismiss()
        }

        // Clearing fires onInkClear, which disables Save.
        btnClear.setOnClickListener { aInk.clear() }

        // Closing discards the drawing without changing the row.
        layClose.setOnClickListener { aDialog.dismiss() }

        aDialog.show()
    }



}
