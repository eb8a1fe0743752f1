package com.pelronix.reilcrm.adapter.subgrid

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.thesurix.gesturerecycler.GestureViewHolder

/**
 * Binds one subgrid row, a LinkedHashMap from field internal name to string value. Every field's
 * edit-screen setup follows the same rule: if the stored value is null or empty, the field's
 * default is applied first, and field.defaultValue is then passed in place of that value.
 */
class ViewHolder<T>(
    itemView: View,
    private val mFragmentManager: TKFragmentManager,
    private val subGrid: MobileSubgrid,
    private val subGridType: String,
    var subGridItemList: List<LinkedHashMap<String, String>>,
    private val tkSubGridAdapter: TKSubGridAdapter,
    private val tKSubGridFields: TKSubGridFields,
    private val fromAdd: Boolean,
    private val fromEdit: Boolean
) : GestureViewHolder<LinkedHashMap<String, String>>(itemView),
    CommonValues,
    FieldLookupListener {

    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>

    fun addRadioGroupChangeListener(
        radioGroup: RadioGroup,
        field: Field?,
        subGrid: MobileSubgrid,
        uniQueID: String?
    ) {
        try {
            // The try here only covers registering the listener. The callback runs later, outside
            // it.
            radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

                    // RadioGroup passes -1 as checkedId when the selection is cleared, so no
                    // button is found and the cast on the next line throws.
                    val radioButton: RadioButton? = group?.findViewById(checkedId)
                    val radioButton2 = radioButton as RadioButton
                    // The index counts every child of the group, not only radio buttons, so layout
                    // order decides the stored value. For example, child 0 stores "1", child 1
                    // stores "0" and child 2 stores "1".
                    for (i in 0..radioGroup.childCount - 1) { // cycle l´through all the radio buttons
                        if (radioGroup.getChildAt(i) == radioButton2) { // check selected radio button

                            /*even-indexed buttons store "1", odd-indexed buttons store "0"*/
                            if (i % 2 == 0) {
                                updateValuesForSubgrid(
                                    subGridItemList, subGrid.internalName,
                                    field?.internalName,
                                    "1", uniQueID
                                )
                            } else {
                                updateValuesForSubgrid(
                                    subGridItemList, subGrid.internalName,
                                    field?.internalName,
                                    "0", uniQueID
                                )
                            }
                        }
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addCheckBoxChangeListener(
        checkBox: CheckBox,
        field: Field?,
        subGrid: MobileSubgrid,
        uniQueID: String?
    ) {
        try {

            // The listener reads the subGridItemList property when it fires, not when it is
            // registered. If the list is replaced after binding, later changes are written into
            // the new list.
            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    // Checked state is stored as the string "1" or "0", matching the radio group
                    // encoding.
                    updateValuesForSubgrid(
                        subGridItemList, subGrid.internalName,
                        field?.internalName, (if (isChecked) "1" else "0"), uniQueID
                    )
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun addSwitchChangeListener(
        switchCompat: SwitchCompat,
        field: Field?,
        subGrid: MobileSubgrid,
        uniQueID: String?
    ) {
        try {
            switchCompat.setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    // Same "1"/"0" encoding as the checkbox, so switch and checkbox values can be
                    // read the same way.
                    updateValuesForSubgrid(
                        subGridItemList, subGrid.internalName,
                        field?.internalName, (if (isChecked) "1" else "0"), uniQueID
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Strips the lookup bookkeeping keys from the row. Keys that are absent are ignored by
     * HashMap.remove.
     */
    fun removeLookupKey(itemValue: HashMap<String, String>) {
        try {
            itemValue.remove("isLookUpDataPassed")
            itemValue.remove("isLookFiledName")
            itemValue.remove("_User")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Does nothing when the row has no entry for the field. If typeConvertionToDouble and
     * isDecimalPoint are both set, the double conversion wins.
     */
    fun editScreenEditText(
        itemValue: HashMap<String, String>, field: Field, aEditText: TextInputEditText,
        uniQueID: String?, typeConvertionToDouble: Boolean = false,
        isDecimalPoint: Boolean = false
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                if (itemValue.get(field.internalName).isNullOrEmpty()) {
                    setDefaultEditText(field, aEditText, uniQueID)
                } else {
                    if (typeConvertionToDouble) {
                        aEditText.setText(
                            TKHelper().doubleConverTOString(
                                itemValue.get(field.internalName).toString()
                            )
                        )
                    } else if (isDecimalPoint) {
                        // If decimalPlace is null, the !! throws. The catch below logs it and the
                        // edit text keeps whatever it held before.
                        aEditText.setText(
                            TKHelper().convertDecimalValue(
                                itemValue.get(field.internalName),
                                field.decimalPlace!!
                            )
                        )
                    } else {
                        aEditText.setText(
                            itemValue.get(field.internalName).toString()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Set BTN Choice (2 option)
    fun editScreenRadioBtn(
        itemValue: HashMap<String, String>, field: Field,
        aRadioGroup: RadioGroup, uniQueID: String?, aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout, aRadioGroupTXT: TextView,
        isFromSourceFiled: Boolean, aFieldoption: FieldOption,
        tvLableValue: AppCompatTextView, subGrid: MobileSubgrid
    ) {
        // Unlike the checkbox, switch and drop-down versions, this runs even when the key is
        // missing. A missing key is treated like an empty value, so the default is set and
        // field.defaultValue is rendered.
        try {
            var rVal: String? = null
            if (itemValue.containsKey(field.internalName)) {
                rVal = itemValue.get(field.internalName)
            }
            if (rVal.isNullOrEmpty()) setRadioBtnDefault(field, aRadioGroup, uniQueID)
            tKSubGridFields.twoOptionRadioButton(
                field, aFiledSubType, aRadioGroupLayout, aRadioGroupTXT,
                aRadioGroup, if(rVal.isNullOrEmpty())(field.defaultValue) else rVal, isFromSourceFiled,
                aFieldoption, tvLableValue, subGrid, itemValue
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkBoxEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView, aCheckbox: AppCompatCheckBox, isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView, aFieldoption: FieldOption, aSubGrid: MobileSubgrid
    ) {
        try {
            // When the row has no entry for the field, nothing is rendered, not even the default.
            if (itemValue.containsKey(field.internalName)) {
                var rValCheckBox: String? = null
                rValCheckBox = itemValue.get(field.internalName)
                if (rValCheckBox.isNullOrEmpty()) setDefaultCheckBox(field, uniQueID)
                tKSubGridFields.twoOptionCheckBox(
                    field, aFiledSubType, aCheckBoxLayout, aCheckBoxTXT, aCheckbox,
                    if(rValCheckBox.isNullOrEmpty()) (field.defaultValue) else rValCheckBox, isFromSourceFiled, tvLableValue, aFieldoption,
                    aSubGrid
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun switchEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat, isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView, aFieldoption: FieldOption, subGrid: MobileSubgrid
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val rSwitchVal = itemValue.get(field.internalName)

                if (rSwitchVal.isNullOrEmpty()) setSwitchDefault(field, uniQueID)

                tKSubGridFields.twoOptionSwitch(
                    field, aFiledSubType, aSwitchCompatLayout, aSwitchCompat,
                    if(rSwitchVal.isNullOrEmpty())(field.defaultValue) else rSwitchVal, isFromSourceFiled,
                    tvLableValue, aFieldoption, subGrid
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun dropDownEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, isFromSourceFiled: Boolean,
        tv_Lable_value: AppCompatTextView, subGrid: MobileSubgrid
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val rValDropDown = itemValue.get(field.internalName)
                // The drop-down reuses the edit-text default setter for its text field.
                if (rValDropDown.isNullOrEmpty()) setDefaultEditText(
                    field,
                    aSpinnerEDT,
                    uniQueID
                )
                tKSubGridFields.twoOptionDropDown(
                    field, aFiledSubType, aSpinnerLAY,
                    aSpinnerEDT, if(rValDropDown.isNullOrEmpty()) (field.defaultValue) else rValDropDown,
                    isFromSourceFiled, tv_Lable_value, subGrid
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun spinnerListEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, isFromSourceFiled: Boolean,
        tv_Lable_value: AppCompatTextView, subGrid: MobileSubgrid
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val aRecID = itemValue.get(field.internalName)
                // An empty record id sets the lookup default and builds a new lookup. A non-empty
                // id rebuilds the lookup from that record.
                if (aRecID.isNullOrEmpty()) setDefaultLookUpField(field, uniQueID)
                if (aRecID.isNullOrEmpty()) {
                    // this.subGrid is the holder's constructor subgrid. The subGrid parameter of
                    // this method is not the one passed on.
                    tKSubGridFields.lookupCreation(
                        field, aFiledSubType, aSpinnerLAY,
                        aSpinnerEDT, mFragmentManager, isFromSourceFiled,
                        tv_Lable_value, this.subGrid, uniQueID, tkSubGridAdapter,
                        getAdapterPosition(), subGridType, itemValue, fromAdd, fromEdit
                    )

                } else {
                    tKSubGridFields.lookUpCreationInEditForm(
                        field, aFiledSubType, aSpinnerLAY,
                        aSpinnerEDT, mFragmentManager, aRecID, isFromSourceFiled,
                        tv_Lable_value, this.subGrid, uniQueID, tkSubGridAdapter,
                        getAdapterPosition(), subGridType, itemValue, fromAdd, fromEdit
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The nullable mActionBilderSaveValue parameter shadows the lateinit property of the same
     * name. The parameter is what gets passed on.
     */
    fun CalenderDateEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, aCalenderIcon: ImageView,
        isFromSourceFiled: Boolean, tv_Lable_value: AppCompatTextView,
        subGrid: MobileSubgrid, mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val aRecID = itemValue.get(field.internalName)
                // Date fields use the lookup default setter and the same empty/non-empty split as
                // lookups. A stored value selects the edit-form builder, which receives that
                // value.
                if (aRecID.isNullOrEmpty()) setDefaultLookUpField(field, uniQueID)
                if (aRecID.isNullOrEmpty()) {
                    tKSubGridFields.CalenderEditTetxCreation(
                        field, aFiledSubType, aSpinnerLAY, aSpinnerEDT, aCalenderIcon,
                        mFragmentManager, isFromSourceFiled, tv_Lable_value, this.subGrid,
                        uniQueID, tkSubGridAdapter, getAdapterPosition(), subGridType, itemValue,
                        fromAdd, fromEdit, mActionBilderSaveValue, aSaveValue
                    )
                } else {
                    tKSubGridFields.CalenderEditTextCreationInEditForm(
                        field, aFiledSubType, aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        mFragmentManager,
                        aRecID,
                        isFromSourceFiled,
                        tv_Lable_value,
                        this.subGrid,
                        uniQueID,
                        tkSubGridAdapter,
                        getAdapterPosition(),
                        subGridType, itemValue, fromAdd,
                        fromEdit, mActionBilderSaveValue, aSaveValue
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
