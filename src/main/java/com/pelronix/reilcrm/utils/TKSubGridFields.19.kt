package com.pelronix.reilcrm.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.vincent.filepicker.activity.NormalFilePickActivity
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class TKSubGridFields : CommonValues {

    var mContext: Context? = null
    var mFragment: Fragment? = null
    private val mDBHelper: TKDbHelper
    private val intMaxCount: Int
    private var photoPaths = ArrayList<String>()
    private var docPaths = ArrayList<String>()
    private lateinit var currentFieldTagDetails: FormTag
    private lateinit var aParentLayout: RelativeLayout
    private lateinit var currentField: Field
    private var aItemValue: HashMap<String, String>? = null
    private lateinit var aMobileSubgrid: MobileSubgrid
    private var aFileSizeType: FileSizeType? = null
    private lateinit var videoUri: Uri
    private lateinit var mediaFile: File


    /**
     * Keeps the tapped field, layout, row values and subgrid in properties because the picker or
     * camera result arrives later. updateImageToSubgridField depends on them, so it fails on the
     * lateinit properties if this has not run first.
     */
    private fun selectAttachment(
        clickFieldInfo: FormTag,
        aFiledType: Field, parentLayout: RelativeLayout, itemValue: HashMap<String, String>?,
        subGrid: MobileSubgrid
    ) {
        try {
            // If the permission check returns false, nothing is shown and no state changes.
            val requestPermission = TKHelper().requestPermission(mContext!! as TKMainActivity)
            if (requestPermission) {
                aFileSizeType =
                    mDBHelper.getFileSizeDetails("FileSizeType", aFiledType.fileSizeTypeID);
                // Clears the paths so an earlier selection is not carried into this field.
                photoPaths.clear()
                docPaths.clear()
                currentFieldTagDetails = clickFieldInfo
                this.currentField = aFiledType
                this.aParentLayout = parentLayout
                this.aItemValue = itemValue
                this.aMobileSubgrid = subGrid

                if (clickFieldInfo.mFieldType == "Image") {
                    val view =
                        (mContext as TKMainActivity).layoutInflater.inflate(
                            R.layout.bottom_sheet_options,
                            null
                        )
                    val dialog = BottomSheetDialog(mContext!!)
                    val txtPhotoCapture: TextView = view.findViewById(R.id.txt_photo_capture)
                    val txtVideoCapture: TextView = view.findViewById(R.id.txt_video_capture)
                    val txtOnPick: TextView = view.findViewById(R.id.txt_on_pick)
                    if ((currentFieldTagDetails.isIncludeVideos).isNullOrEmpty()) {
                        txtVideoCapture.visibility = View.GONE
                    } else {
                        // Video capture appears only when isIncludeVideos is "1". Photo capture
                        // stays visible only if the allowed types list more than one entry, so
                        // "mp4" alone leaves just video capture and pick.
                        if (currentFieldTagDetails.isIncludeVideos == "1") {
                            if (currentFieldTagDetails.mFieldAllowFileType!!.contains(","))
                                txtPhotoCapture.visibility = View.VISIBLE
                            else
                                txtPhotoCapture.visibility = View.GONE
                            txtVideoCapture.visibility = View.VISIBLE
                        } else
                            txtVideoCapture.visibility = View.GONE
                    }

                    // Request code 210: photo taken with the camera
                    txtPhotoCapture.setOnClickListener { view ->

                        val mediaStorageDir = Environment.getExternalStorageDirectory()
                        // The millisecond timestamp gives each capture its own file name.
                        val path = mediaStorageDir.absolutePath + "/" + "IMG_" + TKHelper().getCurrentDateTimeWithMilliSec() + ".jpg"
                        mediaFile = File(path)
                        // The authority must match the FileProvider declared for the app. The
                        // camera writes to the content URI, and mediaFile keeps the path for
                        // reading the result.
                        videoUri = FileProvider.getUriForFile(mContext as TKMainActivity, "com.pelronix.reilcrm.provider", mediaFile);
                        var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The photo result goes to the fragment, while the video result below goes
                        // to the activity. Each needs its own result handling.
                        mFragment!!.startActivityForResult(intent, 210)
                        dialog.dismiss()
                    }
                    // Request code 513: video recorded with the camera
                    txtVideoCapture.setOnClickListener { view ->

                        val mediaStorageDir = Environment.getExternalStorageDirectory()
                        val path = mediaStorageDir.absolutePath + "/" + "VID_" + TKHelper().getCurrentDateTimeWithMilliSec() + ".mp4"
                        mediaFile = File(path)
                        videoUri = FileProvider.getUriForFile(mContext as TKMainActivity, "com.pelronix.reilcrm.provider", mediaFile);
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        // A value of 1 asks the camera for high quality.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        (mContext as TKMainActivity).startActivityForResult(
                            intent,
                            513
                        )
                        dialog.dismiss()
                    }
                    txtOnPick.setOnClickListener { view ->
                        Utility.onPickPhotoSubGrid(
                            intMaxCount,
                            photoPaths,
                            docPaths,
                            mContext as Activity, mFragment!!, currentFieldTagDetails, aFiledType
                        )
                        dialog.dismiss()
                    }
                    dialog.setContentView(view)
                    dialog.show()
                } else if (currentFieldTagDetails.mFieldType == "Document") {
                    var listOfSuffix = ArrayList<String>()
                    // ".pdf,.docx" becomes "pdf,docx", then splits to ["pdf", "docx"].
                    var suffix = aFiledType.allowedFileTypes!!.replace(".", "");
                    if (aFiledType.allowedFileTypes!!.contains(",")) {
                        listOfSuffix = suffix.split(",") as ArrayList<String>;
                    } else
                        listOfSuffix.add(aFiledType.allowedFileTypes!!);

                    val allowedTypes = Array(listOfSuffix.size) { "" };
                    val intent = Intent(mContext, NormalFilePickActivity::class.java)
                    // Only one document can be picked per request.
                    intent.putExtra("MaxNumber", 1)
                    intent.putExtra("Suffix", listOfSuffix.toArray(allowedTypes));
                    (mContext as TKMainActivity).startActivityForResult(intent, 1024)
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed, so the user sees no sheet or picker.
            e.printStackTrace()
        }
    }


    // Request code 210 comes from the camera, 211 from the photo picker
    fun updateImageToSubgridField(aRequestCode: Int, aPhotoPaths: ArrayList<String>) {
        if (aRequestCode == 210) {
            Log.e("ImagePath", mediaFile.absolutePath)
            photoPaths = ArrayList()
            val img = ArrayList<String>()
            img.add(mediaFile.path)
            photoPaths.addAll(img)
        } else if (aRequestCode == 211) {
            photoPaths.addAll(aPhotoPaths)
        }
        // Both request codes end here. Any other code redraws the view with the current photoPaths
        // unchanged.
        setAttachmentView(
            ArrayList(),
            currentFieldTagDetails,
            photoPaths,
            ArrayList(),
            null,
            aParentLayout,
            currentField,
            aItemValue,
            aMobileSubgrid,
        )
    }

}
