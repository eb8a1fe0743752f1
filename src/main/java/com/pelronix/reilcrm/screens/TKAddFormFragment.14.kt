/*
 * Builds the input widgets of a dynamic form from field metadata. Each builder takes a
 * MobileFormField with its Field and FieldSubType, fills a FormTag with names and type data, and
 * attaches it to the widget or its container, so other code can tell the views apart. One access
 * rule runs through all builders: for one particular user type only IsReadOnly decides enabling;
 * for other users a field is editable only when IsEditable is "1" and it is not read-only.
 * Builders dereference mContext, mDBHelper, mObjectModule and mActionBuilder, so these must be set
 * before any field is built.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.content.res.ColorStateList
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment

/**
 * Fragment that owns the dynamic form; the fields below are shared state read by every field
 * builder.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Root container of the generated form, handed whole to the action builder so it can reach
     * every field.
     */
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Holds action-builder save values; the edit-text builder takes its own list as a parameter
     * rather than reading this one.
     */
    private lateinit var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>
    /**
     * Source of field options; twoOptionRadioButton reads the two labels of a radio field from it.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Form identifier passed to the action builder; empty until assigned.
     */
    private var mFormID: String = ""
    /**
     * Nullable, yet dereferenced with !! for colors and symbol hints, so a null here throws while
     * building fields.
     */
    private var mContext: Context? = null
    /**
     * Its InternalName decides whether the Contact name focus listeners are installed, compared
     * without case.
     */
    private lateinit var mObjectModule: Module
    /**
     * Invoked from editTextCreation only when the save value has isActionBilder set.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Passed with myDynamicLAY to the action builder.
     */
    lateinit var mFragmentList: ArrayList<Fragment>


    //Functionality to create two option radioButton
    private fun twoOptionRadioButton(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout,
        aRadioGroupTXT: TextView,
        aRadioGroup: RadioGroup,
        defaultValue: String?
    ) {
        var mFiledOptionValue1 = ""
        var mFiledOptionValue2 = ""
        aRadioGroupLayout.visibility = View.VISIBLE
        aRadioGroupTXT.text = aMobileFormField.FieldName
        val aTag = FormTag()
        aTag.fieldName = aMobileFormField.FieldName
        aTag.internalName = aFiledType.InternalName
        aTag.mFieldType = aFiledSubType.InternalName
        aTag.commaSeparate = aFiledType.IsCommaSeperated
        aRadioGroupLayout.tag = aTag

        // FieldID!! throws if the form field has no ID; Value1 labels the first button and Value2
        // the second.
        val mFiledOptions = mDBHelper.getFieldOptions("FieldOption", aMobileFormField.FieldID!!)
        // Always exactly two buttons, whatever the options hold.
        for (i in 0 until 2) {
            // activity!! requires the fragment to be attached when this runs.
            val inflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val radioButtonView = inflater.inflate(R.layout.inflate_form_rb, null) as RadioButton
            radioButtonView.textSize =
                resources.getDimension(R.dimen.radio_text_size)
            radioButtonView.setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.text_hint_color
                )
            )
            // Ids equal the loop index, so the first button has id 0 and the second id 1.
            radioButtonView.id = i

            // User type is matched ignoring case; for this type IsEditable is ignored and only
            // IsReadOnly counts.
            if (TKHelper().getCurrentUserType()
                    .equals("11100000-0000-0000-0000-111000000002", true)) {
                // IsReadOnly values other than "1" or "0" leave the button in its inflated enabled
                // state.
                if (aMobileFormField.IsReadOnly.equals("1", false)) {
                    radioButtonView.isEnabled = false
                } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                    radioButtonView.isEnabled = true
                }
            } else {
                // For other users the field is enabled only with IsEditable "1" and IsReadOnly
                // "0"; any other IsEditable, null included, disables it.
                when (aMobileFormField.IsEditable) {
                    "1" -> {
                        if (aMobileFormField.IsReadOnly.equals("1", false)) {
                            radioButtonView.isEnabled = false
                        } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                            radioButtonView.isEnabled = true
                        }
                    }
                    "0" -> {
                        radioButtonView.isEnabled = false
                    }
                    else -> {
                        radioButtonView.isEnabled = false
                    }
                }
            }

            // The first button stands for true: default "1" or "true" in any case checks it and
            // tags it "1". Example: "TRUE" checks the first button, "0" checks the second, null
            // checks neither.
            if (i == 0) {
                mFiledOptionValue1 =
                    mFiledOptions.Value1
                radioButtonView.text = mFiledOptionValue1

                if (defaultValue=="1"||(defaultValue.equals("true",true))){
                    radioButtonView.isChecked = true
                    radioButtonView.tag = "1"
                }
            } else {
                // The second button stands for false, checked by "0" or "false" in any case and
                // tagged "0".
                mFiledOptionValue2 =
                    mFiledOptions.Value2
                radioButtonView.text = mFiledOptionValue2
                if (defaultValue=="0"||(defaultValue.equals("false",true))){
                    radioButtonView.isChecked = true
                    radioButtonView.tag = "0"
                }
            }
            aRadioGroup.addView(radioButtonView)

            // After each addition all children added so far are scanned again, and the checked one
            // gets a tag from its position: index 0 gives "1", any later index gives "0".
            val checkedRadioButtonId = aRadioGroup.childCount
            val radioButtons = ArrayList<View>()
            for (checkRadio in 0 until checkedRadioButtonId) {
                val view = aRadioGroup.getChildAt(checkRadio)
                if (view is RadioButton) {
                    if (checkRadio == 0) {
                        if ((view as RadioButton).isChecked) {
                            view.tag = "1"
                        }
                    } else {
                        if ((view as RadioButton).isChecked) {
                            view.tag = "0"
                        }
                    }
                    radioButtons.add(view)
                }
            }
        }

        // Only "1" and "0" change the label; any other IsRequired value leaves it as it was.
        if (aMobileFormField.IsRequired.equals("1", false)) {
            markRequiredInRed(aRadioGroupTXT)
        } else if (aMobileFormField.IsRequired.equals("0", false)) {
            markNotRequired(aRadioGroupTXT)
        }
    }

    //Function To Create CheckBox
    private fun twoOptionCheckBox(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView,
        aCheckbox: AppCompatCheckBox,
        defaultValue: String?
    ) {
        // Container, label and box are all made visible, since the layout may start with them
        // hidden.
        aCheckBoxLayout.visibility = View.VISIBLE
        aCheckBoxTXT.visibility = View.VISIBLE
        aCheckbox.visibility = View.VISIBLE

        aCheckBoxTXT.text = aMobileFormField.FieldName
        val aTag = FormTag()
        aTag.fieldName = aMobileFormField.FieldName
        aTag.internalName = aFiledType.InternalName
        aTag.mFieldType = aFiledSubType.InternalName
        aTag.commaSeparate = aFiledType.IsCommaSeperated
        aCheckBoxLayout.tag = aTag

        // As with radio groups, IsRequired values other than "1" or "0" leave the label untouched.
        if (aMobileFormField.IsRequired.equals("1", false)) {
            markRequiredInRed(aCheckBoxTXT)
        } else if (aMobileFormField.IsRequired.equals("0", false)) {
            markNotRequired(aCheckBoxTXT)
        }

        // Same enabling rule as the radio builder: this user type goes by IsReadOnly alone, others
        // also need IsEditable "1".
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.IsReadOnly.equals("1", false)) {
                aCheckbox.isEnabled = false
            } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                aCheckbox.isEnabled = true
            }
        } else {
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    if (aMobileFormField.IsReadOnly.equals("1", false)) {
                        aCheckbox.isEnabled = false
                    } else if (aMobileFormField.IsReadOnly.equals("0", false)) {
                        aCheckbox.isEnabled = true
                    }
                }
                "0" -> {
                    aCheckbox.isEnabled = false
                }
                else -> {
                    aCheckbox.isEnabled = false
                }
            }
        }

        // Null or empty means unchecked; otherwise only "1" or "true" in any case checks the box,
        // so a value such as "yes" leaves it unchecked.
        if(defaultValue.isNullOrEmpty()){
            aCheckbox.isChecked = false
        }
        else{
            aCheckbox.isChecked = defaultValue=="1" || defaultValue.equals("true", true)
        }
        // The listener is attached after the initial state is set, so setting the default does not
        // fire it.
        aCheckbox.setOnCheckedChangeListener(
            TwoOptionCheckBoxListener(
                aCheckbox
            )
        )

    }
    //Functionality to set the default hint color of a TextInputLayout
    fun setTextInputLayoutHintColor(
        textInputLayout: TextInputLayout,
        context: Context,
        @ColorRes colorIdRes: Int
    ) {
        // One color is used for every state, so the hint keeps the same color whether focused or
        // not.
        val colorStateList =
            ColorStateList.valueOf(ContextCompat.getColor(context, colorIdRes))
        textInputLayout.defaultHintTextColor = colorStateList
    }

    //Edittext Creation
    private fun editTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        type: String,
        mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue

    ) {
        //setting Tag to EditText
        val aTag = FormTag()
        // Besides names and type, this tag also stores read-only flag, field ID, length and
        // decimal places, which the checkbox and radio tags do not carry.
        aTag.fieldName = aMobileFormField.FieldName
        aTag.internalName = aFiledType.InternalName
        aTag.mFieldType = aFiledSubType.InternalName
        aTag.commaSeparate = aFiledType.IsCommaSeperated
        aTag.mReadOnly = aFiledType.IsReadOnly
        aTag.fieldID = aFiledType.FieldID
        aTag.fieldLength = aFiledType.FieldLength
        aTag.decimalPlace = aFiledType.DecimalPlace
        aEditText.tag = aTag
        // The field name goes in the floating hint of the layout, not in a separate label.
        aEditTextInput.hint = aMobileFormField.FieldName
        //Here below conditions are to set the edit Text as number and decimal types
        var mIsNumber = false
        // Subtype names are matched case-sensitively; Phone, Mobile and Fax take digits only, and
        // mIsNumber stays false.
        if (aFiledSubType.InternalName.equals("Phone", false) || aFiledSubType.InternalName.equals(
                "Mobile",
                false
            ) || aFiledSubType.InternalName.equals(
                "Fax",
                false
            )
        ) {
            //setting Edittext is Number
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        } else if (aFiledSubType.InternalName.equals(
                "Decimal",
                false
            ) || aFiledSubType.InternalName.equals(
                "BigMoney",
                false
            ) || aFiledSubType.InternalName.equals(
                "SmallMoney",
                false
            )
        ) {
            // Decimal and money fields accept a sign and a decimal point; their length is set
            // through setDecimalPoint instead of setFiledLength.
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            //setting Decimal Filed Length
            TKHelper().setDecimalPoint(aEditText, aFiledType, true)

            // mIsNumber is later passed to setCommaSeparate to tell it the field holds a signed
            // number.
            mIsNumber = true
            //setting Symbol id
            if (!aFiledType.SymbolID.isNullOrEmpty()) {
                // The check above already excludes null or empty, so the ?: "" fallback only
                // satisfies the nullable type.
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")
            }
        } else if (aFiledSubType.InternalName.equals(
                "BigInt",
                false
            ) || aFiledSubType.InternalName.equals(
                "DefaultInt",
                false
            ) || aFiledSubType.InternalName.equals(
                "SmallInt",
                false
            ) || aFiledSubType.InternalName.equals(
                "TinyInt",
                false
            )
        ) {
            //setting Edittext is Number
            if (aFiledSubType.InternalName.equals("TinyInt", false)) {
                // TinyInt accepts no sign and leaves mIsNumber false; the other integer types
                // allow a sign and set mIsNumber.
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                aEditText.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                mIsNumber = true
            }

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)

            //setting Symbol id
            if (!aFiledType.SymbolID.isNullOrEmpty()) {
                // A symbol hint is added only when SymbolID is non-empty.
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.SymbolID ?: "")
            }


        } else if (aFiledSubType.InternalName.equals(
                "Percentage",
                false
            )
        ) {
            //setting Edittext is Number
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)

            //Setting % hint at the end of edittext
            addSymbolHint(aEditTextInput, "%")

        } else if (aFiledSubType.InternalName.equals(
                "Email",
                false
            )
        ) {
            //setting Edittext is Email
            aEditText.inputType =
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)

        } else if (aFiledSubType.InternalName.equals(
                "Website",
                false
            )
        ) {
            // Website fields take plain text, without the capitalisation the default branch adds.
            aEditText.inputType = InputType.TYPE_CLASS_TEXT

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)


        } else {
            //Setting Edittext specification if no condition is met
            aEditText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

            //setting Edittext length
            TKHelper().setFiledLength(aEditText, aFiledType.FieldLength)
        }
        //Adding IME_OPTIONS_DONE to set EditText when  Pressed the done button
        aEditText.imeOptions = EditorInfo.IME_ACTION_DONE

        //Getting data automatically from one ediText and  setting to another
        if (mObjectModule.InternalName.equals("Contact", true)) {
            // In the Contact module, type "1" installs the single-name focus listener and "2" the
            // multi one; any other type installs neither.
            if (type == "1") {
                setSingleFocusChange(
                    aEditText,
                    aFiledSubType,
                    aFiledType
                )

            } else if (type == "2") {
                setMultiFocusChange(
                    aEditText,
                    aFiledSubType,
                    aFiledType
                )
            }
        }
        //Function for result preview is not empty
        editTextChangeListener(
            aEditText,
            aEditTextInput,
            aFiledType.IsCommaSeperated
        )
        //Setting EditText Comma Separate
        TKHelper().setCommaSeparate(aEditText, aFiledType, aFiledSubType, mIsNumber)

        // Runs after the change listener and comma handling are attached, and before the default
        // value is written.
        setEditTextSecurityRole(
            aMobileFormField,
            aEditText,
            aEditTextInput
        )

        //Setting edit Text Default Value
        setDefaultValue(
            aEditText,
            aFiledType.DefaultValue
        )

        //Working With Concat when change the EditText value
        editTextConcatFocusChangeListener(
            aEditText,
            aEditTextInput,
            aFiledType
        )
        //Calling Action Builder Function
        if (aSaveValue.isActionBilder) {
            // The action builder is given the whole form container and fragment list, not just
            // this field, with "1" and the current form ID.
            mActionBuilder.getActionBuilderFunction(
                mContext,
                myDynamicLAY,
                mFragmentList,
                "1",
                mFormID
            )
            // With the action builder active, the field also gets the concat focus and action
            // listeners.
            editTextConcatFocusChangeListener(
                aEditText,
                aEditTextInput,
                aFiledType
            )
            editTextConcatActionChangeListener(
                aEditText,
                aEditTextInput,
                aFiledType
            )
        }
    }

    //Function To Set SecurityRole Filed value
    private fun setEditTextSecurityRole(
        aMobileFormField: MobileFormField,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout
    ) {
        // Here any IsRequired other than "1", null included, counts as not required, unlike the
        // radio and checkbox builders.
        when (aMobileFormField.IsRequired) {
            "1" -> {
                markRequiredInRed(aEditTextInput)
            }
            "0" -> {
                markNotRequired(aEditTextInput)
            }
            else -> {
                markNotRequired(aEditTextInput)
            }
        }


        // For this user type only IsReadOnly "1" disables; "0", null or any other value enables.
        if (TKHelper().getCurrentUserType()
                .equals("11100000-0000-0000-0000-111000000002", true)
        ) {
            when (aMobileFormField.IsReadOnly) {
                "1" -> {
                    aEditText.isEnabled = false
                }
                "0" -> {
                    aEditText.isEnabled = true
                }
                else -> {
                    aEditText.isEnabled = true
                }
            }
        } else {
            // Example: IsEditable "1" with IsReadOnly null enables the field; IsEditable null
            // disables it whatever IsReadOnly says.
            when (aMobileFormField.IsEditable) {
                "1" -> {
                    when (aMobileFormField.IsReadOnly) {
                        "1" -> {
                            aEditText.isEnabled = false
                        }
                        "0" -> {
                            aEditText.isEnabled = true
                        }
                        else -> {
                            aEditText.isEnabled = true
                        }
                    }
                }
                "0" -> {
                    aEditText.isEnabled = false
                }
                else -> {
                    aEditText.isEnabled = false
                }
            }
        }
    }

    //This function is used to get the values from single contact name
    private fun setSingleFocusChange(
        aEditText: TextInputEditText,
        aFiledSubType: FieldSubType,
        aFiledType: Field
    ) {
        // Assigning the listener replaces any focus listener set earlier on this view.
        aEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->

            if (!hasFocus) {
                // The module is checked again when focus is lost, not only when the listener was
                // attached.
                if (mObjectModule.InternalName.equals("Contact", true)) {
                    // Only SingleFreeText fields whose internal name is FirstName or Surname add
                    // to the contact name; other fields ignore focus loss.
                    if (aFiledSubType.InternalName.equals("SingleFreeText", false)
                    ) {
                        if (aFiledType.InternalName.equals("FirstName", false)) {
                            // On leaving the field its text and a space are appended, so "Ann"
                            // adds "Ann "; each later focus loss appends once more before
                            // setSingleContactName runs.
                            mContactname.append(aEditText.text).append(" ")
                            setSingleContactName("Contact")
                        } else if (aFiledType.InternalName.equals("Surname", false)) {
                            mContactname.append(aEditText.text).append(" ")
                            setSingleContactName("Contact")
                        }

                    }
                }
            }
        }
    }
}
