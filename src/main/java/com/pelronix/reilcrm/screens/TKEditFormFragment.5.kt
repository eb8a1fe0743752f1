/*
 * Builds an editable form screen at runtime. init wires helpers and layouts from the host
 * activity, and editDynamicView then inflates one collapsible section per MobileFormSection into
 * myDynamicLAY. Each section's fields go to either a single-column or a multi-column builder.
 * Section headers and bodies are shown according to the section flags, whether the database holds
 * fields for the section, and isHiddenAllField. After all sections are added, subGridFieldsList is
 * pushed to tKSubGridFields, the action builder is set to EDIT mode and the progress dialog is
 * closed; init must run first because it sets the lateinit fields editDynamicView reads.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKEmbededViewList
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

class TKEditFormFragment() : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Supplies the LayoutInflater in editDynamicView and is dereferenced with !! there, so it must
     * be set before sections are built.
     */
    private var mContext: Context? = null
    private lateinit var mgProgressDialog: TKProgressDialog

    private lateinit var myProgressLAY: RelativeLayout
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Set to 1 for a single-column section and 2 for a multi-column one, so after the loop it
     * reflects the last section that had fields.
     */
    private var formType: Int = 0
    lateinit var mDBHelper: TKDbHelper

    private var mFormID: String? = null

    private lateinit var mSubFilter: String

    private var mLoginInfo: LoginResponse.Logins? = null

    private var tKSubGridFields: TKSubGridFields? = null

    lateinit var mFragmentManager: TKFragmentManager
    /**
     * When true, every section header is hidden after its view is added, overriding the
     * IsHeaderHidden flag.
     */
    private var isHiddenAllField: Boolean = false


    private lateinit var tkEmbededViewList: TKEmbededViewList

    private lateinit var mFilterFunction: TKFilterFunction

    lateinit var mActionBuilder: TKActionBuilder

    private var mFormName: String? = null
    private lateinit var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>
    private lateinit var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>

    /**
     * Needs an attached activity and a non-null view, since every activity!! and mView!! throws
     * otherwise. setupUI is called last, after the helpers, the stored login object, both
     * action-builder lists and an empty mSubFilter are in place.
     */
    private fun init(mView: View?) {
        mgProgressDialog = TKProgressDialog(activity!!)
        tkEmbededViewList = TKEmbededViewList(activity!!)

        myProgressLAY = mView!!.findViewById<RelativeLayout>(R.id.progress_LAY)
        mFragmentManager = TKFragmentManager(activity!!)

        myDynamicLAY = mView.findViewById(R.id.dynamic_ll)
        mDBHelper = TKDbHelper(activity!!)

        mLoginInfo = TKPrefs.getObject("Login_object", LoginResponse.Logins::class.java)

        val textView = mView.findViewById(R.id.custom_dialog_box_TXT_loading) as TextView
        textView.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))

        myDynamicLAY.visibility = LinearLayout.VISIBLE

        mFilterFunction = TKFilterFunction(activity!!)

        mActionBuilder = TKActionBuilder(activity!!)

        mActionBilderSaveValue = ArrayList()
        mActionBilderFromLoad = ArrayList()

        mSubFilter = ""

        setupUI(myDynamicLAY)

    }


    /**
     * Shows a short toast on every text change and returns true, reporting the query as handled.
     */
    override fun onQueryTextChange(newText: String?): Boolean {

        Toast.makeText(activity, "Fragment 3", Toast.LENGTH_SHORT).show()
        return true
    }


    /**
     * aBusinessValues carries the form's current values to the section builders. A null section
     * list skips the loop, but the subgrid, action-builder and dialog steps still run. Any
     * exception is caught and printed, ending the method at that point.
     */
    private fun editDynamicView(aBusinessValues: HashMap<String, String>, aSelectionList: ArrayList<MobileFormSection>?) {
        try {

            val tkhelper = TKHelper()

            // Compared case-insensitively with a fixed user-type identifier; setReadOnlyFunction
            // runs for every other user type.
            if (!tkhelper.getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                setReadOnlyFunction(mFormID)
            }

            if (aSelectionList != null) {
                for (i in 0 until aSelectionList.size) {

                    val mSelView: MobileFormSection
                    val mainFormId: String?
                    val formName: String?
                    mainFormId = aSelectionList.get(i).getMobileFormSectionID()
                    formName = aSelectionList.get(i).getSectionName()

                    val inflater = mContext!!
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val mylp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Inflated without a parent, so its size comes from mylp when the view is
                    // added to myDynamicLAY.
                    val mDynamicView = inflater.inflate(R.layout.inflate_add_form_next_view, null)
                    val formSectionLayout = mDynamicView.findViewById(R.id.form_parent_section_layout) as RelativeLayout
                    val formSection = mDynamicView.findViewById(R.id.parent_form_section) as TextView
                    val mDynamicParent = mDynamicView.findViewById(R.id.dynamic_parent_layout) as LinearLayout
                    val mExpImageView = mDynamicView.findViewById(R.id.section_collapse_image) as ImageView
                    val formTag = FormTag()
                    formTag.setFieldName(formName)
                    formTag.setColumnSection(aSelectionList.get(i).getColumnInSection().toString())
                    formSectionLayout.visibility = View.VISIBLE
                    // The section name tags the header, the body and, through a FormTag that also
                    // carries the column count, the title view.
                    formSectionLayout.tag = formName


                    formSection.text = formName
                    formSection.tag = formTag
                    mDynamicParent.tag = formName

                    if (aSelectionList.get(i).getIsHeaderHidden().equals("1")) {

                        formSectionLayout.visibility = View.GONE
                    } else {

                        formSectionLayout.visibility = View.VISIBLE
                    }

//                    Collapsing sections
                    if (aSelectionList.get(i).getIsCollapsed().equals("1")) {

                        mExpImageView.setImageResource(R.drawable.ic_sg_expand_plus)
                        mDynamicParent.visibility = View.GONE
                    } else {

                        mExpImageView.setImageResource(R.drawable.ic_sg_expand_minus)

                        if (aSelectionList.get(i).getIsVisible().equals("1")) {

                            mDynamicParent.visibility = View.VISIBLE
                        } else {

                            mDynamicParent.visibility = View.GONE
                        }
                    }

                    // Clicking the header toggles the body and swaps the icon, e.g. a collapsed
                    // section (GONE, plus) becomes VISIBLE with the minus icon, and a second click
                    // reverses it.
                    formSectionLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (mDynamicParent.visibility == View.GONE) {
                                mDynamicParent.visibility = View.VISIBLE
                                mExpImageView.setImageResource(R.drawable.ic_sg_expand_minus)

                            } else {
                                mDynamicParent.visibility = View.GONE
                                mExpImageView.setImageResource(R.drawable.ic_sg_expand_plus)
                            }
                        }
                    })



                    // Sections with no stored MobileFormField rows still get their view added but
                    // with the header hidden; mainFormId must be non-null here because of the !!.
                    if (mDBHelper.getMobileFormFieldListwithsection("MobileFormField", mainFormId!!).size > 0) {

                        if (aSelectionList.get(i).getIsHeaderHidden().equals("1")) {

                            formSectionLayout.visibility = View.GONE
                        } else {

                            formSectionLayout.visibility = View.VISIBLE
                        }


                        mSelView = aSelectionList.get(i)


                        // A ColumnInSection value of "1" builds the section in a single column
                        // using the header and body views. Any other value, e.g. 2, sends the body
                        // and the whole section object to callMultiDesign.
                        if (mSelView.getColumnInSection().toString() == "1") {

                            formType = 1

                            callSingleDesign(mainFormId.toString(), formSectionLayout, mDynamicParent, aBusinessValues)

                        } else {

                            formType = 2
                            val mSecViewSingle = aSelectionList.get(i)

                            callMultiDesign(mDynamicParent, mSecViewSingle, aBusinessValues)
                        }

                    } else {

                        formSectionLayout.visibility = View.GONE
                    }


                    // Every section view is appended in list order, including sections without
                    // fields.
                    myDynamicLAY.addView(mDynamicView, mylp)
                    // Applied after the header logic above, so it wins over both the
                    // IsHeaderHidden flag and the field-count check.
                    if (isHiddenAllField) {

                        formSectionLayout.visibility = View.GONE
                    }


                }
            }
            // Runs only after every section is built, so the subgrid lists the builders collected
            // are complete before the map is handed on.
            cleaNotSaveSubGridField()
            if (tKSubGridFields != null) {
                tKSubGridFields?.setSubgridFieldsList(subGridFieldsList)
            }


            // Registers this form for EDIT mode with its id, name and the HTML-alert flag held by
            // TkEditFormTabController.
            mActionBuilder.setFormActionBuilderValue(mContext!!, mFormID, "EDIT", mFormName, TkEditFormTabController.mShowHtmlAlert)

            // Dismissed only when showing, so this step also runs when no dialog was opened.
            if (mgProgressDialog.isShowing == true) {
                mgProgressDialog.dismiss()

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }
    }

    /**
     * Subgrid field lists keyed by String. The same map object is passed to tKSubGridFields at the
     * end of editDynamicView. It is created when the fragment is constructed, so it exists before
     * any method uses it.
     */
    private val subGridFieldsList = mutableMapOf<String, ArrayList<MobileSubgridField>>()

}
