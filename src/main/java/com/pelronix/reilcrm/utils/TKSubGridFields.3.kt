package com.pelronix.reilcrm.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDropDownAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

/**
 * Binds sub-grid field definitions to their input views. Each field gets a FormTag with its name,
 * internal name, subtype and comma-separated flag.
 */
class TKSubGridFields : CommonValues {

    var mContext: Context? = null
    var mLayoutManager: LinearLayoutManager? = null
    private var mDropDownAdapterAdapter: TKDropDownAdapter? = null
    private var mDBHelper: TKDbHelper? = null


    /**
     * Sets up a two-option field as a checkbox. The checked state comes from defaultValue, and for
     * a source field the matching option text is mirrored into tvLableValue.
     */
    @SuppressLint("NewApi")
    fun twoOptionCheckBox(

        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView,
        aCheckbox: AppCompatCheckBox,
        defaultValue: String?,
        isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        aFieldoption: FieldOption,
        aSubGrid: MobileSubgrid
    ) {

        // For a source field the input views keep their visibility, and the value appears in
        // tvLableValue instead.
        if (!isFromSourceFiled) {
            aCheckBoxLayout.setVisibility(View.VISIBLE)
            aCheckBoxTXT.setVisibility(View.VISIBLE)
            aCheckbox.setVisibility(View.VISIBLE)
        }
        aCheckBoxTXT.setText(aFiledType.fieldName)
        val aTag = FormTag()
        aTag.fieldName = aFiledType.fieldName
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.commaSeparate = aFiledType.isCommaSeperated
        aCheckBoxLayout.tag = aTag
        // Values other than "1" or "0" leave the view's current enabled state untouched.
        if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
            aCheckbox.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
            aCheckbox.isEnabled = false
        }
        if (defaultValue.isNullOrEmpty()) {
            aCheckbox.isChecked = false
        } else {
            // Only "1" or "true" (any case) checks the box. Any other non-empty value, such as "0"
            // or "yes", leaves it unchecked.
            if (defaultValue.equals("1") || defaultValue.equals(
                    "true",
                    ignoreCase = true
                )
            ) {
                aCheckbox.isChecked = true
            } else {
                aCheckbox.isChecked = false
            }
        }
        // Attached only after the initial state is set, so the default does not fire the listener.
        // The checkbox tag stays unset until the user toggles it.
        aCheckbox.setOnCheckedChangeListener(TwoOptionCheckBoxListener(aCheckbox))
        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aCheckBoxTXT)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aCheckBoxTXT)
        }
        if (isFromSourceFiled) {
            tvLableValue.setTag(aTag)
            // Must follow the default assignment above. A checked box shows value1 and an
            // unchecked one shows value2.
            if (aCheckbox.isChecked()) {
                tvLableValue.setText(aFieldoption.value1)
            } else {
                tvLableValue.setText(aFieldoption.value2)
            }
        }
    }

    /**
     * Same as twoOptionCheckBox but for a SwitchCompat. The switch carries its own caption, and
     * its on/off text is hidden.
     */
    fun twoOptionSwitch(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        defaultValue: String?,
        isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        aFieldoption: FieldOption,
        aSubGrid: MobileSubgrid
    ) {
        // Only the ToggleSwitch subtype is handled. Any other subtype leaves every passed view
        // unchanged.
        if (aFiledSubType.internalName.equals("ToggleSwitch")) {
            if (!isFromSourceFiled) {
                aSwitchCompatLayout.setVisibility(View.VISIBLE)
            }
            aSwitchCompat.setText(aFiledType.fieldName)
            aSwitchCompat.setShowText(false)

            val aTag = FormTag()
            aTag.fieldName = aFiledType.fieldName
            aTag.internalName = aFiledType.internalName
            aTag.mFieldType = aFiledSubType.internalName
            aTag.commaSeparate = aFiledType.isCommaSeperated
            aSwitchCompatLayout.tag = aTag
            if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
                aSwitchCompat.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
                aSwitchCompat.isEnabled = false
            }
            if (defaultValue.isNullOrEmpty()) {
                aSwitchCompat.isChecked = false
            } else {
                if (defaultValue.equals("1") || defaultValue.equals(
                        "true",
                        ignoreCase = true
                    )
                ) {
                    aSwitchCompat.isChecked = true
                } else {
                    aSwitchCompat.isChecked = false
                }
            }
            aSwitchCompat.setOnCheckedChangeListener(TwoOptionSwitchListener(aSwitchCompat))
            if (isFromSourceFiled) {
                tvLableValue.setTag(aTag)
                if (aSwitchCompat.isChecked()) {
                    tvLableValue.setText(aFieldoption.value1)
                } else {
                    tvLableValue.setText(aFieldoption.value2)
                }
            }
        }
    }

    /**
     * Sets up a two-option field as a read-only text box. Tapping it opens a dialog listing value1
     * and value2 from the field's stored options.
     */
    fun twoOptionDropDown(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        aSubGrid: MobileSubgrid
    ) {
        // Only the DropdownList subtype is handled. Any other subtype leaves every passed view
        // unchanged.
        if (aFiledSubType.internalName.equals("DropdownList")) {
            if (!fromSourceFiled) {
                aSpinnerLAY.visibility = View.VISIBLE
            }
            // Not focusable, no soft keyboard and no cursor, so a tap opens the choice dialog
            // instead of allowing free typing.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.showSoftInputOnFocus = false
            aSpinnerEDT.isCursorVisible = false
            aSpinnerLAY.hint = aFiledType.fieldName
            val aTag = FormTag()
            aTag.fieldName = aFiledType.fieldName
            aTag.internalName = aFiledType.internalName
            aTag.mFieldType = aFiledSubType.internalName
            aTag.commaSeparate = aFiledType.isCommaSeperated
            aSpinnerEDT.tag = aTag
            if (aFiledType.isRequired == "1") {
                markRequiredInRed(aSpinnerLAY)
            } else if (aFiledType.isRequired == "0") {
                markNotRequired(aSpinnerLAY)
            }
            if (aFiledType.isReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            } else if (aFiledType.isReadOnly == "0") {
                aSpinnerEDT.isEnabled = true
            }
            // This check runs after the isReadOnly one, so a "1" or "0" here overrides it. Any
            // other value keeps the read-only result.
            if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
                aSpinnerEDT.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
                aSpinnerEDT.isEnabled = false
            }
            //Database call
            val aListData = java.util.ArrayList<DropDownList>()
            // fieldID must be non-null here, or the !! throws.
            val aList = mDBHelper?.getFieldOptions("FieldOption", aFiledType.fieldID!!)

            // Builds exactly two entries. Index 0 is value1, chosen for "1" or "true"; index 1 is
            // value2, chosen for "0" or "false". A null or other default selects neither, leaving
            // the text and layout tag unchanged.
            for (i in 0..1) {
                val aDropDownList = DropDownList()
                if (i == 0) {
                    aDropDownList.setMValue(aList!!.value1)
                    aDropDownList.isChecked = false

                    if (defaultValue == "1" || defaultValue.equals(
                            "true",
                            ignoreCase = true
                        )
                    ) {
                        aDropDownList.isChecked = true
                        aSpinnerEDT.setText(aList!!.value1)
                        // The layout tag holds the chosen code, "1" or "0". Pressing OK in the
                        // dialog replaces it with the adapter's dataID.
                        aSpinnerLAY.tag = "1"
                    }
                } else if (i == 1) {
                    aDropDownList.setMValue(aList!!.value2)
                    aDropDownList.isChecked = false
                    if (defaultValue == "0" || defaultValue.equals(
                            "false",
                            ignoreCase = true
                        )
                    ) {
                        aDropDownList.isChecked = true
                        aSpinnerEDT.setText(aList!!.value2)
                        aSpinnerLAY.tag = "0"
                    }

                }
                aListData.add(aDropDownList)
            }



            aSpinnerEDT.setOnClickListener(object: View.OnClickListener {
                @SuppressLint("NewApi")
                override fun onClick(view: View) {
                    // The list is built once when the field is set up, and the same instance goes
                    // to every dialog opened from this field.
                    customDropDownDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
                }
            })
            if (fromSourceFiled) {
                tvLableValue.setTag(aTag)
                // Copies the text after the default has been applied. With no matching default it
                // copies whatever the field already held.
                tvLableValue.setText(aSpinnerEDT.text)
            }
        }
    }

    /**
     * Shows a modal list of choices and writes the picked name into the field and the picked ID
     * into the layout tag.
     */
    @SuppressLint("NewApi")
    private fun customDropDownDialog(
        aSpinnerEDT: TextInputEditText, aSpinnerLAYTag: TextInputLayout,
        aListID: java.util.ArrayList<DropDownList>?, aFiledName: String?) {
        // mContext must be set before the first tap, or this throws.
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside touches do not close it, so only OK or Cancel dismisses it.
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_drop_down)

        val rvPopupList: RecyclerView = aDialog.findViewById(R.id.list_item)
        val ok_TXT: TextView = aDialog.findViewById(R.id.ok_TXT)
        val lable_txt: TextView = aDialog.findViewById(R.id.lable_txt)
        val cancel_TXT: TextView = aDialog.findViewById(R.id.cancel_TXT)

        lable_txt.text = "Choose your $aFiledName"

        // These fields are overwritten on every opening, so OK reads the adapter of the most
        // recent dialog.
        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rvPopupList.layoutManager = mLayoutManager
        // mContext must be a FragmentActivity, or the cast throws ClassCastException.
        mDropDownAdapterAdapter = TKDropDownAdapter(mContext!! as FragmentActivity, aListID)
        rvPopupList.adapter = mDropDownAdapterAdapter
        aDialog.show()

        ok_TXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TKHelper().hideKeyboard(mContext!!)
                val aSPnerTxt = mDropDownAdapterAdapter?.dataName
                aSpinnerLAYTag.tag = mDropDownAdapterAdapter?.dataID
                aSpinnerEDT.setText(aSPnerTxt)
                aDialog.dismiss()
            }
        })

        cancel_TXT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                aDialog.dismiss()
            }
        })



    }

    /**
     * Sets up a picker-style field. Its click action depends on the subtype, and the default value
     * and length limit are applied before any label is mirrored.
     */
    fun lookupCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        mFragmentManager: TKFragmentManager,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView,
        mobileSubgrid: MobileSubgrid,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridType: String?,
        itemValue: HashMap<String, String>,
        fromAdd: Boolean,
        fromEdit: Boolean
    ) {
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false

        aSpinnerLAY.hint = aFiledType.fieldName
        val aTag = FormTag()
        aTag.fieldName = aFiledType.fieldName
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.commaSeparate = aFiledType.isCommaSeperated
        aSpinnerEDT.tag = aTag
        /*** mandatory fileds value in RED COLOR  */

        if (aFiledType.isRequired.equals("1")) {
            markRequiredInRed(aSpinnerLAY)
        } else if (aFiledType.isRequired.equals("0")) {
            markNotRequired(aSpinnerLAY)
        }
        /*** Read.Only fileds value in disabled MODE  */

        if (aFiledType.isReadOnly.equals("1")) {
            aSpinnerEDT.isEnabled = false
        } else if (aFiledType.isReadOnly.equals("0")) {
            aSpinnerEDT.isEnabled = true
        }
        if (aFiledType.isFieldEnabledSubGrid.equals("1")) {
            aSpinnerEDT.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0")) {
            aSpinnerEDT.isEnabled = false
        }
        // Date and time subtypes share stateless singleton listeners. Every other subtype gets a
        // LookupClickListener bound to this row's views and data.
        if (aFiledSubType.internalName.equals("DateTime")) {
            aSpinnerEDT.setOnClickListener(DateTimeClickListener)
        } else if (aFiledSubType.internalName.equals("DateOnly")) {
            aSpinnerEDT.setOnClickListener(DateOnlyClickListener)
        } else if (aFiledSubType.internalName.equals("TimeOnly")) {
            aSpinnerEDT.setOnClickListener(TimeOnlyClickListener)
        } else {
            aSpinnerEDT.setOnClickListener(
                LookupClickListener(
                    this,
                    aSpinnerEDT,
                    aFiledSubType,
                    aFiledType,
                    aTag,
                    aSpinnerLAY,
                    fromAdd,
                    mobileSubgrid,
                    uniQueID,
                    tkSubGridAdapter,
                    adapterPosition,
                    subGridType,
                    itemValue,
                    mFragmentManager
                )
            )
        }

        // Set default value
        setSpinnerDefaultValue(
            aSpinnerEDT,
            aFiledType.defaultValue,
            aSpinnerLAY,
            aFiledSubType.internalName,
            aFiledType,
            aTag
        )
        //Add filed length
        TKHelper().setFiledLength(
            aSpinnerEDT,
            aFiledType.fieldLength
        )
        // Runs after the default value and field length are applied, so the label shows the
        // resulting text.
        if (fromSourceFiled) {
            tvLableValue.setTag(aTag)
            tvLableValue.text = aSpinnerEDT.text
        }
    }


}

