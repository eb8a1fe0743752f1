package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.checklist.TKChecklistCoreViewAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.CoRoutineAsyncTask
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.Utility
import java.io.File
import java.util.ArrayList
import java.util.HashMap

@Suppress("DEPRECATION")
class TKCoreInformationFragment() : Fragment(), Parcelable {

    var mContext: Context? = null
    private var mPassModule: Module? = null

    private var mRecordID: String = ""
    private var mInternalName: String = ""
    private var mFormId: String = ""
    private var mModuleID: String = ""
    var mChecklistID: String? = ""

    private var mTabPosition: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0

    var mHours: Int = 0
    var mMinutes: Int = 0

    private lateinit var mTKChecklistCoreViewAdapter: TKChecklistCoreViewAdapter

    var attachmentList: ArrayList<MobileLibraries> = ArrayList()
    private lateinit var currentFieldTagDetails: ChecklistFormTag

    /**
     * Any exception is only logged, which can leave the views partly updated.
     */
    private fun allowFileAttach(fieldID: String, tmpValue: String, aUniqueID: String, tag: ChecklistFormTag, signatureBitmap: Bitmap?, fieldType: String, imgAttachedPreview: ImageView, tvFileName: TextView, ivFileType: ImageView, linAttachmentDetails: LinearLayout, imgPlayIcon: ImageView, ivFileDeletee: ImageView) {
        try {
            // The attachment list is updated before the views. For "Image", only the file-details
            // row depends on the result; the preview and tag.value are still set when the type is
            // rejected. For "Document", the result is not used.
            val isAttachmentMatchedWithAllowed = setAttachmentList(fieldID, tmpValue, aUniqueID, tag, signatureBitmap, fieldType)
            when (fieldType) {
                "Image" -> {
                    if (isAttachmentMatchedWithAllowed) {
                        val fileExt = File(tmpValue).extension
                        if (fileExt == "mp4") {
                            imgPlayIcon.visibility = View.VISIBLE
                            ivFileType.setImageResource(R.drawable.ic_doc_vid)
                        } else {
                            imgPlayIcon.visibility = View.GONE
                            ivFileType.setImageResource(R.drawable.ic_doc_img)
                        }
                        linAttachmentDetails.visibility = View.VISIBLE
                        ivFileDeletee.visibility = View.VISIBLE
                        tvFileName.text = File(tmpValue).name
                    }
                    Utility.setImageUpload(File(tmpValue), this, imgAttachedPreview)
                    tag.value = tmpValue
                }
                "Document" -> {
                    Utility.setImageUpload(File(tmpValue), this, imgAttachedPreview)
                    linAttachmentDetails.visibility = View.VISIBLE
                    linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
                    tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                    ivFileDeletee.visibility = View.VISIBLE
                    TKHelper().setDocumentIcon(imgAttachedPreview, ivFileType, File(tmpValue).extension)
                    tag.value = tmpValue
                    tvFileName.text = File(tmpValue).name
                }
                "Signature" -> {
                    // With a null bitmap, the signature row is only made visible with a
                    // transparent background.
                    signatureBitmap?.let {
                        ivFileType.visibility = View.GONE
                        Utility.setUploadSignatureChecklist(it, null, this, imgAttachedPreview)
                        imgAttachedPreview.setPadding(10, 5, 10, 5)
                        tag.bitmap = signatureBitmap
                    }
                    linAttachmentDetails.visibility = View.VISIBLE
                    linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
                }
            }
            // The field tag is kept on the preview view so later handlers can read the field from
            // it.
            imgAttachedPreview.tag = tag
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //set data in list
    private fun setAttachmentList(fieldID: String, tmpValue: String, aUniqueID: String, tag: ChecklistFormTag, signatureBitmap: Bitmap?, fieldType: String): Boolean {
        try {
            var name: String
            var value: String

            when (fieldType) {
                "Signature" -> {
                    // For a signature, the name and value are the bitmap's toString() text, not a
                    // file path. A null bitmap gives "null".
                    value = signatureBitmap.toString()
                    name = signatureBitmap.toString()
                    tag.bitmap = signatureBitmap
                }
                else -> {
                    value = tmpValue
                    name = File(tmpValue).name
                }
            }

            // a field holds only one attachment, so any earlier entry for it is replaced
            if (attachmentList.size > 0) {
                // Removing inside the index loop is fine only because the loop breaks right after,
                // so at most one earlier entry for this field is dropped.
                for (i in 0 until attachmentList.size) {
                    if (attachmentList[i].mobileFormFieldID == fieldID) {
                        attachmentList.removeAt(i)
                        break
                    }
                }
            }

            // This branch tests tag.fieldType, not the fieldType parameter, so the two should
            // agree.
            if (tag.fieldType == "Signature") {
                // The stored field ID is read from currentFieldTagDetails, not from fieldID. That
                // property must be initialised before this call, or the lateinit access throws and
                // the method returns false.
                attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                tag.value = name
            } else {
                if (tag.fieldType == "Image") {
                    val fileExt = File(value).extension
                    // This is a substring test on the allowed-types string, ignoring case. For
                    // example, "png" matches ".jpg,.png". A null allowed-types value throws here,
                    // and the method returns false.
                    if (tag.allowedFileTypes!!.contains(fileExt, true)) {
                        attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                        tag.value = name
                    } else {
                        // An extension not in the allowed list is rejected only when the allowed
                        // types are exactly ".mp4" (any letter case). For any other allowed list
                        // the file is still added.
                        if (tag.allowedFileTypes.equals(".mp4", true)) {
                            TKHelper().showAlert(mContext!!, "Required file format is " + tag.allowedFileTypes)
                            return false
                        } else {
                            attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                            tag.value = name
                        }
                    }
                } else {
                    attachmentList.add(MobileLibraries(aUniqueID, mPassModule!!.moduleID.toString(), mPassModule!!.internalName.toString(), "", currentFieldTagDetails.checklistFieldID.toString(), tag.fieldType!!, value, "0"))
                    tag.value = name
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Written order is four strings, then the tab position, then month, day, year, hours and
     * minutes. The reading side must consume them in exactly this order. mChecklistID, mPassModule
     * and attachmentList are not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        try {
            parcel.writeString(mRecordID)
            parcel.writeString(mInternalName)
            parcel.writeString(mFormId)
            parcel.writeString(mModuleID)
            parcel.writeInt(mTabPosition)

            parcel.writeInt(mMonth)
            parcel.writeInt(mDay)
            parcel.writeInt(mYear)

            parcel.writeInt(mHours)
            parcel.writeInt(mMinutes)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun describeContents(): Int {
        // 0 means the parcel carries no file descriptors.
        return 0
    }

    /**
     * Parcelable needs this companion to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<TKCoreInformationFragment> {
        override fun createFromParcel(parcel: Parcel): TKCoreInformationFragment {
            return TKCoreInformationFragment(parcel)
        }

        override fun newArray(size: Int): Array<TKCoreInformationFragment?> {
            return arrayOfNulls(size)
        }
    }

    inner class CoreValuesAsync : CoRoutineAsyncTask<Int, Int, String>() {
        val aMobileAddListItem = ArrayList<MobileFormField>()
        private var aListItem = HashMap<String, String>()
        private var aListItemcore: ArrayList<HashMap<String, String>> = ArrayList()
        var aMobileFormSelectionList = ArrayList<MobileFormSection>()

        override fun doInBackground(vararg values: Int?): String {
            /**** Core Values Fetch Start */
            aListItem = mDBHelper.getCurrentItem("Checklist", mChecklistID!!, "2")
            aListItemcore = mDBHelperChecklist.getAllChecklistEntryCoreValuesAndID(mChecklistID!!, TKCheckListTabController.checklistEntryID)
            /**** Core Values Fetch End */

            /**** Additional Fields Start */
            val mMobileFormID = mDBHelperChecklist.getChecklistMobileFormID("MobileForm")
            val mMobileForTabList = mDBHelper.getMobileFormTabList("MobileFormTab", mMobileFormID)
            // Only the first tab's sections are loaded. An empty tab list throws here.
            aMobileFormSelectionList = mDBHelper.getMobileForSelectionID("MobileFormSection", mMobileForTabList[0].mTabId!!)
            if (aMobileFormSelectionList != null) {
                for (iSelection in aMobileFormSelectionList.indices) {
                    val aMobileFormSelection = aMobileFormSelectionList[iSelection]
                    val aMobileAddListTemp = mDBHelper.getMobileFormFieldListwithsection("MobileFormField", aMobileFormSelection.mobileFormSectionID!!)
                    aMobileAddListItem.addAll(aMobileAddListTemp)
                }
            }
            /**** Additional Fields End */

            return "DATA"
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // doInBackground always returns "DATA", so this block is skipped only when no result
            // arrives.
            if (result == "DATA") {
                /**** Core Values Adapter Set Start */
                mTKChecklistCoreViewAdapter = TKChecklistCoreViewAdapter(mContext!!, aListItem, aMobileAddListItem, mDBHelperChecklist)
                mDynamicWithStaticRV.adapter = mTKChecklistCoreViewAdapter
                // The dynamic fields are built after the adapter is attached to the list.
                createDynamicField(aListItemcore)
                /**** Core Values Adapter Set End */
                mTKChecklistCoreViewAdapter.notifyDataSetChanged()
                coreValuesAsync.cancel(false)
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            // A null progress value is logged as 0.
            val mValue = values[0] ?: 0
            Logger().e("${mValue}")
        }

        override fun onCancelled(result: String?) {
            super.onCancelled(result)
            Logger().e("CANCELLED::::::::::::")
        }
    }

}
