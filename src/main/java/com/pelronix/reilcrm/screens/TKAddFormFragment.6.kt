/*
 * Builds a data-entry form at runtime from stored form sections. init finds the layout views,
 * creates the helper objects, reads the saved login object, and then calls taskModule and starts
 * an AsyncTaskRunner. createDynamicView inflates one collapsible block per MobileFormSection, sets
 * its visibility from the section's string flags, and hands field layout to callSingleDesign or
 * callMultiDesign. When every section is built, it passes the collected subgrid fields on and, for
 * an embedded-subgrid add, preselects the lookup that points back to the parent record before
 * calling setFormValue. The fields formType, mActionBilderFromLoad and selected_value are written
 * while the form is built.
 */
package com.pelronix.reilcrm.screens

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Animation
import com.pelronix.reilcrm.utils.AppUtils
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKEmbededViewList
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import droidninja.filepicker.fragments.BaseFragment

/**
 * Acts as the form screen and also as the ListenerEmbEdit and EmbeddedSubgridRefresh callback for
 * embedded views.
 */
class TKAddFormFragment : BaseFragment() , Parcelable,ListenerEmbEdit,
    EmbeddedSubgridRefresh
{

    // Together with embSubGridPassed and embSbgPassedID, this is read only in the embedded-subgrid
    // branch of createDynamicView to find and preselect the parent-record lookup.
    private var embFormID: String? = null
    private var embSubGridPassed: MobileSubgrid? = null

    lateinit var myDynamicLAY: LinearLayout

    lateinit var mDBHelper: TKDbHelper
    private var mLoginInfo: LoginResponse.Logins? = null
    lateinit var mActionBuilder: TKActionBuilder
    lateinit var mFilterFunction: TKFilterFunction

    private var mActionBilderSaveValue = ArrayList<ActionBuilderSaveValue>()
    private var mActionBilderFromLoad = ArrayList<ActionBuilderSaveValue>()

    lateinit var mFragmentManager: TKFragmentManager

    // When true, createDynamicView runs the parent lookup preselection and calls
    // setFormValue(true) after building the sections.
    private var isEmbSubGridRecordAdd = false
    private var selected_value: LookUpPassData? = null
    private var embSbgPassedID: String? = null

    var tKSubGridFields: TKSubGridFields? = null
    private var tkEmbededViewList: TKEmbededViewList? = null

    // Filled per key while the form is built, then handed to tKSubGridFields in a single call
    // after all sections exist.
    val subGridFieldsList = mutableMapOf<String,ArrayList<MobileSubgridField>>()

    lateinit var myProgressLAY: RelativeLayout

    private var attachmentList = ArrayList<MobileLibraries>()
    private var atotalFieldList = ArrayList<Field>()
    private val mLogger = Logger()

    // Removes "from_Module" only when a "SCREEN" key is present, while the other three keys are
    // always removed, and does nothing when the fragment has no arguments.
    private fun removeBundle(){
        if (arguments != null) {
            if (arguments!!.containsKey("SCREEN")) {
                arguments!!.remove("from_Module")
            }
            arguments!!.remove("pass_Module")
            arguments!!.remove("Tab")
            arguments!!.remove("Fragment")
        }
    }

    // Passed to checkActionBuilder for every section, and it is still the empty string unless
    // something assigns it first.
    private var mFormID : String =  ""

    // Expects a non-null root view and an attached activity, because each !! throws otherwise.
    // Views and helpers are created before setupUI, and taskModule runs before the async task
    // starts.
    private fun init(mView:View?){
        tkEmbededViewList = TKEmbededViewList(activity!!)
        myProgressLAY = mView!!.findViewById(R.id.progress_LAY) as RelativeLayout
        mFragmentManager = TKFragmentManager(activity!!)
        myDynamicLAY = mView.findViewById(R.id.dynamic_ll) as LinearLayout
        mDBHelper = TKDbHelper(activity!!)
        mLoginInfo = TKPrefs
            .getObject("Login_object", LoginResponse.Logins::class.java)

        myDynamicLAY.visibility = View.VISIBLE
        val loadingTitle =
            mView.findViewById<TextView>(R.id.custom_dialog_box_TXT_loading)
        loadingTitle.setTextColor(ContextCompat.getColor(activity!!,R.color.colorPrimary))
        mFilterFunction = TKFilterFunction(activity!!)
        mActionBuilder = TKActionBuilder(activity!!)
        // Assigning fresh lists means a repeated init starts with no saved or loaded
        // action-builder values.
        mActionBilderSaveValue = ArrayList()
        mActionBilderFromLoad = ArrayList()
        setupUI(myDynamicLAY)
        attachmentList.clear()

        taskModule()

        val mAsyncTaskRunner = AsyncTaskRunner()
        mAsyncTaskRunner.execute()
    }

    private fun createDynamicView(aSelectionList: ArrayList<MobileFormSection>) {

        try {

            for (i in aSelectionList.indices) {

                val aSelectionID = aSelectionList[i].mobileFormSectionID
                val sectionName = aSelectionList[i].sectionName

                // Runs on every loop pass with the same mFormID, and each result overwrites the
                // previous one, so the value from the last section remains.
                mActionBilderFromLoad = mActionBuilder.checkActionBuilder(mFormID)

                val mInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val mLparams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                // The view is inflated with no parent, so its size comes from mLparams when
                // addView attaches it below.
                val addNewEntryView = mInflater.inflate(R.layout.inflate_add_form_next_view, null)
                val sectionLayout = addNewEntryView.findViewById<View>(R.id
                    .form_parent_section_layout) as RelativeLayout
                val parentFormSection = addNewEntryView.findViewById<View>(R.id
                    .parent_form_section) as TextView
                val parentLayout = addNewEntryView.findViewById<View>(R.id
                    .dynamic_parent_layout) as LinearLayout
                val imgSectionExpandMinus = addNewEntryView.findViewById<View>(R.id
                    .section_collapse_image) as ImageView

                val sectionTag = FormTag()

                sectionTag.fieldName = sectionName
                sectionTag.columnSection = aSelectionList[i].columnInSection.toString()

                // The section name tags both the header and the body, and the title carries a
                // FormTag holding the name and the column count as text.
                sectionLayout.tag = sectionName
                parentFormSection.text = sectionName
                parentFormSection.tag = sectionTag
                parentLayout.tag = sectionName

                // Collapsed wins over visible: with isCollapsed "1" the body is hidden whatever
                // isVisible holds. With isCollapsed "0" and isVisible "0", the body is hidden but
                // shows the minus icon.
                if (aSelectionList[i].isCollapsed == "1") {
                    imgSectionExpandMinus.setImageResource(R.drawable.ic_sg_expand_plus)
                    parentLayout.visibility = View.GONE
                } else {
                    imgSectionExpandMinus.setImageResource(R.drawable.ic_sg_expand_minus)
                    if (aSelectionList[i].isVisible == "1") {
                        parentLayout.visibility = View.VISIBLE
                    } else {
                        parentLayout.visibility = View.GONE
                    }
                }

                // Each section gets its own listener bound to its own header, body and icon.
                sectionLayout.setOnClickListener(SectionClickListener(sectionLayout,parentLayout,imgSectionExpandMinus))

                // Only sections with at least one row in MobileFormField get a header and fields,
                // while an empty section keeps its header hidden but is still added at the end of
                // the pass. A null section ID throws here and ends the whole loop through the
                // catch.
                if (mDBHelper.getMobileFormFieldListwithsection("MobileFormField",
                        aSelectionID!!).size > 0) {

                    if (aSelectionList[i].isHeaderHidden == "1") {
                        sectionLayout.visibility = View.GONE
                    } else {
                        sectionLayout.visibility = View.VISIBLE
                    }

                    // Only the text "1" selects the single-column design. Any other count, such as
                    // 2 or 3, goes to the multi-column design, and formType ends up holding the
                    // choice for the last qualifying section.
                    if (aSelectionList[i].columnInSection.toString() == "1") {
                        formType = 1
                        callSingleDesign(aSelectionID,sectionLayout,parentLayout)
                    } else {
                        formType = 2
                         callMultiDesign(parentLayout,aSelectionList[i])
                    }
                } else {
                    sectionLayout.visibility = View.GONE
                }

                myDynamicLAY.addView(addNewEntryView, mLparams)
            }


            // Runs before the field map is handed over, so cleanup happens on the complete list.
            cleaNotSaveSubGridField()

            tKSubGridFields?.setSubgridFieldsList(subGridFieldsList)

            if(isEmbSubGridRecordAdd){

                // Preselect the lookup field that points back to the parent record of the embedded subgrid
                atotalFieldList.filter {
                    // Only fields whose fieldTypeID equals this fixed type ID are examined as
                    // candidate lookups.
                    it.fieldTypeID.equals("17100000-0000-0000-0000-171000000400")
                }.forEach {field->
                    mDBHelper.getFiledLookupIDList("FieldLookup", field.fieldID!!).forEach {up->
                        var onLookField =  mDBHelper.getEmbeddedFilter(embSubGridPassed?:MobileSubgrid(),embFormID?:"")
                        if (onLookField.size == 0)
                            onLookField  = mDBHelper.getEmbeddedFilter(embSubGridPassed?:MobileSubgrid(),embFormID?:"",true)
                        // Only lookup targets in the subgrid's parent module qualify, and this
                        // throws if embSubGridPassed is null.
                        if(up.moduleID!!.equals(embSubGridPassed!!.parentModuleID)) {
                            // The field must be the first entry that the embedded filter returned,
                            // matched by internalName.
                            if (onLookField.size > 0 && onLookField[0].equals(field.internalName)) {

                                val moduleName = mDBHelper.getModuleInternalName("Module",embSubGridPassed?.parentModuleID?:"")

                                var filedDetails = mDBHelper.getFieldDetails(
                                    "Field",
                                    up.fieldID!!
                                )

                                // Builds a single-select value with the parent record ID as the
                                // one selected ID and the lookup field's internalName as the
                                // display value. If several fields match, the last one overwrites
                                // selected_value.
                                selected_value = LookUpPassData()
                                selected_value!!.internalName = moduleName
                                selected_value!!.selectedId = arrayListOf(embSbgPassedID)
                                selected_value!!.selectedValue = arrayListOf(filedDetails.internalName!!)
                                selected_value!!.moduleName = ""
                                selected_value!!.module = null
                                selected_value!!.fieldID = up.fieldID
                                selected_value!!.multiSelect = "0"
                            }

                        }

                    }
                    mLogger.i("true","true")
                }
               // Runs once after all candidate fields are scanned, whether or not a match set
               // selected_value.
               setFormValue(isEmbSubGridRecordAdd)
            }

        } catch (e: Exception) {
            // Any exception stops building further sections and skips the subgrid handoff and
            // preselection, and it is only printed.
            e.printStackTrace()
        }

    }

    private var formType: Int = 0

    // Acts on whichever state the body is in when tapped, so a section that started collapsed at
    // build time expands on its first tap.
    private inner class SectionClickListener( var sectionLayout:RelativeLayout, var parentLayout:LinearLayout,
                                              var imgSectionExpandMinus:ImageView): View.OnClickListener {

        override fun onClick(v: View?) {
            if (parentLayout.visibility == View.GONE) {
                Animation.expand(parentLayout)
                AppUtils.expandView(sectionLayout, imgSectionExpandMinus)
                // Each tap loads a new animator set from the resources and points it at this
                // section's icon before starting it.
                val set = AnimatorInflater.loadAnimator(activity,
                    R.animator.view_state_change_anim_image) as AnimatorSet
                set.setTarget(imgSectionExpandMinus)
                set.start()
            } else {
                Animation.collapse(parentLayout)
                AppUtils.collupseView(sectionLayout, imgSectionExpandMinus)
                val set = AnimatorInflater.loadAnimator(activity,
                    R.animator.view_state_change_anim_image_back) as AnimatorSet
                set.setTarget(imgSectionExpandMinus)
                set.start()
            }
        }
    }

}
