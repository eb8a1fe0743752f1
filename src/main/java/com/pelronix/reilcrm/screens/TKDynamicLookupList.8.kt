package com.pelronix.reilcrm.screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.MobileAlert
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileWebService
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Implements the adapter's child callback and the form edit callback; edits reopen the view list
 * for the primary entity.
 */
class TKDynamicLookupList  : Fragment(),CommonValues,TKDynamicExpandListAdapter.ChildListener ,onFormUpdatedAndEditListener{

    private lateinit var mActivity: FragmentActivity
    lateinit var mFragmentManager: TKFragmentManager
    lateinit var mView: View
    private var tkUIFields: TKUiFields? = null

    private lateinit var aSaveFilterList: ArrayList<CommonSaveValue>
    private lateinit var aSaveValueList: ArrayList<CommonSaveValue>
    private lateinit var saveValue: ArrayList<CommonSaveValue>
    private lateinit var primarySaveValues: ArrayList<CommonSaveValue>
    private lateinit var fieldDetailsList: ArrayList<Field>
    private lateinit var mobileViewListList_RL: ArrayList<MobileViewList>
    private lateinit var mobileViewListList: ArrayList<MobileViewList>
    private lateinit var mobileViewList: MobileViewList
    private lateinit var mobileAlertList: ArrayList<MobileAlert>
    private lateinit var mobileWebServiceList: ArrayList<MobileWebService>

    private lateinit var primaryInternalName: String
    private lateinit var primaryEntityID: String
    private lateinit var addFormValue: AddFormValue

    private var internalName: String = ""
    private var viewType: String = ""

    private var advancedSearch: Boolean = false

    /**
     * Needs primaryInternalName and primaryEntityID to be set before any edit arrives, or the
     * lateinit access throws.
     */
    override fun onFormEditListner(aCommonSaveValue: CommonSaveValue) {
        viewListFragmentCreation(primaryInternalName, primaryEntityID, "E", aCommonSaveValue)
    }

