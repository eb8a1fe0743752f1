/*
 * Builds the inputs of a dynamic CRM form from Field and FieldSubType metadata, then reads their
 * values back into AddFormValue objects. Each creation method stores a FormTag on the input or its
 * container. The tag holds the field ID, internal name, sub-type and the comma, length and decimal
 * settings. The matching get...TagValue method casts that tag later, so creation must run before
 * reading. Selection fields open dialogs backed by adapters held in shared fields, show the chosen
 * names in the edit text and keep the chosen IDs in the TextInputLayout tag, while option and list
 * data come from TKDbHelper tables.
 */
package com.pelronix.reilcrm.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDropDownAdapter
import com.pelronix.reilcrm.adapter.TKMultiSelectionAdapter
import com.pelronix.reilcrm.adapter.TKSingleSelectionAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.fabric.sdk.android.services.common.CommonUtils

import java.util.ArrayList
import java.util.Calendar

/**
 * parentLayout is the root walked by the contact-name helpers, so each of its children is expected
 * to contain a dynamic_parent_layout; the module decides whether the contact-name focus logic
 * applies.
 */
class TKUiFields(mContext: Context, module: Module, parentLayout: LinearLayout, private var mBusinessID: String, private var mType: String, aMobileViewListID: String) : CommonValues {

    /**
     * Read by the focus listener in setMultiFocusChange, which compares its internalName
     * case-insensitively with "Contact" and uses !!, so it must stay non-null once that listener
     * is installed.
     */
    private var mObjectModule: Module? = module
    private var mMobileViewListID: String = aMobileViewListID
    /**
     * Both adapters are shared by every dialog this instance opens, and each new dialog replaces
     * the reference; filter and Multiselectfilter call filterList on whichever adapter was
     * assigned last, and touching one before any dialog assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSingleSelectionAdapter: TKSingleSelectionAdapter
    private lateinit var mMultiSelectionAdapter: TKMultiSelectionAdapter
    /**
     * Assigned each time customDropDownDialog opens and read with safe calls in its OK handler, so
     * a null adapter yields null text and a null layout tag rather than a crash.
     */
    private var mDropDownAdapterAdapter: TKDropDownAdapter? = null
    /**
     * The contact focus listener appends the first name or surname text here, each followed by a
     * space, across every focus loss; the contact-name helpers read the edit texts directly
     * instead of this builder.
     */
    private var mContactName: StringBuilder
    private var mFilterFunction: TKFilterFunction
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Filled with today's year, zero-based month and day by datePickerDialog just before it opens
     * the picker, so they hold whatever date that picker last started from.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    /**
     * Root container that the contact-name helpers walk; it is kept nullable and dereferenced with
     * !! in setContactName, so that helper throws if it is null.
     */
    private var myDynamicLAY: LinearLayout? = null
    /**
     * Set in init from the constructor argument, and then dereferenced with !! by most dialog and
     * picker methods.
     */
    var mContext: Context? = null
    var mDBHelper: TKDbHelper

    /**
     * Creates the database helper and filter function from the same context, so they must not be
     * used before construction finishes.
     */
    init {
        this.mContext = mContext
        this.myDynamicLAY = parentLayout
        mDBHelper = TKDbHelper(mContext)
        mFilterFunction = TKFilterFunction(mContext)
        mContactName = StringBuilder()
    }

    //start of two column ui fields

