/*
 * Sets up the default state of generated form inputs in a fragment: date-based text fields,
 * fixed-list spinners, two-option dropdowns and two-option switches. Each setup method takes the
 * field's definition (MobileFormField, Field, FieldSubType) and copies its metadata into a FormTag
 * stored on a view's tag. It then fills the visible text and the layout's tag from a default
 * value, or from list data read through mDBHelper. Enabled state comes from the field's isReadOnly
 * and isEditable flags, with a separate rule for one fixed user type. Click and checked-change
 * listeners are attached last, so they capture the lists and views built earlier in the same call.
 */
package com.pelronix.reilcrm.screens

import android.app.DatePickerDialog
import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.util.Calendar

class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
    /**
     * Database helper for field lists, list values and field options. It is lateinit, so any setup
     * method that runs before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Used for empty checks on default values and for passing joined list text through
     * removeLastChar. It has the same lateinit precondition as mDBHelper.
     */
    lateinit var mFilterFunction: TKFilterFunction


    /**
     * Opens a date picker for a text input. The chosen result goes to DatePickerListener, which
     * receives the input, its layout, the format, the field name and the condition name.
     */
    private fun taskDateTimePickerDialog(
        aSpinnerEDT: TextInputEditText, aSpinnerLAY: TextInputLayout, fieldFormat: String,
        aFieldName: String, aConditionName: String
    ) {
        // These are two separate instances. calendar supplies the dialog's initial year, month and
        // day and is also handed to the listener, while today goes to the listener on its own, so
        // changes made through one do not affect the other.
        val calendar = Calendar.getInstance()
        val today = Calendar.getInstance()
        val datePickerListener =
            DatePickerListener(
                this,
                today,
                aSpinnerEDT,
                fieldFormat,
                aFieldName,
                aSpinnerLAY,
                aConditionName,
                calendar
            )
        // The dialog opens on the current date, not on any value already in the field. The cast
        // needs the fragment to be attached so that context is non-null.
        val time = DatePickerDialog(
                    context as Context, datePickerListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
        time.show()
    }

    /**
     * set default value for spinner field
     */
    private fun setSpinnerDefaultValue(
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?,
        aSpinnerLAY: TextInputLayout,
        internalName: String,
        aFiledType: Field,
        aMobileFormField: MobileFormField,
        aTag: FormTag
    ) {
        // There are two paths. With a non-empty default, the raw default is shown and a converted
        // form is kept on the layout's tag. With no default, FixedList fields take their default
        // from list data, and only on this path does the input's tag receive aTag.
        if (!defaultValue.isNullOrEmpty()) {
            // The target pattern depends on the field type: DateTime uses yyyy-MM-dd HH:mm:ss.SSS,
            // DateOnly yyyy-MM-dd and TimeOnly HH:mm. When fieldFormat is empty, the same pattern
            // is passed as both source and target; otherwise fieldFormat is the source. Any other
            // type yields an empty string, so a FixedList with a default ends with an empty layout
            // tag.
            val finalDefaultDate: String =
                if (internalName.equals("DateTime", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    }
                } else if (internalName.equals("DateOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd", "yyyy-MM-dd"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd"
                        )
                    }

                } else if (internalName.equals("TimeOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "HH:mm", "HH:mm"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "HH:mm"
                        )
                    }

                } else {
                   ""
                }
            // The raw default goes into the visible text while the converted value goes on the
            // layout's tag, so display and stored value can differ. For example, DateOnly with
            // fieldFormat dd/MM/yyyy shows the default as given and tags it with the result of
            // converting from dd/MM/yyyy with target yyyy-MM-dd.
            if (!mFilterFunction.isNullOrEmpty(defaultValue)) {
                aSpinnerEDT.setText(defaultValue)
                aSpinnerLAY.tag = finalDefaultDate
            }

        } else {

            // Only FixedList has a fallback when there is no default; other types leave the text
            // untouched and only get the input tag set below.
            if (internalName.equals(
                    "FixedList",
                    ignoreCase = false
                )
            ) {
                // fieldID must be non-null here, or the !! throws NullPointerException. The list
                // ID found for this field keys both the List header and its ListValue rows.
                val fieldID = aMobileFormField.fieldID!!
                val listID =
                    mDBHelper.getFieldListID("FieldList", fieldID)
                val mList =
                    mDBHelper.getListData("List", listID)
                val listValue =
                    mDBHelper.getListValue("ListValue", listID)
                val multipleSelectText = StringBuilder()
                val multipleSelectTag = StringBuilder()
                // With no List header, the field is treated as single-select: the loop stops at
                // the first value whose isDefault is "1".
                if (mList.isNullOrEmpty()) {
                    val tempListValue = ArrayList<ListValue>()
                    for (i in listValue.indices) {
                        if (listValue[i].isDefault == "1") {
                            multipleSelectText.append(listValue[i].textField)
                            multipleSelectText.append(",")
                            multipleSelectTag.append(listValue[i].listValueID)
                            multipleSelectTag.append(",")
                            tempListValue.add(listValue[i])
                            break
                        }
                    }
                    // multiSelect "0" marks the tag as single-select. The text and layout tag get
                    // that one default's textField and listValueID, after the trailing comma is
                    // passed through removeLastChar. If no value is a default, both builders are
                    // empty.
                    aTag.multiSelect ="0"
                    aSpinnerEDT.setText(
                        mFilterFunction.removeLastChar(
                            multipleSelectText.toString()
                        )
                    )
                    aSpinnerLAY.tag =
                        mFilterFunction.removeLastChar(multipleSelectTag.toString())
                } else if (mList[0].isMultiselect == "0") {
                    for (i in listValue.indices) {
                        if (listValue[i].isDefault == "1") {
                            multipleSelectText.append(listValue[i].textField)
                            multipleSelectText.append(",")
                            multipleSelectTag.append(listValue[i].listValueID)
                            multipleSelectTag.append(",")
                            break
                        }
                    }
                    aTag.multiSelect ="0"
                    aSpinnerEDT.setText(
                        mFilterFunction.removeLastChar(
                            multipleSelectText.toString()
                        )
                    )
                    aSpinnerLAY.tag =
                        mFilterFunction.removeLastChar(multipleSelectTag.toString())
                } else {

                    // In multi-select, every default value is collected with no break. For
                    // example, defaults with text A and C build "A,C," before removeLastChar is
                    // applied.
                    val tempListValue = ArrayList<ListValue>()
                    for (i in listValue.indices) {
                        if (listValue[i].isDefault == "1") {
                            multipleSelectText.append(listValue[i].textField)
                            multipleSelectText.append(",")
                            multipleSelectTag.append(listValue[i].listValueID)
                            multipleSelectTag.append(",")
                            tempListValue.add(listValue[i])

                        }
                    }
                    aTag.multiSelect ="1"
                    aSpinnerEDT.setText(
                        mFilterFunction.removeLastChar(
                            multipleSelectText.toString()
                        )
                    )
                    // Unlike the single-select branches, the layout tag here holds the ListValue
                    // objects themselves rather than a comma-joined ID string. Code that reads
                    // this tag must handle both shapes.
                    aSpinnerLAY.tag = tempListValue
                }
            }
            // This is set on the input in every no-default case, including types other than
            // FixedList, so later code can read field metadata from aSpinnerEDT.tag.
            aSpinnerEDT.tag =
                aTag
        }

    }

    /**
     * Does the same date conversion as setSpinnerDefaultValue but has no FixedList fallback. With
     * a default, the text and layout tag are filled; without one, only aTag is stored on the
     * input.
     */
    private fun setCalenderEditTextDefaultValue(
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?,
        aSpinnerLAY: TextInputLayout,
        internalName: String,
        aFiledType: Field,
        aMobileFormField: MobileFormField,
        aTag: FormTag
    ) {
        if (!defaultValue.isNullOrEmpty()) {
            // Pattern choice per type is identical to setSpinnerDefaultValue. A type outside
            // DateTime, DateOnly and TimeOnly gives an empty layout tag.
            val finalDefaultDate:String =
                if (internalName.equals("DateTime", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd HH:mm:ss.SSS"
                        )
                    }
                } else if (internalName.equals("DateOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "yyyy-MM-dd", "yyyy-MM-dd"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "yyyy-MM-dd"
                        )
                    }

                } else if (internalName.equals("TimeOnly", ignoreCase = false)) {
                    if (aFiledType.fieldFormat.isNullOrEmpty()) {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            "HH:mm", "HH:mm"
                        )
                    } else {
                        TKHelper().convertDateTime(
                            defaultValue.toString(),
                            aFiledType.fieldFormat.toString(), "HH:mm"
                        )
                    }

                } else {
                    ""
                }
            if (!mFilterFunction.isNullOrEmpty(defaultValue)) {
                aSpinnerEDT.setText(defaultValue)
                aSpinnerLAY.tag = finalDefaultDate
            }

        } else {
            // This is stored only when there is no default value; with a default, the input's tag
            // is left as it was.
            aSpinnerEDT.tag =
                aTag
        }


    }

    /**
     * Run two option dropDown
     *
     * @param aFiledSubType : field subtype model
     * @param aSpinnerLAY   : Input Layout
     * @param aSpinnerEDT   : Normal edit Text
     */
    private fun twoOptionDropDown(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        defaultValue: String?
    ) {
        // Only the DropdownList subtype is handled; for any other subtype the call changes
        // nothing.
        if (aFiledSubType.internalName.equals("DropdownList", ignoreCase = false)) {
            aSpinnerLAY.visibility = View.VISIBLE
            // The input is not focusable and shows no keyboard or cursor, so a tap reaches the
            // click listener instead of starting text entry.
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.showSoftInputOnFocus = false
            aSpinnerEDT.isCursorVisible = false
            aSpinnerLAY.hint = aMobileFormField.fieldName

            // FormTag carries the field's ID, name, type, subtype, comma flag, length and decimal
            // places, and is stored on the input so later code can read its metadata.
            val lFormTag = FormTag()
            lFormTag.fieldID = aMobileFormField.fieldID
            lFormTag.fieldName = aMobileFormField.fieldName
            lFormTag.internalName = aFiledType.internalName
            lFormTag.mFieldType = aFiledSubType.internalName
            lFormTag.commaSeparate = aFiledType.isCommaSeperated
            lFormTag.fieldLength = aFiledType.fieldLength
            lFormTag.decimalPlace = aFiledType.decimalPlace
            aSpinnerEDT.tag = lFormTag

            //Required, Error field show in Red
            if (aMobileFormField.isRequired.equals("1", ignoreCase = false)) {
                markRequiredInRed(aSpinnerLAY)
            } else if (aMobileFormField.isRequired.equals("0", ignoreCase = false)) {
                    markNotRequired(aSpinnerLAY)
            }
            // For the user type matching this fixed identifier, only isReadOnly decides: "1"
            // disables and "0" enables. For all other users, isEditable "0" or any unlisted value
            // disables, and "1" defers to isReadOnly. An isReadOnly value other than "0" or "1"
            // leaves isEnabled unchanged.
            if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                    if (aMobileFormField.isReadOnly.equals("1", ignoreCase = false)) {
                        aSpinnerEDT.isEnabled =false
                    } else if (aMobileFormField.isReadOnly.equals("0", ignoreCase = false)) {
                        aSpinnerEDT.isEnabled =true
                    }
            } else {
                    when (aMobileFormField.isEditable) {
                        "0" -> aSpinnerEDT.isEnabled =false
                        "1" -> if (aMobileFormField.isReadOnly.equals("1", ignoreCase = false)) {
                            aSpinnerEDT.isEnabled =false
                        } else if (aMobileFormField.isReadOnly.equals("0", ignoreCase = false)) {
                            aSpinnerEDT.isEnabled =true
                        }
                        else -> aSpinnerEDT.isEnabled =false
                    }
            }
            // The list always has exactly two entries: index 0 is value1 and stands for "1" or
            // true, and index 1 is value2 and stands for "0" or false.
            val spinnerDataList = ArrayList<DropDownList>()
            // creating and adding static list value in models
            val lFieldOptions =
                mDBHelper.getFieldOptions("FieldOption", aMobileFormField.fieldID!!)
            // fieldID is dereferenced with !! just above, so a field without an ID throws before
            // this loop runs.
            for (position in 0 until 2) {
                val mDropDownList = DropDownList()
                if (position == 0) {
                    mDropDownList.mValue = lFieldOptions.value1
                    mDropDownList.setChecked(false)
                    // For example, default "TRUE" checks entry 0, shows value1 and tags the layout
                    // "1", while "false" checks entry 1 and tags "0". A null or any other value
                    // checks neither entry and sets no text or tag.
                    if (defaultValue == "1" || defaultValue.equals("true", ignoreCase = true)) {
                        mDropDownList.setChecked(true)
                        aSpinnerEDT.setText(lFieldOptions.value1)
                        aSpinnerLAY.setTag("1")
                    }
                } else {
                    if (position == 1) {
                        mDropDownList.mValue = lFieldOptions.value2
                        mDropDownList.setChecked(false)
                        if (defaultValue == "0" || defaultValue.equals("false", ignoreCase = true)) {
                            mDropDownList.setChecked(true)
                            aSpinnerEDT.setText(lFieldOptions.value2)
                            aSpinnerLAY.setTag("0")
                        }
                    }
                }
                spinnerDataList.add(mDropDownList)

            }

            // The listener captures spinnerDataList, so the dialog shows these two entries with
            // the check state set from the default.
            aSpinnerEDT.setOnClickListener {
                customDropDownDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    spinnerDataList,
                    aMobileFormField.fieldName
                )
            }

        }
    }

    /**
     * Run two option Switch
     *
     * @param aFiledSubType       : field subtype model
     * @param aSwitchCompatLayout : Switch layout
     * @param aSwitchCompat       : Switch
     */
    private fun twoOptionSwitch(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat,
        defaultValue: String?
    ) {
        // The switch is shown on every call regardless of subtype. The field name becomes the
        // switch's text, and showText false hides its on/off labels.
        aSwitchCompatLayout.visibility = View.VISIBLE
        aSwitchCompat.text = aMobileFormField.fieldName
        aSwitchCompat.showText = false
        // Unlike the dropdown tag, this one has no fieldID, fieldLength or decimalPlace. It is
        // stored on the surrounding layout rather than on the switch.
        val lFormTag = FormTag()
        lFormTag.fieldName = aMobileFormField.fieldName
        lFormTag.internalName = aFiledType.internalName
        lFormTag.mFieldType = aFiledSubType.internalName
        lFormTag.commaSeparate = aFiledType.isCommaSeperated
        aSwitchCompatLayout.tag = lFormTag
        //Required, Error field show in Red
        if (aMobileFormField.isRequired.equals("1", ignoreCase = false)) {
                markRequiredInRed(aSwitchCompat)
        } else if (aMobileFormField.isRequired.equals("0", ignoreCase = false)) {
                markNotRequired(aSwitchCompat)
        }
        // Follows the same enable rules as twoOptionDropDown, applied to the switch.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            if (aMobileFormField.isReadOnly.equals("1", ignoreCase = false)) {
                aSwitchCompat.isEnabled =false
            } else if (aMobileFormField.isReadOnly.equals("0", ignoreCase = false)) {
                aSwitchCompat.isEnabled =true
            }
        } else {
                when (aMobileFormField.isEditable) {
                    "0" -> aSwitchCompat.isEnabled =false
                    "1" -> if (aMobileFormField.isReadOnly.equals("1", ignoreCase = false)) {
                        aSwitchCompat.isEnabled =false
                    } else if (aMobileFormField.isReadOnly.equals("0", ignoreCase = false)) {
                        aSwitchCompat.isEnabled =true
                    }
                    else -> aSwitchCompat.isEnabled =false
                }
        }
        // For example, "1" or "True" checks the switch, while "0", "yes" or an empty or null
        // default leaves it off.
        if(defaultValue.isNullOrEmpty()){
            aSwitchCompat.isChecked = false
        }else{
            aSwitchCompat.isChecked = defaultValue == "1" || defaultValue.equals("true",ignoreCase = true)
        }

        // The listener is attached after the initial isChecked assignment, so setting the default
        // does not trigger it.
        aSwitchCompat.setOnCheckedChangeListener(TwoOptionSwitchListener(aSwitchCompat))
    }

}
