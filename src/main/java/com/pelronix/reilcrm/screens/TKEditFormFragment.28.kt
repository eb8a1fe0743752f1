/*
 * Lets the user attach a photo, video or document to a form field and feeds the chosen file paths
 * into the form's preview. selectAttachment checks permission, loads the field's file-size
 * settings and remembers which field was tapped. Image fields then get a bottom sheet with capture
 * and pick options, and document fields get a picker limited to one file. Each option is launched
 * with startActivityForResult. onActivityResult matches the request code, fills photoPaths or
 * docPaths, and passes both lists to the single or multiple preview according to the field's
 * formType. Results arrive later, so the tapped field, its tag and the capture target file are
 * kept in properties that must be set before the matching result comes back.
 */
package com.pelronix.reilcrm.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import java.io.File

/**
 * Besides the attachment flow, the fragment is registered through its supertypes as a search-query
 * listener, embedded-subgrid refresher, embedded-edit listener and edit-back listener.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable,
    ListenerEmbEdit, onEditBack {
    private var mContext: Context? = null
    lateinit var mDBHelper: TKDbHelper
    /**
     * The field whose attachment is being picked; selectAttachment sets it together with
     * currentFieldTagDetails.
     */
    private var currentField: Field? = null
    private val mLogger: Logger = Logger()
    /**
     * Receives results for request codes 210 and 211; if it is null when they arrive, the !!
     * throws and that branch's catch prints the error.
     */
    private var tKSubGridFields: TKSubGridFields? = null
    private var aFileSizeType: FileSizeType? = null
    /**
     * Content URI of mediaFile that is handed to the camera app as its output target; it is used
     * for photo and video captures alike.
     */
    private var videoUri: Uri? = null
    /**
     * Lateinit, so selectAttachment must assign it before any 233, 257, 513 or 1024 result is
     * handled; otherwise reading it throws and the branch's catch prints the error.
     */
    private lateinit var currentFieldTagDetails: FormTag
    /**
     * Assigned when a capture option is tapped and read again for results 257 and 513, which take
     * the path from here rather than from the result intent.
     */
    private lateinit var mediaFile: File
    /**
     * Passed unchanged as the count argument to Utility.onPickPhoto and never reassigned.
     */
    private val intMaxCount = 0
    /**
     * Photo and captured-media paths for the preview; docPaths holds picked documents, and each
     * result branch replaces only its own list.
     */
    private var photoPaths: ArrayList<String> = ArrayList()
    private var docPaths: ArrayList<String> = ArrayList()
    private var formType = 0
    private fun selectAttachment(clickFieldInfo: FormTag, aFiledType: Field) {
        try {
            // When requestPermission returns false, this call opens nothing.
            if (TKHelper().requestPermission(activity)) {
                // A field without fileSizeTypeID gets an alert and no picker opens.
                if (!aFiledType.fileSizeTypeID.isNullOrEmpty()) {

                    aFileSizeType =
                        mDBHelper.getFileSizeDetails("FileSizeType", aFiledType.fileSizeTypeID)
                    // Clearing both lists means a later document result is previewed with no
                    // leftover photos, and a photo result with no leftover documents.
                    photoPaths.clear()
                    docPaths.clear()

                    // Stored before any launch because onActivityResult has no other way to know
                    // which field a result belongs to.
                    currentFieldTagDetails = clickFieldInfo
                    currentField = aFiledType

                    // An mFieldType other than "Image" or "Document" falls through and shows
                    // nothing.
                    if (currentFieldTagDetails.mFieldType == "Image") {
                        val bottomSheetView =
                            layoutInflater.inflate(R.layout.bottom_sheet_options, null)
                        val aBottomSheetDialog = BottomSheetDialog(
                            mContext!!
                        )

                        val aPhotoCapture =
                            bottomSheetView.findViewById<TextView>(R.id.txt_photo_capture)
                        val aVideoCapture =
                            bottomSheetView.findViewById<TextView>(R.id.txt_video_capture)
                        val aSelectImages =
                            bottomSheetView.findViewById<TextView>(R.id.txt_on_pick)

                        // Video capture is shown only when isIncludeVideos is exactly "1"; a null,
                        // empty or any other value hides it.
                        if (!currentFieldTagDetails.isIncludeVideos.isNullOrEmpty()) {
                            if (currentFieldTagDetails.isIncludeVideos == "1") {
                                //video capture
                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(",")) {
                                    aPhotoCapture.visibility = View.VISIBLE
                                } else {
                                    aPhotoCapture.visibility = View.GONE
                                }

                                aVideoCapture.visibility = View.VISIBLE
                            } else {
                                aVideoCapture.visibility = View.GONE
                            }
                        } else {
                            aVideoCapture.visibility = View.GONE
                        }

                        aPhotoCapture!!.setOnClickListener {
                            // The name uses a millisecond timestamp, so two captures within the
                            // same second still get separate files in the external storage root.
                            mediaFile =
                                File(Environment.getExternalStorageDirectory().absolutePath + "/IMG_" + TKHelper().currentDateTimeWithMilliSec + ".jpg")

                            // The authority string has to match a FileProvider declared for the
                            // app, and mediaFile must lie under one of its configured paths, or
                            // getUriForFile throws.
                            videoUri = FileProvider.getUriForFile(
                                activity!!,
                                "com.pelronix.reilcrm.provider",
                                mediaFile
                            )

                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // Code 257 makes onActivityResult read mediaFile back and preview it.
                            startActivityForResult(intent, 257)
                            aBottomSheetDialog.dismiss()
                        }

                        aVideoCapture.setOnClickListener {
                            mediaFile =
                                File(Environment.getExternalStorageDirectory().absolutePath + "/VID_" + TKHelper().currentDateTimeWithMilliSec + ".mp4")

                            videoUri = FileProvider.getUriForFile(
                                activity!!,
                                "com.pelronix.reilcrm.provider",
                                mediaFile
                            )

                            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            // The value 1 asks the capture app for high quality.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // Code 513 takes the same mediaFile path handling as photo capture.
                            startActivityForResult(intent, 513)
                            aBottomSheetDialog.dismiss()
                        }

                        aSelectImages!!.setOnClickListener {
                            Utility.onPickPhoto(
                                intMaxCount,
                                photoPaths,
                                docPaths,
                                context as Activity,
                                this,
                                currentFieldTagDetails,
                                aFiledType
                            )
                            // Each option dismisses the sheet after launching, so only one request
                            // is started per tap.
                            aBottomSheetDialog.dismiss()
                        }

                        aBottomSheetDialog.setContentView(bottomSheetView)
                        aBottomSheetDialog.show()
                    } else if (currentFieldTagDetails.mFieldType == "Document") {
                        // Example: ".pdf,.docx" loses its dots to become "pdf,docx", which the
                        // split below turns into ["pdf", "docx"].
                        val aSubString =
                            aFiledType.allowedFileTypes!!.replace(".", "")
                        var fileSuffix = arrayListOf<String>()

                        // With no comma, the original string is added as it is, so ".pdf" stays
                        // ".pdf".
                        if (aFiledType.allowedFileTypes!!.contains(","))
                            fileSuffix = aSubString.split(",") as ArrayList<String>
                        else
                            fileSuffix.add(aFiledType.allowedFileTypes!!)
                        val intent = Intent(mContext, NormalFilePickActivity::class.java)
                        // MaxNumber 1 limits the picker to one file, which matches the result
                        // branch reading only index 0.
                        intent.putExtra(
                            "MaxNumber",
                            1
                        )
                        intent.putExtra("Suffix", fileSuffix.toTypedArray())
                        startActivityForResult(intent, 1024)
                    }
                } else {
                    val aHelper = TKHelper()
                    aHelper.showAlert(mContext!!, "No File size given")
                }


            }
        } catch (e: Exception) {
            // Any failure during setup, including the !! checks on context and type strings, is
            // printed and the tap has no further effect.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes not listed here are ignored after the superclass call.
        when (requestCode) {
            210 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // On success, code 210 updates the subgrid with an empty path list.
                        tKSubGridFields!!.updateImageToSubgridField(
                            210,
                            ArrayList()
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            211 -> {
                try {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val addCameraImage = ArrayList<String>()
                        // Code 211 forwards the "SELECTED_PHOTOS" list; if the extra is missing,
                        // the !! throws and only the stack trace is printed.
                        addCameraImage.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)
                        tKSubGridFields!!.updateImageToSubgridField(
                            211,
                            addCameraImage
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            233 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // A fresh list replaces earlier photos, while docPaths keeps its
                            // current content.
                            photoPaths = ArrayList()
                            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)

                            // formType "1" goes to the single preview and "2" to the multiple
                            // preview. Any other value does nothing, and a null value throws
                            // inside the try.
                            if (currentFieldTagDetails.formType!! == "1") {
                                setImageUploadPreviewSingle(
                                    currentFieldTagDetails,
                                    photoPaths,
                                    docPaths,
                                    null
                                )
                            } else if (currentFieldTagDetails.formType!! == "2") {
                                setImageUploadPreviewMultiple(
                                    currentFieldTagDetails,
                                    photoPaths,
                                    docPaths,
                                    null
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            257 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photoPaths = ArrayList()
                        // The path comes from mediaFile, which was set when the capture option was
                        // tapped.
                        photoPaths.add(mediaFile.path)

                        val aJsonList = Gson().toJson(photoPaths)
                        mLogger.e("PHOTO_PATHS", aJsonList)

                        if (currentFieldTagDetails.formType!! == "1") {
                            setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        } else if (currentFieldTagDetails.formType!! == "2") {
                            setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            513 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photoPaths = ArrayList()
                        // A captured video path also goes into photoPaths, so the preview handles
                        // it the same way as a photo.
                        photoPaths.add(mediaFile.path)

                        val aJsonList = Gson().toJson(photoPaths)
                        mLogger.e("PHOTO_PATHS", aJsonList)

                        if (currentFieldTagDetails.formType!! == "1") {
                            setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        } else if (currentFieldTagDetails.formType!! == "2") {
                            setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            1024 -> {
                // A cancelled pick or a missing result intent leaves docPaths and the preview
                // unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {

                        docPaths = ArrayList()

                        val aList = ArrayList<String>()
                        val aPickedPath =
                            data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
                        // Only the first picked file is used; a null or empty result list throws,
                        // and the catch below prints the error.
                        aList.add(aPickedPath!![0].path)
                        docPaths.addAll(aList)

                        // The same formType routing as the photo branches, now with the new
                        // docPaths and whatever photoPaths currently holds.
                        if (currentFieldTagDetails.formType!! == "1") {
                            setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        } else if (currentFieldTagDetails.formType!! == "2") {
                            setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths,
                                null
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

}
