package com.pelronix.reilcrm.screens.checklist

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormChecklistValue
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistFields
import com.pelronix.reilcrm.utils.TKFilterFunction
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class TKCoreInformationFragment : Fragment(), Parcelable {

    /**
     * Declaration
     */
    private var mModule: Module? = null
    private var mPassModule: Module? = null
    lateinit var mDBHelper: TKDbHelper
    lateinit var mFragmentManager: TKFragmentManager
    lateinit var mFilterFunction: TKFilterFunction
    private var isSectionCoreStatic = false
    private var isSectionCoreDynamic = false
    private lateinit var mCoreInfoSectionLAY: RelativeLayout
    private lateinit var mCustomFieldsSectionLayout: RelativeLayout
    lateinit var myDynamicLAY: LinearLayout
    lateinit var mDynamicWithStaticRV: RecyclerView
    private var coreValuesAsync: CoreValuesAsync? = null
    lateinit var mView: View

    /**
     * Defining variable
     */
    private var mRecordID = ""
    private var mInternalName = ""
    private var mFormId = ""
    private var mIsEdit = ""
    private var mChecklistID = ""
    private var mIsCompleted = ""
    lateinit var mFragmentList: ArrayList<Fragment>
    private lateinit var imageDirectory: String
    lateinit var mDBHelperChecklist: TKDbHelperChecklist
    private var mContext: Context? = null
    private var mTabPosition = 0

    /**
     * Copies the view's tag into aValue. Nothing happens when the tag is null. Any exception is
     * only printed, so aValue can keep a new fieldLabelName while its value stays unchanged.
     */
    private fun getImageViewTagValue(aValue: AddFormChecklistValue, imgAttachedPreview: ImageView) {
        try {
            if (imgAttachedPreview!!.tag != null) {
                val aImageUrl = imgAttachedPreview.tag as ChecklistFormTag
                aValue!!.fieldLabelName = aImageUrl.fieldLabelName.toString()
                if (aImageUrl.fieldType == "Image" || aImageUrl.fieldType == "Document") {
                    // Remote values are kept as they are; local files are copied into the module's checklist folder
                    if (!aImageUrl.value.isNullOrEmpty() && aImageUrl.value!!.startsWith("http")) {
                        aValue!!.value = aImageUrl.value!!
                    } else {
                        var aFilePath = aImageUrl.value
                        aFilePath = aFilePath ?: ""
                        aValue!!.value = TKHelper().copyImageandRenameChecklistCoreInfo(aFilePath, mContext, getString(R.string.checklist) + "/" + mModule!!.internalName, "")
                    }
                } else {
                    // Only a non-empty value that does not start with "http" can be replaced. In
                    // every other branch the tag value is copied as is, and null becomes "".
                    if (aImageUrl.value != null && aImageUrl.value!!.isNotEmpty() && !aImageUrl.value!!.startsWith("http")) {
                        if (aImageUrl.bitmap != null) {
                            if (aImageUrl.fieldType == "Signature") {
                                // A Signature with a bitmap is saved through the helper, and the
                                // path it returns is written back into the tag. That way the tag
                                // and aValue hold the same value.
                                aImageUrl.value = TKHelper().bitmapToFileChecklistCoreInfo(aImageUrl.bitmap, mContext, getString(R.string.checklist) + "/" + mModule!!.internalName)
                            }
                            aValue!!.value = aImageUrl.value ?: ""
                        } else {
                            aValue!!.value = aImageUrl.value ?: ""
                        }
                    } else {
                        aValue!!.value = aImageUrl.value ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The order matters. init sets mContext and the helpers, and getBundleValues sets mModule. The
     * directory code below needs both.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.coredata_layout, container, false)
        init(mView)
        getBundleValues()
        setCoreInformationStaticFieldsValue()
        // init catches its own exceptions, so a failure there leaves mContext null and this line
        // throws.
        val aDirectory = TKHelper().getExternalPathDirectory(mContext!!)
        // For example, with internalName "Leads" the folder is <external dir>/<checklist
        // string>/Leads. It is created only when it does not exist yet.
        val aImageDirectory = File(aDirectory, getString(R.string.checklist) + "/" + mModule!!.internalName)
        if (!aImageDirectory.exists()) {
            aImageDirectory.mkdirs()
        }
        imageDirectory = aImageDirectory.toString()
        return mView
    }


    fun init(mView: View) {
        try {
            // activity!! throws when the fragment is not attached. The catch below then leaves the
            // lateinit fields unset.
            mContext = activity!!
            mDBHelper = TKDbHelper(activity!!)
            mDBHelperChecklist = TKDbHelperChecklist(activity!!)
            mFragmentManager = TKFragmentManager(activity!!)
            mFilterFunction = TKFilterFunction(activity!!)
            mCoreInfoSectionLAY = mView.findViewById(R.id.form_parent_section_layout)
            mCustomFieldsSectionLayout = mView.findViewById(R.id.form_parent_section1_layout)
            val sectionCollapseImage = mView.findViewById<ImageView>(R.id.section_collapse_image)
            val sectionCollapseImage1 = mView.findViewById<ImageView>(R.id.section_collapse_image1)
            myDynamicLAY = mView.findViewById(R.id.dynamic_ll)
            mDynamicWithStaticRV = mView.findViewById(R.id.dynamic_static_rl)
            mDynamicWithStaticRV.setHasFixedSize(true)
            mDynamicWithStaticRV.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.VERTICAL, false))
            //data expand and collapse actions..
            mCoreInfoSectionLAY.setOnClickListener { view ->
                if (isSectionCoreStatic) {
                    isSectionCoreStatic = false
                    mDynamicWithStaticRV!!.visibility = View.VISIBLE
                    sectionCollapseImage.setImageResource(R.drawable.ic_sg_expand_minus)
                } else {
                    isSectionCoreStatic = true
                    mDynamicWithStaticRV!!.visibility = View.GONE
                    sectionCollapseImage.setImageResource(R.drawable.ic_sg_expand_plus)
                }
            }
            // This works like the core section toggle, but for myDynamicLAY with its own flag and
            // icon.
            mCustomFieldsSectionLayout.setOnClickListener { view ->
                if (isSectionCoreDynamic) {
                    isSectionCoreDynamic = false
                    myDynamicLAY!!.visibility = View.VISIBLE
                    sectionCollapseImage1.setImageResource(R.drawable.ic_sg_expand_minus)
                } else {
                    isSectionCoreDynamic = true
                    myDynamicLAY!!.visibility = View.GONE
                    sectionCollapseImage1.setImageResource(R.drawable.ic_sg_expand_plus)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getBundleValues() {
        try {
            // These defaults stay in place when there are no arguments.
            mModule = Module()
            mFragmentList = ArrayList()
            if (arguments != null) {
                // These keys are required. A missing one makes !! throw, and the catch then skips
                // every read after it.
                mRecordID = arguments!!.getString("business_ID")!!
                mModule = arguments!!.getSerializable("from_Module") as Module
                mInternalName = arguments!!.getString("InternalName")!!
                mPassModule = arguments!!.getSerializable("pass_Module") as Module
                mFormId = arguments!!.getString("AssociatedMobileFormID")!!
                mChecklistID = arguments!!.getString("ChecklistID")!!
                // getInt gives 0 when "Tabpos" is absent.
                mTabPosition = arguments!!.getInt("Tabpos")
                // "IScompleted" and "SCREEN" are optional. mIsCompleted and mIsEdit stay ""
                // without them.
                if (arguments!!.containsKey("IScompleted")) {
                    mIsCompleted = arguments!!.getString("IScompleted")!!
                }
                if (arguments!!.containsKey("SCREEN")) {
                    mIsEdit = arguments!!.getString("SCREEN")!!
                }
                mFragmentList = arguments!!.getSerializable("Fragment") as ArrayList<Fragment>
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //set static field value..
    private fun setCoreInformationStaticFieldsValue() {
        try {
            coreValuesAsync = CoreValuesAsync()
            coreValuesAsync!!.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("InflateParams")
    private fun createDynamicField(aBusinessValues: ArrayList<HashMap<String, String>>) {
        try {
            val aChecklistFields = mDBHelperChecklist.getCheckListFieldsDataList("ChecklistFields", mChecklistID)
            createDynamicView(aChecklistFields, aBusinessValues)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createDynamicView(aChecklistFields: ArrayList<ChecklistFields>, aBusinessValues: ArrayList<HashMap<String, String>>) {
        try {
            // With no checklist fields, nothing is added and myDynamicLAY stays empty.
            if (aChecklistFields.size > 0) {
                val vi: LayoutInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // The view is inflated without a parent, so its layout params come from lp when it
                // is added.
                val view = vi.inflate(R.layout.inflate_add_form_next_view_checklist, null)
                val parentLayout = view.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                callSingleDesign(aChecklistFields, parentLayout, aBusinessValues)
                myDynamicLAY!!.addView(view, lp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




}
