package com.pelronix.reilcrm.utils

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

class TKSubGridFields: CommonValues{
    private var mContext:Context? = null
    private var mDBHelper: TKDbHelper? = null
    var myDynamicLAY: LinearLayout? = null
    var selected_value: LookUpPassData? = null
    var mFilterFunction: TKFilterFunction? = null


    private fun getEditTextTagValue(
        aEditText: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int
    ) {
        // Untagged edit texts are skipped, so aValue keeps its previous name and value.
        if(aEditText.tag != null){
            val tag = aEditText.tag as FormTag
            aValue.internalName = tag.internalName.toString()
            aValue.value = aEditText.text.toString()

            Log.e("VALUE$aChild",tag.internalName+":"+aEditText.text.toString())
        }
    }

    private fun getTextValue(aView: View):String{
        // Any view that is neither a text input nor a material text view reads as an empty string.
        return when (aView) {
            is TextInputEditText -> {
                (aView).text.toString()
            }
            is MaterialTextView -> {
                aView.text.toString()
            }
            else -> {
                ""
            }
        }
    }

    private fun getEditTextSpinnerValue(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aChild: Int,
        aSpinnerLookValue: ArrayList<AddFormValue>
    ) {
        if (aSpinnerEDT.tag != null) {
            val tag = aSpinnerEDT.tag as FormTag
            // aSpinnerLookValue needs at least aChild + 1 entries, or this index throws.
            aSpinnerLookValue[aChild].internalName = tag.internalName.toString()

            if(tag.multiSelect == "1"){
                if(aSpinnerLAY.tag != null){
                    val aValue  = aSpinnerLAY.tag as ArrayList<ListValue>
                    val mIDs = StringBuilder()
                    // Each ID is followed by a comma, so IDs 4 and 7 build "4,7," before
                    // removeLastChar runs. mFilterFunction must be set before a multi-select field
                    // is read, or this throws.
                    for (i in 0 until aValue.size) {
                        mIDs.append(aValue[i].listValueID)
                        mIDs.append(",")
                    }
                    aSpinnerLookValue[aChild].value = mFilterFunction!!.removeLastChar(mIDs.toString())
                }else{
                    aSpinnerLookValue[aChild].value = ""
                }

            }else{
                if(aSpinnerLAY.tag != null){
                    // For single-select spinners the layout tag holds the chosen value, and its
                    // toString() is stored as-is.
                    aSpinnerLookValue[aChild].value =aSpinnerLAY.tag.toString()
                }else{
                    aSpinnerLookValue[aChild].value = ""
                }

            }

            Log.e("VALUE$aChild",tag.internalName+":"+ aSpinnerLookValue[aChild].value)
        }
    }

