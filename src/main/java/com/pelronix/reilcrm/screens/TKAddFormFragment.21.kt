/*
 * Reads what the user entered into a dynamically built form and writes it back into the shared
 * value list held by TkAddFormTabController. getFormValue walks every section of myDynamicLAY,
 * hands each row to a set of per-widget readers, and those readers fill one AddFormValue per row
 * from the FormTag stored on that row's views. Signature rows also save their bitmap to a file and
 * point the matching MobileLibraries attachment of every fragment in mFragmentList to that file.
 * mObjectModule, mFragmentList and mFilterFunction are lateinit, so they must be assigned before
 * getFormValue runs.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import android.os.Parcelable
import java.io.File

class TKAddFormFragment : BaseFragment(), Parcelable,
        ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Each child holds one form section and must contain a parent_form_section TextView whose tag
     * is a FormTag, or getFormValue throws while casting.
     */
    lateinit var myDynamicLAY: LinearLayout
    private var mContext: Context? = null
    private lateinit var mObjectModule: Module
    /**
     * Kotlin private is class-wide, so getImageViewTagValue also edits this list on the other
     * TKAddFormFragment instances in mFragmentList.
     */
    private var attachmentList: ArrayList<MobileLibraries> = ArrayList()

    /**
     * Every entry is cast to TKAddFormFragment when a signature is saved.
     */
    lateinit var mFragmentList: ArrayList<Fragment>
    lateinit var mFilterFunction: TKFilterFunction

    // Collects the entered values of all form sections and copies them into the shared save list.
    fun getFormValue() {
        val aLAYCount = myDynamicLAY.childCount
        val aTempCommonArrayList = ArrayList<AddFormValue>()

        // A section whose columnSection is exactly "1" is read as a single column, and any other
        // value goes to getMultipleFormValue.
        for (i in 0 until aLAYCount) {
            val aChild = myDynamicLAY.getChildAt(i)
            val aColumnParent = aChild.findViewById<TextView>(R.id.parent_form_section)
            val aTag: FormTag = aColumnParent.tag as FormTag
            if (aTag.columnSection == "1") {
                getSingleFormValue(aChild, aTempCommonArrayList, i)
            } else {
                getMultipleFormValue(aChild, aTempCommonArrayList, i)
            }
        }

        // The nested loop has no break, so every shared entry with a matching internalName is
        // updated. If two collected values share a name, the later one wins. Collected values with
        // no match in the shared list are dropped.
        for (aTempItem in aTempCommonArrayList) {
            for (item in TkAddFormTabController.aCommonArrayList) {
                if (aTempItem.internalName == item.internalName) {
                    item.value = aTempItem.value
                    item.aDisplayValue = aTempItem.displayValue
                }
            }
        }

    }

    /**
     * Builds one AddFormValue per row of dynamic_parent_layout and appends it to aFormValue. All
     * readers write into the same object, and each one acts only when its own view carries a tag.
     * If a row somehow tagged two widgets, the reader called later would overwrite internalName
     * and value, so the call order decides the result.
     */
    private fun getSingleFormValue(parentView: View, aFormValue: ArrayList<AddFormValue>, aChild: Int) {

        val dynamicParent = parentView.findViewById<LinearLayout>(R.id.dynamic_parent_layout)
        val aLAYCount = dynamicParent.childCount
        for (i in 0 until aLAYCount) {
            val childView = dynamicParent.getChildAt(i)
            val aEditText = childView!!.findViewById<TextInputEditText>(R.id.form_add_EDT)
            val aMultiLineEDT = childView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
            val aSpinnerLAY = childView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
            val aSpinnerEDT = childView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
            val aCheckBoxLayout = childView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
            val aCheckbox = childView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
            val aSwitchCompat = childView.findViewById<SwitchCompat>(R.id.form_switch)
            val aSwitchCompatLayout = childView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
            val aRadioGroup = childView.findViewById<RadioGroup>(R.id.form_radio_group)
            val aRadioGroupLayout = childView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
            val imgAttachedPreview1 = childView.findViewById<ImageView>(R.id.img_attached_preview)
            val rlAttachmentPick1 = childView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
            val aDateTimeCalenderLAY = childView.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
            val aDateTimeCalenderEDT = childView.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
            val aValue = AddFormValue()
            getEditTextTagValue(aEditText, aValue, aChild)
            getMultiTextTagValue(aMultiLineEDT, aValue, aChild)
            getDateTimeCalenderTagValue(aDateTimeCalenderEDT, aValue, aChild, aDateTimeCalenderLAY)
            getSpinnerTagValue(aSpinnerEDT, aValue, aChild, aSpinnerLAY)
            getRadioGroupTagValue(aRadioGroupLayout, aRadioGroup, aValue, aChild)
            getSwitchTagValue(aSwitchCompatLayout, aValue, aChild, aSwitchCompat)
            getCheckBoxTagValue(aCheckBoxLayout, aValue, aChild, aCheckbox)
            getImageViewTagValue(aValue, imgAttachedPreview1)
            aFormValue.add(aValue)

        }

    }

    /**
     * Image and Document values are passed through unchanged. Only a Signature with a non-empty
     * mValue and a bitmap is written to a file first.
     */
    private fun getImageViewTagValue(aValue: AddFormValue, imgAttachedPreview1: ImageView) {
        if (imgAttachedPreview1.tag != null) {
            val aTag = imgAttachedPreview1.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aTag.mFieldType == "Image" || aTag.mFieldType == "Document") {
                aValue.value = aTag.mValue ?: ""
            } else if (aTag.mValue?.isNotEmpty() == true) {
                if (aTag.bitmap != null) {
                    if (aTag.mFieldType == "Signature") {
                        // Save the drawn signature to a file and point the matching attachment of every form fragment to it
                        val aBitmap = aTag.bitmap
                        val aImagePath = Utility.bitmapToFile(aBitmap, mContext, mObjectModule.internalName)
                        // Only the first attachment whose mobileFormFieldID equals the tag's
                        // fieldID is updated in each fragment, because of the break.
                        for (k in 0 until mFragmentList.size) {
                            val object1 = mFragmentList[k] as TKAddFormFragment
                            for (j in 0 until object1.attachmentList.size) {
                                val aLibraries: MobileLibraries = object1.attachmentList[j]
                                if (aTag.fieldID == aLibraries.mobileFormFieldID) {
                                    object1.attachmentList[j].localFilePath = aImagePath
                                    break
                                }
                            }
                        }
                        // File.name keeps only the last path segment, so a path ending in
                        // /sig/sign.png stores "sign.png" in the tag. The bitmap is not cleared
                        // here, so every later call saves it again.
                        val file = File(aImagePath)
                        aTag.mValue = file.name
                    }
                    aValue.value = aTag.mValue ?: ""
                } else {
                    aValue.value = aTag.mValue ?: ""
                }
            } else {
                aValue.value = aTag.mValue ?: ""
            }
        }
    }

    /**
     * A checkbox is stored as "1" when ticked and "0" otherwise. The row's name comes from the tag
     * on the surrounding layout, not on the checkbox.
     */
    private fun getCheckBoxTagValue(aCheckBoxLayout: LinearLayout, aValue: AddFormValue, aChild: Int, aCheckbox: AppCompatCheckBox) {
        if (aCheckBoxLayout.tag != null) {
            val aTag = aCheckBoxLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aCheckbox.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
        }
    }

    /**
     * Like the checkbox reader, but it reads the SwitchCompat state.
     */
    private fun getSwitchTagValue(aSwitchCompatLayout: LinearLayout, aValue: AddFormValue, aChild: Int, aSwitchCompat: SwitchCompat) {
        if (aSwitchCompatLayout.tag != null) {
            val aTag = aSwitchCompatLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aSwitchCompat.isChecked) {
                aValue.value = "1"
            } else {
                aValue.value = "0"
            }
        }
    }

    // The first radio button stands for "1", any other checked button for "0".
    private fun getRadioGroupTagValue(aRadioGroupLayout: LinearLayout, aRadioGroup: RadioGroup, aValue: AddFormValue, aChild: Int) {
        // If no button is checked, value is left as the earlier readers set it. With three buttons
        // and the second one checked, the result is "0".
        if (aRadioGroupLayout.tag != null) {
            val aTag = aRadioGroupLayout.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            for (i in 0 until aRadioGroup.childCount) {
                val aRadioButton = aRadioGroup.getChildAt(i)
                if (aRadioButton is RadioButton) {
                    if (i == 0) {
                        if (aRadioButton.isChecked) {
                            if (aRadioButton.isChecked) {
                                aValue.value = "1"
                            }
                            continue
                        }
                    }
                    if (aRadioButton.isChecked) {
                        aValue.value = "0"
                    }
                }
            }

        }
    }

    /**
     * Despite the spinner-style parameter names, this reads the date/lookup field. For LookupFull
     * (case-insensitive) and multi-select fields, the selected ListValue list is kept in the
     * layout's tag.
     */
    private fun getDateTimeCalenderTagValue(aSpinnerEDT: TextInputEditText, aValue: AddFormValue, aChild: Int, aSpinnerLAY: TextInputLayout) {
        if (aSpinnerEDT.tag != null) {
            val aTag = aSpinnerEDT.tag as FormTag
            aValue.internalName = "${aTag.internalName}"
            if (aTag.mFieldType.equals("LookupFull", ignoreCase = true)) {
                if (aSpinnerLAY.tag != null) {
                    val aListValue: ArrayList<ListValue> = aSpinnerLAY.tag as ArrayList<ListValue>
                    // For IDs 4 and 9 this builds "4,9,", and removeLastChar is applied to that
                    // string before it is stored. An empty list builds an empty string.
                    val sb = StringBuilder()
                    for (i in aListValue.indices) {
                        sb.append(aListValue[i].listValueID)
                        sb.append(",")
                    }
                    val aSelectrecoedValue = sb.toString()
                    aValue.value = mFilterFunction.removeLastChar(aSelectrecoedValue)
                    aValue.displayValue = "${aSpinnerEDT.text}"
                } else {
                    // No selection list on the layout means nothing was picked, so both the value
                    // and the display text are cleared.
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else if (aTag.multiSelect == "1") {
                if (aSpinnerLAY.tag != null) {
                    val aListValue: ArrayList<ListValue> = aSpinnerLAY.tag as ArrayList<ListValue>
                    val sb = StringBuilder()
                    for (i in aListValue.indices) {
                        sb.append(aListValue[i].listValueID)
                        sb.append(",")
                    }
                    val aSelectrecoedValue = sb.toString()
                    aValue.value = mFilterFunction.removeLastChar(aSelectrecoedValue)
                    aValue.displayValue = "${aSpinnerEDT.text}"
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            } else {
                // Any other tagged field here is treated as a date or time, and the visible text
                // is converted to the stored format.
                if (aSpinnerEDT.text!!.isNotEmpty()) {
                    // Convert the shown date from its local format to the database format
                    var aDataLocalFomat: String? = null
                    // This comparison is case-sensitive, unlike the LookupFull check. A "DateTime"
                    // field looks up the format key "DateTimeManual", and any other type uses its
                    // own name, such as "Date".
                    if (aTag.mFieldType.equals("DateTime")) {
                        aDataLocalFomat = TKHelper().getDateTimeFormatBasedOnAction(
                            aTag.mFieldType!!.toString() + "Manual"
                        )
                    } else {
                        aDataLocalFomat = TKHelper().getDateTimeFormatBasedOnAction(
                            aTag.mFieldType!!.toString()
                        )
                    }
                    // The stored format key is the field type plus "DataBase", for example
                    // "DateTimeDataBase".
                    val aDataBaseFomat = TKHelper().getDateTimeFormatBasedOnAction(
                        aTag.mFieldType!!.toString() + "DataBase"
                    )
                    if (aTag.mFieldType.equals("DateTime")) {
                        // The entered DateTime text is expected to end at minutes, so seconds and
                        // milliseconds are appended: "14:30" becomes "14:30:00.000" before
                        // conversion.
                        val aSelectedDate = aSpinnerEDT.text!!.toString() + ":00.000"
                        aValue.value = TKHelper().convertManualDateTime(
                            aSelectedDate,
                            aDataLocalFomat,
                            aDataBaseFomat
                        )
                    } else {
                        aValue.value = TKHelper().convertDateTime(
                            aSpinnerEDT.text!!.toString(),
                            aDataLocalFomat,
                            aDataBaseFomat
                        )
                    }
                    // The display value keeps the text exactly as shown, while value holds the
                    // converted form.
                    aValue.displayValue = "${aSpinnerEDT.text}"
                } else {
                    aValue.value = ""
                    aValue.displayValue = ""
                }
            }
        }
    }

}
