/*
 * Binds form fields described by metadata to Android widgets inside a fragment that also serves as
 * a query listener and a callback target for embedded edits. Each binding method receives the
 * field's form metadata, its type and subtype, the widgets to fill, the record's business values
 * map and a CommonSaveValue holder. It shows the widgets and attaches a FormTag built from the
 * metadata. It then decides enabled and visible state, marks the label as required or not, and
 * reads the stored value through mFilterFunction into the widget and into oldValue.
 * mFilterFunction, mDBHelper, mContext, mActionBuilder and the read-only and hidden flags must all
 * be set before any binding runs, because the methods read the lateinit fields and the !!
 * references without checks.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import java.util.HashMap

/**
 * Each bound field carries its metadata in a FormTag on a view and its loaded value in
 * CommonSaveValue.oldValue, so what is shown can be paired with what was loaded.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Nullable, but the radio and multi-line bindings dereference it with !!, so they throw if it
     * is still null.
     */
    private var mContext: Context? = null
    /**
     * Handed to the action builder when a multi-line field has an action; reading it before
     * assignment throws because it is lateinit.
     */
    lateinit var myDynamicLAY: LinearLayout
    lateinit var mDBHelper: TKDbHelper
    /**
     * These four flags can only tighten state: they disable or hide a field whose own metadata
     * says "1", and never enable or show one. The "All" flag is tested first and the "Selected"
     * flag only when it is false, yet both apply the same test in every binding method here.
     */
    private var isHiddenAllField: Boolean = false
    private var isHiddenOnlySelectedField: Boolean = false
    private var isReadOnlyAllField: Boolean = false
    private var isReadOnlySelectedField: Boolean = false
    /**
     * Passed unchanged to the action builder alongside the dynamic layout.
     */
    private lateinit var mFragmentList: ArrayList<Fragment>
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Form id given to the action builder; it may be null.
     */
    private var mFormID: String? = null
    /**
     * Every bound value is read through this object, so it must be initialised before the first
     * binding call.
     */
    private lateinit var mFilterFunction: TKFilterFunction

    /**
     *
     * @param aSwitchCompatLayout
     * @param aSwitchCompat
     * @param aMobileFormField
     * @param aBusinessValues
     * @param defaultValue
     * @param aFiledSubType
     * This function to bind the Two option Switch Field
     */
    private fun twoOptionSwitch(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        defaultValue: String?,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        // The layout tag is first set to the internal name and then replaced by the FormTag below,
        // so only the FormTag remains on the layout.
        aSwitchCompatLayout.visibility = LinearLayout.VISIBLE
        aSwitchCompatLayout.tag = aFiledType.internalName
        aSwitchCompat.text = aMobileFormField.fieldName
        aSwitchCompat.setShowText(false)
        // Set the tag value
        val tag = FormTag()
        // The FormTag copies display name, internal name, subtype name, comma flag, field id,
        // length and decimal places, so the layout carries what is needed to interpret the switch
        // later.
        tag.fieldName = aMobileFormField.fieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldID = aMobileFormField.fieldID
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        aSwitchCompatLayout.tag = tag

        /*************************** Initiate Field Enable, Disable and Hidden Options function *****************************************/
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            // For the user type matching the fixed identifier (compared ignoring case), only
            // isReadOnly decides: "1" disables, "0" enables, and any other value leaves the
            // switch's current enabled state.
            if (aMobileFormField.isReadOnly == "1") {
                aSwitchCompat.isEnabled = false
            } else if (aMobileFormField.isReadOnly == "0") {
                aSwitchCompat.isEnabled = true
            }

        } else {
            // For every other user, isEditable must be "1" before isReadOnly is consulted; "0",
            // null or any other value disables. Example: isEditable "1" with isReadOnly "0"
            // enables, while isEditable "0" with isReadOnly "0" disables.
            when (aMobileFormField.isEditable) {
                "1" -> {
                    if (aMobileFormField.isReadOnly == "1") {
                        aSwitchCompat.isEnabled = false
                    } else if (aMobileFormField.isReadOnly == "0") {
                        aSwitchCompat.isEnabled = true
                    }
                }
                "0" -> aSwitchCompat.isEnabled = false
                else -> aSwitchCompat.isEnabled = false
            }
        }


        // Applied after the user-type rules so that a form-wide read-only mode can override an
        // enable made above.
        if (isReadOnlyAllField) {
            if (aMobileFormField.isReadOnly == "1") {
                aSwitchCompat.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.isReadOnly == "1") {
                aSwitchCompat.isEnabled = false
            }
        }

        // Only the switch itself goes GONE; the surrounding layout keeps the visibility set at the
        // start.
        if (isHiddenAllField) {
            if (aMobileFormField.isHiddenField == "1") {
                aSwitchCompat.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.isHiddenField == "1") {
                aSwitchCompat.visibility = View.GONE
            }
        }


        /*****************************************  Check the field is required or not and based on that mark label in red font */
        when {
            // Values other than "1" and "0" leave the label styling as it is.
            aMobileFormField.isRequired == "1" -> {
                markRequiredInRed(aSwitchCompat)
            }
            aMobileFormField.isRequired == "0" -> {
                markNotRequired(aSwitchCompat)
            }
        }

        // Keep the switch state in step with the user's toggle
        aSwitchCompat.setOnCheckedChangeListener { _, isChecked ->
            aSwitchCompat.isChecked = isChecked
        }


        /*********************************************** Bind the Field Value *******************************************************/

        val tempSwitch: String = mFilterFunction.setSwitchColumnValue(aBusinessValues, aFiledType.internalName)
        // oldValue keeps the raw stored string, for example "true" rather than "1", before it is
        // reduced to a boolean.
        aSaveValue.oldValue = tempSwitch
        // Checked only for "1" or "true" in any letter case; "0", "false", empty or any other text
        // leaves it unchecked. Example: "TRUE" gives checked, "yes" gives unchecked.
        aSwitchCompat.isChecked = tempSwitch == "1" || tempSwitch.equals("true", true)

    }

    /**
     *
     * @param aCheckBoxLayout
     * @param aCheckBoxTXT
     * @param aCheckbox
     * @param defaultValue
     * @param aBusinessValues
     * @param aFiledSubType
     * @param aMobileFormField
     *
     * This binding function used to show the  two option check box field
     */
    private fun twoOptionCheckBox(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView,
        aCheckbox: AppCompatCheckBox,
        defaultValue: String?,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        // Layout, label and box are made visible first, so the hide rules below can switch off the
        // label and box individually.
        aCheckBoxLayout.visibility = View.VISIBLE
        aCheckBoxTXT.visibility = View.VISIBLE
        aCheckbox.visibility = View.VISIBLE
        aCheckBoxTXT.text = aMobileFormField.fieldName

        // Set the tag value
        val tag = FormTag()
        // Here the FormTag is placed on the layout, not on the checkbox itself.
        tag.fieldName = aMobileFormField.fieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldID = aMobileFormField.fieldID
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        aCheckBoxLayout.tag = tag

        // Keep the check box state in step with the user's toggle
        aCheckbox.setOnCheckedChangeListener { _, isChecked ->
            aCheckbox.isChecked = isChecked
        }

        /***************************************** Check the field is required or not and based on that mark label in red font */
        when {
            // The separate TextView is the label that gets marked, since the checkbox shows no
            // text of its own here.
            aMobileFormField.isRequired == "1" -> {
                markRequiredInRed(aCheckBoxTXT)
            }
            aMobileFormField.isRequired == "0" -> {
                markNotRequired(aCheckBoxTXT)
            }
        }


        /************************************************* Initiate Field Enable, Disable and Hidden Options function ***********************************/

        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            // Same enable rule as the switch: for the matching user type, only isReadOnly "1" or
            // "0" changes the state.
            if (aMobileFormField.isReadOnly == "1") {
                aCheckbox.isEnabled = false
            } else if (aMobileFormField.isReadOnly == "0") {
                aCheckbox.isEnabled = true
            }

        } else {
            // For other users a non-"1" isEditable always disables, whatever isReadOnly says.
            when (aMobileFormField.isEditable) {
                "1" -> {
                    if (aMobileFormField.isReadOnly == "1") {
                        aCheckbox.isEnabled = false
                    } else if (aMobileFormField.isReadOnly == "0") {
                        aCheckbox.isEnabled = true
                    }
                }
                "0" -> aCheckbox.isEnabled = false
                else -> aCheckbox.isEnabled = false
            }
        }



        // Read-only flags can only disable the box, never enable it.
        if (isReadOnlyAllField) {
            if (aMobileFormField.isReadOnly == "1") {
                aCheckbox.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.isReadOnly == "1") {
                aCheckbox.isEnabled = false
            }
        }

        // Both the box and its label go GONE, while the layout stays visible.
        if (isHiddenAllField) {
            if (aMobileFormField.isHiddenField == "1") {
                aCheckbox.visibility = View.GONE
                aCheckBoxTXT.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.isHiddenField == "1") {
                aCheckbox.visibility = View.GONE
                aCheckBoxTXT.visibility = View.GONE

            }
        }


        /********************************************* Bind the field value ***************************************/
        val tempCheckBoxValue: String =
            mFilterFunction.setColumnValue(
                aBusinessValues,
                aFiledType,
                aFiledSubType.internalName.toString()
            )
        // Unlike the switch, the value comes from setColumnValue keyed by the field type and the
        // subtype's internal name.
        aSaveValue.oldValue = tempCheckBoxValue
        // "1" or "true" in any case checks the box; anything else, including an empty string,
        // leaves it unchecked.
        aCheckbox.isChecked = tempCheckBoxValue.equals("1") || tempCheckBoxValue.equals(
            "true",
            true
        )

    }

    /**
     *
     * @param aRadioGroupLayout
     * @param aRadioGroupTXT
     * @param aRadioGroup
     * @param aBusinessValues
     * @param aMobileFormField
     *
     * This binding function is to show the radio button 2x1 Options
     */
    private fun twoOptionRadioButton(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout,
        aRadioGroupTXT: TextView,
        aRadioGroup: RadioGroup,
        defaultValue: String?,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        aRadioGroupLayout.visibility = View.VISIBLE
        aRadioGroupTXT.text = aMobileFormField.fieldName

        // Set the tag value
        val tag = FormTag()
        tag.fieldName = aMobileFormField.fieldName
        tag.fieldID = aMobileFormField.fieldID
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        // The same FormTag instance is set on both the group and its layout, so a change made
        // through either is seen through the other.
        aRadioGroup.tag = tag
        aRadioGroupLayout.tag = tag

        // Options are loaded by field id, and value1 and value2 become the two button labels;
        // fieldID!! throws if the id is null.
        val filedOptions: FieldOption = mDBHelper.getFieldOptions(
            "FieldOption",
            aMobileFormField.fieldID!!
        )
        // Add the Radio button options
        for (i in 0..1) {
            // The inflater is fetched from activity!! on each pass, so binding throws if the
            // fragment has no activity.
            val inflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val  myView: View
            //Inflate the radio button layout as a view


            myView = inflater.inflate(
                R.layout.inflate_form_rb,
                null
            )

            //Cast view to a Radio Button reference
            val aRadioBTN: RadioButton = myView as RadioButton
            // Button ids are the loop index, so the first button has id 0 and the second id 1.
            aRadioBTN.id = i
            aRadioBTN.textSize = resources.getDimension(R.dimen.radio_text_size)
            aRadioBTN.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_hint_color))

            // The enable rules are applied to each button, so both buttons always share the
            // field's enabled state.
            if (TKHelper().getCurrentUserType()
                    .equals("11100000-0000-0000-0000-111000000002", true)
            ) {
                if (aMobileFormField.isReadOnly == "1") {
                    aRadioBTN.isEnabled = false
                } else if (aMobileFormField.isReadOnly == "0") {
                    aRadioBTN.isEnabled = true
                }

            } else {
                when (aMobileFormField.isEditable) {
                    "1" -> {
                        if (aMobileFormField.isReadOnly == "1") {
                            aRadioBTN.isEnabled = false
                        } else if (aMobileFormField.isReadOnly == "0") {
                            aRadioBTN.isEnabled = true
                        }
                    }
                    "0" -> aRadioBTN.isEnabled = false
                    else -> aRadioBTN.isEnabled = false
                }
            }


            if (isReadOnlyAllField) {
                if (aMobileFormField.isReadOnly == "1") {
                    aRadioBTN.isEnabled = false
                }
            } else if (isReadOnlySelectedField) {
                if (aMobileFormField.isReadOnly == "1") {
                    aRadioBTN.isEnabled = false
                }
            }

            // Hiding sets each button and the shared label to GONE; the group and its layout are
            // left visible.
            if (isHiddenAllField) {
                if (aMobileFormField.isHiddenField == "1") {
                    aRadioBTN.visibility = View.GONE
                    aRadioGroupTXT.visibility = View.GONE

                }
            } else if (isHiddenOnlySelectedField) {
                if (aMobileFormField.isHiddenField == "1") {
                    aRadioBTN.visibility = View.GONE
                    aRadioGroupTXT.visibility = View.GONE
                }
            }

            // The first button shows value1 with tag "1" and the second shows value2 with tag "0",
            // so option one stands for a true value. textValue is overwritten on every pass, so
            // after the loop it holds value2 until it is resolved at the end.
            when (i) {
                0 -> {
                    aRadioBTN.text = filedOptions.value1
                    aRadioBTN.tag = "1" //2x1 radio button options
                    aSaveValue.textValue = filedOptions.value1
                }
                1 -> {
                    aRadioBTN.text = filedOptions.value2
                    aRadioBTN.tag = "0"
                    aSaveValue.textValue = filedOptions.value2
                }
            }
            // Buttons are appended in loop order, so child 0 is the "1" option and child 1 the "0"
            // option.
            aRadioGroup.addView(aRadioBTN)
        }

        when {
            // The group label is what gets marked as required or not.
            aMobileFormField.isRequired == "1" -> {
                markRequiredInRed(aRadioGroupTXT)
            }
            aMobileFormField.isRequired == "0" -> {
                markNotRequired(aRadioGroupTXT)
            }
        }

        // The stored value decides which of the two buttons starts checked.
        val tempRadio: String =
            mFilterFunction.setColumnValue(
                aBusinessValues,
                aFiledType,
                aFiledSubType.internalName.toString()
            )
        // Both tests address fixed children, child 0 for true-like values and child 1 for
        // false-like ones. Example: "TRUE" checks the first button and sets oldValue to "1",
        // "false" checks the second and sets "0", and "" or "2" checks nothing and leaves oldValue
        // as it was.
        for (i in 0 until aRadioGroup.childCount) {

            if (tempRadio == "1" || tempRadio.equals("true", true)) {

                //Get the radio button
                val btn = aRadioGroup.getChildAt(0) as RadioButton

                //If it matches the string then set as checked!
                btn.isChecked = true
                btn.tag = "1"
                aSaveValue.oldValue = "1"


            }

            if (tempRadio == "0" || tempRadio.equals("false", true)) {
                val btn = aRadioGroup.getChildAt(1) as RadioButton

                //If it matches the string then set as checked!
                btn.isChecked = true
                btn.tag = "0"
                aSaveValue.oldValue = "0"


            }

        }

        // textValue becomes value1 only when oldValue is exactly "1"; any other oldValue,
        // including one never set, gives value2.
        if (aSaveValue.oldValue == "1") {
            aSaveValue.textValue = filedOptions.value1
        } else {
            aSaveValue.textValue = filedOptions.value2
        }
    }

    /**
     * @param aMultiLineEDT
     * @param aMulEditTextInput
     * @param aBusinessValues
     * @param aMobileFormField
     *
     * Binds the multi-line text field
     */


    private fun multiLineTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        // Assigned once from the stored column value further down.
        val tempMultiData: String

        // Set the edittext hint for mulitple description
        aMulEditTextInput.hint = aMobileFormField.fieldName

        // Set the tag value
        val tag = FormTag()
        // For this field type the FormTag sits on the edit text itself rather than on a layout.
        tag.fieldName = aMobileFormField.fieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.fieldID = aMobileFormField.fieldID
        tag.fieldLength = aFiledType.fieldLength
        tag.decimalPlace = aFiledType.decimalPlace
        aMultiLineEDT.tag = tag

        /***************************************** Initiate required hint, Field Enable, Disable and Hidden Options function ***************************************************************/
        if (aMobileFormField.isRequired == "1") {
            // The TextInputLayout is marked, since it owns the hint that shows the field name.
            markRequiredInRed(aMulEditTextInput)
        } else if (aMobileFormField.isRequired == "0") {
            markNotRequired(aMulEditTextInput)
        }

        // Same user-type enable rule as the other bindings, applied to the edit text.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.isReadOnly == "1") {
                aMultiLineEDT.isEnabled = false
            } else if (aMobileFormField.isReadOnly == "0") {
                aMultiLineEDT.isEnabled = true
            }

        } else {
            when (aMobileFormField.isEditable) {
                "1" -> {
                    if (aMobileFormField.isReadOnly == "1") {
                        aMultiLineEDT.isEnabled = false
                    } else if (aMobileFormField.isReadOnly == "0") {
                        aMultiLineEDT.isEnabled = true
                    }
                }
                "0" -> aMultiLineEDT.isEnabled = false
                else -> aMultiLineEDT.isEnabled = false
            }
        }

        // Read-only flags can only disable the edit text, never enable it.
        if (isReadOnlyAllField) {
            if (aMobileFormField.isReadOnly == "1") {
                aMultiLineEDT.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.isReadOnly == "1") {
                aMultiLineEDT.isEnabled = false

            }
        }

        // Only the edit text is hidden; its TextInputLayout stays visible.
        if (isHiddenAllField) {
            if (aMobileFormField.isHiddenField == "1") {
                aMultiLineEDT.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.isHiddenField == "1") {
                aMultiLineEDT.visibility = View.GONE
            }
        }
        /************************************* Initiate other option **************************************************************/

        if (aMobileFormField.isAllowAutoGrow == "1") {
            // Auto-grow fields become multi-line text with sentence capitalisation. Otherwise only
            // non-required fields get a height cap, so a required field without auto-grow gets
            // neither.
            aMultiLineEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        } else if (aMobileFormField.isRequired == "0") {
            aMultiLineEDT.isScrollContainer()
            // maxHeight takes pixels, so 100 dp is converted first with the context's density.
            aMultiLineEDT.maxHeight = TKHelper.pxFromDp(mContext!!, 100)
        }


        /************************************ Initiate Filed Listener and type option *********************************************/

        editTextChangeListener(aMultiLineEDT, aMulEditTextInput)
        // Runs before the stored value is written; the setText below replaces whatever text is
        // present at that point.
        setDefaultValue(aMultiLineEDT, aFiledType.defaultValue)

        /************************************** Initiate Field Length *************************************************************/
        TKHelper().setFiledLength(aMultiLineEDT, aFiledType.fieldLength)


        /***************************************** Initiate Field Message Display Tag and Field Value ********************************/

        tempMultiData =  mFilterFunction.setColumnValue(
            aBusinessValues,
            aFiledType,
            aFiledSubType.internalName.toString()
        )


        // The stored value is shown after the listeners above are attached.
        aMultiLineEDT.setText(tempMultiData)
        // oldValue records the loaded text so the current text can later be compared against it.
        aSaveValue.oldValue = tempMultiData


        //  To handle concat value
        editTextConcatFocusChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)

        // handle action build
        if (aSaveValue.isActionBilder) {
            // Only holders flagged for the action builder trigger this call, which receives the
            // shared layout, the fragment list, the field-kind code and the form id.
            mActionBuilder.getActionBuilderFunction(
                mContext,
                myDynamicLAY,
                mFragmentList,
                "2",
                mFormID
            ) //2 multi text box should pass
            editTextConcatFocusChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)
            // The action listener is attached only for fields flagged for the action builder.
            editTextConcatActionChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)

        }


    }



}
