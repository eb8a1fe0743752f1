/*
 * Collects the values a user entered into a dynamically built form and styles its field labels.
 * getMultipleFormValue walks every row of the dynamic parent layout, and each row has two columns;
 * getSubchildValue then looks up each input widget in a column child and runs the extractors,
 * which together fill one AddFormValue per child. Each extractor reads the FormTag stored on its
 * widget to learn the field's internal name and type. Text is trimmed, commas are stripped for
 * comma-separated fields, and decimal and money types are rescaled using field details from
 * mDBHelper, while selections become comma-joined IDs. mDBHelper and mFilterFunction are lateinit,
 * so both must be assigned before any value is read.
 */
package com.pelronix.reilcrm.screens

import android.graphics.Color
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment

class TKAddFormFragment: BaseFragment(), Parcelable, ListenerEmbEdit,
    EmbeddedSubgridRefresh {
    //Helpers
    lateinit var mDBHelper: TKDbHelper
    /**
     * Used to drop the trailing comma from joined selection IDs; reading a selection value before
     * this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mFilterFunction: TKFilterFunction
    /**
     * Reads a selection field. The chosen options come from the TextInputLayout's tag, while the
     * visible text of the edit text becomes displayValue. Nothing is written when the edit text
     * has no FormTag, and a null layout tag stores empty strings for both.
     */
    private fun getSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        if (aSpinnerEDT.tag != null) {
            val tagValue = aSpinnerEDT.tag as FormTag
            aValue.internalName = tagValue.internalName.toString()
            // LookupFull is matched ignoring case, and it is checked before multiSelect, so a
            // LookupFull field is always joined as a list whatever its multiSelect flag.
            if (tagValue.mFieldType.equals("LookupFull", true)) {
                if (aSpinnerLAY.tag != null) {
                    val multiValue: ArrayList<ListValue> =
                        aSpinnerLAY.tag as ArrayList<ListValue>
                    // For options with IDs 3 and 7 this builds "3,7,", and the trailing comma is
                    // then handed to removeLastChar.
                    val multiID : StringBuilder = java.lang.StringBuilder()
                    for (i in 0 until multiValue.size) {
                        multiID.append(multiValue[i].listValueID)
                        multiID.append(",")
                    }
                    aValue.value = mFilterFunction.removeLastChar(multiID.toString())
                    aValue.displayValue = aSpinnerEDT.text.toString()
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else if (tagValue.multiSelect == "1") {// multi-select
                if (aSpinnerLAY.tag != null) {
                    val multiValue: ArrayList<ListValue> =
                        aSpinnerLAY.tag as ArrayList<ListValue>
                    val multiID: StringBuilder = StringBuilder()
                    for (i in 0 until multiValue.size) {
                        multiID.append(multiValue[i].listValueID)
                        multiID.append(",")
                    }
                    aValue.value = mFilterFunction.removeLastChar(multiID.toString())
                    aValue.displayValue = aSpinnerEDT.text.toString()
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else { // single select
                if (aSpinnerLAY.tag != null) {
                    // A single selection can be stored either as a plain ID string or as an option
                    // list; the unchecked cast below assumes any non-String tag is an ArrayList of
                    // ListValue.
                    if (aSpinnerLAY.tag is String){
                        aValue.value = aSpinnerLAY.tag as String
                        aValue.displayValue = aSpinnerEDT.text.toString()
                    }else {
                        val options: ArrayList<ListValue> =
                            aSpinnerLAY.tag as ArrayList<ListValue>
                        var ID: String = ""
                        // An empty option list stores an empty ID, and only the first option is
                        // used when several are present.
                        if (options.size > 0) {
                            ID = options[0].listValueID.orEmpty()
                        }
                        aValue.value = ID
                        aValue.displayValue = aSpinnerEDT.text.toString()
                    }
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            }
        }
    }

    /**
     * Reads a multiline text field into value after trimming; displayValue is left untouched.
     */
    private fun getMultiTextTagValue(
        aMultiLineEDT: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag != null) {
            val tagValue = aMultiLineEDT.tag as FormTag
            aValue.internalName = tagValue.internalName.toString()
            aValue.value = getTextValue(aMultiLineEDT)
        }
    }

    /**
     * Reads a single-line text field. For example, "1,250.50" on a comma-separated field becomes
     * "1250.50" before any decimal formatting is applied.
     */
    private fun getEditTextTagValue(
        aEditText: TextInputEditText,
        aValue: AddFormValue,
        aChild: Int
    ) {
        if (aEditText.tag != null) {
            val tagValue = aEditText.tag as FormTag
            aValue.internalName = tagValue.internalName.toString()
            // isCommaSeparate is compared case-sensitively with "1". All three branches finish
            // with checkDecimalTypeField, so formatting runs whether or not commas were present.
            if (tagValue.isCommaSeparate.equals("1", false)) {
                if (getTextValue(aEditText).contains(",", false)) {
                    aValue.value = getTextValue(aEditText).replace(",", "", false)
                    checkDecimalTypeField(tagValue, aValue)
                } else {
                    aValue.value = getTextValue(aEditText)
                    checkDecimalTypeField(tagValue, aValue)
                }
            } else {
                aValue.value = getTextValue(aEditText)
                checkDecimalTypeField(tagValue, aValue)
            }
        }
    }

    /**
     * Only Decimal, BigMoney and SmallMoney fields are changed, and their type names must match
     * exactly, including case. Every other field keeps its value as entered.
     */
    private fun checkDecimalTypeField(
        aFormTag: FormTag,
        aValue: AddFormValue
    ) {
        if (aFormTag.mFieldType.equals("Decimal", false) ||
            aFormTag.mFieldType.equals("BigMoney", false) ||
            aFormTag.mFieldType.equals("SmallMoney", false)) {
            // A null fieldID is looked up as an empty string, and a null decimalPlace falls back
            // to "0" when the value is converted.
            val fieldDetail: Field = mDBHelper.getFieldDetails("Field", aFormTag.fieldID ?:"")
            aValue.value = TKHelper().convertDecimalValue(
                aValue.value,
                fieldDetail.decimalPlace ?:"0"
            )
        }
    }

    /**
     * Fills aFormValue in layout order: for each row, every child of column one comes first, then
     * every child of column two.
     */
    private fun getMultipleFormValue(
        parentView: View,
        aFormValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        val v = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val count = v.childCount
        for (i in 0 until count) {
            val col2View = v.getChildAt(i)
            // Each row child must contain the two-column section and both columns, otherwise
            // findViewById returns null and the non-null declarations throw.
            val two: LinearLayout = col2View.findViewById(
                R.id.form_two_column_section
            )
            val colOne: LinearLayout =
                two.findViewById(R.id.form_column_one)
            val colTwo: LinearLayout =
                two.findViewById(R.id.form_column_two)
            val colOneCount = colOne.childCount
            val colTwoCount = colTwo.childCount
            getSubchildValue(colOneCount, colOne, aChild, aFormValue)
            getSubchildValue(colTwoCount, colTwo, aChild, aFormValue)
        }
    }

    /**
     * Every child is expected to include all the widget ids looked up below, since each is
     * assigned to a non-null type.
     */
    private fun getSubchildValue(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        aChild: Int,
        aFormValue: ArrayList<AddFormValue>
    ) {
        for (i in 0 until aColOneCount) {
            val childAt = aColumnOne.getChildAt(i)
            val textEDT: TextInputEditText = childAt.findViewById(R.id.form_inflate_edit_EDT)
            val multiEDT: TextInputEditText = childAt.findViewById(R.id.form_add_inflate_mul_EDT)
            val spinnerLAY: TextInputLayout = childAt.findViewById(R.id.form_inflate_spinner_LAY)
            val spinnerEDT: TextInputEditText = childAt.findViewById(R.id.form_inflate_spinner_EDT)
            val checkbox : AppCompatCheckBox = childAt.findViewById(R.id.form_inflate_checkbox)
            val checkBoxLayout : LinearLayout = childAt.findViewById(R.id.form_inflate_checkbox_layout)
            val switchCompat : SwitchCompat = childAt.findViewById(R.id.form_inflate_switch)
            val switchLayout : LinearLayout = childAt.findViewById(
                R.id.form_inflate_SwitchCompat_layout)
            val radioGroup : RadioGroup = childAt.findViewById(R.id.form_inflate_radio_group)
            val radioGroupLayout : LinearLayout = childAt.findViewById(
                R.id.form_inflate_RadioGroup_layout)
            val imgAttachedPreview1: ImageView = childAt.findViewById(R.id.img_attached_preview)
            val rlAttachmentPick: RelativeLayout = childAt.findViewById(R.id.rl_attachment_pick)
            val dateTimeLayout : TextInputLayout = childAt.findViewById(R.id.form_editTextDate_LAY)
            val dateTimeEditText : TextInputEditText = childAt.findViewById(R.id.form_editTextDate_EDT)

            // A single AddFormValue is shared by all extractors. Each one writes only when its own
            // widget carries a tag, so when several are tagged, the last in the call order below
            // decides internalName and value.
            val addFormValue = AddFormValue()

            getEditTextTagValue(textEDT, addFormValue, aChild)
            // The multiline field goes through the same comma and decimal handling as the
            // single-line field.
            getEditTextTagValue(multiEDT, addFormValue, aChild)
            getDateTimeCalenderTagValue(dateTimeEditText, addFormValue, aChild, dateTimeLayout)
            getSpinnerTagValue(spinnerEDT, addFormValue, aChild, spinnerLAY)
            getRadioGroupTagValue(radioGroupLayout, radioGroup, addFormValue, aChild)
            getSwitchTagValue(switchLayout, addFormValue, aChild, switchCompat)
            getCheckBoxTagValue(checkBoxLayout, addFormValue, aChild, checkbox)
            getImageViewTagValue(addFormValue, imgAttachedPreview1)
            // An entry is added for every child, even when no widget carried a tag and the entry
            // is left in its default state.
            aFormValue.add(addFormValue)
        }
    }

    /**
     * A TextInputEditText is also a TextView, so both branches give the same result; any other
     * view returns an empty string.
     */
    private fun getTextValue(aView: View): String {
        if (aView is TextInputEditText) {
            // The trim predicate removes spaces and every control character at or below space,
            // such as tabs and newlines, from both ends.
            return aView.text.toString().trim { it <= ' ' }
        } else if (aView is TextView) {
            return aView.text.toString().trim { it <= ' ' }
        } else {
            return ""
        }
    }


    /**
     * Mark the label as required by appending a red star to it
     *
     * @param textInputLayout The underlying TextInputLayout that displays the hint
     */
    private fun markRequiredInRed(textInputLayout: TextInputLayout) {
        val builder = SpannableStringBuilder()
        builder.append(textInputLayout.hint)
        val redColor: ForegroundColorSpan = ForegroundColorSpan(Color.RED)
        // The span starts after the existing hint, so only the appended star is coloured. For the
        // hint "Amount" the span covers indexes 6 to 8, which is " *".
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span take its colour,
        // but not text inserted at the end.
        builder.setSpan(redColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The builder is wrapped as an immutable SpannedString before assignment, so later edits
        // to it do not reach the hint.
        textInputLayout.hint = SpannedString(builder)
    }

    /**
     * Mark the label as required by appending a star to it
     *
     * @param textView The TextView that displays the label
     */
    private fun markRequiredInRed(textView: TextView) {
        val builder = SpannableStringBuilder()
        builder.append(textView.text)
        val redColor: ForegroundColorSpan = ForegroundColorSpan(R.color.gray_font)
        val start = builder.length
        builder.append(" *")
        val end = builder.length
        builder.setSpan(redColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = SpannedString(builder)
    }

    /**
     * Replace the hint with its plain text, dropping any styling
     * @param textInputLayout The underlying TextInputLayout that displays the hint
     */
    private fun markNotRequired(textInputLayout: TextInputLayout) {
        // Calling toString drops every span, including a star's colour; the star character itself
        // stays in the hint.
        textInputLayout.hint = textInputLayout.hint.toString()
    }
    /**
     * Replace the label with its plain text, dropping any styling
     * @param textView The TextView that displays the label
     */
    private fun markNotRequired(textView: TextView) {
        // As with the hint version, the star text added by markRequiredInRed stays and only its
        // styling is lost.
        textView.text = textView.text.toString()
    }

    /**
     * Add a symbol to the field hint
     *
     * @param textInputLayout The underlying TextInputLayout that displays the hint
     * @param aSymbolText The text or symbol to add to the hint
     */
    private fun addSymbolHint(textInputLayout: TextInputLayout, aSymbolText: String) {
        val builder = SpannableStringBuilder()
        builder.append(textInputLayout.hint)
        val grayColor: ForegroundColorSpan = ForegroundColorSpan(R.color.gray_font)
        val start = builder.length
        // For the hint "Rate" and the symbol "%", the result is "Rate (%)", with only " (%)"
        // covered by the span.
        builder.append(" (" + aSymbolText + ")")
        val end = builder.length
        builder.setSpan(grayColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textInputLayout.hint = SpannedString(builder)
    }
}
