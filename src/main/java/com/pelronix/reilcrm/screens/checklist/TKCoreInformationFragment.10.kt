package com.pelronix.reilcrm.screens.checklist

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.simplify.ink.InkView
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import java.io.File
import java.util.ArrayList

/**
 * Fragment that collects one signature, photo, video or document for a checklist field and hands
 * the chosen paths to setImageUploadPreviewSingle.
 */
class TKCoreInformationFragment : Fragment(), Parcelable {

    /**
     * Upper limit on items passed to the gallery picker.
     */
    private val intMaxCount = 10

    private var currentField: ChecklistFields? = null
    private var mediaFile: File? = null
    private var videoUri: Uri? = null
    private var photoPaths = ArrayList<String>()
    private var docPaths = ArrayList<String>()
    private var aBitmap:Bitmap? = null


    private val mLogger = Logger("TKCoreInformationFragment")

    var mContext: Context? = null

    private lateinit var currentFieldTagDetails: ChecklistFormTag


    fun showSignatureAlert(aTag: ChecklistFormTag){
        try {
            currentFieldTagDetails = aTag

            // mContext must be set before this is called; otherwise the NullPointerException is
            // caught below and no dialog shows.
            val dialog = Dialog(mContext!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.layout_inflate_signature)

            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            val btnOk: Button = dialog.findViewById(R.id.layout_inflate_signature_BTN_save) as Button
            val btnClear: Button = dialog.findViewById(R.id.layout_inflate_signature_BTN_clear) as Button

            val aInk: InkView = dialog.findViewById(R.id.layout_inflate_signature_ink) as InkView

            val closeView = dialog.findViewById<ImageView>(R.id.signature_lay_close)

            // Listen for drawing on the InkView
            aInk.addListener(SignatureAlertInkListener(btnOk))

            // Set Button Visibiliy
            btnClear.visibility = View.VISIBLE;

            // currentFieldTagDetails is replaced whenever another signature dialog opens, so only
            // the latest dialog's save matches and dismisses; an older one stays open.
            btnOk.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Get Bitmap from InkView
                    aBitmap = aInk.getBitmap(ContextCompat.getColor(mContext!!, R.color.white))
                    // Check for Current FIeld Name

                    if(currentFieldTagDetails.fieldLabelName == aTag.fieldLabelName){

                        // Reset the photo and doc paths
                        photoPaths =  ArrayList()
                        // A signature replaces any earlier photo or document for the field.
                        docPaths = ArrayList()

                        var  list: ArrayList<String> = ArrayList()
                        // This entry is the bitmap's toString text, not a file path; the image
                        // itself reaches the preview through the aBitmap argument.
                        list.add(aBitmap.toString())
                        photoPaths!!.addAll(list!!)

                        // Set Preview
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, aBitmap)

                        dialog.dismiss()
                    }

                }
            })


            // Clear Button OnClick
            btnClear.setOnClickListener(SignatureClearClickListener(aInk))

            // Close Button OnClick
            closeView.setOnClickListener(SignatureCloseClickListener(dialog))

            dialog.show()

        } catch (exception: Exception) {
            // Print the Traceback
            exception.printStackTrace()
        }
    }




    private fun selectAttachment(clickFieldInfo: ChecklistFormTag, aFiledType: ChecklistFields) {
        try {

            // On refused permission this returns before the paths are cleared, so the previous
            // selection stays in place.
            if (TKHelper().requestPermission(activity) == false)
                return
            // Cleared here so that a result in onActivityResult replaces, rather than adds to, the
            // previous selection.
            photoPaths.clear()
            docPaths.clear()
            currentFieldTagDetails = clickFieldInfo
            currentField = aFiledType


            if (clickFieldInfo.fieldType == "Image") {
                val view = layoutInflater.inflate(R.layout.bottom_sheet_options, null)
                val dialog = BottomSheetDialog(mContext!!)
                val txtCaptureImage = view.findViewById<TextView>(R.id.txt_photo_capture)
                val txtCapVideo = view.findViewById<TextView>(R.id.txt_video_capture)
                val txtSelect = view.findViewById<TextView>(R.id.txt_on_pick)

                if (currentFieldTagDetails.isAllowVideo.isNullOrEmpty()) {
                    txtCapVideo.visibility = View.GONE
                } else if (currentFieldTagDetails.isAllowVideo == "1") {
                    // With video allowed, photo capture stays offered only when allowedFileTypes
                    // lists several types (contains a comma); a single type leaves video capture
                    // alone.
                    if (currentFieldTagDetails.allowedFileTypes!!.contains(",")) {
                        txtCaptureImage.visibility = View.VISIBLE
                    } else
                        txtCaptureImage.visibility = View.GONE

                    txtCapVideo.visibility = View.VISIBLE
                } else {
                    txtCapVideo.visibility = View.GONE
                }

                txtCaptureImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // mediaFile is kept in a field because onActivityResult reads its path for
                        // request codes 257 and 513.
                        mediaFile = File("${TKHelper().getExternalPathDirectory(mContext!!)}/IMG_${TKHelper().currentDateTimeWithMilliSec}.jpg")
                        // The authority must match the FileProvider declared for the app, or
                        // getUriForFile throws.
                        videoUri = FileProvider.getUriForFile(activity!!, "com.pelronix.reilcrm.provider", mediaFile!!)
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(intent, 257)
                        dialog.dismiss()
                    }
                })
                txtCapVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mediaFile = File("${TKHelper().getExternalPathDirectory(mContext!!)}/VID_${TKHelper().currentDateTimeWithMilliSec}.mp4")
                        videoUri = FileProvider.getUriForFile(activity!!, "com.pelronix.reilcrm.provider", mediaFile!!)
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        // In MediaStore, quality 1 requests high quality and 0 low.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(intent, 513)
                        dialog.dismiss()
                    }
                })
                txtSelect.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Requires the host context to be an Activity; any other context throws a
                        // ClassCastException, which is caught below.
                        Utility.onPickPhotoChecklist(intMaxCount, photoPaths!!, docPaths!!, context as Activity, this@TKCoreInformationFragment, currentFieldTagDetails, aFiledType)
                        dialog.dismiss()
                    }
                })
                dialog.setContentView(view)
                dialog.show()

            } else if (clickFieldInfo.fieldType == "Document") {

                // Dots are stripped only on this copy, e.g. ".pdf,.docx" becomes "pdf,docx" and
                // then ["pdf", "docx"].
                val astrFileTypes = aFiledType!!.allowedFileTypes!!.replace(".","")

                var availableTypes:ArrayList<String> = ArrayList<String>()
                if (aFiledType.allowedFileTypes!!.contains(",")) {
                    val array = astrFileTypes.split(",")
                     availableTypes = ArrayList<String>(array)
                } else {
                    availableTypes.add(aFiledType.allowedFileTypes!!)
                }

                // Sized to the list so toArray fills this array instead of allocating a new one.
                val suffix: Array<String?> = arrayOfNulls(availableTypes.size)
                val intent = Intent(mContext, NormalFilePickActivity::class.java)
                // Only one file can be picked, which is why the result handler reads index 0
                // alone.
                intent.putExtra("MaxNumber", 1)
                intent.putExtra("Suffix", availableTypes.toArray(suffix))
                startActivityForResult(intent, 1024)
            }

        } catch (exce: java.lang.Exception) {
            exce.printStackTrace()
        }
    }


    /**
     * Request codes here must stay in step with the codes passed to startActivityForResult above.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Cancelled or failed results are ignored, leaving the paths as cleared when the
            // picker was opened.
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    // Photo taken with the camera
                    257 -> {
                        photoPaths = ArrayList<String>()
                        var  list: ArrayList<String> = ArrayList<String>()
                        list.add(mediaFile!!.path)
                        photoPaths.addAll(list!!)
                        mLogger.e("PHOTO_PATHS",Gson().toJson(photoPaths))
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                    }
                    // Video recorded with the camera
                    513 -> {
                        photoPaths = ArrayList<String>()
                        var  list: ArrayList<String> = ArrayList<String>()
                        list.add(mediaFile!!.path)
                        photoPaths.addAll(list!!)
                        setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                    }
                    // Photos picked from the gallery
                    233 -> {
                        if (data != null) {
                            photoPaths = ArrayList<String>()
                            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS") as ArrayList<String>)
                            setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                        }
                    }
                    // Document picked with the file picker
                    1024 -> {
                        if (data != null) {
                            docPaths = ArrayList<String>()
                            var list: ArrayList<String> = ArrayList<String>()
                            // Reads only the first file, matching MaxNumber 1; an empty list
                            // throws and is caught below.
                            list.add((data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE") as ArrayList<NormalFile>)[0].path)
                            docPaths.addAll(list!!)
                            setImageUploadPreviewSingle(currentFieldTagDetails, photoPaths, docPaths, null)
                        }
                    }
                }
            }
        } catch (exce:Exception){
            // Any failure while handling a result is only printed, and no preview is updated.
            exce.printStackTrace()
        }
    }


}