    fun editTextCreation(aFiledType: Field, aFiledSubType: FieldSubType, aEditText: TextInputEditText, aEditTextInput: TextInputLayout, type: String) {
        // getEditTextTagValue casts this FormTag later. It is the only creation method here that
        // copies isReadOnly into mReadOnly, and the contact-name helpers need mReadOnly == "1" to
        // find the ContactName field.
        val value = FormTag()
        value.fieldID = aFiledType.fieldID
        value.fieldName = aFiledType.fieldName
        value.internalName = aFiledType.internalName
        value.mFieldType = aFiledSubType.internalName
        value.isCommaSeparate = aFiledType.isCommaSeperated
        value.mReadOnly = aFiledType.isReadOnly
        value.fieldLength = aFiledType.fieldLength
        value.decimalPlace = aFiledType.decimalPlace
        aEditText.tag = value
        aEditTextInput.hint = aFiledType.fieldName
        // Only the exact strings "1" and "0" change the enabled state, so a null or any other
        // value leaves the view as it was inflated.
        if (aFiledType.isReadOnly == "1") {
            aEditText.isEnabled = false
        } else if (aFiledType.isReadOnly == "0") {
            aEditText.isEnabled = true
        }

        // The sub-type name picks the keyboard and limits. For example, "Phone" gets a digits-only
        // keyboard plus the length limit, "SmallMoney" gets signed decimal input plus
        // decimal-place handling, and an unknown name such as "SingleFreeText" falls through to
        // capitalised-words text.
        val internalName = aFiledSubType.internalName
        //edittext  ui decide

        if (internalName == "Phone" || internalName == "Mobile" || internalName == "Fax") {

            // A number class with no sign or decimal flag, so the keyboard offers digits only.
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.fieldLength)
        } else if (internalName == "Decimal" || internalName == "BigMoney" || internalName == "SmallMoney") {
            // Signed decimal input; setDecimalPoint receives the whole Field rather than just the
            // length, so it can use the field's decimal-place and length settings together.
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            TKHelper().setDecimalPoint(aEditText, aFiledType, true)
            val symbolID = aFiledType.symbolID
            // The symbol suffix is added only when a symbol ID is present, and through
            // TKHelper().setSymbolHint.
            if (!symbolID.isNullOrEmpty()) {
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.symbolID ?: "")
            }
        } else if (internalName == "BigInt" || internalName == "DefaultInt" || internalName == "SmallInt" || internalName == "TinyInt") {

            // TinyInt drops the signed flag, so a value such as -5 can be typed into a SmallInt,
            // DefaultInt or BigInt field but not into a TinyInt one.
            if (internalName == "TinyInt") {
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                aEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            TKHelper().setFiledLength(aEditText, aFiledType.fieldLength)
            val symbolID = aFiledType.symbolID
            if (!symbolID.isNullOrEmpty()) {
                TKHelper().setSymbolHint(mContext!!, aEditTextInput, aFiledType.symbolID ?: "")
            }
        } else if (internalName == "Percentage") {
            // Digits only, with a grey "%" suffix on the hint; for example, the hint "Discount"
            // becomes "Discount (%)".
            aEditText.inputType = InputType.TYPE_CLASS_NUMBER
            TKHelper().setFiledLength(aEditText, aFiledType.fieldLength)
            addSymbolHint(aEditTextInput, "%")

        } else if (internalName == "Email") {
            // The email variation changes only the keyboard layout; the entered text is not
            // checked here.
            aEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TKHelper().setFiledLength(aEditText, aFiledType.fieldLength)

        } else if (internalName == "Website") {
            aEditText.inputType = InputType.TYPE_CLASS_TEXT
            TKHelper().setFiledLength(aEditText, aFiledType.fieldLength)

        } else {
            // edit text only default ui - string
            aEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            TKHelper().setFiledLength(aEditText, aFiledType.fieldLength)
        }

        // Required marking runs after the hint and any suffix are set, so the asterisk lands at
        // the very end, e.g. "Discount (%) *". The "0" branch rebuilds the hint as a plain string,
        // which drops any coloured suffix spans while keeping the characters.
        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aEditTextInput)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aEditTextInput)
        }
    }

    //for set full name in edit text
    private fun setMultiFocusChange(aEditText: TextInputEditText, aEditTextInput: TextInputLayout, aFiledSubType: FieldSubType, aFiledType: Field) {
        // The listener acts only when focus is lost. It also requires the module to be Contact in
        // any case, a sub-type of exactly "SingleFreeText", and a field named exactly "FirstName"
        // or "Surname".
        aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (mObjectModule!!.internalName.equals("Contact", ignoreCase = true)) {
                        if (aFiledSubType.internalName.equals("SingleFreeText")) {
                            if (aFiledType.internalName.equals("FirstName")) {
                                // Recomputing after every name edit keeps the read-only
                                // ContactName field in step with whichever half changed last.
                                mContactName.append(aEditText.text).append(" ")
                                setContactName()
                            } else if (aFiledType.internalName.equals("Surname")) {
                                mContactName.append(aEditText.text).append(" ")
                                setContactName()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The walk goes down three levels: each root child, then its dynamic_parent_layout children,
     * then the two-column section's column one and column two. Each column is handled on its own,
     * so a ContactName field only gets both names if FirstName and Surname sit in its own column.
     */
    private fun setContactName() {
        val count = myDynamicLAY!!.childCount
        for (i in 0 until count) {
            // Every root child and every section child must contain these IDs; if one is missing,
            // the following childCount or findViewById call fails with a null pointer.
            val singleView = myDynamicLAY!!.getChildAt(i).findViewById<LinearLayout>(R.id.dynamic_parent_layout)
            val countLayout = singleView.childCount
            for (j in 0 until countLayout) {
                val childView = singleView.getChildAt(j).findViewById<LinearLayout>(R.id.form_two_column_section)
                val columnOne = childView.findViewById<LinearLayout>(R.id.form_column_one)
                val columnTwo = childView.findViewById<LinearLayout>(R.id.form_column_two)
                val colOneCount = columnOne.childCount
                val colTwoCount = columnTwo.childCount
                // Empty columns are skipped, so a section that fills only its first column is
                // never searched in its second column.
                if (colOneCount > 0) {
                    setColumnContactName(colOneCount, columnOne)
                }
                if (colTwoCount > 0) {
                    setColumnContactName(colTwoCount, columnTwo)
                }
            }
        }
    }

    /**
     * The first pass collects the FirstName and Surname texts, trimmed. The second pass writes
     * "first last" into the first read-only ContactName field in the same column.
     */
    private fun setColumnContactName(aColOneCount: Int, aColumnOne: LinearLayout) {
        var firstName: String? = null
        var lastName: String? = null
        for (i in 0 until aColOneCount) {
            // Every child of the column is expected to contain form_inflate_edit_EDT; children
            // whose edit text has no tag are passed over.
            val nameEditText = aColumnOne.getChildAt(i)!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
            if (nameEditText.tag != null) {
                val tag = nameEditText.tag as FormTag
                if (tag.internalName.equals("FirstName")) {
                    firstName = getTextValue(nameEditText)
                }
                if (tag.internalName.equals("Surname")) {
                    lastName = getTextValue(nameEditText)
                }
                // The scan stops as soon as both halves are found. If one half is never found,
                // string concatenation renders it as "null", e.g. "Ann null".
                if (firstName != null && lastName != null) {
                    break
                }
            }
        }
        for (i in 0 until aColOneCount) {
            val nameEditText = aColumnOne.getChildAt(i)!!.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
            if (nameEditText.tag != null) {
                val tag = nameEditText.tag as FormTag
                // Both conditions must hold: an editable field that happens to be named
                // ContactName is never overwritten, and the return stops after the first match.
                if (tag.internalName.equals("ContactName") && tag.mReadOnly == "1") {
                    nameEditText.setText(firstName + " " + lastName)
                    return
                }
            }
        }
    }

    /**
     * The asterisk span covers only the two appended characters. For a hint "Email" of length 5,
     * the span runs from 5 to 7, leaving the field name in its normal colour.
     */
    private fun markRequiredInRed(inputLayout: TextInputLayout) {
        val sb = SpannableStringBuilder()
        sb.append(inputLayout.hint)
        val red = ForegroundColorSpan(Color.RED)
        var start = sb.length
        sb.append(" *")
        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the span start would take the colour,
        // but text appended after the asterisk would not.
        sb.setSpan(red, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        inputLayout.hint = SpannedString(sb)
    }

    /**
     * This overload colours the appended " *" with the gray_font resource instead of Color.RED,
     * and it changes the label text rather than a hint.
     */
    private fun markRequiredInRed(textView: TextView) {
        val sb = SpannableStringBuilder()
        sb.append(textView.text)
        val red = ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.gray_font))
        var start = sb.length
        sb.append(" *")
        sb.setSpan(red, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = SpannedString(sb)
    }

    /**
     * Rebuilding through a plain StringBuilder keeps the characters but drops every span, so a
     * previously coloured asterisk or symbol loses its colour but is not removed.
     */
    private fun markNotRequired(textView: TextView) {
        val txt = textView.text
        val sb = StringBuilder()
        sb.append(txt)
        textView.text = sb.toString()
    }

    /**
     * The hint version works the same way as the TextView one, keeping only the plain characters
     * of the current hint.
     */
    private fun markNotRequired(inputLayout: TextInputLayout) {
        val txt = inputLayout.hint
        val sb = StringBuilder()
        sb.append(txt)
        inputLayout.hint = sb.toString()
    }

    //for set full name in edit text
    private fun setSingleContactName() {
        // This is the single-column form variant. Each dynamic_parent_layout child is expected to
        // hold a form_add_EDT directly, and every section gets its own search for the names, each
        // starting with them unset.
        val count = myDynamicLAY?.childCount
        if (myDynamicLAY != null && count != null && count > 0) {
            for (i in 0 until count) {
                // The safe call still ends in !! on the next line, so a root child without
                // dynamic_parent_layout throws there.
                val singleView = myDynamicLAY!!.getChildAt(i)?.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                val countLayout = singleView!!.childCount
                var firstName: String? = null
                var lastName: String? = null
                for (j in 0 until countLayout) {
                    val firstNameEditText = singleView.getChildAt(j)!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    if (firstNameEditText.tag != null) {
                        val tags = firstNameEditText.tag as FormTag
                        if (tags.internalName.equals("FirstName")) {
                            firstName = getTextValue(firstNameEditText)
                        }
                        if (tags.internalName.equals("Surname")) {
                            lastName = getTextValue(firstNameEditText)
                        }
                        if (firstName != null && lastName != null) {
                            break
                        }
                    }
                }
                // The second pass fills only a read-only ContactName. It uses break instead of
                // return, so the outer loop goes on to update later sections too.
                for (j in 0 until countLayout) {
                    val firstNameEditText = singleView.getChildAt(j)!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    if (firstNameEditText.tag != null) {
                        val tags = firstNameEditText.tag as FormTag
                        if (tags.internalName.equals("ContactName") && tags.mReadOnly == "1") {
                            firstNameEditText.setText(firstName + " " + lastName)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty or null default leaves any existing text untouched instead of clearing it.
     */
    private fun setDefaultValue(aEditText: TextInputEditText, aDefaultValue: String) {
        if (!CommonUtils.isNullOrEmpty(aDefaultValue)) {
            aEditText.setText(aDefaultValue)
        }
    }

    /**
     * The watcher is attached only for comma-separated fields ("1"); any other value adds no
     * listener.
     */
    private fun editTextChangeListener(aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout, isCommaSeperated: String) {
        if (isCommaSeperated == "1") {
            aEditText.addTextChangedListener(TKUiFieldsEditTextChangeListener(aEditTextInputLAY))
        }
    }

    /**
     * For comma-separated fields, the text is formatted once at setup and then again on every
     * focus change. Leaving the field formats the digits and resizes the length to fit; entering
     * it strips every comma and restores the configured fieldLength for editing.
     */
    private fun setCommaSeparate(aEditText: TextInputEditText, isCommaSeperated: String, aEditTextInput: TextInputLayout, fieldLength: String) {

        if (isCommaSeperated == "1") {
            var string = aEditText.text.toString().trim { it <= ' ' }
            if (string.isNotEmpty())
                // The setup pass formats only when a fieldLength is configured, while the
                // focus-out pass formats whenever there is text.
                if (fieldLength.isNotEmpty()) {
                    string = TKHelper().getIndianCurrencyFormat(string)
                    // The length passed is the formatted string's own length, and it is set before
                    // setText, so the limit and the displayed text stay the same size.
                    TKHelper().setFiledLength(aEditText, string.length.toString())
                    aEditText.setText(string)
                }

            // Installing this listener replaces any focus listener set earlier on the same edit
            // text, because a view holds only one.
            aEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {

                    if (!hasFocus) {
                        var string = aEditText.text.toString().trim { it <= ' ' }
                        if (string.isNotEmpty()) {
                            string = TKHelper().getIndianCurrencyFormat(string)
                            TKHelper().setFiledLength(aEditText, string.length.toString())
                            aEditText.setText(string)
                        }
                    } else {
                        // On focus gain, "1,23,456" becomes "123456" before the configured
                        // fieldLength is restored, so the user edits raw digits.
                        val newString: String
                        if (getTextValue(aEditText).contains(",")) {
                            newString = getTextValue(aEditText).replace(",", "")
                        } else {
                            newString = getTextValue(aEditText)
                        }
                        aEditText.setText(newString)
                        TKHelper().setFiledLength(aEditText, fieldLength)
                    }
                }
            }
        }
    }

    /**
     * The text is trimmed of characters at or below a space on both ends, the same as trim { it <=
     * ' ' }. For example, "  Ann \n" becomes "Ann", and "" or "   " become "" because the loop
     * ends with the start index past the end.
     */
    private fun getTextValue(aView: View): String {
        var string = ""
        // TextInputEditText is tested first because it is also a TextView; both branches do the
        // same work, and any other view type returns "".
        if (aView is TextInputEditText) {
            string = aView.text.toString()
            var firstIndex = 0
            var lastIndex = string.length - 1
            var firstIndexFound = false
            // The scan first moves the start index forward past leading blanks, then moves the end
            // index back past trailing blanks, and stops at the first non-blank character from the
            // end.
            while (firstIndex <= lastIndex) {
                val index = if (!firstIndexFound) firstIndex else lastIndex
                val match = string[index] <= ' '
                if (!firstIndexFound) {
                    if (!match) firstIndexFound = true else firstIndex++
                } else {
                    if (!match) break else lastIndex--
                }
            }
            string = string.subSequence(firstIndex, lastIndex + 1).toString()
        } else if (aView is TextView) {
            string = aView.text.toString()
            var firstIndex = 0
            var lastIndex = string.length - 1
            var firstIndexFound = false
            while (firstIndex <= lastIndex) {
                val index = if (!firstIndexFound) firstIndex else lastIndex
                val match = string[index] <= ' '
                if (!firstIndexFound) {
                    if (!match) firstIndexFound = true else firstIndex++
                } else {
                    if (!match) break else lastIndex--
                }
            }
            string = string.subSequence(firstIndex, lastIndex + 1).toString()
        }
        return string
    }

    //text view ui fields

    fun multiLineTextCreation(aFiledType: Field, aFiledSubType: FieldSubType, aMultiLineEDT: TextInputEditText, aMulEditTextInput: TextInputLayout) {
        // The hint is set before the required marking, so the asterisk appends to the field name.
        // Unlike editTextCreation, the tag here carries no read-only flag.
        aMulEditTextInput.hint = aFiledType.fieldName
        val value = FormTag()

        value.fieldID = aFiledType.fieldID
        value.fieldName = aFiledType.fieldName
        value.internalName = aFiledType.internalName
        value.mFieldType = aFiledSubType.internalName
        value.isCommaSeparate = aFiledType.isCommaSeperated
        value.fieldLength = aFiledType.fieldLength
        value.decimalPlace = aFiledType.decimalPlace
        aMultiLineEDT.tag = value

        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aMulEditTextInput)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aMulEditTextInput)
        }
        // Only "1" disables and only "0" enables; other values keep the inflated state.
        if (aFiledType.isReadOnly == "1") {
            aMultiLineEDT.isEnabled = false
        } else if (aFiledType.isReadOnly == "0") {
            aMultiLineEDT.isEnabled = true
        }
        // The length limit is applied last, after the tag and the enabled state are set.
        TKHelper().setFiledLength(aMultiLineEDT, aFiledType.fieldLength)
    }

    ///radio button ui field  Yes/No or True / false

    fun twoOptionRadioButton(aFiledType: Field, aFiledSubType: FieldSubType, aRadioGroupLayout: LinearLayout, aRadioGroupTXT: TextView, aRadioGroup: RadioGroup, defaultValue: String?) {
        // The FormTag goes on the container layout, not on the RadioGroup, and
        // getRadioGroupTagValue reads it from there.
        aRadioGroupLayout.visibility = View.VISIBLE
        aRadioGroupTXT.text = aFiledType.fieldName
        val value = FormTag()
        value.fieldID = aFiledType.fieldID
        value.fieldName = aFiledType.fieldName
        value.internalName = aFiledType.internalName
        value.mFieldType = aFiledSubType.internalName
        value.isCommaSeparate = aFiledType.isCommaSeperated
        value.fieldLength = aFiledType.fieldLength
        value.decimalPlace = aFiledType.decimalPlace
        aRadioGroupLayout.tag = value

        // A single FieldOption row gives the two labels, value1 for the first button and value2
        // for the second; fieldID uses !!, so a null ID throws here.
        val fiedlOption = mDBHelper.getFieldOptions("FieldOption", aFiledType.fieldID!!)

        // Exactly two buttons are inflated, with IDs set to 0 and 1 by hand.
        for (i in 0..1) {
            val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val radioButton = inflater.inflate(R.layout.inflate_form_rb, null) as RadioButton
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext!!.resources.getDimension(R.dimen.radio_text_size))
            radioButton.setTextColor(ContextCompat.getColor(mContext!!, R.color.text_hint_color))
            radioButton.id = i
            // The first button is checked for "1" or "true" in any case, and the second for "0" or
            // "false". Null or any other default leaves both unchecked.
            if (i == 0) {
                radioButton.text = fiedlOption.value1
                if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true)) {
                    radioButton.isChecked = true
                    radioButton.tag = "1"
                }

            } else if (i == 1) {
                radioButton.text = fiedlOption.value2
                if (defaultValue == "0" || defaultValue.equals("false", ignoreCase = true)) {
                    radioButton.isChecked = true
                    radioButton.tag = "0"
                }
            }
            // After each add, the group's children are scanned again. A checked child at position
            // 0 is tagged "1" and a checked child at any later position is tagged "0", which is
            // the same position rule getRadioGroupTagValue uses.
            aRadioGroup.addView(radioButton)
            val count = aRadioGroup.childCount
            val rbList = ArrayList<View>()
            for (j in 0 until count) {

                if (aRadioGroup.getChildAt(j) is RadioButton) {
                    if (j == 0) {
                        val radioBtn = aRadioGroup.getChildAt(j) as RadioButton
                        if (radioBtn.isChecked) {
                            radioBtn.tag = "1"
                        }
                    } else {
                        val radioBtn = aRadioGroup.getChildAt(j) as RadioButton
                        if (radioBtn.isChecked) {
                            radioBtn.tag = "0"
                        }
                    }
                    rbList.add(aRadioGroup.getChildAt(j))
                }
            }
            Log.d("", "you have " + rbList.size + " radio buttons")
        }

        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aRadioGroupTXT)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aRadioGroupTXT)
        }
    }

    /// Check Box Yes /No Paaramater
    fun twoOptionCheckBox(aFiledType: Field, aFiledSubType: FieldSubType, aCheckBoxLayout: LinearLayout, aCheckBoxTXT: TextView, aCheckbox: AppCompatCheckBox, defaultValue: String?) {

        // The layout, label and checkbox are all made visible, so a hidden checkbox row becomes
        // visible once this runs.
        aCheckBoxLayout.visibility = View.VISIBLE
        aCheckBoxTXT.visibility = View.VISIBLE
        aCheckbox.visibility = View.VISIBLE
        aCheckBoxTXT.text = aFiledType.fieldName
        val value = FormTag()
        value.fieldID = aFiledType.fieldID
        value.fieldName = aFiledType.fieldName
        value.internalName = aFiledType.internalName
        value.mFieldType = aFiledSubType.internalName
        value.isCommaSeparate = aFiledType.isCommaSeperated
        value.fieldLength = aFiledType.fieldLength
        value.decimalPlace = aFiledType.decimalPlace
        aCheckBoxLayout.tag = value

        // Null or empty means unchecked. "1" or "true" in any case means checked, and anything
        // else, such as "yes", also means unchecked.
        if (defaultValue.isNullOrEmpty()) {
            aCheckbox.isChecked = false
        } else {
            if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true)) {
                aCheckbox.isChecked = true
            } else {
                aCheckbox.isChecked = false
            }
        }
        // The listener receives the checkbox itself; the saved value still comes from isChecked in
        // getCheckBoxTagValue.
        aCheckbox.setOnCheckedChangeListener(TKUiFieldsTwoOptionCheckBoxListener(aCheckbox))
        if (aFiledType.isRequired == "1") {
            markRequiredInRed(aCheckBoxTXT)
        } else if (aFiledType.isRequired == "0") {
            markNotRequired(aCheckBoxTXT)
        }

    }

    /// switch yes / No true /false Parameter
    fun twoOptionSwitch(aFiledType: Field, aFiledSubType: FieldSubType, aSwitchCompatLayout: LinearLayout, aSwitchCompat: SwitchCompat, defaultValue: String?) {

        // Only the "ToggleSwitch" sub-type is handled. For any other sub-type nothing is made
        // visible or tagged, so getSwitchTagValue finds no tag and leaves its AddFormValue
        // unchanged.
        val internalName = aFiledSubType.internalName

        if (internalName == "ToggleSwitch") {
            aSwitchCompatLayout.visibility = View.VISIBLE
            aSwitchCompat.text = aFiledType.fieldName
            // showText false stops on/off labels from being drawn on the switch; the field name is
            // shown as the switch text instead.
            aSwitchCompat.showText = false
            val value = FormTag()
            value.fieldID = aFiledType.fieldID
            value.fieldName = aFiledType.fieldName
            value.internalName = aFiledType.internalName
            value.mFieldType = aFiledSubType.internalName
            value.isCommaSeparate = aFiledType.isCommaSeperated
            value.fieldLength = aFiledType.fieldLength
            value.decimalPlace = aFiledType.decimalPlace
            aSwitchCompatLayout.tag = value

            if (defaultValue.isNullOrEmpty()) {
                aSwitchCompat.isChecked = false
            } else {
                if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true)) {
                    aSwitchCompat.isChecked = true
                } else {
                    aSwitchCompat.isChecked = false
                }
            }
            aSwitchCompat.setOnCheckedChangeListener(TKUiFieldsTwoOptionSwitchListener(aSwitchCompat))
        }
    }

    ///spinner ui fields Yes or No true or false

    fun twoOptionDropDown(aFiledType: Field, aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout, aSpinnerEDT: TextInputEditText, defaultValue: String?) {

        // Only the "DropdownList" sub-type builds anything; other sub-types leave the views as
        // they are, with no tag.
        val internalName = aFiledSubType.internalName
        if (internalName == "DropdownList") {
            aSpinnerLAY.visibility = View.VISIBLE
            // With focus and the soft keyboard disabled, a tap goes to the click listener that
            // opens the choice dialog, so the user cannot type free text.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.showSoftInputOnFocus = false
            aSpinnerEDT.isCursorVisible = false
            aSpinnerLAY.hint = aFiledType.fieldName
            val value = FormTag()
            value.fieldID = aFiledType.fieldID
            value.fieldName = aFiledType.fieldName
            value.internalName = aFiledType.internalName
            value.mFieldType = aFiledSubType.internalName
            value.isCommaSeparate = aFiledType.isCommaSeperated
            value.fieldLength = aFiledType.fieldLength
            value.decimalPlace = aFiledType.decimalPlace
            aSpinnerEDT.tag = value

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

            // Two DropDownList items come from value1 and value2. A default of "1" or "true"
            // preselects the first, shows its text and sets the layout tag to "1"; "0" or "false"
            // does the same for the second with tag "0".
            val aListData = ArrayList<DropDownList>()
            val fiedlOption = mDBHelper.getFieldOptions("FieldOption", aFiledType.fieldID!!)
            for (i in 0..1) {
                val dropDownList = DropDownList()
                if (i == 0) {
                    dropDownList.mValue = fiedlOption.value1
                    dropDownList.isChecked = false
                    if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true)) {
                        dropDownList.isChecked = true
                        aSpinnerEDT.setText(fiedlOption.value1)
                        aSpinnerLAY.tag = "1"
                    }

                } else if (i == 1) {
                    dropDownList.mValue = fiedlOption.value2
                    dropDownList.isChecked = false
                    if (defaultValue == "0" || defaultValue.equals("false", ignoreCase = true)) {
                        dropDownList.isChecked = true
                        aSpinnerEDT.setText(fiedlOption.value2)
                        aSpinnerLAY.tag = "0"
                    }
                }
                aListData.add(dropDownList)
            }

            // The same aListData instance is passed to every dialog opened from this field.
            aSpinnerEDT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    customDropDownDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                }
            })
        }
    }

    /**
     * The dialog has no title and cannot be dismissed by back or outside taps, so it closes only
     * through OK or Cancel.
     */
    private fun customDropDownDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAYTag: TextInputLayout, aListID: ArrayList<DropDownList>, aFiledName: String?) {
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_drop_down)

        val aItemRC = aDialog.findViewById(R.id.list_item) as RecyclerView
        val okTXT = aDialog.findViewById(R.id.ok_TXT) as TextView
        val lableTXT = aDialog.findViewById(R.id.lable_txt) as TextView
        val cancelTXT = aDialog.findViewById(R.id.cancel_TXT) as TextView

        lableTXT.text = "Choose your " + aFiledName

        // A new layout manager and adapter are created on every open and replace the shared
        // fields.
        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        // The context must be a FragmentActivity; any other context throws ClassCastException
        // here.
        mDropDownAdapterAdapter = TKDropDownAdapter(mContext!! as FragmentActivity, aListID)
        aItemRC.adapter = mDropDownAdapterAdapter
        aDialog.show()

        // The keyboard is hidden before the dialog is dismissed.
        okTXT.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            val value = mDropDownAdapterAdapter?.getDataName()
            aSpinnerEDT.setText(value)
            // The adapter's ID becomes the layout tag. getSpinnerTagValue turns it into the saved
            // value through toString, because no multiSelect flag is set for these fields.
            aSpinnerLAYTag.tag = mDropDownAdapterAdapter?.getDataID()
            aDialog.dismiss()
        }

        // Cancel goes through a separate listener that receives the dialog, so the text and the
        // tag are set only by OK.
        cancelTXT.setOnClickListener(TKUiFieldsCustomDropDownDismissListener(aDialog))
    }


    fun lookupCreation(aFiledType: Field, aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout, aSpinnerEDT: TextInputEditText, mFragmentManager: TKFragmentManager, aType: String) {

        // The field is made a tap-only trigger in the same way as the dropdown, so picker or list
        // dialogs are the only way to change its text.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false
        aSpinnerLAY.hint = aFiledType.fieldName

        // The single FormTag is captured by the click listeners below; multiSelect is filled in at
        // click time, and the tag is assigned to the edit text again afterwards.
        val aTag = FormTag()
        aTag.fieldID = aFiledType.fieldID
        aTag.fieldName = aFiledType.fieldName
        aTag.internalName = aFiledType.internalName
        aTag.mFieldType = aFiledSubType.internalName
        aTag.isCommaSeparate = aFiledType.isCommaSeperated
        aTag.fieldLength = aFiledType.fieldLength
        aTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = aTag

        // Date and time sub-types open pickers, with built-in formats used when fieldFormat is
        // null or blank; for example, a DateOnly field with a blank format formats the pick as
        // "dd/MM/yyyy".
        if (aFiledSubType.internalName.equals("DateTime")) {
            aSpinnerEDT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dateTimePickerDialog(aSpinnerEDT, aSpinnerLAY, if (aFiledType.fieldFormat.isNullOrBlank()) "dd/MM/yyyy HH:mm" else aFiledType.fieldFormat)

                }
            })

        } else if (aFiledSubType.internalName.equals("DateOnly")) {
            aSpinnerEDT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    datePickerDialog(aSpinnerEDT, aSpinnerLAY, if (aFiledType.fieldFormat.isNullOrBlank()) "dd/MM/yyyy" else aFiledType.fieldFormat)

                }
            })

        } else if (aFiledSubType.internalName.equals("TimeOnly")) {
            aSpinnerEDT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    timePickerDialog(aSpinnerEDT, aSpinnerLAY, if (aFiledType.fieldFormat.isNullOrBlank()) "HH:mm" else aFiledType.fieldFormat)

                }
            })

        } else {
            aSpinnerEDT.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // LookupLite and LookupFull go to lookupliteCreation and return at once. Every
                    // other sub-type is treated as a fixed list read from the FieldList, List and
                    // ListValue tables.
                    when (aFiledSubType.internalName) {

                        "LookupLite",
                        "LookupFull" -> {

                            lookupliteCreation(aFiledType, aFiledSubType, aSpinnerLAY, aSpinnerEDT, mFragmentManager, aTag)
                            return
                        }
                        else -> {

                            // The list ID is looked up from the field; the List rows give the
                            // single or multi setting, and the ListValue rows give the choices.
                            val fiedList = mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
                            val aListID = mDBHelper.getListData("List", fiedList)
                            val aListData = mDBHelper.getListValue("ListValue", fiedList)
                            // Both the "A" branch and the other branch pick the dialog the same
                            // way. A first List row with isMultiselect "0", or no List row at all,
                            // gives a single-choice dialog; any other value gives a multi-choice
                            // one.
                            if (aType == "A") {
                                if (aListID != null && !aListID.isEmpty()) {
                                    if (aListID[0].isMultiselect == "0") {
                                        aTag.multiSelect = "0"
                                        customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                                    } else {
                                        aTag.multiSelect = "1"
                                        customMultiDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
                                    }
                                } else {
                                    aTag.multiSelect = "0"
                                    customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                                }
                            } else {
                                if (aListID != null && !aListID.isEmpty()) {
                                    if (aListID[0].isMultiselect == "0") {
                                        aTag.multiSelect = "0"
                                        customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                                    } else {
                                        aTag.multiSelect = "1"
                                        customMultiDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
                                    }
                                } else {
                                    aTag.multiSelect = "0"
                                    customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                                }
                            }
                            // The tag is stored again after the dialog opens so the multiSelect
                            // chosen above is on the edit text when getSpinnerTagValue reads it.
                            aSpinnerEDT.tag = aTag

                        }

                    }
                }

            })
        }
        // The length limit is applied to every sub-type, including date and lookup fields.
        TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
    }

    /**
     * Unlike customMultiDialog, this dialog shows the whole list without dropping blank texts and
     * without marking earlier selections or defaults, and its title label is left unset.
     */
    private fun customAdvanceMultiDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAY: TextInputLayout, aListData: ArrayList<ListValue>, fieldName: String?) {

        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC = aDialog.findViewById<View>(R.id.list_item) as RecyclerView
        val okTXT = aDialog.findViewById<View>(R.id.ok_TXT) as TextView
        val cancelTXT = aDialog.findViewById<View>(R.id.cancel_TXT) as TextView
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        // Each edit in the search box refilters the full list and pushes the matches into the
        // shared multi-selection adapter.
        val searchEDT = aDialog.findViewById<View>(R.id.item_search_EDT) as EditText
        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                Multiselectfilter(s.toString(), aListData, aNodataTXT, aItemRC, fieldName)
            }
        })

        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        // This cast uses mContext without !!, so a null context also ends in a cast failure.
        mMultiSelectionAdapter = TKMultiSelectionAdapter(mContext as FragmentActivity, aListData)
        aItemRC.adapter = mMultiSelectionAdapter

        aDialog.show()

        // An empty selection clears the text, as in customMultiDialog.
        okTXT.setOnClickListener {
            // An empty name string clears the field; otherwise removeLastChar drops exactly one
            // trailing character from the adapter's name string before it is shown.
            val dataName = mMultiSelectionAdapter.getDataName()
            if (dataName != "") {
                aSpinnerEDT.setText(removeLastChar(dataName))
            } else {
                aSpinnerEDT.setText("")
            }
            // The layout tag becomes the adapter's data object; getSpinnerTagValue casts it to
            // ArrayList<ListValue> when the edit text's tag says multiSelect "1".
            aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
            aDialog.dismiss()
        }

        cancelTXT.setOnClickListener(TKUiFieldsCustomAdvanceMultiDismissListener(aDialog))
    }

    //single selection dialog
    private fun customAdvanceSingleDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAYTag: TextInputLayout, aListID: ArrayList<ListValue>, aFiledName: String?) {
        // This works like customSingleDialog except that blank-text items are not removed and the
        // current tag is not used to preselect a row.
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC = aDialog.findViewById(R.id.list_item) as RecyclerView
        val okTXT = aDialog.findViewById(R.id.ok_TXT) as TextView
        val lableTXT = aDialog.findViewById(R.id.lable_txt) as TextView
        val cancelTXT = aDialog.findViewById(R.id.cancel_TXT) as TextView
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        val searchEDT = aDialog.findViewById<View>(R.id.item_search_EDT) as EditText
        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                filter(s.toString(), aListID, aNodataTXT, aItemRC, aFiledName)
            }
        })
        lableTXT.text = "${mContext?.getString(R.string.lookup_title)} $aFiledName"

        // An empty list hides the RecyclerView and shows the no-data text before the dialog
        // appears.
        if (aListID.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNodataTXT.visibility = View.GONE
        } else {
            aNodataTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            // The message uses the lowercased field name, e.g. "Owner" gives "No owner found"; a
            // null field name throws here because of !!.
            aNodataTXT.text = "No " + aFiledName!!.lowercase() + " found"
        }
        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mSingleSelectionAdapter = TKSingleSelectionAdapter(mContext!! as FragmentActivity, aListID)
        aItemRC.adapter = mSingleSelectionAdapter

        aDialog.show()

        // OK writes the chosen name into the edit text and the chosen ID into the layout tag.
        okTXT.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            val dataName = mSingleSelectionAdapter.getDataName()
            aSpinnerEDT.setText(dataName)
            aSpinnerLAYTag.tag = mSingleSelectionAdapter.getDataID()
            aDialog.dismiss()
        }

        cancelTXT.setOnClickListener(TKUiFieldsCustomAdvanceSingleDismissListener(aDialog))
    }

    private fun lookupliteCreation(aFiledType: Field, aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout, aSpinnerEDT: TextInputEditText, mFragmentManager: TKFragmentManager, aTag: FormTag) {
        // The lookup rows for the field decide both the source module and the single or multi
        // choice, and always only the first row is read.
        val lookupList = mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)

        // The three audit fields list logins; they get a single-choice dialog when there are no
        // lookup rows or the first row's isMultiselect is "0", and a multi-choice one otherwise.
        if (aFiledType.internalName.equals("CreatedBy") || aFiledType.internalName.equals("ModifiedBy") || aFiledType.internalName.equals("DeletedBy")) {
            val aListData = mDBHelper.getAllLoginsInfo()
            if (lookupList.isEmpty() || lookupList[0].isMultiselect == "0") {
                aTag.multiSelect = "0"
                customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

            } else {
                aTag.multiSelect = "1"
                customMultiDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
            }
        } else {
            // Other fields need at least one lookup row; with none, no dialog opens and only the
            // tag is stored again.
            if (lookupList.size > 0) {
                // The module internal name comes from the first lookup row's moduleID.
                val aLookupModuleName = mDBHelper.getModuleInternalName("Module", lookupList[0].moduleID.toString())
                if (aLookupModuleName.isNotEmpty()) {
                    // A "User" module, matched in any case, takes the assigned list from the
                    // database helper; any other module name goes through the filter function's
                    // lookup list.
                    if (aLookupModuleName.equals("User", ignoreCase = true)) {
                        val aListData = mDBHelper.getAssignedList()
                        if (lookupList[0].isMultiselect == "0") {
                            aTag.multiSelect = "0"
                            customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                        } else {
                            aTag.multiSelect = "1"
                            customMultiDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
                        }
                    } else {
                        val aListData = mFilterFunction.getFilterLookupList(lookupList, aLookupModuleName)
                        if (lookupList[0].isMultiselect == "0") {
                            aTag.multiSelect = "0"
                            customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                        } else {
                            aTag.multiSelect = "1"
                            customMultiDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
                        }
                    }
                } else {
                    // An empty module name takes the same getFilterLookupList path as a named
                    // module.
                    val aListData = mFilterFunction.getFilterLookupList(lookupList, aLookupModuleName)
                    if (lookupList[0].isMultiselect == "0") {
                        aTag.multiSelect = "0"
                        customSingleDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)

                    } else {
                        aTag.multiSelect = "1"
                        customMultiDialog(aSpinnerEDT, aSpinnerLAY, aListData, aFiledType.fieldName)
                    }
                }
            }
        }
        // Storing the tag after the dialog opens makes the multiSelect chosen above visible to
        // getSpinnerTagValue.
        aSpinnerEDT.tag = aTag
    }

    private fun dateTimePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {

        // calendar only supplies today's date as the picker's start, while calendarFinal collects
        // the user's choice inside the listener.
        val calendar = Calendar.getInstance()
        val calendarFinal = Calendar.getInstance()
        // The listener receives this instance, both calendars, the format and the target views, so
        // the rest of the date-time flow runs from the listener.
        val getDateTime = TKUiFieldsDateTimePickerDialogListener(this@TKUiFields, calendarFinal, fieldFormat, aTextView, aEditTextInput, calendar)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(mContext!!, getDateTime, year, month, day).show()
    }

    private fun datePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        // Calendar.MONTH is zero-based and DatePickerDialog expects the same, so a March start is
        // stored as 2 and passed through unchanged.
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        // The start values are kept in fields shared by this instance rather than local variables,
        // so each call overwrites them.
        mDay = c.get(Calendar.DAY_OF_MONTH)

        val calendarFinal = Calendar.getInstance()
        val datePicker = TKUiFieldsDatePickerDialogListener(calendarFinal, fieldFormat, aTextView, aEditTextInput)
        DatePickerDialog(mContext!!, datePicker, mYear, mMonth, mDay).show()
    }

    private fun timePickerDialog(aTextView: EditText, aEditTextInput: TextInputLayout, fieldFormat: String?) {
        val c = Calendar.getInstance()
        val mHour = c.get(Calendar.HOUR_OF_DAY)
        val mMinute = c.get(Calendar.MINUTE)
        val calendarFinal = Calendar.getInstance()
        val timeSetListener = TKUiFieldsTimePickerDialogListener(calendarFinal, fieldFormat, aTextView, aEditTextInput)
        // The false argument shows the picker in 12-hour mode; the text written back still uses
        // the format passed in.
        TimePickerDialog(mContext, timeSetListener, mHour, mMinute, false).show()
    }


    private fun customSingleDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAYTag: TextInputLayout, aListID: ArrayList<ListValue>, aFiledName: String?) {

        // Only items with non-empty text are kept; for example, five values with one blank text
        // give four rows.
        val aListFilerList = ArrayList<ListValue>()
        if (aListID.size > 0) {
            for (i in aListID.indices) {
                if (!aListID[i].textField.isNullOrEmpty()) {
                    aListFilerList.add(aListID[i])
                }
            }
        }

        //set tag for the colour of selected default text

        val tagValue = aSpinnerLAYTag.tag
        // A row is preselected when its listValueID equals the current layout tag, such as an ID
        // stored by an earlier OK. Rows are only ever set to checked here, on the shared ListValue
        // objects.
        if (tagValue != null) {
            for (j in aListFilerList.indices) {

                if (aListFilerList[j].listValueID == tagValue) {
                    aListFilerList[j].isCheck = true
                }
            }
        }

        // The dialog cannot be cancelled by back or outside taps.
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC = aDialog.findViewById(R.id.list_item) as RecyclerView
        val okTXT = aDialog.findViewById(R.id.ok_TXT) as TextView
        val lableTXT = aDialog.findViewById(R.id.lable_txt) as TextView
        val cancelTXT = aDialog.findViewById(R.id.cancel_TXT) as TextView
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        val searchEDT = aDialog.findViewById<View>(R.id.item_search_EDT) as EditText
        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Search runs over the filtered copy, so blank-text items never come back through
                // searching.
                filter(s.toString(), aListFilerList, aNodataTXT, aItemRC, aFiledName)
            }
        })
        lableTXT.text = "${mContext?.getString(R.string.lookup_title)} $aFiledName"

        if (aListFilerList.size > 0) {
            aItemRC.visibility = View.VISIBLE
            aNodataTXT.visibility = View.GONE
        } else {
            aNodataTXT.visibility = View.VISIBLE
            aItemRC.visibility = View.GONE
            aNodataTXT.text = "No " + aFiledName!!.lowercase() + " found"
        }

        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        // The single-selection adapter is given the filtered list and replaces the shared adapter
        // field.
        mSingleSelectionAdapter = TKSingleSelectionAdapter(mContext!! as FragmentActivity, aListFilerList)
        aItemRC.adapter = mSingleSelectionAdapter

        aDialog.show()

        // OK hides the keyboard, shows the adapter's name and stores its ID as the layout tag;
        // Cancel goes through its own listener.
        okTXT.setOnClickListener {
            TKHelper().hideKeyboard(mContext!!)
            val dataName = mSingleSelectionAdapter.getDataName()
            aSpinnerEDT.setText(dataName)
            aSpinnerLAYTag.tag = mSingleSelectionAdapter.getDataID()
            aDialog.dismiss()
        }

        cancelTXT.setOnClickListener(TKUiFieldsCustomSingleDismissListener(aDialog))
    }


    /**
     * Matching is a case-insensitive contains on either textField or surName. An empty search
     * matches every item, so clearing the box restores the full list.
     */
    private fun filter(aSearchSTR: String, aItem: ArrayList<ListValue>, aNoRecordTXT: TextView, aItemRC: RecyclerView, aFiledName: String?) {
        val list = ArrayList<ListValue>()

        for (item in aItem) {
            // Both names use !!; surName is read only when textField does not match, so a null
            // surName throws only for items whose text misses the search.
            if (item.textField!!.lowercase().contains(aSearchSTR.lowercase())
                    || item.surName!!.lowercase().contains(aSearchSTR.lowercase())) {
                list.add(item)
            }
        }

        // When nothing matches, the adapter keeps its previous list but is hidden behind the
        // message.
        if (list.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            mSingleSelectionAdapter.filterList(list)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            // For example, field "Stage" and search "x" show: No stage found for "x".
            aNoRecordTXT.text = "No " + aFiledName!!.lowercase() + " found for \"" + aSearchSTR + "\""
            aItemRC.visibility = View.GONE
        }
    }

    private fun customMultiDialog(aSpinnerEDT: TextInputEditText, aSpinnerLAY: TextInputLayout, aListData: ArrayList<ListValue>, fieldName: String?) {
        // Items with blank text are dropped in the same way as in customSingleDialog.
        val aListFilerList = ArrayList<ListValue>()
        if (aListData.size > 0) {
            for (i in aListData.indices) {
                if (!aListData[i].textField.isNullOrEmpty()) {
                    aListFilerList.add(aListData[i])
                }
            }
        }

        //tag value is arraylist of the previously selected values
        val tagValue = aSpinnerLAY.tag
        // An ArrayList tag, left by an earlier OK or by setSpinnerDefaultValue, checks the
        // matching IDs. A String tag is ignored, and a null tag falls back to the list's isDefault
        // rows.
        if (tagValue != null) {
            if (tagValue !is String) {
                if (tagValue is ArrayList<*>) {
                    // The unchecked cast assumes every element is a ListValue; listValueID is
                    // compared with ==.
                    val arrySelectedList = tagValue as ArrayList<ListValue>
                    for (i in arrySelectedList.indices) {
                        for (k in aListFilerList.indices) {
                            if (aListFilerList[k].listValueID == arrySelectedList[i].listValueID) {
                                aListFilerList[k].isCheck = true
                            }
                        }
                    }
                }
            }
        } else {
            //mark the list default values as selected
            for (j in aListData.indices) {
                // The defaults are marked on aListData, but the filtered list holds the same
                // objects, so the kept rows show them checked too.
                if (aListData[j].isDefault == "1") {
                    aListData[j].isCheck = true
                }
            }
        }

        // The layout and the non-cancelable setup are the same as in the single-choice dialog;
        // only the adapter and the filter differ.
        val aDialog = Dialog(mContext!!)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setCancelable(false)
        aDialog.setContentView(R.layout.inflate_layout_filter)

        val aItemRC = aDialog.findViewById(R.id.list_item) as RecyclerView
        val okTXT = aDialog.findViewById(R.id.ok_TXT) as TextView
        val lableTXT = aDialog.findViewById<TextView>(R.id.lable_txt)
        val cancelTXT = aDialog.findViewById(R.id.cancel_TXT) as TextView
        val aNodataTXT = aDialog.findViewById<TextView>(R.id.no_list_data_found)

        val searchEDT = aDialog.findViewById<View>(R.id.item_search_EDT) as EditText
        lableTXT.text = "${mContext?.getString(R.string.lookup_title)} $fieldName"
        searchEDT.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                Multiselectfilter(s.toString(), aListFilerList, aNodataTXT, aItemRC, fieldName)
            }
        })

        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        aItemRC.layoutManager = mLayoutManager
        mMultiSelectionAdapter = TKMultiSelectionAdapter(mContext as FragmentActivity, aListFilerList)
        aItemRC.adapter = mMultiSelectionAdapter

        aDialog.show()

        // An empty selection clears the text, and the layout tag is replaced with the
        // adapter's current data.
        okTXT.setOnClickListener {
            val dataName = mMultiSelectionAdapter.getDataName()
            if (dataName != "") {
                aSpinnerEDT.setText(removeLastChar(dataName))
            } else {
                aSpinnerEDT.setText("")
            }
            // The tag is replaced even when nothing is selected, so the next open preselects from
            // this data rather than from the defaults.
            aSpinnerLAY.tag = mMultiSelectionAdapter.getData()
            aDialog.dismiss()
        }

        cancelTXT.setOnClickListener(TKUiFieldsCustomMultiDismissListener(aDialog))
    }

    /**
     * Exactly one character is removed: "a,b," becomes "a,b", a single character becomes "", and
     * "" stays "".
     */
    private fun removeLastChar(str: String): String {
        var value = ""
        if (str != "") {
            value = str.substring(0, str.length - 1)
        }
        return value
    }

    private fun setSpinnerDefaultValue(aSpinnerEDT: TextInputEditText, defaultValue: String, aSpinnerLAY: TextInputLayout, internalName: String, aFiledType: Field, aTag: FormTag) {
        // aDefaultValue stays "" for sub-types other than the three date and time kinds.
        var aDefaultValue = ""

        if (!defaultValue.isEmpty()) {
            // The default is parsed with the field's format, or with the storage format when none
            // is set, and converted to the storage format: "yyyy-MM-dd HH:mm:ss.SSS" for DateTime,
            // "yyyy-MM-dd" for DateOnly and "HH:mm" for TimeOnly.
            if (internalName.equals("DateTime")) {
                aDefaultValue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(defaultValue.toString(), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                } else {
                    TKHelper().convertDateTime(defaultValue.toString(), aFiledType.fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS")
                }

            } else if (internalName.equals("DateOnly")) {
                aDefaultValue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(defaultValue.toString(), "yyyy-MM-dd", "yyyy-MM-dd")
                } else {
                    TKHelper().convertDateTime(defaultValue.toString(), aFiledType.fieldFormat.toString(), "yyyy-MM-dd")
                }
            } else if (internalName.equals("TimeOnly")) {
                aDefaultValue = if (aFiledType.fieldFormat.isNullOrEmpty()) {
                    TKHelper().convertDateTime(defaultValue.toString(), "HH:mm", "HH:mm")
                } else {
                    TKHelper().convertDateTime(defaultValue.toString(), aFiledType.fieldFormat.toString(), "HH:mm")
                }
            }
            // The raw default is shown and the converted value becomes the layout tag; for a
            // non-date sub-type the tag becomes "".
            if (!mFilterFunction.isNullOrEmpty(defaultValue)) {
                aSpinnerEDT.setText(defaultValue)
                aSpinnerLAY.tag = aDefaultValue
            }
        } else {

            // With an empty default, only FixedList fields get values, built from the ListValue
            // rows marked isDefault "1".
            if (internalName.equals("FixedList")) {
                val fiedList = mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
                val aListID = mDBHelper.getListData("List", fiedList)
                val aListData = mDBHelper.getListValue("ListValue", fiedList)
                val sbString = StringBuilder()
                val sbID = StringBuilder()
                // With no List row, only the first default row is used; the field is single choice
                // and the tag is the ID string.
                if (aListID == null || aListID.isEmpty()) {
                    val aSelectedListID = ArrayList<ListValue>()
                    for (i in aListData.indices) {
                        if (aListData[i].isDefault == "1") {
                            sbString.append(aListData[i].textField).append(",")
                            sbID.append(aListData[i].listValueID).append(",")
                            aSelectedListID.add(aListData[i])
                            break
                        }
                    }
                    aTag.multiSelect = "0"
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(sbString.toString()))
                    aSpinnerLAY.tag = mFilterFunction.removeLastChar(sbID.toString())

                } else if (aListID[0].isMultiselect == "0") {
                    for (i in aListData.indices) {
                        if (aListData[i].isDefault == "1") {
                            sbString.append(aListData[i].textField).append(",")
                            sbID.append(aListData[i].listValueID).append(",")
                            break
                        }
                    }
                    aTag.multiSelect = "0"
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(sbString.toString()))
                    aSpinnerLAY.tag = mFilterFunction.removeLastChar(sbID.toString())

                } else {
                    // A multi-choice list collects every default row. The text joins their names
                    // with commas and the tag holds the ListValue list, which is the shape
                    // getSpinnerTagValue's multi branch casts to.
                    val aSelectedListID = ArrayList<ListValue>()
                    for (i in aListData.indices) {
                        if (aListData[i].isDefault == "1") {
                            sbString.append(aListData[i].textField).append(",")
                            sbID.append(aListData[i].listValueID).append(",")
                            aSelectedListID.add(aListData[i])
                        }
                    }
                    aTag.multiSelect = "1"
                    aSpinnerEDT.setText(mFilterFunction.removeLastChar(sbString.toString()))
                    aSpinnerLAY.tag = aSelectedListID

                }


            }
            // The FormTag is reassigned only in the empty-default branch, which is where
            // multiSelect may have changed.
            aSpinnerEDT.tag = aTag
        }
    }

    private fun Multiselectfilter(aSearchSTR: String, aItem: ArrayList<ListValue>, aNoRecordTXT: TextView, aItemRC: RecyclerView, aFiledName: String?) {
        // This uses the same matching rules as filter, but drives the shared multi-selection
        // adapter.
        val list = ArrayList<ListValue>()
        for (item in aItem) {
            if (item.textField!!.lowercase().contains(aSearchSTR.lowercase())
                    || item.surName!!.lowercase().contains(aSearchSTR.lowercase())) {
                list.add(item)
            }
        }
        if (list.size > 0) {
            aNoRecordTXT.visibility = View.GONE
            aItemRC.visibility = View.VISIBLE
            // When nothing matches, the adapter keeps its previous rows while it is hidden.
            mMultiSelectionAdapter.filterList(list)
        } else {
            aNoRecordTXT.visibility = View.VISIBLE
            aNoRecordTXT.text = "No " + aFiledName!!.lowercase() + " found for \"" + aSearchSTR + "\""
            aItemRC.visibility = View.GONE
        }
    }

    fun getEditTextTagValue(aEditText: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        // A view without a tag leaves aValue untouched. Otherwise the trimmed text is saved, and
        // comma-separated fields have every comma removed, so "1,23,456" is saved as "123456".
        if (aEditText.tag != null) {
            val tags = aEditText.tag as FormTag
            aValue.internalName = tags.internalName.toString()
            // Only the exact string "1" counts as comma-separated.
            if (tags.isCommaSeparate.equals("1")) {
                if (getTextValue(aEditText).contains(",")) {

                    aValue.value = getTextValue(aEditText).replace(",", "")
                } else {
                    aValue.value = getTextValue(aEditText)
                }
            } else {
                aValue.value = getTextValue(aEditText)
            }
            Log.e("VALUE$aChild", tags.internalName + ":" + getTextValue(aEditText))
        }
    }


    fun getCheckBoxTagValue(aCheckBoxLayout: LinearLayout, aValue: AddFormValue, aChild: Int, aCheckbox: AppCompatCheckBox) {
        // The value is "1" when checked and "0" otherwise, whatever the original default text was.
        if (aCheckBoxLayout.tag != null) {
            val tags = aCheckBoxLayout.tag as FormTag
            aValue.internalName = tags.internalName.toString()
            if (aCheckbox.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
            Log.e("VALUE$aChild", tags.internalName + ":" + aValue.value)
        }
    }

    fun getSwitchTagValue(aSwitchCompatLayout: LinearLayout, aValue: AddFormValue, aChild: Int, aSwitchCompat: SwitchCompat) {
        // The tag exists only if twoOptionSwitch ran with the ToggleSwitch sub-type; otherwise
        // nothing is written.
        if (aSwitchCompatLayout.tag != null) {
            val tags = aSwitchCompatLayout.tag as FormTag
            aValue.internalName = tags.internalName.toString()
            if (aSwitchCompat.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
            Log.e("VALUE$aChild", tags.internalName + ":" + aValue.value)
        }

    }

    fun getRadioGroupTagValue(aRadioGroupLayout: LinearLayout, aRadioGroup: RadioGroup, aValue: AddFormValue, aChild: Int) {
        // A checked child at position 0 saves "1" and a checked child at any later position saves
        // "0"; with neither checked, aValue.value keeps what it had.
        if (aRadioGroupLayout.tag != null) {
            val tags = aRadioGroupLayout.tag as FormTag
            aValue.internalName = tags.internalName.toString()
            val count = aRadioGroup.childCount
            for (j in 0 until count) {

                if (aRadioGroup.getChildAt(j) is RadioButton) {
                    // This position rule matches the creation order, where value1 is the first
                    // button and value2 the second.
                    if (j == 0) {
                        val radioBtnTwo = aRadioGroup.getChildAt(j) as RadioButton
                        if (radioBtnTwo.isChecked) {
                            if (radioBtnTwo.isChecked) {
                                aValue.value = "1"
                            }
                        }
                    } else {
                        val radioBtn = aRadioGroup.getChildAt(j) as RadioButton
                        if (radioBtn.isChecked) {
                            aValue.value = "0"
                        }
                    }
                }
            }
            Log.e("VALUE$aChild", "Radio:" + aValue.value)
        }
    }

    fun getSpinnerTagValue(aSpinnerEDT: TextInputEditText, aValue: AddFormValue, aChild: Int, aSpinnerLAY: TextInputLayout) {
        if (aSpinnerEDT.tag != null) {
            // The edit text's FormTag supplies the name and the multiSelect flag, while the
            // layout's tag holds the chosen IDs.
            val tags = aSpinnerEDT.tag as FormTag
            aValue.internalName = tags.internalName.toString()

            // For multi-choice fields the IDs of the tagged ListValue list are joined with commas,
            // e.g. IDs 3 and 7 give "3,7," before removeLastChar is applied; with no tag the value
            // is "".
            if (tags.multiSelect == "1") {///multi select only id
                if (aSpinnerLAY.tag != null) {
                    // This cast requires the multi-choice dialog or setSpinnerDefaultValue to have
                    // left a list in the tag.
                    val listID = aSpinnerLAY.tag as ArrayList<ListValue>
                    val multiID = StringBuilder()
                    for (k in listID.indices) {
                        multiID.append(listID[k].listValueID).append(",")
                    }
                    aValue.value = mFilterFunction.removeLastChar(multiID.toString())
                } else {
                    aValue.value = ""
                }
            } else {
                // Single-choice, dropdown and date fields save the tag through toString, such as
                // an ID, "1" or "0", or a converted date string.
                if (aSpinnerLAY.tag != null) {
                    aValue.value = aSpinnerLAY.tag.toString()
                } else {
                    aValue.value = ""
                }
            }
            Log.e("VALUE$aChild", tags.internalName + ":" + aValue.value)
        }
    }

    fun getMultiTextTagValue(aMultiLineEDT: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        // Multi-line text is saved trimmed, with no comma handling.
        if (aMultiLineEDT.tag != null) {
            val tags = aMultiLineEDT.tag as FormTag
            aValue.internalName = tags.internalName.toString()
            aValue.value = getTextValue(aMultiLineEDT)
            Log.e("VALUE$aChild", tags.internalName + ":" + getTextValue(aMultiLineEDT))
        }
    }

    private fun setSymbolHint(aEditTextInput: TextInputLayout, aSymbolID: String) {
        //add symbol in hint
        try {
            // The Symbol row is found by ID and only non-empty symbol text is appended; any
            // exception from the lookup is caught and printed, which leaves the hint unchanged.
            val getSymbolData = mDBHelper.getSymbolData("Symbol", aSymbolID)
            val value = getSymbolData.symbolText
            if (!value.isNullOrEmpty()) {
                addSymbolHint(aEditTextInput, getSymbolData.symbolText ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //append the symbol text to the hint
    private fun addSymbolHint(inputLayout: TextInputLayout, aSymbolText: String) {

        // The current hint is copied into a span builder so the suffix can carry its own colour.
        val sb = SpannableStringBuilder()
        sb.append(inputLayout.hint)
        val red = ForegroundColorSpan(ContextCompat.getColor(mContext!!, R.color.gray_font))
        var start = sb.length
        // The suffix is " (symbol)" coloured with gray_font; for example, a hint "Price" with
        // symbol "$" becomes "Price ($)".
        sb.append(" ($aSymbolText)")
        sb.setSpan(red, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        inputLayout.hint = SpannedString(sb)

    }

}
