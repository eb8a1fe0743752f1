package com.pelronix.reilcrm.utils

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import io.fabric.sdk.android.services.common.CommonUtils

// Builds and manages the dynamic fields of a sub-grid form.
class TKSubGridFields : CommonValues {

    private var mContext: Context? = null
    private var mObjectModule: Module? = null
    private var myDynamicLAY: LinearLayout? = null
    private var mContactname: StringBuilder = StringBuilder()
    private var mActionColorCode: String? = null
    private var mDBHelper: TKDbHelper

    /* This method sets the Contact Name*/
    private fun setContactName() {
        // Walks each row, then its dynamic_parent_layout, then each two-column section. Every
        // child is expected to contain these ids.
        val mLayoutChildCount = myDynamicLAY!!.childCount
        var i = 0
        while (i < mLayoutChildCount) {
            val dynamicParentLayout = myDynamicLAY!!.getChildAt(i)
                    .findViewById<LinearLayout>(R.id.dynamic_parent_layout)

            val childCount = dynamicParentLayout.childCount
            var j = 0
            while (j < childCount) {
                val twoColumnSection = dynamicParentLayout.getChildAt(j)
                        .findViewById<LinearLayout>(R.id.form_two_column_section)

                val columnOne = twoColumnSection.findViewById<LinearLayout>(R.id.form_column_one)
                val columnTwo = twoColumnSection.findViewById<LinearLayout>(R.id.form_column_two)

                val columnOneChildCount = columnOne.childCount
                val columnTwoChildCount = columnTwo.childCount

                // Set Contact Name for Column One
                if (columnOneChildCount > 0) {
                    setColumnContactName(columnOneChildCount, columnOne)
                }

                //Set Contact Name for Column Two
                if (columnTwoChildCount > 0) {
                    setColumnContactName(columnTwoChildCount, columnTwo)
                }
                j++
            }
            i++
        }
    }

    /* This method is used to get the field type and sets the value to Field type TextInputEditText*/
    private fun setColumnContactName(columnChildCount: Int, column: LinearLayout) {
        var firstName: String? = null
        var lastName: String? = null
        var k = 0
        while (k < columnChildCount) {
            val childView = column.getChildAt(k)!!
            val editText = childView.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
            // Only edit texts carrying a tag are read. A tag that is not a FormTag makes the cast
            // throw.
            if (editText.tag != null) {
                val fieldType = editText.tag as FormTag
                if (fieldType.getInternalName().equals("FirstName", ignoreCase = false)) {
                    firstName = getTextValue(editText)
                }
                if (fieldType.getInternalName().equals("Surname", ignoreCase = false)) {
                    lastName = getTextValue(editText)
                }
            }
            // Scanning stops once both names are found. If either is missing, the loop runs to the
            // end and that name stays null.
            if (firstName != null && lastName != null) {
                break
            }
            k++
        }

        k = 0
        while (k < columnChildCount) {
            val childView = column.getChildAt(k)!!
            val editText = childView.findViewById<TextInputEditText>(R.id.form_inflate_edit_EDT)
            if (editText.tag != null) {
                val fieldType = editText.tag as FormTag
                if (fieldType.getInternalName().equals("ContactName", ignoreCase = false)) {
                    if (fieldType.mReadOnly == "1") {
                        // ContactName is filled only when its tag marks it read-only ("1"). A name
                        // that was not found is null, and the template writes it as the text
                        // "null".
                        editText.setText("${firstName}" + " " + lastName)
                        break
                    }
                }
            }
            k++
        }
    }

