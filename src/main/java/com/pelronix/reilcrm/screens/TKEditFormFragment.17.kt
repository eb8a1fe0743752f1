/*
 * Builds the editable fields of a dynamic record form inside a Fragment, turning each form-field
 * definition and its stored business value into a configured Material text input. editTextCreation
 * is the per-field path: it tags the view with a FormTag, picks keyboard type, length and symbol
 * hint from the field subtype, loads the current value, wires focus and text listeners, then
 * applies required, read-only and hidden rules. callMultiDesign lays out one form section in two
 * columns, choosing where the field lists come from by the current user type. The action builder
 * is checked by field ID on focus, leave and change events. mContext, mObjectModule,
 * mFilterFunction, mActionBuilder and mDBHelper must all be set before any view is built.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as a search query listener, embedded subgrid refresh target, edit-back listener and
 * Parcelable; the form-building state below is shared by every field builder.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh,
    Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Nullable, yet dereferenced with !! when hints, colors, security roles and the inflater are
     * resolved, so it must be assigned before any field is built.
     */
    var mContext: Context? = null
    private lateinit var mFragmentList: ArrayList<Fragment>
    val mLogger: Logger
    lateinit var mDBHelper: TKDbHelper
    lateinit var mActionBuilder: TKActionBuilder
    private lateinit var mFilterFunction: TKFilterFunction
    private lateinit var mObjectModule: Module
    private var mFormID: String? = null
    /**
     * The four flags below only narrow what the form's own rules allow: setEditTextSecurityRole
     * uses the read-only pair to disable and the hidden pair to hide fields marked "1", and either
     * flag of a pair has the same effect.
     */
    private var isHiddenAllField = false
    private var isHiddenOnlySelectedField = false
    private var isReadOnlyAllField = false
    private var isReadOnlySelectedField = false

    /**
     * Layout handed to the action builder when a field has actions attached.
     */
    lateinit var myDynamicLAY: LinearLayout

    /**
     * Configures one text field end to end; aSaveValue receives the loaded value as oldValue, and
     * its isActionBilder flag decides whether action-builder listeners are added. type is compared
     * with "1" only when the module is Contact.
     */
    private fun editTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        aBusinessValues: HashMap<String, String>,
        type: String,
        aSaveValue: CommonSaveValue
    ) {
        aEditTextInput.hint = aMobileFormField.fieldName
        // FormTag keeps the field's metadata on the view itself, so code that later walks the
        // layout can read name, ID, type, length and decimals without another lookup.
        val tag = FormTag()
        tag.fieldName = aMobileFormField.fieldName
        tag.internalName = aFiledType.internalName
        tag.mFieldType = aFiledSubType.internalName
        tag.commaSeparate = aFiledType.isCommaSeperated
        tag.mReadOnly = aFiledType.isReadOnly
        tag.fieldID = aMobileFormField.fieldID
        tag.fieldLength = aFiledType.getFieldLength()
        tag.decimalPlace = aFiledType.getDecimalPlace()

        aEditText.tag = tag

        // Set in every branch below and later passed to setCommaSeparate; for example a DefaultInt
        // field sets it true while a TinyInt field sets it false.
        var showDeciamlPoint: Boolean
        // Phone-like subtypes get a plain digit keyboard with no sign or decimal point, capped at
        // the field length.
        if (aFiledSubType.internalName == "Phone" || aFiledSubType.internalName == "Mobile" || aFiledSubType.internalName == "Fax") {
            showDeciamlPoint = false
            aEditText.inputType =
                InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }
        else if (aFiledSubType.internalName == "Decimal" || aFiledSubType.internalName == "BigMoney" || aFiledSubType.internalName == "SmallMoney") {
            showDeciamlPoint = true
            aEditText.inputType =
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER

            if (!aFiledType.symbolID.isNullOrEmpty()) {
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.symbolID ?: "")
            }
            TKHelper().setDecimalPoint(aEditText,aFiledType,true)

        }

        else if (aFiledSubType.internalName == "BigInt" || aFiledSubType.internalName == "DefaultInt" || aFiledSubType.internalName == "SmallInt" || aFiledSubType.internalName == "TinyInt") {
            // TinyInt accepts unsigned digits only; the wider integer subtypes also accept a minus
            // sign.
            if (aFiledSubType.internalName == "TinyInt") {
                showDeciamlPoint = false
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                showDeciamlPoint = true
                aEditText.inputType = InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
            }
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())

            if (!aFiledType.symbolID.isNullOrEmpty()) {
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.symbolID?:"")
            }
        }

        else if (aFiledSubType.internalName == "Percentage") {
            showDeciamlPoint = false
            aEditText.inputType =
                InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
            addSymbolHint(aEditTextInput, "%")
        }

        else if (aFiledSubType.internalName == "Email") {
            showDeciamlPoint = false
            aEditText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }
        else  if (aFiledSubType.internalName == "Website") {
            showDeciamlPoint = false
            aEditText.inputType = InputType.TYPE_CLASS_TEXT
            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }
        else {
            showDeciamlPoint = false
            aEditText.inputType =InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

            TKHelper().setFiledLength(aEditText, aFiledType.getFieldLength())
        }

        // The Done action closes the keyboard on this field rather than moving to the next one.
        aEditText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        editTextChangeListener(aEditText, aEditTextInput)

        setDefaultValue(aEditText, aFiledType.defaultValue)
        // The value is read from aBusinessValues according to the field and its subtype name.
        var columnValue = mFilterFunction.setColumnValue(aBusinessValues, aFiledType, aFiledSubType.internalName.toString())
        if (aFiledSubType.internalName == "Percentage") {
            // Percentages are shown as whole numbers without the fractional part
            if (columnValue.contains(".") && !columnValue.isNullOrEmpty()) {
                columnValue = mFilterFunction.removeLastChar(columnValue)
                // After removeLastChar, a value that still holds a dot keeps only its integer
                // part, so "12.5" is displayed as "12".
                if (columnValue.contains(".")) {
                    columnValue = columnValue.split(".")[0]
                }
            }
        }
       // This setText replaces any text placed by setDefaultValue above with the loaded column
       // value.
       aEditText.setText(columnValue)
        // oldValue holds the value as first shown, before the user edits it.
        aSaveValue.oldValue=columnValue

        // Only the Contact module with type "1" takes the single focus handler; every other module
        // or type uses the multi handler.
        if (mObjectModule.internalName.equals("Contact", ignoreCase = true) && type == "1") {
            setSingleFocusChange(aEditText ,aFiledSubType,aFiledType)
        } else {
            setMultiFocusChange(aEditText,aFiledSubType,aFiledType)
        }

        // Comma formatting runs after the value is set, so it sees the loaded text.
        TKHelper().setCommaSeparate(aEditText,aFiledType,aFiledSubType,showDeciamlPoint)
        setEditTextSecurityRole(aMobileFormField, aEditText, aEditTextInput)
        // onFocusChangeListener holds a single listener, so this assignment replaces any focus
        // listener set on the view earlier.
        editTextConcatFocusChangeListener(aEditText, aEditTextInput, aFiledType)

        // With actions attached, the action builder runs over the whole layout in mode "2", then
        // the focus listener is assigned again and a text watcher is added for change events.
        if (aSaveValue.isActionBilder) {
            mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "2",this.mFormID)
            editTextConcatFocusChangeListener(aEditText, aEditTextInput, aFiledType)
            editTextConcatActionChangeListener(aEditText, aEditTextInput, aFiledType)
        }
    }

    /**
     * On leaving the field the hint returns to its normal color and "FieldOnLeave" actions for
     * this field ID are checked; on entering it the focus color is used and "FieldOnFocus" actions
     * are checked. A non-empty result has its first two entries logged as field ID and value.
     */
    private fun editTextConcatFocusChangeListener(aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aFiledType: Field) {
        aEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, isFocused ->
                if(!isFocused){
                    setTextInputLayoutHintColor(aEditTextInput,mContext!!,R.color.text_hint_color)

                    // A null field ID is passed as an empty string.
                    val mConCatFilterArrayListArrayList = mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "", "FieldOnLeave")
                    if (mConCatFilterArrayListArrayList.size > 0 ) {
                        mLogger.e("FieldId", mConCatFilterArrayListArrayList[0])
                        mLogger.e("Value", mConCatFilterArrayListArrayList[1])
                    }
                } else {
                    setTextInputLayoutHintColor(aEditTextInput,mContext!!,R.color.edittextfocus)

                    val mConCatFilterArrayListArrayList = mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID ?: "", "FieldOnFocus")
                    if (mConCatFilterArrayListArrayList.size > 0 ) {
                        mLogger.e("FieldId", mConCatFilterArrayListArrayList[0])
                        mLogger.e("Value", mConCatFilterArrayListArrayList[1])
                    }
                }

            }
    }

    /**
     * Every text change clears the layout's error, and after each change "FieldOnChange" actions
     * for the field are checked.
     */
    private fun editTextConcatActionChangeListener(aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aFiledType: Field) {

        var aValue = ""
        aEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                aValue = s.toString()
                mActionBuilder.checkConcatActionBuilder(aFiledType.fieldID?:"", "FieldOnChange")


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Typing removes any validation error on display, and turning error mode off also
                // frees the space the error line took.
                aEditTextInput.error = null;
                aEditTextInput.isErrorEnabled = false;
            }
        })
    }

    /**
     * Applies required marking, enablement and visibility to one field. Required is shown only
     * when isRequired is exactly "1"; null or any other value counts as not required.
     */
    private fun setEditTextSecurityRole(aMobileFormField: MobileFormField, aEditText: TextInputEditText, aEditTextInput: TextInputLayout) {
        //Set key is required or not
        when (aMobileFormField.isRequired) {
            "1" -> //REQUIRED
                markRequiredInRed(aEditTextInput)
            "0" -> //NOT REQUIRED
                markNotRequired(aEditTextInput)
            null -> //NULL
                markNotRequired(aEditTextInput)
            else -> markNotRequired(aEditTextInput)
        }

        // For this user type a field is enabled unless isReadOnly is "1". For every other user
        // type it is enabled only when isEditable is "1" and isReadOnly is not "1"; for example
        // isEditable "1" with isReadOnly null enables it, while isEditable null disables it.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            when (aMobileFormField.isReadOnly) {
                "1" -> //READ ONLY
                    aEditText.isEnabled = false
                "0" -> //NOT READ ONLY
                    aEditText.isEnabled = true
                null -> //NULL
                    aEditText.isEnabled = true
                else -> aEditText.isEnabled = true
            }
        } else {
            when (aMobileFormField.isEditable) {
                "1" -> when (aMobileFormField.isReadOnly) {
                        "1" -> //READ ONLY
                            aEditText.isEnabled = false
                        "0" -> //NOT READ ONLY
                            aEditText.isEnabled = true
                        else -> aEditText.isEnabled = true
                    }
                "0" -> //NOT EDITABLE
                    aEditText.isEnabled = false
                null -> //NULL
                    aEditText.isEnabled = false
                else -> aEditText.isEnabled = false
            }
        }

        // These checks can only disable a field, never re-enable one that was disabled above.
        if (isReadOnlyAllField) {
            when (aMobileFormField.isReadOnly) {
                "1" -> //READ ONLY
                    aEditText.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            when (aMobileFormField.isReadOnly) {
                "1" -> //READ ONLY
                    aEditText.isEnabled = false
            }
        }

        //FOR HIDDEN OR VISIBLE
        if (isHiddenAllField) {
            // Visibility changes only for fields marked "1"; all others keep whatever visibility
            // they already had.
            if (aMobileFormField.isHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.isHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        }
    }


    /**
     * Looks up the symbol text for this ID in the "Symbol" table and adds it as a hint when it is
     * non-empty; any exception from the lookup is printed and leaves the hint unchanged.
     */
    private fun setSymbolHint(aEditTextInput: TextInputLayout, aSymbolID: String) {

        try {
            val mSymbol = mDBHelper.getSymbolData("Symbol", aSymbolID)
            if (mSymbol.symbolText?.isNotEmpty() == true) {
                addSymbolHint(aEditTextInput, mSymbol.symbolText ?: "")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    @Throws(ParseException::class)
    private fun callMultiDesign(
        parentLayout: LinearLayout,
        aFormsection: MobileFormSection,
        aBusinessValues: HashMap<String, String>
    ) {

        val mFieldColumnOneList: ArrayList<MobileFormField>
        val mFieldColumnTwoList: ArrayList<MobileFormField>

        // This user type reads both column lists straight from the MobileFormField table by
        // section ID; other users get lists filtered through TKSecurityRole by module and section.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            mFieldColumnOneList = mDBHelper.getMobileFormFieldColumnOne(
                "MobileFormField",
                aFormsection.mobileFormSectionID.toString()
            )
            mFieldColumnTwoList = mDBHelper.getMobileFormFieldColumnTwo(
                "MobileFormField",
                aFormsection.mobileFormSectionID.toString()
            )
        } else {
            mFieldColumnOneList = TKSecurityRole(mContext!!).setFieldColumnOneSecurityRole(
                mObjectModule.moduleID , aFormsection.mobileFormSectionID.toString()
            )
            mFieldColumnTwoList = TKSecurityRole(mContext!!).setFieldColumnTwoSecurityRole(
                mObjectModule.moduleID , aFormsection.mobileFormSectionID.toString()
            )
        }

        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val passParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


        // Inflated without a parent, so its layout params come only from passParam when the block
        // is added below.
        val inflatedView = inflater.inflate(R.layout.inflate_add_form_view_new, null)
        val columnLAYOne = inflatedView.findViewById<LinearLayout>(R.id.form_column_one)
        val columnLAYTwo = inflatedView.findViewById<LinearLayout>(R.id.form_column_two)

        // Both columns share aBusinessValues and the same params; column one is filled before
        // column two.
        createMultiView(
            mFieldColumnOneList,
            columnLAYOne,
            aBusinessValues,
            inflatedView,
            passParam
        )

        createMultiView(
            mFieldColumnTwoList,
            columnLAYTwo,
            aBusinessValues,
            inflatedView,
            passParam
        )

        // Full width with height wrapping the content, so successive sections stack vertically in
        // parentLayout.
        parentLayout.addView(inflatedView, passParam)
    }


}
