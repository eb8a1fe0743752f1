package com.pelronix.reilcrm.screens.checklist

import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormChecklistValue
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.ChecklistFormTag
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TKCoreInformationFragment : Fragment(), Parcelable {
    /**
     * Must be initialised before a multi-select field is read. Otherwise the access throws, the
     * reader's catch swallows it, and that row keeps its label but gets no value.
     */
    lateinit var mFilterFunction: TKFilterFunction

    /**
     * Builds one AddFormChecklistValue per child row of dynamic_parent_layout and appends it to
     * aFormValue in row order. The readers run in a fixed order and each overwrites fieldLabelName
     * and value when its own tag is set, so a later reader wins. The switch reader runs last. If
     * any view lookup or cast fails, the single try around the loop ends the pass; rows added
     * before that stay in aFormValue.
     */
    private fun getSingleFormValue(
        parentView: View,
        aFormValue: ArrayList<AddFormChecklistValue>,
        aChild: Int
    ) {
        var mAddForm: AddFormChecklistValue
        try {
            val mParetLayout = parentView.findViewById(R.id.dynamic_parent_layout) as LinearLayout
            val count = mParetLayout.childCount
            for (i in 0 until count) {
                val view = mParetLayout.getChildAt(i)
                val mEDT = view.findViewById(R.id.form_add_EDT) as TextInputEditText
                val mMultiLineEDT = view.findViewById(R.id.form_add_mul_EDT) as TextInputEditText
                val mSpinnerLAY = view.findViewById(R.id.form_spinner_LAY) as TextInputLayout
                val mSpinnerEDT = view.findViewById(R.id.form_spinner_EDT) as TextInputEditText
                val mCheckboxLayout = view.findViewById(R.id.form_checkbox_layout) as LinearLayout
                val mCheckbox = view.findViewById(R.id.form_checkbox) as AppCompatCheckBox
                val mSwitchCompat = view.findViewById(R.id.form_switch) as SwitchCompat
                val mSwitchCompatLayout =
                    view.findViewById(R.id.form_SwitchCompat_layout) as LinearLayout
                val mRadioGroup = view.findViewById(R.id.form_radio_group) as RadioGroup
                val mRadioGroupLayout =
                    view.findViewById(R.id.form_RadioGroup_layout) as LinearLayout
                val imgAttachedPreview1 =
                    view.findViewById(R.id.img_attached_preview) as ImageView
                val mAttachmentEDT1 = view.findViewById(R.id.rl_attachment_pick) as RelativeLayout
                val mDateTimeLay = view.findViewById(R.id.form_editTextDate_LAY) as TextInputLayout
                val mDateTimeEDT = view.findViewById(R.id.form_editTextDate_EDT) as TextInputEditText

                mAddForm = AddFormChecklistValue()
                getEditTextTagValue(mEDT, mAddForm, aChild)
                getMultiTextTagValue(mMultiLineEDT, mAddForm, aChild)
                getDateTimeCalenderTagValue(mDateTimeEDT, mAddForm, aChild, mDateTimeLay)
                getSpinnerTagValue(mSpinnerEDT, mAddForm, aChild, mSpinnerLAY)
                getImageViewTagValue(mAddForm, imgAttachedPreview1)
                getSwitchTagValue(mSwitchCompatLayout, mAddForm, aChild, mSwitchCompat)
                aFormValue.add(mAddForm)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getEditTextTagValue(
        aEditText: TextInputEditText,
        aValue: AddFormChecklistValue,
        aChild: Int
    ) {
        try {
            // An untagged view is not a field of this kind. It is skipped so that another reader
            // can fill the row.
            if (aEditText.tag != null) {
                val mAddformTag = aEditText.tag as ChecklistFormTag
                // String templating turns a null label into the text "null" rather than null.
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                aValue.value = getTextValue(aEditText)
                checkDecimalTypeField(mAddformTag.fieldType, aValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkDecimalTypeField(
        mFieldType: String?,
        aValue: AddFormChecklistValue
    ) {
        try {
            // Field type id of decimal fields
            if (mFieldType.equals(
                    "18100000-0000-0000-0000-181000000605",
                    true
                )
            ) {
                aValue.value = TKHelper().convertDecimalValue(aValue.value, "2")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getMultiTextTagValue(
        aMultiLineEDT: TextInputEditText, aValue: AddFormChecklistValue,
        aChild: Int
    ) {
        try {
            if (aMultiLineEDT.tag != null) {
                val mAddformTag = aMultiLineEDT.tag as ChecklistFormTag
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                aValue.value = getTextValue(aMultiLineEDT)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getSpinnerTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormChecklistValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        try {
            if (aSpinnerEDT.tag != null) {
                val mAddformTag = aSpinnerEDT.tag as ChecklistFormTag
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                // For multi-select, every listValueID is followed by a comma and removeLastChar
                // receives the joined text. For example, IDs A and B are built as "A,B,".
                if (mAddformTag.multiSelect == "1") {
                    if (aSpinnerLAY.tag != null) {
                        val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                        val stringBuilder = StringBuilder()
                        for (i in mTagList.indices) {
                            stringBuilder.append(mTagList[i].listValueID).append(",")
                        }
                        // isMultiSelect is set only here. Single-select and untagged fields leave
                        // it as constructed.
                        aValue.isMultiSelect = "1"
                        aValue.value =
                            mFilterFunction.removeLastChar(stringBuilder.toString())
                        aValue.displayValue = "${aSpinnerEDT.text}"

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }

                } else {
                    if (aSpinnerLAY.tag != null) {
                        // A String tag is used directly as the value, and displayValue is left
                        // untouched in that case. A list tag contributes only its first item, or
                        // "" when the list is empty or that item's ID is null.
                        if (aSpinnerLAY.tag is String) {
                            aValue.value = aSpinnerLAY.tag.toString()
                        } else {
                            val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                            aValue.value = if (mTagList.size > 0) {
                                mTagList[0].listValueID ?: ""
                            } else {
                                ""
                            }
                            aValue.displayValue = "${aSpinnerEDT.text}"
                        }

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getDateTimeCalenderTagValue(
        aSpinnerEDT: TextInputEditText,
        aValue: AddFormChecklistValue,
        aChild: Int,
        aSpinnerLAY: TextInputLayout
    ) {
        try {
            if (aSpinnerEDT.tag != null) {
                val mAddformTag = aSpinnerEDT.tag as ChecklistFormTag
                aValue.fieldLabelName = "${mAddformTag.fieldLabelName}"
                // Uses the same tag rules as getSpinnerTagValue, applied to the date/time field
                // and its layout.
                if (mAddformTag.multiSelect == "1") {
                    if (aSpinnerLAY.tag != null) {
                        val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                        val stringBuilder = StringBuilder()
                        for (i in mTagList.indices) {
                            stringBuilder.append(mTagList[i].listValueID).append(",")
                        }
                        aValue.isMultiSelect = "1"
                        aValue.value =
                            mFilterFunction.removeLastChar(stringBuilder.toString())
                        aValue.displayValue = "${aSpinnerEDT.text}"

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }

                } else {
                    if (aSpinnerLAY.tag != null) {
                        if (aSpinnerLAY.tag is String) {
                            aValue.value = aSpinnerLAY.tag.toString()
                        } else {
                            val mTagList = aSpinnerLAY.tag as ArrayList<ListValue>
                            aValue.value = if (mTagList.size > 0) {
                                mTagList[0].listValueID ?: ""
                            } else {
                                ""
                            }
                            aValue.displayValue = "${aSpinnerEDT.text}"
                        }

                    } else {
                        aValue.value = ""
                        aValue.displayValue = ""
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getSwitchTagValue(
        aSwitchCompatLayout: LinearLayout,
        aValue: AddFormChecklistValue,
        aChild: Int,
        aSwitchCompat: SwitchCompat
    ) {
        try {
            if (aSwitchCompatLayout.tag != null) {
                val aSwitchTag = aSwitchCompatLayout.tag as ChecklistFormTag
                aValue.fieldLabelName = "${aSwitchTag.fieldLabelName}"
                // Switch rows always store "yes" or "no", never an empty value, as long as the
                // layout carries a tag.
                if (aSwitchCompat.isChecked) {
                    aValue.value = "yes"
                } else {
                    aValue.value = "no"
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other readers, this one expects a FormTag on the layout and fills an
     * AddFormValue's internalName. A checked box is stored as "1", an unchecked one as "0".
     */
    private fun getCheckBoxTagValue(
        aCheckBoxLayout: LinearLayout,
        aValue: AddFormValue, aChild: Int, aCheckbox: AppCompatCheckBox
    ) {
        try {
            if (aCheckBoxLayout.tag != null) {
                val aSwitchTag = aCheckBoxLayout.tag as FormTag
                aValue.internalName = "${aSwitchTag.internalName}"
                if (aCheckbox.isChecked) {
                    aValue.value = "1"
                } else {
                    aValue.value = "0"
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