    // Builds the advanced search filter views
    fun createAdvanceSearchView() {
     val   mDb = getMDBHelper()

        // Uses only the first view list; throws if the list is empty or its mobileViewListID is
        // null.
        val assignToMobileViewListID = mobileViewListList.get(0).mobileViewListID!!
        val advancedSearchListField = mDb.getAdvancedSearchListField("MobileViewListField", assignToMobileViewListID)
        // Cleared before rebuilding because each createDynamicFilterView call appends one entry,
        // so repeated calls would otherwise duplicate filters.
        aSaveFilterList.clear()
        // activity!! throws if the fragment is not attached.
        val inflater =
            activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Inflated without a parent, so the root's XML layout params are dropped; the explicit
        // layoutParams are applied when the view is added.
        val mView_sub = inflater.inflate(R.layout.inflate_add_form_next_view, null)

        val parent_form_layout = mView_sub.findViewById<RelativeLayout>(R.id.form_parent_section_layout)
        // Only the dynamic rows are used for filters, so the form section header is hidden.
        parent_form_layout.visibility = View.GONE

        val parent_layout = mView_sub.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        // With no search fields the placeholder is shown and nothing is added to
        // ll_dynamic_filter.
        if (advancedSearchListField.isNullOrEmpty()) {
            mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility = View.GONE
            mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.VISIBLE

        } else {
            mView.findViewById<RelativeLayout>(R.id.advance_search_layout).visibility = View.VISIBLE
            mView.findViewById<LinearLayout>(R.id.no_search_layout).visibility = View.GONE

            for (data_i in advancedSearchListField.indices) {
                createDynamicFilterView(advancedSearchListField.get(data_i).fieldID, parent_layout)
            }
            // The whole block of filter rows goes in as a single child of ll_dynamic_filter.
            mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).addView(mView_sub, layoutParams)
        }

    }

    /**
     * Any exception here, such as a null fieldID or subtype ID, is caught and printed, so that
     * field is left out without stopping the other fields.
     */
    private fun createDynamicFilterView(fieldID: String?, parentLayout: LinearLayout) {

        try {

            val aSaveValue = CommonSaveValue()
            val mDb = getMDBHelper()

            val aField = mDb.getFieldDetailsIsActiveNotChecked("Field", fieldID!!)

            val mDb1 = getMDBHelper()
            val aFieldSubType = mDb1.getFieldSubTypDetails("FieldSubType", aField.fieldSubTypeID!!, aField.fieldTypeID!!)

            val inflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val mView_form_view = inflater.inflate(R.layout.inflate_add_filter_form_view, null)

            val mAddEditText = mView_form_view.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val mAddTextInputLayout = mView_form_view.findViewById<TextInputLayout>(R.id.form_add_TL)
            val mAddMultiTextInputLayout = mView_form_view.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
            val mAddMultiEditText =
                mView_form_view.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)

            //Type spinner/////////
            val typeLayout = mView_form_view.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val type_editText = mView_form_view.findViewById<TextInputEditText>(R.id.form_spinner_EDT)

            // type radio group
            val typeRadioGroup = mView_form_view.findViewById<RadioGroup>(R.id.form_radio_group)
            val rghParent_layout =
                mView_form_view.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val rghType_editText = mView_form_view.findViewById<TextView>(R.id.form_RadioGroup_text)

            //SwitchCompat
            val switchCompat = mView_form_view.findViewById<SwitchCompat>(R.id.form_switch)
            val switchCompatParent =
                mView_form_view.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)

            // check box
            val chkParent_layout = mView_form_view.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val chkType_editText = mView_form_view.findViewById<TextView>(R.id.form_checkbox_text)
            val checkBox = mView_form_view.findViewById<AppCompatCheckBox>(R.id.form_checkbox)

            aSaveValue.internalName = aField.internalName
            aSaveValue.fieldType = aFieldSubType.internalName
            aSaveValue.fieldID = aField.fieldID
            aSaveValue.fieldName = aField.fieldName
            // Added before the subtype switch, so a subtype no branch handles still gets a filter
            // entry and an empty row. A failure inside a branch leaves the entry but adds no row.
            aSaveFilterList.add(aSaveValue)

            when (aFieldSubType.internalName) {

                "LookupFull" ,"LookupLite" -> {
                    typeLayout.visibility = View.VISIBLE
                    mAddMultiTextInputLayout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.GONE
                    checkBox.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    tkUIFields?.lookupCreation(aField, aFieldSubType, typeLayout, type_editText, mFragmentManager,"A")
                }
                "Mobile","DefaultInt","Website"
                ,"SmallMoney","Decimal","SmallInt"
                ,"Fax","Email","Phone"
                ,"TinyInt","BigMoney","Percentage"
                ,"BigInt","SingleFreeText" -> {
                    typeLayout.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.VISIBLE
                    tkUIFields?.editTextCreation(aField, aFieldSubType, mAddEditText,mAddTextInputLayout,"1")

                }
                "MultiHTMLText","MultiFreeText" -> {

                    mAddMultiTextInputLayout.visibility = View.VISIBLE
                    mAddTextInputLayout.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    tkUIFields?.multiLineTextCreation(aField, aFieldSubType, mAddMultiEditText,mAddMultiTextInputLayout)

                }
                "TimeOnly" ,"FixedList", "DateOnly","DateTime" -> {
                    typeLayout.visibility = View.VISIBLE
                    mAddMultiTextInputLayout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.GONE
                    checkBox.visibility = View.GONE
                    rghParent_layout.visibility = View.GONE
                    tkUIFields?.lookupCreation(aField, aFieldSubType, typeLayout, type_editText, mFragmentManager,"A")

                }
                "ToggleSwitch","Checkbox","Radiobutton","DropdownList" -> {
                    mAddMultiTextInputLayout.visibility = View.GONE
                    mAddTextInputLayout.visibility = View.GONE
                    typeLayout.visibility = View.GONE

                    if (aFieldSubType.internalName == "Radiobutton") {
                        tkUIFields?.twoOptionRadioButton(aField, aFieldSubType, rghParent_layout, rghType_editText, typeRadioGroup, aField.defaultValue)
                    } else if (aFieldSubType.internalName == "Checkbox") {
                        tkUIFields?.twoOptionCheckBox(aField, aFieldSubType, chkParent_layout, chkType_editText, checkBox, aField.defaultValue)
                    } else if (aFieldSubType.internalName == "ToggleSwitch") {
                        tkUIFields?.twoOptionSwitch(
                            aField,
                            aFieldSubType,
                            switchCompatParent,
                            switchCompat,
                            aField.defaultValue
                        )
                    } else if (aFieldSubType.internalName == "DropdownList") {
                        tkUIFields?.twoOptionDropDown(aField, aFieldSubType, typeLayout, type_editText, aField.defaultValue)
                    }
                }
            }

            // Reached only if nothing above threw.
            parentLayout.addView(mView_form_view, layoutParams)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun clearAll() {


        var tkHelper = TKHelper()
        // The keyboard is hidden before the rows are read.
        tkHelper.hideKeyboard(activity!!)

        val size = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).childCount

        val aAddFormValueList = ArrayList<AddFormValue>()

        // Runs zero times when ll_dynamic_filter has no children. Each child is one block added by
        // createAdvanceSearchView.
        for (data_i in 0..size - 1) {
            val child = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(data_i)
            // The collected values stay in a local list and are not kept after this call.
            setSingleFormValue(child!!, aAddFormValueList, data_i)

        }

    }

    private fun getFormValue() {

        var tkHelper = TKHelper()
        tkHelper.hideKeyboard(activity!!)
        val cout = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter).childCount
        val aAddFormValueList = ArrayList<AddFormValue>()

        for (data_i in 0..cout - 1) {
            val child = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(data_i)
            getSingleFormValue(child!!, aAddFormValueList, data_i)
        }


        // Matches on internalName. If several collected values share a name, the last one wins. If
        // several filters share a name, all of them get the value. Values with no matching filter
        // are ignored, and filters with no matching value keep their earlier value. For example, 3
        // collected values against 5 filters take 15 comparisons.
        for (savedata_i in aAddFormValueList.indices) { // Save single value
            for (mainData_i in aSaveFilterList.indices) { // Old Save
                if (aAddFormValueList.get(savedata_i).internalName == aSaveFilterList.get(mainData_i).internalName) {
                    aSaveFilterList.get(mainData_i).value = aAddFormValueList.get(savedata_i).value
                }
            }
        }
    }


}
