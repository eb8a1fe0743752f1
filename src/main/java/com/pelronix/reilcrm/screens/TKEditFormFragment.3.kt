/*
 * Fills the edit form's input widgets from previously saved values and from lookup results. Each
 * helper reads the FormTag stored in a widget's tag (or in its layout's tag), matches its
 * internalName against the AddFormValue entries, and writes the matching value into the widget.
 * Spinner-style fields also keep their selection data in the TextInputLayout tag: a ListValue
 * list, the raw stored string, or a normalised "1"/"0". Their edit text shows display names that
 * mDBHelper resolves from the database. mDBHelper and mFilterFunction are lateinit, so both must
 * be assigned before any spinner helper runs, or the first access throws.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcelable
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat

// Excerpt: part 3 of the TKEditFormFragment class. This part holds the helpers that fill
// switch, radio, text, and spinner fields from saved form values and the lookup data.
// Members used here but declared in other parts:
//   fun getData(selectedId: ArrayList<String>): ArrayList<ListValue>
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack{
    /**
     * Used by the spinner helpers to load field definitions, field sub-types, dropdown options and
     * display names for stored ids.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Supplies removeLastChar, which trims the trailing comma left by joining lookup names.
     */
    private lateinit var mFilterFunction: TKFilterFunction

    /**
     * Checks the switch when the saved entry whose internalName matches the layout's FormTag holds
     * "1" or "true" (any case), and unchecks it for any other value. The loop does not stop at the
     * first match, so with duplicate entries the last one decides. A layout without a tag leaves
     * the switch as it was.
     */
    private fun setSwitchTagValue(
        aSwitchCompatLayout: LinearLayout, aModuleValues: ArrayList<AddFormValue>,
        aChild: Int, aSwitchCompat: SwitchCompat
    ) {
        if (aSwitchCompatLayout.tag!=null) {
            val tag: FormTag = aSwitchCompatLayout.tag as FormTag
            for (i in 0 until aModuleValues.size) {
                if (tag.internalName.equals(aModuleValues[i].internalName)) {
                    aSwitchCompat.isChecked =
                        aModuleValues[i].value.equals("1") ||
                                aModuleValues[i].value.equals("true", ignoreCase = true)
                }
            }
        }
    }

    /**
     * A true value ("1" or "true", any case) selects the child at position 0 and tags it "1". A
     * false value ("0" or "false") selects position 1 and tags it "0". Any other value leaves the
     * group unchanged. Because the children are cast straight to RadioButton, positions 0 and 1
     * must hold RadioButtons whenever a matching true or false value exists.
     */
    private fun setRadioGroupTagValue(
        aRadioGroupLayout: LinearLayout, aRadioGroup:
        RadioGroup, aModuleValues: ArrayList<AddFormValue>, aChild: Int
    ) {
        if (aRadioGroupLayout.tag!=null) {
            val formTag: FormTag = aRadioGroupLayout.tag as FormTag
            for (i in 0 until aModuleValues.size) {
                if (formTag.internalName.equals(aModuleValues[i].internalName)) {
                    for (j in 0 until aRadioGroup.childCount) {
                        if (aModuleValues[i].value.equals("1") ||
                            aModuleValues[i].value.equals(
                                "true",
                                ignoreCase = true
                            )
                        ) {
                            val selectedOption =
                                aRadioGroup.getChildAt(0) as RadioButton
                            selectedOption.isChecked = true
                            selectedOption.tag = "1"
                        }
                        if (aModuleValues[i].value.equals("0") ||
                            aModuleValues[i].value.equals(
                                "false",
                                ignoreCase = true
                            )
                        ) {
                            val selectedOption =
                                aRadioGroup.getChildAt(1) as RadioButton
                            selectedOption.isChecked = true
                            selectedOption.tag = "0"
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the matching saved value into the multi-line field. Every match overwrites the
     * previous one, and a missing match leaves the existing text in place.
     */
    private fun setMultiTextTagValue(
        aMultiLineEDT: TextInputEditText, selectedValue: ArrayList<AddFormValue>,
        aChild: Int
    ) {
        if (aMultiLineEDT.tag!=null) {
            val formTag: FormTag = aMultiLineEDT.tag as FormTag
            for (i in 0 until selectedValue.size) {
                if (formTag.internalName.equals(selectedValue[i].internalName)) {
                    aMultiLineEDT.setText(selectedValue[i].value)
                }
            }
        }
    }

    /**
     * Works the same way as the multi-line helper, but for a single-line field: the last saved
     * entry with the field's internalName sets the text.
     */
    private fun setEditTextTagValue(
        aEditText: TextInputEditText, selectedValue: ArrayList<AddFormValue>, aChild: Int
    ) {
        if (aEditText.tag!=null) {
            val formTag: FormTag = aEditText.tag as FormTag
            for (i in 0 until selectedValue.size) {
                if (formTag.internalName.equals(selectedValue[i].internalName)) {
                    aEditText.setText(selectedValue[i].value)
                }
            }
        }
    }

    /**
     * Decides whether the spinner shows the lookup selection just returned in aValue or a saved
     * value. The lookup's field definition is loaded from aValue.fieldID. When the spinner's
     * internalName equals that field's internalName, the layout tag receives getData(selectedId)
     * and the text receives the joined names from getDataValue. Otherwise a matching saved value
     * is formatted by setSpinnerValueLookup.
     */
    private fun setSpinnerTagValue(
        aSpinnerEDT: TextInputEditText, aValue: LookUpPassData, aChild: Int,
        aSpinnerLAY: TextInputLayout, aModuleValues: ArrayList<AddFormValue>
        , aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>
    ) {
        if (aSpinnerEDT.tag!=null) {
            val formTag: FormTag = aSpinnerEDT.tag as FormTag
            var value: Field? = Field()
            if (aValue.fieldID != null) {
                value = mDBHelper.getFieldDetails("Field",aValue.fieldID!!)
            } else {
                value = null
            }
            // With saved values present, every entry is checked, and the returned lookup takes
            // priority over a saved value for the same field. For example, a spinner named
            // AccountID whose lookup field is also AccountID shows the looked-up names even if a
            // saved AccountID entry exists.
            if (aModuleValues.size>0) {
                for (i in 0 until aModuleValues.size) {
                    if (formTag.internalName.equals(aModuleValues[i].internalName)) {
                        if (formTag.internalName.equals(value!!.internalName)) {
                            aSpinnerLAY.tag = if (aValue.selectedId != null) {
                                getData(aValue.selectedId!!)
                            } else {
                                null
                            }
                            aSpinnerEDT.setText(getDataValue(aValue))
                        } else {
                            // Takes the assignment at the same index i as the saved value.
                            // aLookUpFieldAssignment must therefore be aligned with aModuleValues
                            // and be at least as long wherever this branch is reached.
                            setSpinnerValueLookup(
                                aLookUpFieldAssignment.get(i).assignToFieldID,
                                aSpinnerLAY, aSpinnerEDT, aModuleValues.get(i)
                            )
                        }
                    } else if (formTag.internalName.equals(value!!.internalName)) {
                        aSpinnerLAY.tag = if (aValue.selectedId != null) {
                            getData(aValue.selectedId!!)
                        } else {
                            null
                        }
                        aSpinnerEDT.setText(getDataValue(aValue))
                    }
                }
            } else {
                // With no saved values at all, only the returned lookup can fill the spinner.
                if (formTag.internalName.equals(value!!.internalName)) {
                    aSpinnerLAY.tag = if (aValue.selectedId != null) {
                        getData(aValue.selectedId!!)
                    } else {
                        null
                    }
                    aSpinnerEDT.setText(getDataValue(aValue))
                }
            }
        }
    }

    /**
     * Formats one saved value according to the sub-type of the field identified by
     * assignToFieldID. Both the field and its sub-type ids must be present, because they are
     * forced non-null. An empty saved value leaves the tag and text untouched.
     */
    private fun setSpinnerValueLookup(
        assignToFieldID: String?, aSpinnerLAY: TextInputLayout, aSpinnerEDT
        : TextInputEditText, aModuleValues: AddFormValue
    ) {
        val aField= mDBHelper.getFieldDetails("Field",assignToFieldID!!)
        val fieldSubTypDetails=mDBHelper.getFieldSubTypDetails("FieldSubType"
            ,aField.fieldSubTypeID!!,aField.fieldTypeID!!)
        if (!aModuleValues.value.equals("")) {
            // For DateTime the tag keeps the raw stored string, and the text is re-rendered from
            // the stored "yyyy-MM-dd HH:mm:ss.SSS" form into fieldFormat. Without a format it is
            // rendered back into the same pattern. A stored string in another shape makes parse
            // throw ParseException.
            if (fieldSubTypDetails.internalName.equals("DateTime")) {
                aSpinnerLAY.tag = aModuleValues.value
                if (!aField.fieldFormat.isNullOrEmpty()) {
                    aSpinnerEDT.setText(
                        SimpleDateFormat(aField.fieldFormat).format(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value)
                        )
                    )
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(aModuleValues.value)
                        )
                    )
                }
            } else if (fieldSubTypDetails.internalName.equals("DateOnly")) {
                // Works like DateTime, but the stored form is "yyyy-MM-dd".
                aSpinnerLAY.tag = aModuleValues.value
                if (!aField.fieldFormat.isNullOrEmpty()) {
                    aSpinnerEDT.setText(
                        SimpleDateFormat(aField.fieldFormat).format(
                            SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value)
                        )
                    )
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd").format(
                            SimpleDateFormat("yyyy-MM-dd").parse(aModuleValues.value)
                        )
                    )
                }
            } else if (fieldSubTypDetails.internalName.equals("TimeOnly")) {
                // Stored times use "HH:mm". For example, "14:05" with fieldFormat "hh:mm a"
                // displays as "02:05 PM" in an English locale.
                aSpinnerLAY.tag = aModuleValues.value
                if (!aField.fieldFormat.isNullOrEmpty()) {
                    aSpinnerEDT.setText(
                        SimpleDateFormat(aField.fieldFormat).format(
                            SimpleDateFormat("HH:mm").parse(aModuleValues.value)
                        )
                    )
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("HH:mm").format(
                            SimpleDateFormat("HH:mm").parse(aModuleValues.value)
                        )
                    )
                }
            } else if (fieldSubTypDetails.internalName.equals("DropdownList")) {
                // The DropdownList options come from the FieldOption row of the spinner's own
                // field, not from the assigned field. value1 is shown for "1" or "true", value2
                // for "0" or "false", and the tag is normalised to "1" or "0". Any other value
                // keeps the raw tag and leaves the text unchanged.
                aSpinnerLAY.tag = aModuleValues.value
                val formTag: FormTag = aSpinnerEDT.tag as FormTag
                val aFieldOption= mDBHelper.getFieldOptions("FieldOption",formTag.fieldID!!)
                for (i in 0 until 2) {
                    val lookUpData = DropDownList()
                    if (i == 0) {
                        lookUpData.mValue = aFieldOption.value1
                        lookUpData.checked = false

                        if (aModuleValues.value == "1" ||
                            aModuleValues.value.equals("true", ignoreCase = true)
                        ) {
                            lookUpData.checked = true
                            aSpinnerEDT.setText(aFieldOption.value1)
                            aSpinnerLAY.tag = "1"
                        }
                    } else if (i == 1) {
                        lookUpData.mValue = aFieldOption.value2
                        lookUpData.checked = false
                        if (aModuleValues.value == "0" ||
                            aModuleValues.value.equals("false", ignoreCase = true)
                        ) {
                            lookUpData.checked = true
                            aSpinnerEDT.setText(aFieldOption.value2)
                            aSpinnerLAY.tag = "0"
                        }
                    }
                }
            } else if (fieldSubTypDetails.internalName.equals("FixedList")
                || fieldSubTypDetails.internalName.equals("LookupLite")
            ) {
                // FixedList and LookupLite values are comma-separated ids. Each id becomes a
                // ListValue carrying only listValueID, and its display name is resolved as
                // described below. For example, "7,9" resolving to North and South yields the text
                // "North,South" once the trailing comma is trimmed.
                val listValue=ArrayList<ListValue>()
                aSpinnerLAY.tag = aModuleValues.value
                val formTag: FormTag = aSpinnerEDT.tag as FormTag
                val selectedId = aModuleValues.value!!.split(",")
                var value = ""
                val sep = StringBuilder()
                for (i in selectedId.indices) {
                    val aValue=ListValue()
                    aValue.listValueID=selectedId[i]
                    listValue.add(aValue)
                    var aName= mDBHelper.getAssiginedUserNAme("User",selectedId[i])
                    // An empty user name falls back to the list-value name. If that is also empty,
                    // the next step uses the business record name.
                    if (aName==""){
                        aName= mDBHelper.getFieldListName("ListValue",selectedId[i])
                    }
                    if (aName==""){
                        // Only the first FieldLookup row of the spinner's field is used to pick
                        // the module whose table holds the business name. With no such row, the
                        // name stays empty and only the comma is appended.
                        val aFieldLookUp= mDBHelper.getFiledLookupIDList("FieldLookup",formTag.fieldID!!)
                        if (aFieldLookUp.size>0){
                            val internalName= mDBHelper.getModuleInternalName("Module",aFieldLookUp.get(0).moduleID.toString())
                            aName= mDBHelper.getBusinessName(internalName,selectedId[i])
                        }
                    }
                    sep.append(aName)
                    sep.append(",")
                    // Reassigned on every pass with the same growing list, so after the loop the
                    // tag holds the ListValue entries for all ids.
                    aSpinnerLAY.tag=listValue
                }
                value =sep.toString()
                aSpinnerEDT.setText(mFilterFunction.removeLastChar(value))
            } else {
                // Any other sub-type stores and shows the raw saved string unchanged.
                aSpinnerLAY.tag = aModuleValues.value
                aSpinnerEDT.setText(aModuleValues.value)
            }
        }
    }

    /**
     * Builds the display text for every selected lookup id by reading that record through
     * getLookUpModuleValues and joining the names with commas. Contacts and Contact join the
     * FirstName and Surname keys. User reads SurName, with a capital N. Every other module reads
     * the column named internalName plus "Name", for example AccountName for Account. A missing
     * key is appended as the text null. selectedId and internalName must be non-null, because both
     * are forced.
     */
    private fun getDataValue(aLookUpData: LookUpPassData): String {
        val selectedId = aLookUpData.selectedId
        val selectedValue = StringBuilder()
        for (i in 0 until selectedId!!.size) {
            val autoEntryTableValues = mDBHelper.getLookUpModuleValues(
                aLookUpData.internalName!!,selectedId[i])
            if (aLookUpData.internalName.equals("Contacts") || aLookUpData.internalName.equals(
                    "Contact")) {
                val mFirstName: String? =
                    autoEntryTableValues["FirstName"] as String?
                val mSurName: String? =
                    autoEntryTableValues["Surname"] as String?
                selectedValue.append("$mFirstName $mSurName")
                selectedValue.append(",")
            } else if (aLookUpData.internalName.equals("User")) {
                val mFirstName: String? =
                    autoEntryTableValues["FirstName"] as String?
                val mSurName: String? =
                    autoEntryTableValues["SurName"] as String?
                selectedValue.append("$mFirstName $mSurName")
                selectedValue.append(",")
            } else {
                val mValue: String? = autoEntryTableValues[aLookUpData.internalName + "Name"] as String?
                selectedValue.append(mValue)
                selectedValue.append(",")
            }
        }
        var name = ""
        // Strips the single trailing comma. An empty selection returns an empty string instead of
        // failing on substring with a negative end.
        if (selectedId.size > 0) {
            name = selectedValue.toString()
            name = name.substring(0, selectedValue.toString().length - 1)
        }
        return name
    }

}