    private fun getEditTextMultiTagValue(
        aMultiLineEDT: TextInputEditText,
        aAddLookValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag != null) {
            val tag = aMultiLineEDT.tag as FormTag
            aAddLookValue[aChild].internalName = tag.internalName.toString()
            aAddLookValue[aChild].value = getTextValue(aMultiLineEDT)
            Log.e("VALUE$aChild",tag.internalName+":"+getTextValue(aMultiLineEDT))
        }
    }

    private fun getSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aChild: Int,
        aSwitchCompat: SwitchCompat,
        aSwitchLookValue: ArrayList<AddFormValue>
    ) {
        if(aSwitchCompatLayout.tag != null){
            val tag = aSwitchCompatLayout.tag as FormTag
            aSwitchLookValue[aChild].internalName = tag.internalName.toString()
            // A switch is stored as "1" or "0", the form the matching setter reads back.
            if(aSwitchCompat.isChecked){
                aSwitchLookValue[aChild].value = "1"
            }else{
                aSwitchLookValue[aChild].value = "0"
            }
            Log.e("VALUE$aChild","Switch:"+aSwitchCompat.isChecked)
        }
    }

    private fun getCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aChild: Int,
        aCheckbox: AppCompatCheckBox,
        aCheckboxLookValues: ArrayList<AddFormValue>
    ) {
        if(aCheckBoxLayout.tag != null){
            val tag = aCheckBoxLayout.tag as FormTag
            aCheckboxLookValues[aChild].internalName = tag.internalName.toString()
            // A checkbox is stored as "1" or "0", the form setCheckBoxTagValue reads back.
            if(aCheckbox.isChecked){
                aCheckboxLookValues[aChild].value = "1"
            }else{
                aCheckboxLookValues[aChild].value = "0"
            }
            Log.e("VALUE$aChild","CheckBox:"+aCheckbox.isChecked)
        }
    }

    fun getRadioGroupTagValue(
        aRadioGroupLayout: LinearLayout,
        aRadioGroup: RadioGroup,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if(aRadioGroupLayout.tag != null){
            val tag = aRadioGroupLayout.tag as FormTag
            aValue.internalName = tag.internalName.toString()

            for (i in 0 until aRadioGroup.childCount) {
                val o = aRadioGroup.getChildAt(i)
                if (o is RadioButton) {

                    // The first RadioButton child maps to "1" and any later checked one to "0". If
                    // none is checked, aValue.value keeps whatever it held before.
                    if (i == 0) {
                        if((o).isChecked){
                            if((o).isChecked){
                                aValue.value = "1"
                            }

                        }
                    }else{
                        if((o as RadioButton).isChecked){
                            aValue.value = "0"
                        }
                    }
                }
            }
            Log.e("VALUE$aChild","Radio:"+aValue.value)
        }
    }

    fun getSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        if (aSpinnerEDT.tag != null) {
            val tag = aSpinnerEDT.tag as FormTag
            aValue.internalName = tag.internalName.toString()

            if(tag.multiSelect == "1"){
                if(aSpinnerLAY.tag != null){
                    val aListValues  = aSpinnerLAY.tag as ArrayList<ListValue>
                    val mIDs = StringBuilder()
                    // Same join as the list-indexed variant: IDs 4 and 7 build "4,7," and
                    // removeLastChar receives that string. mFilterFunction must be non-null here.
                    for (i in 0 until aListValues.size) {
                        mIDs.append(aListValues[i].listValueID)
                        mIDs.append(",")
                    }
                    aValue.value = mFilterFunction!!.removeLastChar(mIDs.toString())
                }else{
                    aValue.value = ""
                }

            }else{
                if(aSpinnerLAY.tag != null){
                    aValue.value =aSpinnerLAY.tag.toString()
                }else{
                    aValue.value = ""
                }

            }

            Log.e("VALUE$aChild",tag.internalName+":"+ aValue.value)
        }
    }

    fun getMultiTextTagValue(
        aMultiLineEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag != null) {
            val tag = aMultiLineEDT.tag as FormTag
            aValue.internalName = tag.internalName.toString()
            aValue.value = getTextValue(aMultiLineEDT)
            Log.e("VALUE$aChild",tag.internalName+":"+getTextValue(aMultiLineEDT))
        }
    }

    private fun setFormValue() {
        // The keyboard is hidden before any field is filled.
        TKHelper().hideKeyboard(mContext!!)
        // A null layout yields -1, and the guard below then skips the loop.
        val mChildCount: Int = myDynamicLAY?.childCount ?: -1
        val mModuleValues = ArrayList<AddFormValue>()
        if (selected_value != null) {
            mDBHelper!!.getFieldLookUpFieldAssignment("FieldLookUpFieldAssignment", selected_value?.fieldID!!)
        }


        if (mChildCount >= 0) {
            for (i in 0 until mChildCount) {
                val child = myDynamicLAY?.getChildAt(i)
                val sectionTag = child?.findViewById<TextView>(R.id.parent_form_section)

                // Every child of myDynamicLAY must hold a parent_form_section view tagged with a
                // FormTag. A missing view or tag makes this cast throw, because null cannot be
                // cast to the non-null FormTag.
                val tag = sectionTag?.tag as FormTag
                // Sections with columnSection "1" use the single-column ids. Any other value,
                // including null, is read as the two-column layout.
                if(tag.columnSection == "1"){
                        setSingleFormValue(child,i,mModuleValues)
                }else{
                        setMultipleFormValue(child,i,mModuleValues)
                }
            }
        }
    }

        private fun setMultipleFormValue(
            parentView: View?,
            aChild: Int,
            aModuleValues: ArrayList<AddFormValue>
        ) {
            val horzLAY = parentView?.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val horzCount = horzLAY!!.childCount
            for (j in 0 until horzCount) {
                val subgridHorzLAY = horzLAY.getChildAt(j)
                val columnLAY = subgridHorzLAY.findViewById<LinearLayout>(R.id.form_two_column_section)
                val columnLAY1 = columnLAY.findViewById<LinearLayout>(R.id.form_column_one)
                val columnLAY2 = columnLAY.findViewById<LinearLayout>(R.id.form_column_two)

                val columnOneCount = columnLAY1.childCount
                val columnTwoCount = columnLAY2.childCount

                /**column value*/
                setSubchildValue(columnOneCount, columnLAY1, aChild, aModuleValues)
                setSubchildValue(columnTwoCount, columnLAY2, aChild, aModuleValues)
            }
        }

        private fun setSubchildValue(
            aColOneCount: Int,
            aColumnOne: LinearLayout,
            aChild: Int,
            aModuleValues: ArrayList<AddFormValue>
        ) {
            for (k in 0 until aColOneCount) {
                val colView = aColumnOne.getChildAt(k)
                // Each column child must contain every id looked up below. A missing one is null
                // and fails with a null pointer once its tag is read.
                val addEDT = colView!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
                val addMultiLineEDT =
                    colView.findViewById<TextInputEditText>(R.id.form_add_inflate_mul_EDT)
                val spinnerLAY = colView.findViewById<TextInputLayout>(R.id.form_inflate_spinner_LAY)
                val spinnerEDT = colView.findViewById<TextInputEditText>(R.id.form_inflate_spinner_EDT)
                val checkboxLAY =
                    colView.findViewById<LinearLayout>(R.id.form_inflate_checkbox_layout)
                val checkbox =
                    colView.findViewById<AppCompatCheckBox>(R.id.form_inflate_checkbox)
                val switchLAY =
                    colView.findViewById<LinearLayout>(R.id.form_inflate_SwitchCompat_layout)
                val switchCompat =
                    colView.findViewById<SwitchCompat>(R.id.form_inflate_switch)
                val radioLAY =
                    colView.findViewById<LinearLayout>(R.id.form_inflate_RadioGroup_layout)
                val radioGroup = colView.findViewById<RadioGroup>(R.id.form_inflate_radio_group)
                setEditTextTagValue(addEDT, aModuleValues, aChild)
                setEditTextTagValue(addMultiLineEDT, aModuleValues, aChild)
                // selected_value must be non-null here. This path, unlike setSingleFormValue, does
                // not check it first.
                setSpinnerTagValue(spinnerEDT, selected_value!!, aChild, spinnerLAY,aModuleValues)
                setRadioGroupTagValue(radioLAY, radioGroup, aModuleValues, aChild)
                setSwitchTagValue(switchLAY, aModuleValues, aChild, switchCompat)
                setCheckBoxTagValue(checkboxLAY, aModuleValues, aChild, checkbox)
            }
        }

        private fun setSingleFormValue(
            parentView: View?,
            aChild: Int,
            aModuleValues: ArrayList<AddFormValue>
        ) {
            // Without a selected lookup, single-column sections are left untouched.
            if(selected_value != null) {
                val aFieldsLAY = parentView?.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                val count = aFieldsLAY!!.childCount
                for (j in 0 until count) {
                    val subgridHorzLAY = aFieldsLAY.getChildAt(j)
                    val addEDT = subgridHorzLAY!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    val addMultiLineEDT =
                        subgridHorzLAY.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                    val spinnerLAY = subgridHorzLAY.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                    val spinnerEDT = subgridHorzLAY.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                    val checkboxLAY =
                        subgridHorzLAY.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                    val checkbox = subgridHorzLAY.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                    val switchCompat = subgridHorzLAY.findViewById<SwitchCompat>(R.id.form_switch)
                    val switchLAY =
                        subgridHorzLAY.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                    val radioGroup = subgridHorzLAY.findViewById<RadioGroup>(R.id.form_radio_group)
                    val radioLAY =
                        subgridHorzLAY.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)

                    setEditTextTagValue(addEDT, aModuleValues, aChild)
                    setMultiTextTagValue(addMultiLineEDT, aModuleValues, aChild)
                    // The tag is logged only when present. setSpinnerTagValue below does its own
                    // null check.
                    if(spinnerEDT.tag!=null)
                    Log.e("spinner tag",spinnerEDT.tag.toString())
                    setSpinnerTagValue(spinnerEDT, selected_value!!, aChild, spinnerLAY,aModuleValues)
                    setRadioGroupTagValue(radioLAY, radioGroup, aModuleValues, aChild)
                    setSwitchTagValue(switchLAY, aModuleValues, aChild, switchCompat)
                    setCheckBoxTagValue(checkboxLAY, aModuleValues, aChild, checkbox)
                }
            }
        }

    private fun setCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aModuleValues: ArrayList<AddFormValue>,
        aChild: Int,
        aCheckbox: AppCompatCheckBox
    ) {
        if(aCheckBoxLayout.tag != null){
            val tag = aCheckBoxLayout.tag as FormTag
            for(i in 0 until aModuleValues.size){
                if(tag.internalName == aModuleValues[i].internalName){
                    // "1" or "true" (any case) checks the box; any other value, null included,
                    // unchecks it. With no matching internalName the box keeps its state.
                    aCheckbox.isChecked =(aModuleValues[i].value =="1"||"true".equals(aModuleValues[i].value,true))
                }
            }
        }
    }

    private fun setSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aModuleValues: ArrayList<AddFormValue>,
        aChild: Int,
        aSwitchCompat: SwitchCompat
    ) {
        if(aSwitchCompatLayout.tag != null){
            val tag = aSwitchCompatLayout.tag as FormTag
            for(i in 0 until aModuleValues.size){
                if(tag.internalName == aModuleValues[i].internalName){
                    // Same rule as the checkbox: "1" or "true" (any case) turns the switch on, and
                    // anything else turns it off. With no matching name the switch is untouched.
                    aSwitchCompat.isChecked =(aModuleValues[i].value ==  "1"||"true".equals(aModuleValues[i].value,true))
                }
            }
        }
    }

        private fun setRadioGroupTagValue(
            aRadioGroupLayout: LinearLayout,
            aRadioGroup: RadioGroup,
            aModuleValues: ArrayList<AddFormValue>,
            aChild: Int
        ) {
            if(aRadioGroupLayout.tag != null){
                val tag = aRadioGroupLayout.tag as FormTag

                for(i in 0 until aModuleValues.size){
                    if(tag.internalName == aModuleValues[i].internalName){
                        for (j in 0 until aRadioGroup.childCount) {
                            // "1" or "true" (any case) checks child 0 and "0" or "false" checks
                            // child 1. Any other value leaves the group unchanged. The group
                            // therefore needs at least two RadioButton children, or the cast or
                            // index fails. The inner loop repeats the same action once per child,
                            // so the result does not depend on childCount.
                            if (aModuleValues[i].value ==  "1" || "true".equals(aModuleValues[i].value, true)) {
                                val rbn = aRadioGroup.getChildAt(0) as RadioButton
                                rbn.tag = "1"
                                rbn.isChecked = true
                            }

                            if (aModuleValues[i].value ==  "0" || "false".equals(aModuleValues[i].value, true)) {
                                val rbn = aRadioGroup.getChildAt(1) as RadioButton
                                rbn.tag = "0"
                                rbn.isChecked = true
                            }
                        }
                    }
                }
            }
        }

        private fun setMultiTextTagValue(
            aMultiLineEDT: TextInputEditText,
            selectedValue: ArrayList<AddFormValue>,
            aChild: Int
        ) {
            if(aMultiLineEDT.tag != null){
                val tag = aMultiLineEDT.tag as FormTag

                for(i in 0 until selectedValue.size){
                    // Every matching entry is applied in turn, so the last one with this
                    // internalName decides the text.
                    if(tag.internalName == selectedValue[i].internalName){
                        aMultiLineEDT.setText(selectedValue[i].value)
                    }
                }
            }
        }

        private fun setEditTextTagValue(
            aEditText: TextInputEditText,
            selectedValue: ArrayList<AddFormValue>,
            aChild: Int
        ) {
            if(aEditText.tag != null){
                val tag = aEditText.tag as FormTag

                for(i in 0 until selectedValue.size){
                    if(tag.internalName == selectedValue[i].internalName){
                        aEditText.setText(selectedValue[i].value)

                    }
                }
            }
        }


    private fun setSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: LookUpPassData,
        aChild: Int,
        aSpinnerLAY: TextInputLayout,
        aModuleValues: ArrayList<AddFormValue>
    ) {
        if (aSpinnerEDT.tag != null) {

            val tag = aSpinnerEDT.tag as FormTag
            for(j in 0 until aModuleValues.size){
                // When several entries share an internalName, the last match wins because each
                // match overwrites the previous one.
                if(tag.internalName == aModuleValues[j].internalName){
                    // A multi-select field is written only when its layout tag already holds a
                    // list; a single-select field is always written. The text shows the stored
                    // value verbatim, for example comma-joined IDs, not their labels.
                    if(tag.multiSelect == "1"){
                        if(aSpinnerLAY.tag != null){
                            aSpinnerEDT.setText(aModuleValues[j].value)
                        }
                    }else{
                        aSpinnerEDT.setText(aModuleValues[j].value)
                    }
                }
            }
        }
    }
}
