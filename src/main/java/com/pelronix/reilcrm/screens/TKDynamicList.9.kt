package com.pelronix.reilcrm.screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Fragment that builds one filter row per field from the database and mirrors each row into
 * aSaveFilterList, which getFormValue later fills with the entered values.
 */
class TKDynamicList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener,onFormUpdatedAndEditListener {
    lateinit var mView: View
    private var tkUIFields: TKUiFields?= null
    lateinit var mFragmentManager: TKFragmentManager
    private var aSaveFilterList: ArrayList<CommonSaveValue> = ArrayList()

    /**
     * Any failure here, including a null fieldID or a missing activity, is printed and swallowed,
     * so that row is simply not shown. A field whose internalName is null is skipped without a
     * row.
     */
    private fun createDynamicFilterView(fieldID: String?, parentLayout: LinearLayout) {
        try {
            val aCommonSaveValue = CommonSaveValue()
            val aDbHelper = mDBHelper
            val aFieldList = aDbHelper.getViewFieldDetailswithModuleName("Field", fieldID!!)
            if (aFieldList.internalName != null) {
                val aFieldSubTyp = mDBHelper.getFieldSubTypDetails("FieldSubType",
                    aFieldList.fieldSubTypeID!!, aFieldList.fieldTypeID!!)

                val linearLayoutManager = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val linearLayout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

                // Inflated without a parent, so the layout's own root params are dropped; the
                // params built above are supplied when the row is added at the end.
                val Constraintlayout = linearLayoutManager.inflate(R.layout.inflate_add_filter_form_view, null)
                val form_add_edt = Constraintlayout.findViewById<TextInputEditText>(R.id.form_add_EDT)
                val form_add_textinput = Constraintlayout.findViewById<TextInputLayout>(R.id.form_add_TL)
                val form_add_mul_textinput = Constraintlayout.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
                val form_add_mul_edt = Constraintlayout.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                val form_spinner_lay = Constraintlayout.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                val form_spinner_edt = Constraintlayout.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                val form_radio_group = Constraintlayout.findViewById<RadioGroup>(R.id.form_radio_group)
                val form_radio_layout = Constraintlayout.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                val form_radio_text = Constraintlayout.findViewById<TextView>(R.id.form_RadioGroup_text)
                val switchView = Constraintlayout.findViewById<SwitchCompat>(R.id.form_switch)
                val form_switch_layout = Constraintlayout.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                val form_checkbox_layout = Constraintlayout.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                val form_checkbox_text = Constraintlayout.findViewById<TextView>(R.id.form_checkbox_text)
                val form_checkbox = Constraintlayout.findViewById<AppCompatCheckBox>(R.id.form_checkbox)

                aCommonSaveValue.internalName = aFieldList.internalName
                aCommonSaveValue.fieldType = aFieldSubTyp.internalName
                aCommonSaveValue.fieldID = aFieldList.fieldID
                aCommonSaveValue.fieldName = aFieldList.fieldName
                aCommonSaveValue.moduleInternalName = aFieldList.field_moduleInternalName
                // Added before the widget setup and before addView, so if a later step throws, the
                // entry stays in the list with no matching row on screen. Sub types not listed
                // below also keep their entry and get a row with no widget configured.
                aSaveFilterList.add(aCommonSaveValue)

                // Show only the input matching the field's sub type
                when(aFieldSubTyp.internalName) {
                    "Email", "Website", "SingleFreeText", "Phone", "Mobile", "SmallInt",
                    "Decimal", "Fax", "BigInt", "BigMoney", "SmallMoney", "KPIindicator",
                    "DefaultInt", "Percentage", "TinyInt" -> {
                        form_spinner_lay.visibility = View.GONE
                        form_radio_layout.visibility = View.GONE
                        form_add_textinput.visibility = View.VISIBLE
                        // When tkUIFields is null, every branch leaves the row unconfigured
                        // without any error.
                        tkUIFields?.editTextCreation(aFieldList,aFieldSubTyp,form_add_edt,form_add_textinput,"1")
                    }

                    "FixedList", "TimeOnly", "LookupFull", "LookupLite", "DateTime", "DateOnly" -> {
                        form_spinner_lay.visibility = View.VISIBLE
                        form_add_mul_textinput.visibility = View.GONE
                        form_add_textinput.visibility = View.GONE
                        form_checkbox.visibility = View.GONE
                        form_radio_layout.visibility = View.GONE
                        tkUIFields?.lookupCreation(aFieldList,aFieldSubTyp,form_spinner_lay,form_spinner_edt,mFragmentManager,"A")
                    }

                    "MultiFreeText", "MultiHTMLText" -> {
                        form_add_mul_textinput.visibility = View.VISIBLE
                        form_add_textinput.visibility = View.GONE
                        form_radio_layout.visibility = View.GONE
                        tkUIFields?.multiLineTextCreation(aFieldList,aFieldSubTyp,form_add_mul_edt,form_add_mul_textinput)
                    }

                    "DropdownList", "Checkbox","ToggleSwitch","Radiobutton" -> {
                        form_add_mul_textinput.visibility = View.GONE
                        form_add_textinput.visibility = View.GONE
                        form_spinner_lay.visibility = View.GONE
                        if(aFieldSubTyp.internalName.equals("Radiobutton")) {
                            tkUIFields?.twoOptionRadioButton(aFieldList,aFieldSubTyp,form_radio_layout,form_radio_text,form_radio_group,aFieldList.defaultValue)
                        } else if(aFieldSubTyp.internalName.equals("Checkbox")) {
                            tkUIFields?.twoOptionCheckBox(aFieldList,aFieldSubTyp,form_checkbox_layout,form_checkbox_text,form_checkbox,aFieldList.defaultValue)
                        } else if(aFieldSubTyp.internalName.equals("ToggleSwitch")) {
                            tkUIFields?.twoOptionSwitch(aFieldList,aFieldSubTyp,form_switch_layout,switchView,aFieldList.defaultValue)
                        } else if(aFieldSubTyp.internalName.equals("DropdownList")) {
                            tkUIFields?.twoOptionDropDown(aFieldList,aFieldSubTyp,form_spinner_lay,form_spinner_edt,aFieldList.defaultValue)
                        }
                    }
                }

                parentLayout.addView(Constraintlayout, linearLayout)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getFormValue() {

        try {

            val aHelper = TKHelper()
            aHelper.hideKeyboard(activity!!)

            val parentView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)
            // The child count is read once, so the loop assumes the number of rows does not change
            // while it runs.
            val childCount = parentView!!.childCount
            val aFormValue = ArrayList<AddFormValue>()
            for (i in 0 until childCount) {
                val childView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(i)
                getSingleFormValue(childView!!, aFormValue, i)
            }

            // Values are matched to saved entries by internalName, not by position. Every entry
            // sharing a name receives the value, and when several form values share a name the
            // last one wins. An entry with no match keeps its previous value.
            for (iSaveFilter in 0 until aFormValue.size) {
                // These locals shadow the list and the field of the same name, so inside the loops
                // the names refer to single items.
                val aFormValue = aFormValue[iSaveFilter]
                for (iCommonSaveValue in 0 until aSaveFilterList.size) {
                    val aSaveFilterList = aSaveFilterList[iCommonSaveValue]
                    if(aFormValue.internalName==aSaveFilterList.internalName) {
                        aSaveFilterList.value=aFormValue.value
                    }
                }
            }

        } catch (e: Exception) {
            // An exception stops the copy midway; entries updated before it keep their new values.
            e.printStackTrace()
        }
    }

    private fun getSingleFormValue(parentView: View, aFormValue: ArrayList<AddFormValue>, aChild: Int) {

        try {
            // Each row must hold a dynamic_parent_layout; if it does not, the !! throws and this
            // row adds nothing.
            val formParentView = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val childCount = formParentView!!.childCount
            for (i in 0 until childCount) {
                val childView = formParentView.getChildAt(i)
                val form_add_edt = childView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
                val form_add_mul_edt = childView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                val form_spinner_layout = childView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                val form_spinner_edt = childView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                val form_checkbox_layout = childView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                val form_checkbox_edt = childView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                val form_switch_layout = childView.findViewById<SwitchCompat>(R.id.form_switch)
                val form_switch_radio_layout = childView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                val form_radio_group = childView.findViewById<RadioGroup>(R.id.form_radio_group)
                val form_radio_group_layout = childView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                // One AddFormValue per child, and every getter runs for every child regardless of
                // the field's sub type.
                val aAddValue = AddFormValue()
                tkUIFields?.getEditTextTagValue(form_add_edt, aAddValue, aChild)
                tkUIFields?.getMultiTextTagValue(form_add_mul_edt, aAddValue, aChild)
                tkUIFields?.getSpinnerTagValue(form_spinner_edt, aAddValue, aChild, form_spinner_layout)
                tkUIFields?.getRadioGroupTagValue(form_radio_group_layout, form_radio_group, aAddValue, aChild)
                tkUIFields?.getSwitchTagValue(form_switch_radio_layout, aAddValue, aChild, form_switch_layout)
                tkUIFields?.getCheckBoxTagValue(form_checkbox_layout, aAddValue, aChild, form_checkbox_edt)
                aFormValue.add(aAddValue)
            }

        } catch (e: Exception) {
            // A failure partway leaves the values of earlier children already in aFormValue.
            e.printStackTrace()
        }
    }

    /**
     * Unlike the getters, this has no try/catch, so a missing activity or layout throws out to the
     * caller.
     */
    private fun clearAll() {
        val aHelper = TKHelper()
        aHelper.hideKeyboard(activity!!)

        val parentView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)
        val childCount = parentView!!.childCount
        for (i in 0 until childCount) {
            val childView = mView.findViewById<LinearLayout>(R.id.ll_dynamic_filter)?.getChildAt(i)
            setSingleFormValue(childView!!)
        }

    }
}
