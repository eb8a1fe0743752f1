/*
 * Fills the dynamically inflated fields of an add or edit form with stored values, and lets the
 * fragment travel in a Parcel. Each field view, or its surrounding layout, carries a FormTag; a
 * fill method reads that tag's internalName, scans the AddFormValue list for entries with the same
 * name, and writes the matching value into text fields, multi-line fields, checkboxes, switches,
 * radio groups and indicator fields. Date and spinner fields are passed on, together with
 * selected_value and the lookup assignments, to setCalenderEditTextTagValue and
 * setSpinnerTagValue. setSingleFormValue walks the rows under dynamic_parent_layout of a section,
 * and setSubchildValue walks a given column layout using the inflate-prefixed view ids. Both need
 * selected_value to be set first.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.util.ArrayList

@Suppress("DEPRECATION")
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
    /**
     * This is the only state that goes through the Parcel, so after the fragment is rebuilt from a
     * parcel, selected_value is null again.
     */
    var moduleDataSelected: String? = null
    /**
     * Must be non-null before either walker runs: setSingleFormValue does nothing while it is
     * null, and setSubchildValue dereferences it with !! and throws.
     */
    private var selected_value: LookUpPassData? = null
    /**
     * Reads exactly the one string that writeToParcel writes; the read order must keep matching
     * the write order if fields are added.
     */
    constructor(parcel: Parcel) : this() {
        moduleDataSelected = parcel.readString()
    }

    /**
     * Writes only moduleDataSelected; selected_value and all view state are left out.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(moduleDataSelected)
    }

    /**
     * Returns 0 because the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }



    /**
     * Visits children 0 to aColOneCount - 1 of aColumnOne, so aColOneCount must not exceed the
     * layout's child count. The multi-line field here is filled through setEditTextTagValue, so it
     * follows the single-line enable rule, unlike in setSingleFormValue.
     */
    private fun setSubchildValue(aColOneCount: Int,
                                 aColumnOne: LinearLayout, aChild: Int,
                                 aModuleValues: ArrayList<AddFormValue>,
                                 iseEmbSubGridRecordAdd: Boolean,
                                 aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>) {
        for(i in 0 until aColOneCount) {
            val child = aColumnOne.getChildAt(i)
                // Every child row is expected to contain all of these ids, because the fill
                // methods below dereference their view or layout argument with !!.
                val formInflateEDT = child.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
                val formInflateMulEDT = child.findViewById<TextInputEditText>(R.id.form_add_inflate_mul_EDT)
                val formInflateSpinnerLAY = child.findViewById<TextInputLayout>(R.id.form_inflate_spinner_LAY)
                val formInflateSpinnerEDT = child.findViewById<TextInputEditText>(R.id.form_inflate_spinner_EDT)

                val formInflateCheckBox = child.findViewById<AppCompatCheckBox>(R.id.form_inflate_checkbox)
                val formInflateCheckLay = child.findViewById<LinearLayout>(R.id.form_inflate_checkbox_layout)
                val formInflateSwitch = child.findViewById<SwitchCompat>(R.id.form_inflate_switch)
                val formInflateSwitchLay = child.findViewById<LinearLayout>(R.id.form_inflate_SwitchCompat_layout)
                val formInflateRadioGroup = child.findViewById<RadioGroup>(R.id.form_inflate_radio_group)
                val formInflateRadiGroupLay = child.findViewById<LinearLayout>(R.id.form_inflate_RadioGroup_layout)

                val formInflateDateLay = child.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                val formInflateDateEDT = child.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)

                val llGenericIndicator = child.findViewById<LinearLayout>(R.id.llGenericIndicator)
                val genericIndicatorEdt = child.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                val genericIndicatorTL = child.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)

                setEditTextTagValue(formInflateEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                setEditTextTagValue(formInflateMulEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                // selected_value!! throws NullPointerException here if selected_value was never
                // set, because this walker has no null guard.
                setCalenderEditTextTagValue(formInflateDateEDT,selected_value!!,aChild,formInflateDateLay,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment)
                setSpinnerTagValue(formInflateSpinnerEDT,selected_value!!,aChild,formInflateSpinnerLAY,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment)
                setRadioGroupTagValue(formInflateRadiGroupLay,formInflateRadioGroup,aModuleValues,aChild,iseEmbSubGridRecordAdd)

                setSwitchTagValue(formInflateSwitchLay,aModuleValues,aChild,formInflateSwitch,iseEmbSubGridRecordAdd)
                setCheckBoxTagValue(formInflateCheckLay,aModuleValues,aChild,formInflateCheckBox,iseEmbSubGridRecordAdd)

                // Errors while filling the indicator are caught inside setKPIIndicatorForEmb, so
                // they do not stop the loop over the remaining rows.
                setKPIIndicatorForEmb(llGenericIndicator,genericIndicatorEdt,genericIndicatorTL,aModuleValues,iseEmbSubGridRecordAdd)


        }
    }

    /**
     * The whole body is skipped while selected_value is null. Once it is set, rootSection must be
     * non-null and must contain dynamic_parent_layout; each direct child of that layout is one
     * field row, and the row is searched for every widget type.
     */
    private fun setSingleFormValue(rootSection: View?,
                                   aChild: Int,
                                   aModuleValues: ArrayList<AddFormValue>,
                                   iseEmbSubGridRecordAdd: Boolean,
                                   aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>) {
        if(selected_value!= null) {
            val formAddLiner = rootSection!!.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val colCount = formAddLiner.childCount
            for (i in 0 until colCount) {
                val child = formAddLiner.getChildAt(i)
                val formAddEDT = child.findViewById<TextInputEditText>(R.id.form_add_EDT)
                val formAddMulEDT = child.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                val spinnerLAY = child.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                val spinnerEDT = child.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                val checkLay = child.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                val checkBox = child.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                val switchLay = child.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                val switchCompat = child.findViewById<SwitchCompat>(R.id.form_switch)
                val radioGroupLay = child.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                val radioGroup = child.findViewById<RadioGroup>(R.id.form_radio_group)
                val image = child.findViewById<ImageView>(R.id.img_attached_preview)
                val imageRL = child.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
                val formDateLay = child.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                val formDateEDT = child.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                val llGenericIndicator = child.findViewById<LinearLayout>(R.id.llGenericIndicator)
                val genericIndicatorEdt = child.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                val genericIndicatorTL = child.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)
                setEditTextTagValue(formAddEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                // The multi-line field goes through setMultiTextTagValue, which only sets the text
                // and never changes the enabled state.
                setMultiTextTagValue(formAddMulEDT,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                setCalenderEditTextTagValue(formDateEDT,selected_value!!,aChild,formDateLay,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment)
                setSpinnerTagValue(spinnerEDT,selected_value!!,aChild,spinnerLAY,iseEmbSubGridRecordAdd,aModuleValues,aLookUpFieldAssignment)
                setRadioGroupTagValue(radioGroupLay,radioGroup,aModuleValues,aChild,iseEmbSubGridRecordAdd)
                setSwitchTagValue(switchLay,aModuleValues,aChild,switchCompat,iseEmbSubGridRecordAdd)
                setCheckBoxTagValue(checkLay,aModuleValues,aChild,checkBox,iseEmbSubGridRecordAdd)
                setKPIIndicatorForEmb(llGenericIndicator,genericIndicatorEdt,genericIndicatorTL,aModuleValues,iseEmbSubGridRecordAdd)
            }
        }

    }

    /**
     * For each AddFormValue whose internalName matches the field's FormTag, enables the field and
     * passes the value to setGenericIndicator with null as the third argument. For example, a tag
     * named "x" and the entry {x, "5"} lead to setGenericIndicator(edt, tl, null, "5"). Any
     * exception, such as a tag that is not a FormTag, is printed and swallowed.
     */
    private fun setKPIIndicatorForEmb(llGenericIndicator: LinearLayout,
                                      genericIndicatorEdt: TextInputEditText,
                                      genericIndicatorTL: TextInputLayout,
                                      aModuleValues: ArrayList<AddFormValue>,
                                      iseEmbSubGridRecordAdd: Boolean) {
        try
        {
            if (genericIndicatorEdt.tag!=null){
                val uiTag = genericIndicatorEdt.tag as FormTag
                for(j2 in aModuleValues.indices){
                    if(uiTag.internalName==aModuleValues[j2].internalName){
                        genericIndicatorEdt.isEnabled = true
                        setGenericIndicator(genericIndicatorEdt,genericIndicatorTL,null,aModuleValues[j2].value)
                    }
                }
            }

        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * The FormTag sits on the surrounding layout, not on the checkbox. The checkbox is checked for
     * "1" or for "true" in any letter case: "TRUE" checks it, while "0", "yes" or an empty string
     * clear it. The loop does not break, so with duplicate names the last matching entry wins.
     */
    private fun setCheckBoxTagValue(aCheckBoxLayout: LinearLayout?,
                                    aModuleValues: java.util.ArrayList<AddFormValue>,aChild: Int,
                                    aCheckbox: AppCompatCheckBox, iseEmbSubGridRecordAdd: Boolean) {
        if (aCheckBoxLayout!!.tag!=null){
            val uiTag = aCheckBoxLayout.tag as FormTag
            for(j2 in aModuleValues.indices){
                if(uiTag.internalName==aModuleValues[j2].internalName){
                    // In an embedded-subgrid add, assignment-driven values become read-only here;
                    // nothing in this method enables the box again.
                    if (iseEmbSubGridRecordAdd && aModuleValues[j2].isForAssignment) {
                        aCheckbox.isEnabled = false
                    }
                    aCheckbox.isChecked = aModuleValues[j2].value=="1" || aModuleValues[j2].value.equals("true",true)
                }
            }
        }
    }

    /**
     * Same matching and truth rule as the checkbox: "1" or case-insensitive "true" turns the
     * switch on, and any other value turns it off. Duplicate names let the last entry win.
     */
    private fun setSwitchTagValue(  aSwitchCompatLayout: LinearLayout?,
                                    aModuleValues: java.util.ArrayList<AddFormValue>,aChild: Int,
                                    aSwitchCompat: SwitchCompat, iseEmbSubGridRecordAdd: Boolean) {
        if (aSwitchCompatLayout!!.tag!=null){
            val uiTag = aSwitchCompatLayout.tag as FormTag
            for(j2 in aModuleValues.indices){
                if(uiTag.internalName==aModuleValues[j2].internalName){
                    if (iseEmbSubGridRecordAdd && aModuleValues[j2].isForAssignment) {
                        aSwitchCompat.isEnabled = false
                    }
                    aSwitchCompat.isChecked = aModuleValues[j2].value=="1" || aModuleValues[j2].value.equals("true",true)
                }
            }
        }
    }

    // The first radio button stands for "1"/true, the second for "0"/false.
    private fun setRadioGroupTagValue(aRadioGroupLayout: LinearLayout?,
                                      aRadioGroup: RadioGroup,
                                      aModuleValues: java.util.ArrayList<AddFormValue>,aChild: Int,
                                      iseEmbSubGridRecordAdd: Boolean) {
        // A value that is neither "1"/"true" nor "0"/"false" leaves every button untouched. A
        // matching value needs the group to have at least two RadioButton children at indexes 0
        // and 1, or the cast or child lookup fails.
        if (aRadioGroupLayout!!.tag!=null){
            val uiTag = aRadioGroupLayout.tag as FormTag
            for(j2 in aModuleValues.indices){
                if(uiTag.internalName==aModuleValues[j2].internalName){
                    if (iseEmbSubGridRecordAdd && aModuleValues[j2].isForAssignment) {
                        aRadioGroup.isEnabled = false
                    }
                    for(i in 0 until aRadioGroup.childCount) {
                        if(aModuleValues[j2].value=="1" || aModuleValues[j2].value.equals("true",true)){
                            val radioButton = aRadioGroup.getChildAt(0) as RadioButton
                            radioButton.isChecked = true
                            // Besides checking the button, its tag is set to the matching string,
                            // "1" here and "0" for the second button.
                            radioButton.tag = "1"
                        }
                        if (aModuleValues[j2].value=="0" || aModuleValues[j2].value.equals("false",true)){
                            val radioButton = aRadioGroup.getChildAt(1) as RadioButton
                            radioButton.isChecked = true
                            radioButton.tag = "0"
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets the text of every entry whose internalName matches the tag, so with duplicates the last
     * one stays visible. The enabled state is left as it is.
     */
    private fun setMultiTextTagValue(aMultiLineEDT: TextInputEditText?,
                                     selectedValue: ArrayList<AddFormValue>,
                                     aChild: Int,
                                     iseEmbSubGridRecordAdd: Boolean) {
        if(aMultiLineEDT!!.tag!=null){
            val uiTag = aMultiLineEDT.tag as FormTag
            for(j2 in selectedValue.indices){
                if(uiTag.internalName==selectedValue[j2].internalName){
                    aMultiLineEDT.setText(selectedValue[j2].value)
                }
            }
        }
    }

    /**
     * In an embedded-subgrid add, an assignment-driven entry enables this field, whereas the
     * checkbox, switch and radio methods disable theirs in the same case. The text is set for
     * every matching entry, and the last duplicate wins.
     */
    private fun setEditTextTagValue(aEditText: TextInputEditText?,
                                    selectedValue: ArrayList<AddFormValue>,
                                    aChild: Int,
                                    iseEmbSubGridRecordAdd: Boolean) {
        if (aEditText!!.tag!=null){
            val uiTag = aEditText.tag as FormTag
            for(j2 in selectedValue.indices) {
                if (uiTag.internalName==selectedValue[j2].internalName) {
                    if (iseEmbSubGridRecordAdd && selectedValue[j2].isForAssignment) {
                        aEditText.isEnabled = true
                    }
                    aEditText.setText(selectedValue[j2].value)
                }
            }
        }
    }




    /**
     * Serves as the Parcelable CREATOR: createFromParcel rebuilds the fragment through the Parcel
     * constructor, so only moduleDataSelected is restored, and newArray returns an array of nulls
     * of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<TKAddFormFragment> {
        override fun createFromParcel(parcel: Parcel): TKAddFormFragment {
            return TKAddFormFragment(parcel)
        }

        override fun newArray(size: Int): Array<TKAddFormFragment?> {
            return arrayOfNulls(size)
        }
    }
}
