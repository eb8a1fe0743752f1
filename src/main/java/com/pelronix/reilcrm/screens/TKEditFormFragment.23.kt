package com.pelronix.reilcrm.screens

import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Fragment that reads back the values a user entered into a dynamically built edit form. Each form
 * row's input views carry a FormTag in their tag, and the readers below turn those tagged views
 * into AddFormValue entries.
 */
class TKEditFormFragment() : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Resolves display names for multi-select ids and decimal places for numeric fields. It must
     * be assigned before any reader runs, or the lateinit access throws.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Only removeLastChar is used here, to drop the trailing comma left by the join loops.
     */
    private lateinit var mFilterFunction: TKFilterFunction

    /**
     * Reads a calendar-style row into aValue. Multi-select rows take their selections from the
     * layout's tag. Single-value rows convert the typed text into the database date format.
     */
    private fun getCalenderEditTextValue(
        aSpinnerEDT: TextInputEditText,
        aSpinnerLAY: TextInputLayout,
        aValue: AddFormValue,
        aChild: Int
    ) {

        // The cast requires the edit text's tag to be a FormTag; getSubchildValue calls this only
        // when that tag is non-null.
        val mFormTag = aSpinnerEDT.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        // multiSelect is a string flag, and only "1" selects the list path.
        if (mFormTag.multiSelect == "1") {
            if (aSpinnerLAY.tag != null) {
                // The layout's tag holds the selected ListValue list. A null tag means nothing was
                // picked, so value and textValue become empty.
                val mSelectedEnumValue = aSpinnerLAY.tag as java.util.ArrayList<ListValue>
                val mValue = StringBuilder()
                val mDisplayValue = StringBuilder()
                // Builds two parallel comma-joined strings: ids for value and names for textValue.
                // For example, ids 5 and 9 produce "5,9," here, which is trimmed to "5,9" at the
                // end.
                for (i in 0 until mSelectedEnumValue.size) {
                    mValue.append(mSelectedEnumValue[i].listValueID)
                    mValue.append(",")

                    // The display name comes from up to three sources, each tried only while the
                    // name is still the empty string: the User table, then ListValue, then the
                    // business record of the lookup module.
                    var mDisplayValueName = mDBHelper.getAssiginedUserNAme(
                        "User",
                        mSelectedEnumValue[i].listValueID!!
                    )

                    if (mDisplayValueName == "") {
                        mDisplayValueName = mDBHelper.getFieldListName(
                            "ListValue",
                            mSelectedEnumValue[i].listValueID!!
                        )
                    }

                    if (mDisplayValueName == "") {
                        // Only the first FieldLookup entry picks the module. With no lookup
                        // entries the name stays empty.
                        val mLookUpList =
                            mDBHelper.getFiledLookupIDList("FieldLookup", mFormTag.fieldID!!)

                        if (mLookUpList.size > 0) {
                            val aModuleInternalName = mDBHelper.getModuleInternalName(
                                "Module",
                                mLookUpList[0].moduleID.toString()
                            )
                            mDisplayValueName = mDBHelper.getBusinessName(
                                aModuleInternalName,
                                mSelectedEnumValue[i].listValueID!!
                            )

                        }
                    }

                    // An unresolved name is still appended with its comma, so the names and ids
                    // keep the same positions.
                    mDisplayValue.append(mDisplayValueName)
                    mDisplayValue.append(",")
                }

                // Both joined strings end with a comma at this point, which removeLastChar trims.
                aValue.value = mFilterFunction.removeLastChar(mValue.toString())
                aValue.textValue = mFilterFunction.removeLastChar(mDisplayValue.toString())
            } else {
                aValue.value = ""
                aValue.textValue = ""
            }

        } else {
            // A single value with non-empty text is converted from the on-screen format to the
            // database format.
            if (aSpinnerEDT.text!!.isNotEmpty()) {
                // DateTime fields parse with the "DateTimeManual" format key and other types with
                // their bare type name. The output key is always the type name plus "DataBase".
                val aInternalFormat = if (mFormTag.mFieldType.equals("DateTime")) {
                    TKHelper().getDateTimeFormatBasedOnAction(mFormTag.mFieldType!!.toString() + "Manual")
                } else {
                    TKHelper().getDateTimeFormatBasedOnAction(mFormTag.mFieldType!!.toString())
                }

                val aDataBaseFormat =
                    TKHelper().getDateTimeFormatBasedOnAction(mFormTag.mFieldType!!.toString() + "DataBase")

                if (mFormTag.mFieldType.equals("DateTime")) {
                    // The typed DateTime text gets a ":00.000" suffix before conversion, so the
                    // input format must expect that longer string.
                    aValue.value =
                        TKHelper().convertManualDateTime(aSpinnerEDT.text!!.toString()+":00.000", aInternalFormat, aDataBaseFormat)
                } else {
                    aValue.value =
                        TKHelper().convertDateTime(aSpinnerEDT.text!!.toString(), aInternalFormat, aDataBaseFormat)
                }
                // Only value holds the database form. displayValue and textValue keep the text as
                // shown.
                aValue.displayValue = aSpinnerEDT.text.toString()
                aValue.textValue = aSpinnerEDT.text.toString()
            } else {
                // Empty text gives an empty value, and the other two fields copy the empty text.
                aValue.value = ""
                aValue.textValue = aSpinnerEDT.text.toString()
                aValue.displayValue = aSpinnerEDT.text.toString()
            }
        }
    }

    /**
     * Reads a single-line text field. When the field is flagged comma-separated, grouping commas
     * are stripped, so "1,234.5" is stored as "1234.5". Numeric types are then normalised by
     * checkDecimalTypeField.
     */
    private fun getEditTextValue(aEditText: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        val aFormTag = aEditText.tag as FormTag
        aValue.internalName = aFormTag.internalName.toString()

        aValue.value = getTextValue(aEditText)
        aValue.textValue = getTextValue(aEditText)


        // Commas are removed only when isCommaSeparate is "1" and the trimmed text actually
        // contains one.
        if (aFormTag.isCommaSeparate.equals("1") && getTextValue(aEditText).contains(",")) {
            aValue.value = getTextValue(aEditText).replace(",", "")
            aValue.textValue = getTextValue(aEditText).replace(",", "")
            checkDecimalTypeField(aFormTag, aValue)
        } else {
            aValue.value = getTextValue(aEditText)
            aValue.textValue = getTextValue(aEditText)
            checkDecimalTypeField(aFormTag, aValue)
        }
    }

    /**
     * Only Decimal, BigMoney and SmallMoney fields are converted. Their decimal places come from
     * the Field table, defaulting to "0" when decimalPlace is null. A missing fieldID is looked up
     * as "".
     */
    private fun checkDecimalTypeField(aFormTag: FormTag, aValue: AddFormValue) {
        if (aFormTag.mFieldType.equals("Decimal") || aFormTag.mFieldType.equals("BigMoney") || aFormTag.mFieldType.equals(
                "SmallMoney"
            )
        ) {
            val aField = mDBHelper.getFieldDetails("Field", aFormTag.fieldID ?: "")

            // Only value is reformatted; textValue keeps the user's text after comma removal.
            aValue.value =
                TKHelper().convertDecimalValue(aValue.value, aField.decimalPlace ?: "0")
        }
    }

    /**
     * Multi-line text is stored trimmed in both value and textValue, with no comma or numeric
     * handling.
     */
    private fun getMultiTextValue(aMultiLineEDT: TextInputEditText, aValue: AddFormValue, aChild: Int) {
        val aFormTag = aMultiLineEDT.tag as FormTag
        aValue.internalName = aFormTag.internalName.toString()
        aValue.value = getTextValue(aMultiLineEDT)
        aValue.textValue = getTextValue(aMultiLineEDT)
    }


    /**
     * Walks every section under dynamic_parent_layout and reads column one, then column two, of
     * each section. Each row appends one AddFormValue to aFormValue in that order. parentView must
     * be non-null.
     */
    private fun getMultipleFormValue(parentView: View?, aFormValue: ArrayList<AddFormValue>, aChild: Int) {
        val mParentLayout =
            parentView!!.findViewById<LinearLayout>(R.id_2.dynamic_parent_layout)

        for (k in 0 until mParentLayout.childCount) {
            val mChildLayout = mParentLayout.getChildAt(k)
            val multiColumnLayout =
                mChildLayout.findViewById<LinearLayout>(R.id_2.form_multi_column)
            val mMultiColumnCount = multiColumnLayout.childCount

            val twoSectionLayout =
                mChildLayout.findViewById<LinearLayout>(R.id_2.form_two_column_section)

            val mColOneList =
                twoSectionLayout.findViewById<LinearLayout>(R.id_2.form_column_one)

            val mColTwoList =
                twoSectionLayout.findViewById<LinearLayout>(R.id_2.form_column_two)

            val mColOneCount = mColOneList.childCount
            val mColTwoCount = mColTwoList.childCount
            getSubchildValue(mColOneCount, mColOneList, aChild, aFormValue)
            getSubchildValue(mColTwoCount, mColTwoList, aChild, aFormValue)
        }
    }

    /**
     * Which control a row holds is decided by which of its views has a non-null tag. The checks
     * run in a fixed order on one shared AddFormValue, so a later reader overwrites fields set by
     * an earlier one. Every row appends an entry, even when no view is tagged.
     */
    private fun getSubchildValue(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        aChild: Int,
        aFormValue: ArrayList<AddFormValue>
    ) {
        for (j in 0 until aColOneCount) {
            val aInflatedLayout = aColumnOne.getChildAt(j)

            // The tag reads below dereference each lookup without a null check, so every row
            // layout must contain all of these ids.
            val mEditTextView =
                aInflatedLayout.findViewById<TextInputEditText>(R.id_2.form_inflate_edit_EDT)

            val mMultiEditText =
                aInflatedLayout.findViewById<TextInputEditText>(R.id_2.form_add_inflate_mul_EDT)

            val mSpinnerLAY =
                aInflatedLayout.findViewById<TextInputLayout>(R.id_2.form_inflate_spinner_LAY)

            val mSpinnerEDT =
                aInflatedLayout.findViewById<TextInputEditText>(R.id_2.form_inflate_spinner_EDT)

            val mCheckbox = aInflatedLayout
                .findViewById<AppCompatCheckBox>(R.id_2.form_inflate_checkbox)

            val mCheckBoxLayoutLayout = aInflatedLayout
                .findViewById<LinearLayout>(R.id_2.form_inflate_checkbox_layout)

            val mSwitchCompat = aInflatedLayout
                .findViewById<SwitchCompat>(R.id_2.form_inflate_switch)

            val mSwitchCompatLayout = aInflatedLayout
                .findViewById<LinearLayout>(R.id_2.form_inflate_SwitchCompat_layout)

            val mRadioGroup = aInflatedLayout
                .findViewById<RadioGroup>(R.id_2.form_inflate_radio_group)

            val mRadioGroupLayout = aInflatedLayout
                .findViewById<LinearLayout>(R.id_2.form_inflate_RadioGroup_layout)

            val imgAttachedPreview1 =
                aInflatedLayout.findViewById<ImageView>(R.id_2.img_attached_preview)

            val rlAttachmentPick1 =
                aInflatedLayout.findViewById<RelativeLayout>(R.id_2.rl_attachment_pick)

            val mCalenderEditTextView = aInflatedLayout
                .findViewById<TextInputEditText>(R.id_2.form_editTextDate_EDT)

            val mCalenderLayout =
                aInflatedLayout.findViewById<TextInputLayout>(R.id_2.form_editTextDate_LAY)

            val mllGenericIndicator =
                aInflatedLayout.findViewById<LinearLayout>(R.id_2.llGenericIndicator)

            val mTxtGenericIndicator =
                aInflatedLayout.findViewById<TextInputEditText>(R.id_2.form_genericIndicator_Edt)

            val mTxtGenericIndicatorLayout =
                aInflatedLayout.findViewById<TextInputLayout>(R.id_2.form_genericIndicator_TL)

            val aValue = AddFormValue()
            // A generic indicator takes its value from the tag's mValue rather than from visible
            // text, using "" when mValue is null.
            if (mTxtGenericIndicator.tag != null) {
                val aGenericIndicatorFormTag = mTxtGenericIndicator.tag as FormTag

                aValue.internalName = aGenericIndicatorFormTag.internalName.toString()
                aValue.value = aGenericIndicatorFormTag.mValue?:""
            }

            // Text, multi-line, spinner and calendar rows are identified by the tag on their edit
            // text.
            if (mEditTextView.tag != null) {
                getEditTextValue(mEditTextView, aValue, aChild)
            }
            if (mMultiEditText.tag != null) {
                getMultiTextValue(mMultiEditText, aValue, aChild)
            }
            if (mSpinnerEDT.tag != null) {
                getSpinnerTextValue(mSpinnerEDT, mSpinnerLAY, aValue, aChild);
            }
            if (mCalenderEditTextView.tag != null) {
                getCalenderEditTextValue(mCalenderEditTextView, mCalenderLayout, aValue, aChild);
            }

            // Radio, switch and checkbox rows are identified by the tag on their wrapping layout,
            // not on the control itself.
            if (mRadioGroupLayout.tag != null) {
                getRadioGroupTextValue(mRadioGroupLayout, mRadioGroup, aValue)
            }

            if (mSwitchCompatLayout.tag != null) {
                getSwitchCompatTextValue(mSwitchCompatLayout, mSwitchCompat, aValue, aChild)
            }

            if (mCheckBoxLayoutLayout.tag != null) {
                getCheckBoxTextValue(mCheckBoxLayoutLayout, mCheckbox, aValue, aChild)
            }

            // An attachment row is detected through its preview image's tag.
            if (imgAttachedPreview1.tag != null) {
                getImageViewTagValue(aValue, imgAttachedPreview1)
            }
            // The entry is added even if none of the branches above filled it.
            aFormValue.add(aValue)
        }
    }

    /**
     * Returns the view's text with leading and trailing characters at or below ' ' removed, which
     * covers spaces and control characters. For example, "  ab \n" moves start to 2 and end back
     * to 3, giving "ab". Empty or all-whitespace text gives "". Views that are not a TextView also
     * give "".
     */
    private fun getTextValue(aView: View): String {
        if (aView is TextInputEditText) {
            val value = aView.text.toString()
            var start = 0
            var end = value.length - 1
            var leadingSpace = true
            // The first phase advances start past leading whitespace. The second phase moves end
            // back past trailing whitespace and stops at the first visible character.
            while (start <= end) {
                val i = if (leadingSpace) start else end
                val c = value[i]
                val whitespace = c <= ' '
                if (leadingSpace) {
                    if (!whitespace)
                        leadingSpace = false
                    else
                        start++
                } else {
                    if (!whitespace)
                        break
                    else
                        end--
                }
            }
            // end + 1 is exclusive. When the text is all whitespace, start ends one past end, so
            // the result is empty.
            return value.subSequence(start, end + 1).toString()
        } else if (aView is TextView) {
            val value = aView.text.toString()
            var start = 0
            var end = value.length - 1
            var leadingSpace = true
            while (start <= end) {
                val i = if (leadingSpace) start else end
                val c = value[i]
                val whitespace = c <= ' '
                if (leadingSpace) {
                    if (!whitespace)
                        leadingSpace = false
                    else
                        start++
                } else {
                    if (!whitespace)
                        break
                    else
                        end--
                }
            }
            return value.subSequence(start, end + 1).toString()
        }
        return ""
    }

    /**
     * Reassigns the hint with its plain-string form, discarding any character styling the hint
     * carried.
     */
    fun TextInputLayout.markNotRequired() {
        hint = hint.toString()
    }
}