    /* This method is used to add * with marked in red*/
    private fun markRequiredInRed(editTextLayout: com.google.android.material.textfield.TextInputLayout) {
        val builder = SpannableStringBuilder()
        builder.append(editTextLayout.hint)
        val red = ForegroundColorSpan(Color.RED)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        // The span covers only the appended " *". For a hint "Name" (length 4) it spans 4..6, so
        // the asterisk is coloured and the label is not.
        builder.setSpan(red, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        editTextLayout.hint = SpannedString(builder)
    }

    private fun markRequiredInRed(editTextLayout: TextView) {
        val builder = SpannableStringBuilder()
        builder.append(editTextLayout.text)
        val red = ForegroundColorSpan(R.color.gray_font)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(red, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        editTextLayout.text = SpannedString(builder)
    }

    private fun markNotRequired(editTextLayout: TextView) {
        // Turning the text into a String drops any spans, such as an earlier colour, but keeps the
        // characters.
        editTextLayout.text = "${editTextLayout.text}"
    }

    private fun markNotRequired(editTextLayout: com.google.android.material.textfield.TextInputLayout) {
        // Same as above for the hint: spans are dropped and the characters stay.
        editTextLayout.hint = "${editTextLayout.hint}"
    }

    private fun setSingleFocusChange(
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        aFiledSubType: FieldSubType, aFiledType: Field
    ) {
        // Name parts are handled only when focus leaves the field, only in the "Contact" module
        // (any case), and only for the SingleFreeText subtype.
        aEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (mObjectModule?.getInternalName().equals("Contact", ignoreCase = true) && aFiledSubType.getInternalName().equals("SingleFreeText", ignoreCase = false)) {
                        if (aFiledType.getInternalName().equals("FirstName", ignoreCase = false)) {
                            // mContactname keeps growing on every focus loss. setSingleContactName
                            // reads the fields themselves, not this builder.
                            mContactname.append(aEditText!!.text).append(" ")
                            setSingleContactName()
                        } else if (aFiledType.getInternalName().equals("Surname", ignoreCase = false)) {
                            mContactname.append(aEditText!!.text).append(" ")
                            setSingleContactName()
                        }
                    }
                }
            }
        }
    }

    /* This method sets the Contact Name for only Single Contact*/
    private fun setSingleContactName() {
        // With no layout or no rows, nothing is done.
        val mLayoutChildCount = if (myDynamicLAY != null) myDynamicLAY!!.childCount else 0
        if (myDynamicLAY != null && mLayoutChildCount != null && mLayoutChildCount > 0) {
            var i = 0
            while (i < mLayoutChildCount) {
                val dynamicParentLayout = myDynamicLAY!!.getChildAt(i)
                    ?.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
                val mRowViewChildCount = dynamicParentLayout!!.childCount
                var firstName: String? = null
                var lastName: String? = null
                var k = 0
                while (k < mRowViewChildCount) {
                    val childView = dynamicParentLayout.getChildAt(k)!!
                    // This form looks up form_add_EDT directly under dynamic_parent_layout, while
                    // the two-column form uses form_inflate_edit_EDT.
                    val editText = childView.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    if (editText.tag != null) {
                        val fieldType = editText.tag as FormTag
                        if (fieldType.getInternalName().equals("FirstName", ignoreCase = false)) {
                            firstName = getTextValue(editText)
                        }
                        if (fieldType.getInternalName().equals("Surname", ignoreCase = false)) {
                            lastName = getTextValue(editText)
                        }
                    }
                    if (firstName != null && lastName != null) {
                        break
                    }
                    k++
                }

                var l = 0
                while (l < mRowViewChildCount) {
                    val childView = dynamicParentLayout.getChildAt(l)!!
                    val editText = childView.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    if (editText.tag != null) {
                        val fieldType = editText.tag as FormTag
                        if (fieldType.getInternalName().equals("ContactName", ignoreCase = false)) {
                            if (fieldType.mReadOnly == "1") {
                                editText.setText("${firstName}" + " " + lastName)
                                break
                            }
                        }
                    }
                    l++
                }
                i++
            }
        }
    }

    private fun setDefaultValue(
        aEditText: TextInputEditText,
        aDefaultValue: String?
    ) {
        // A null or empty default leaves the current text in place.
        if (!CommonUtils.isNullOrEmpty(aDefaultValue)) {
            aEditText.setText(aDefaultValue)
        }
    }

    private fun editTextChangeListener(aEditText: TextInputEditText, aEditTextInputLAY: TextInputLayout, isCommaSeperated: String?) {
        // Grouping is attached only when the flag is exactly "1". Null or any other value leaves
        // plain input.
        if (isCommaSeperated != null && isCommaSeperated == "1") {
            aEditText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Regroups the digits of the entered number with commas
                override fun afterTextChanged(s: Editable?) {
                    val editText = aEditTextInputLAY.editText ?: return
                    // Commas are stripped before parsing, so "12,3456" reads as 123456 and becomes
                    // "123,456". Text that is not a whole number within Long range (empty, "-",
                    // "1.5") is left as typed.
                    val number = s.toString().replace(",", "").toLongOrNull() ?: return
                    val formatted = String.format("%,d", number)
                    // The text is rewritten only when the grouping changes it, so the call made
                    // after our own setText ends here.
                    if (formatted != s.toString()) {
                        // The listener is detached while the text is replaced so that setText does
                        // not re-enter afterTextChanged. The cursor is then moved to the end
                        // because setText resets the selection.
                        editText.removeTextChangedListener(this)
                        editText.setText(formatted)
                        editText.setSelection(formatted.length)
                        editText.addTextChangedListener(this)
                    }
                }
            })
        }
    }

    private fun getTextValue(view: View): String {
        if (view is TextInputEditText) {
            // The trim drops leading and trailing spaces and control characters (every char up to
            // ' ').
            val s = "${view.text}".trim { it <= ' ' }
            return s
        } else if (view is TextView) {
            val s = view!!.text.toString().trim { it <= ' ' }
            return s
        }
        return ""
    }

    /* This method sets the value to Field type MULTILINE_TEXT  */
    fun multiLineTextCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        fromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView
    ) {
        aMulEditTextInput.hint = aFiledType.fieldName
        var formTag = FormTag()
        formTag.setFieldName(aFiledType.getFieldName())
        formTag.setInternalName(aFiledType.getInternalName())
        formTag.setMFieldType(aFiledSubType.getInternalName())
        formTag.setCommaSeparate(aFiledType.isCommaSeperated)

        aMultiLineEDT.setTag(formTag)

        // "1" adds the asterisk and "0" strips styling. Any other value leaves the hint unchanged.
        if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
            markRequiredInRed(aMulEditTextInput)
        } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
            markNotRequired(aMulEditTextInput)
        }

        // Read-only "1" disables the field and "0" enables it. Other values keep the current
        // state.
        if (aFiledType.isReadOnly.equals("1", ignoreCase = false)) {
            aMultiLineEDT.isEnabled = false
        } else if (aFiledType.isReadOnly.equals("0", ignoreCase = false)) {
            aMultiLineEDT.isEnabled = true
        }

        setDefaultValue(aMultiLineEDT, aFiledType.defaultValue)
        TKHelper().setFiledLength(aMultiLineEDT, aFiledType.fieldLength)
        // The label takes the same FormTag and shows the text as it stands after the default value
        // has been applied.
        if (fromSourceFiled) {
            tvLableValue.tag = formTag
            tvLableValue.text = "${aMultiLineEDT.text}"
        }
    }

    /* This method is used to set the radio button for Two Option Field */
    fun twoOptionRadioButton(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout,
        aRadioGroupTXT: TextView,
        aRadioGroup: RadioGroup,
        defaultValue: String?, isFromSourceFiled: Boolean,
        aFieldoption: FieldOption, tvLableValue: AppCompatTextView,
        aSubGrid: MobileSubgrid, itemValue: HashMap<String, String>
    ) {
        // The group is shown only when not built from a source field. Otherwise its visibility is
        // left unchanged.
        if (!isFromSourceFiled)
            aRadioGroupLayout.visibility = View.VISIBLE
        aRadioGroupTXT.text = aFiledType.fieldName
        val formTag = FormTag()
        formTag.setFieldName(aFiledType.getFieldName())
        formTag.setInternalName(aFiledType.getInternalName())
        formTag.setMFieldType(aFiledSubType.getInternalName())
        formTag.setCommaSeparate(aFiledType.isCommaSeperated)
        aRadioGroupLayout.tag = formTag
        if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
            aRadioGroup.isEnabled = true
        } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
            aRadioGroup.isEnabled = false
        }
        // Highlighting applies only when the item map holds "is_HighLight_" set to exactly "1".
        var is_HighLight: Boolean = itemValue.containsKey("is_HighLight_") && itemValue["is_HighLight_"] == "1"
        var fieldOptionsList: FieldOption =
            mDBHelper.getFieldOptions("FieldOption", aFiledType.fieldID!!)
        var radLabel: String = ""
        for (i in 0 until 2) {
            val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val radioButton = inflater.inflate(R.layout.inflate_form_rb, null) as RadioButton
            radioButton.textSize = mContext!!.resources.getDimension(R.dimen.radio_text_size)
            radioButton.setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.text_hint_color
                )
            )

            if (is_HighLight) {
                // A blank action colour falls back to white. A non-blank but malformed value makes
                // parseColor throw IllegalArgumentException.
                radioButton.setBackgroundColor(Color.parseColor(if (mActionColorCode.isNullOrBlank()) "#FFFFFF" else mActionColorCode))
                aRadioGroupLayout.setBackgroundColor(Color.parseColor( if (mActionColorCode.isNullOrBlank()) "#FFFFFF" else mActionColorCode))

            } else {
                radioButton.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.white
                    )
                )
                aRadioGroupLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.white
                    )
                )
            }

            // The loop index becomes the button id: 0 is value1 and 1 is value2.
            radioButton.id = i

            if (i == 0) {
                radLabel = fieldOptionsList.value1

                radioButton.text = fieldOptionsList.value1
                // Option 0 is checked for "1" or "true" (any case), and option 1 for "0" or
                // "false". A null default checks neither.
                if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true) ) {
                    radioButton.isChecked = true
                    radioButton.tag = "1"
                }
            } else {
                radLabel = fieldOptionsList.value2
                radioButton.text = fieldOptionsList.value2
                if (defaultValue == "0" || defaultValue.equals("false", ignoreCase = true)) {
                    radioButton.isChecked = true
                    radioButton.tag = "0"
                }
            }
            if (aFiledType.isFieldEnabledSubGrid.equals("1", ignoreCase = false)) {
                radioButton.isEnabled = true
            } else if (aFiledType.isFieldEnabledSubGrid.equals("0", ignoreCase = false)) {
                radioButton.isEnabled = false
            }
            aRadioGroup!!.addView(radioButton)
            val radioGroupChildCount = aRadioGroup.childCount
            var altslist: MutableList<View> = ArrayList()
            //Loop through all the radio buttons that we added to view
            for (j in 0 until radioGroupChildCount) {
                val view = aRadioGroup.getChildAt(j)
                if (view is RadioButton) {
                    if (j == 0) {
                        if ((view as RadioButton).isChecked)
                            view.tag = "1"
                    } else {
                        if ((view as RadioButton).isChecked)
                            view.tag = "0"
                    }
                    altslist.add(view) //you have the views inside a modifiable list
                }
            }
            Log.d("", "you have " + altslist.size + " radio buttons")
        }

        // Required "1" appends the asterisk to the group label and "0" strips styling. Other
        // values leave it unchanged.
        if (aFiledType.isRequired.equals("1", ignoreCase = false)) {
            markRequiredInRed(aRadioGroupTXT)
        } else if (aFiledType.isRequired.equals("0", ignoreCase = false)) {
            markNotRequired(aRadioGroupTXT)
        }
        if (isFromSourceFiled) {
            tvLableValue.tag = formTag
            tvLableValue.text = radLabel
        }
    }

}
