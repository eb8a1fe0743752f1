/*
 * A form screen fragment that hides the keyboard on touches outside text boxes, filters a
 * multi-selection list by search text and compares timestamp strings. It also starts attachment
 * capture or picking for a form field. selectAttachment first records the tapped field in
 * currentFieldTagDetails and currentField, and clears the path lists, before it launches a camera,
 * video or file-picker activity. The results of those activities come back under distinct request
 * codes, and mediaFile and videoUri hold the capture target between launch and result.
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
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FileSizeType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vincent.filepicker.activity.NormalFilePickActivity
import droidninja.filepicker.fragments.BaseFragment
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Acts as a fragment and also takes embedded-edit and subgrid-refresh callbacks, so other
 * components can call back into the same form state.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
    /**
     * Collected values for a task module; taskModule replaces it with a fresh empty list when the
     * module turns out to be a task.
     */
    private var aTaskCommonVal: ArrayList<CommonSaveValue> = ArrayList()
    private var currentField: Field? = null
    private lateinit var currentFieldTagDetails: FormTag
    private var photoPaths: ArrayList<String>
    private var docPaths: ArrayList<String>
    private val intMaxCount: Int
    /**
     * Target file for the pending camera or video capture, set just before the capture intent
     * starts.
     */
    private lateinit var mediaFile: File
    /**
     * Content URI for mediaFile, handed to the camera app for both photos and videos despite its
     * name.
     */
    private lateinit var videoUri: Uri

    private var isTask = false

    private lateinit var mObjectModule: com.pelronix.reilcrm.pojo.Module
    private var aFileSizeType: FileSizeType? = null
    private var mContext: Context? = null
    lateinit var mDBHelper: TKDbHelper
    lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    /**
     * Matches the search text without regard to case against each item's textField or surName. It
     * shows the matching items in the adapter, or shows a "No … found" message and hides the list
     * when nothing matches.
     */
    private fun Multiselectfilter(
        aSearchSTR: String,
        aItem: ArrayList<ListValue>,
        aNoRecordTXT: TextView,
        aItemRC: RecyclerView,
        aFiledName: String?
    ) {
        val aFilterList: ArrayList<ListValue> = ArrayList()

        for (mData in aItem) {
            // Either field matching is enough, so searching "an" keeps an item whose textField is
            // "Dan" even when its surName does not contain it.
            if (mData.textField!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault())) ||
                mData.surName!!.lowercase(Locale.getDefault()).contains(aSearchSTR.lowercase(Locale.getDefault()))
            ) {
                aFilterList.add(mData)
            }
        }

        if (aFilterList.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE

            // The adapter receives only the filtered subset, and the original aItem list is left
            // unchanged.
            mMultiSelectionAdapter.filterList(aFilterList)
        } else {

            aNoRecordTXT.visibility = View.VISIBLE
            // With aFiledName "Contact" and search "xy", the message reads "No contact found for
            // xy".
            aNoRecordTXT.text = "No " + aFiledName!!.lowercase(Locale.getDefault()) + " found for " + aSearchSTR
            aItemRC.visibility = View.GONE
        }
    }


    /**
     * Walks the view tree recursively and adds a keyboard-hiding touch listener to every view that
     * is not an EditText. Text boxes keep their normal touch behaviour.
     */
    fun setupUI(view: View) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (view !is EditText) {
            view.setOnTouchListener { v, event ->
                val mHelper = TKHelper()
                mHelper.hideKeyboard(getMContext()!!)
                // Returning false leaves the touch unconsumed, so the view's own click and scroll
                // handling still runs after the keyboard hides.
                false
            }
        }
        //If a layout container, iterate over children and seed recursion.
        if (view is ViewGroup) {
            // Container views get the listener themselves and also pass it on to each child.
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    /**
     * Looks up the current module's ID in the "Module" table of the database helper. A non-null
     * result marks this form as a task form.
     */
    private fun taskModule() {
        val aModuleID = mObjectModule.moduleID!!
        val aTask = mDBHelper.getTaskModule("Module", aModuleID)
        if (aTask != null) {
            aTaskCommonVal = ArrayList()
            // Only ever set to true here, so a form that was once found to be a task stays
            // flagged.
            isTask = true
        }
    }

    /**
     * Returns true when d1 is earlier than or equal to d2, with both in the millisecond timestamp
     * pattern. If either string fails to parse, the exception is caught and the result stays
     * false.
     */
    internal fun CheckDates(d1: String, d2: String): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        var b = false
        try {
            if (simpleDateFormat.parse(d1).before(simpleDateFormat.parse(d2))) {
                b = true

                //If start date is before end date
            } else if (simpleDateFormat.parse(d1) == simpleDateFormat.parse(d2)) {
                b = true

                //If two dates are equal
            } else {
                b = false
            }//If start date is after the end date
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return b
    }


    /**
     * Runs only once the permission check passes and the field has a file size type ID. The size
     * rules are loaded into aFileSizeType, and the tapped field is stored so the activity result
     * can be matched to it. Image fields open a bottom sheet of capture choices, and Document
     * fields open the file picker directly.
     */
    private fun selectAttachment(clickFieldInfo: FormTag, aFiledType: Field) {
        try {


            val mHelper = TKHelper()
            if (mHelper.requestPermission(activity)) {
                val aFileSizeTypeInfo = aFiledType.fileSizeTypeID
                if (!aFileSizeTypeInfo.isNullOrEmpty()) {
                    aFileSizeType =
                        mDBHelper.getFileSizeDetails("FileSizeType", aFiledType.fileSizeTypeID)
                    photoPaths.clear()
                    docPaths.clear()
                    currentFieldTagDetails = clickFieldInfo
                    currentField = aFiledType


                    // The check compares the field type exactly against "Image" and then
                    // "Document"; any other type does nothing after the state above is saved.
                    if (clickFieldInfo.mFieldType == "Image") {
                        val sheetView =
                            layoutInflater.inflate(R.layout.bottom_sheet_options, null)


                        val mBottomSheetDialog = BottomSheetDialog(mContext!!)

                        val photo = sheetView.findViewById<TextView>(R.id.txt_photo_capture)
                        val video = sheetView.findViewById<TextView>(R.id.txt_video_capture)
                        val pick = sheetView.findViewById<TextView>(R.id.txt_on_pick)

                        // The video option appears only when isIncludeVideos is "1". In that case
                        // the photo option stays visible only if the allowed file type list has
                        // more than one entry, separated by commas. In every other case the photo
                        // option keeps its layout default.
                        if (!currentFieldTagDetails.isIncludeVideos.isNullOrEmpty()) {
                            if (currentFieldTagDetails.isIncludeVideos == "1") {
                                if (currentFieldTagDetails.mFieldAllowFileType!!.contains(",")) {
                                    photo.visibility = View.VISIBLE
                                } else {
                                    photo.visibility = View.GONE
                                }
                                video.visibility = View.VISIBLE
                            } else {
                                video.visibility = View.GONE
                            }
                        } else {
                            video.visibility = View.GONE
                        }



                        photo!!.setOnClickListener {
                            // Each capture gets a new file named from the current time to the
                            // millisecond, so repeated captures do not reuse a name.
                            mediaFile =
                                File(
                                    Environment.getExternalStorageDirectory().absolutePath + "/IMG_" + TKHelper().currentDateTimeWithMilliSec + ".jpg"
                                )
                            // FileProvider gives the camera app a content URI instead of a raw
                            // file path, and the read-permission flag lets it use that URI.
                            videoUri = FileProvider.getUriForFile(
                                activity!!, "com.pelronix.reilcrm.provider",
                                mediaFile
                            )
                            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            i.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // Request code 257 marks a photo capture result.
                            startActivityForResult(i, 257)
                            mBottomSheetDialog.dismiss()

                        }

                        video.setOnClickListener {
                            mediaFile =
                                File(
                                    Environment.getExternalStorageDirectory().absolutePath + "/VID_" + TKHelper().currentDateTimeWithMilliSec + ".mp4"
                                )


                            videoUri = FileProvider.getUriForFile(
                                activity!!, "com.pelronix.reilcrm.provider",
                                mediaFile
                            )
                            val videoCapture =
                                Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                            videoCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                            videoCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivityForResult(
                                videoCapture,
                                513
                            )
                            mBottomSheetDialog.dismiss()

                        }


                        pick!!.setOnClickListener {
                            // Passes the shared path lists and the current field to the picker
                            // helper so it can fill them, with intMaxCount as the selection limit.
                            Utility.onPickPhoto(
                                intMaxCount,
                                photoPaths,
                                docPaths,
                                context as Activity,
                                this,
                                currentFieldTagDetails,
                                aFiledType
                            )
                            mBottomSheetDialog.dismiss()
                        }
                        mBottomSheetDialog.setContentView(sheetView)


                        mBottomSheetDialog.show()
                    } else if (currentFieldTagDetails.mFieldType == "Document") {
                        // Turns allowed types like ".pdf,.doc" into the suffix list ["pdf",
                        // "doc"]. A single type is added just as it appears in allowedFileTypes.
                        val mType = aFiledType.allowedFileTypes!!.replace(".", "")
                        var mList = java.util.ArrayList<String>()

                        if (aFiledType.allowedFileTypes!!.contains(",")) {

                            mList = mType.split(",") as java.util.ArrayList<String>
                        } else {
                            mList.add(aFiledType.allowedFileTypes!!)
                        }

                        val i = Intent(mContext, NormalFilePickActivity::class.java)
                        // Allows only one document per pick.
                        i.putExtra("MaxNumber", 1)
                        i.putExtra("Suffix", mList.toTypedArray())
                        // Request code 1024 marks the document picker result.
                        startActivityForResult(i, 1024)
                    }
                } else {
                    val mHelper = TKHelper()
                    // Shown when the field has no file size type ID; no picker or capture is
                    // started in that case.
                    mHelper.showAlert(mContext!!, "No File size given")
                }
            }

        } catch (e: java.lang.Exception) {
            // Any failure while setting up the picker or capture is printed and not rethrown, so
            // the tap simply has no effect.
            e.printStackTrace()
        }
    }
}