internal class TwoOptionCheckBoxListener(private val aCheckbox: AppCompatCheckBox) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * Setting isChecked to the value it already has does not notify again, so this does not
     * recurse. The tag mirrors the "1"/"0" form used for defaults.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            aCheckbox.isChecked = true
            aCheckbox.tag = "1"
        } else {
            aCheckbox.isChecked = false
            aCheckbox.tag = "0"
        }
    }
}

/**
 * Keeps the switch tag at "1" or "0" to match the current state.
 */
internal class TwoOptionSwitchListener(private val aSwitchCompat: SwitchCompat) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            aSwitchCompat.isChecked = true
            aSwitchCompat.tag = "1"
        } else {
            aSwitchCompat.isChecked = false
            aSwitchCompat.tag = "0"
        }
    }
}

/**
 * Stateless singleton, shared by every DateTime field.
 */
internal object DateTimeClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}

internal object DateOnlyClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}

internal object TimeOnlyClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}

/**
 * Captures the row's views, adapter, position and item map at the moment the field is bound.
 */
internal class LookupClickListener(
    private val subGridFields: TKSubGridFields,
    private val aSpinnerEDT: TextInputEditText,
    private val aFiledSubType: FieldSubType,
    private val aFiledType: Field,
    private val aTag: FormTag,
    private val aSpinnerLAY: TextInputLayout,
    private val fromAdd: Boolean,
    private val mobileSubgrid: MobileSubgrid,
    private val uniQueID: String?,
    private val tkSubGridAdapter: TKSubGridAdapter,
    private val adapterPosition: Int,
    private val subGridType: String?,
    private val itemValue: HashMap<String, String>,
    private val mFragmentManager: TKFragmentManager
) : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
