package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.adapter.checklist.TKChecklistCoreViewAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormChecklistValue
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import java.io.File
import java.util.ArrayList

/**
 * Only the ten values read in the Parcel constructor survive being restored from a Parcel; views,
 * adapters, lists and lateinit members start over at their defaults.
 */
class TKCoreInformationFragment() : Fragment(), Parcelable {
    private lateinit var mTKChecklistCoreViewAdapter: TKChecklistCoreViewAdapter
    private var currentField: ChecklistFields? = null
    private lateinit var ivFileDeletee: ImageView
    lateinit var mDynamicWithStaticRV: RecyclerView
    lateinit var mFragmentList: ArrayList<Fragment>
    lateinit var mFilterFunction: TKFilterFunction
    lateinit var mView: View
    lateinit var mDBHelper: TKDbHelper
    lateinit var mDBHelperChecklist: TKDbHelperChecklist
    var mContext: Context? = null
    lateinit var myDynamicLAY: LinearLayout
    lateinit var mFragmentManager: TKFragmentManager
    private var mRecordID = ""
    private var mInternalName = ""
    private var mFormId = ""
    private var mIsEdit = ""
    var mModuleID = ""
    var tabPoistion = -1
    var mTabPosition: Int = 0
    lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    var mChecklistID: String? = ""

    // Common Checklist Variable
    private var mIsCompleted = ""

    private var rlAttachmentPick: RelativeLayout? = null

    private var mModule: Module? = null
    private var mPassModule: Module? = null
    private var tvFileName: TextView? = null
    private val intMaxCount = 1
    var attachmentList: ArrayList<MobileLibraries> = ArrayList<MobileLibraries>()
    private var imgAttachedPreview: ImageView? = null
    private var mCustomFieldsSectionLayout: RelativeLayout? = null
    private var mCoreInfoSectionLAY: RelativeLayout? = null
    private var imageDirectory: String? = ""
    private var photoPaths: ArrayList<String>? = ArrayList<String>()
    private var docPaths: ArrayList<String>? = ArrayList<String>()
    private val mLogger: Logger = Logger()
    var viewPager: ViewPager? = null
    private var linAttachmentFields: LinearLayout? = null
    private var isSectionCoreDynamic = false
    private var isSectionCoreStatic = false
    private var tvAttachmentName: TextView? = null
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mYear: Int = 0

    private var ivFileType: ImageView? = null
    private var linAttachmentDetails: LinearLayout? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mediaFile: File? = null
    private var videoUri: Uri? = null
    private lateinit var coreValuesAsync: CoreValuesAsync

    internal var mHours: Int = 0
    internal var mMinutes: Int = 0
    private var aBitmap: Bitmap? = null
    private var checklistImageLAY: FrameLayout? = null
    private lateinit var currentFieldTagDetails: ChecklistFormTag

    /**
     * Fields are read in a fixed order (four strings, then six ints), so whatever writes this
     * Parcel must write the same types in exactly this order. A null string throws at the `!!` and
     * aborts the restore.
     */
    constructor(readParcel: Parcel) : this() {
        mRecordID = readParcel.readString()!!
        mInternalName = readParcel.readString()!!
        mFormId = readParcel.readString()!!
        mModuleID = readParcel.readString()!!
        mTabPosition = readParcel.readInt()
        mMonth = readParcel.readInt()
        mDay = readParcel.readInt()
        mYear = readParcel.readInt()
        mHours= readParcel.readInt()
        mMinutes= readParcel.readInt()
    }


    /**
     * Naming the companion object CREATOR gives the static field that Parcelable needs in order to
     * rebuild this fragment.
     */
    companion object CREATOR : Parcelable.Creator<TKCoreInformationFragment> {
        override fun createFromParcel(parcel: Parcel): TKCoreInformationFragment {
            return TKCoreInformationFragment(parcel)
        }

        override fun newArray(size: Int): Array<TKCoreInformationFragment?> {
            // The array is filled with nulls; the framework fills in the slots afterwards.
            return arrayOfNulls(size)
        }
    }


    // Reads the values of the dynamic form fields and copies them onto the
    // shared checklist entries with the same field label.
    fun getFormValue() {
        // Any failure, such as a null mContext or myDynamicLAY not yet initialized, is only
        // printed. Entries already updated before the failure keep their new values.
        try {
            val aTkHelper = TKHelper()
            aTkHelper.hideKeyboard(mContext!!)
            val count = myDynamicLAY.childCount
            val aFormValue = ArrayList<AddFormChecklistValue>()
            // aFormValue is filled in the order of the layout's children, and each child's index
            // is passed along.
            for (aChild in 0 until count) {
                val fieldView = myDynamicLAY.getChildAt(aChild)
                getSingleFormValue(fieldView, aFormValue, aChild)
            }

            val fieldValueSize = aFormValue.size
            for (i in 0 until fieldValueSize) {
                val pieFieldValue = aFormValue[i]
                val checkListSize: Int = TKCheckListTabController.aCommonCheckListArrayList.size

                // Every shared entry whose label matches is updated, not just the first. If two
                // form values share a label, the later one wins.
                for (j in 0 until checkListSize) {
                    val listValue = TKCheckListTabController.aCommonCheckListArrayList.get(j)

                    if (pieFieldValue.fieldLabelName == listValue.getFieldLabelName()) {
                        listValue.setValue(pieFieldValue.value)
                        // The multi-select flag is copied together with the value so the two stay
                        // in step on each entry.
                        listValue.setIsMultiSelect(pieFieldValue.IsMultiSelect)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
