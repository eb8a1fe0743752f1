/*
 * Builds the input widgets of an edit form from field definitions and the record's stored business
 * values, and wires each widget to the dialog that changes its value. Lookup fields read their
 * lookup row from the database helper and open a single-choice or multi-choice dialog over either
 * assigned users or a filtered module list. Time, date and date-time fields read the raw stored
 * value through the filter function and keep it on the layout tag and as the save value's old
 * value. They show a converted form in the edit text, and their calendar icon first calls the
 * action-builder hook and then opens a picker. Two-option dropdowns copy field metadata into a
 * FormTag, apply required, read-only and hidden attributes, and offer a two-entry list. mDBHelper,
 * mFilterFunction, myDynamicLAY and mFragmentList are lateinit, so they must be assigned before
 * any creation method runs.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Besides being a Fragment, the class is a search query listener, a subgrid refresher, Parcelable,
 * and a listener for embedded and back edits.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Every database read below goes through this helper: lookup rows, module names, field options
     * and user lists. Using it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Dynamic form container, handed to the filter function together with mFragmentList when a
     * non-user lookup is built.
     */
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Supplies each field's stored column value and the filtered lookup lists.
     */
    private lateinit var mFilterFunction: TKFilterFunction
    private lateinit var mFragmentList: ArrayList<Fragment>

    /**
     * These four flags never enable or show anything. They act only on fields whose own isReadOnly
     * or isHiddenField is "1", and the "all" and "selected" variants have the same effect here.
     */
    private var isHiddenAllField = false
    private var isHiddenOnlySelectedField = false
    private var isReadOnlyAllField = false
    private var isReadOnlySelectedField = false
    /**
     * When true, date-time fields with task start, due or completion names open the task picker
     * instead of the generic one.
     */
    var isTask = false
    /**
     * Sets up a lookup field. Only the first FieldLookup row counts. If there is none, no dialog
     * is wired, but the tag is still attached at the end.
     */
    private fun lookupLiteCreation(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aMobileFormField: MobileFormField,
        aTag: FormTag,
        aFiledType: Field,
        aSaveValue: CommonSaveValue
    ) {
        var listData: java.util.ArrayList<ListValue> = java.util.ArrayList<ListValue>()
        // fieldID must be non-null, or the !! throws NullPointerException.
        val filedLookUpIDList =
            mDBHelper.getFiledLookupIDList("FieldLookup", aMobileFormField.fieldID!!)
        if (filedLookUpIDList.size > 0) {
            val lookUpInternalName = mDBHelper.getModuleInternalName(
                "Module",
                filedLookUpIDList[0].moduleID.toString()
            )
            // User-module lookups list assigned users. Any other module gets its list from the
            // filter function.
            if (lookUpInternalName == "User") {
                // isSecurity stays true unless a non-null, non-empty security role exists, so the
                // full assigned list is the fallback. For example, a null or empty securityRoleID
                // leads to mDBHelper.assignedList.
                var isSecurity: Boolean = true
                if (filedLookUpIDList[0].securityRoleID != null) {
                    if (!filedLookUpIDList[0].securityRoleID.equals("")) {
                        // The role and user ID strings both pass through INConditionConverts
                        // before the security query runs. A null userID is passed as an empty
                        // string.
                        val securityRole: String =
                            TKHelper().INConditionConverts(filedLookUpIDList[0].securityRoleID ?: "")
                        val userList: String =
                            TKHelper().INConditionConverts(filedLookUpIDList[0].userID ?: "")
                        listData.addAll(mDBHelper.getAssignedListSecurity(securityRole, userList))
                        isSecurity = false
                    }
                }
                if (isSecurity) {
                    listData = mDBHelper.assignedList
                }
                // Only the exact string "0" gives the single-choice dialog. Any other value,
                // including "1" or null, opens the multi-choice dialog.
                if (filedLookUpIDList[0].isMultiselect == "0") {
                    // The mode is recorded on the tag that is attached to the edit text at the end
                    // of this method.
                    aTag.multiSelect = "0"
                    customSingleDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        listData, aMobileFormField.fieldName, aFiledType, aSaveValue
                    )
                } else {
                    aTag.multiSelect = "1"
                    customMultiDialog(
                        aSpinnerEDT, aSpinnerLAY, listData, aMobileFormField.fieldName,
                        aSaveValue, aFiledType
                    )
                }
            } else {
                // Runs with mode "2" on the dynamic layout and fragment list before the same
                // filter function is asked for the lookup list.
                mFilterFunction.getFilterFunction(myDynamicLAY, mFragmentList, "2")

                val filterList: ArrayList<ListValue> = mFilterFunction.getFilterLookupList(
                    filedLookUpIDList, lookUpInternalName
                )
                if (filedLookUpIDList[0].isMultiselect == "0") {
                    aTag.multiSelect = "0"
                    customSingleDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        filterList, aMobileFormField.fieldName, aFiledType, aSaveValue
                    )
                } else {
                    aTag.multiSelect = "1"
                    customMultiDialog(
                        aSpinnerEDT,
                        aSpinnerLAY, filterList, aMobileFormField.fieldName, aSaveValue, aFiledType
                    )
                }
            }
        }
        // The tag is assigned after the dialog setup, so it carries the multiSelect value chosen
        // above. It is assigned even when no lookup row was found.
        aSpinnerEDT.tag = aTag
    }


    /**
     * Time-only field. The stored value is read with the "HH:mm" pattern and shown in the field's
     * own format.
     */
    private fun timeOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: java.util.HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        // Falls back to "HH:mm" when fieldFormat is null or blank. With the fallback, the stored
        // and display patterns are the same.
        val mInputFormat: String = aFiledType.fieldFormat.let {
            if (it.isNullOrBlank()) {
                "HH:mm"
            } else {
                aFiledType.fieldFormat
            }
        }
        // The raw value is looked up in the business values by the field and its subtype's
        // internal name.
        val fieldTypeVal = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        // The unconverted value goes on the layout tag and into oldValue. Only the edit text holds
        // the converted display form.
        aSpinnerLAY.tag = fieldTypeVal
        aSaveValue.oldValue = fieldTypeVal
        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                fieldTypeVal,
                "HH:mm",
                mInputFormat
            )
        )
        // Each tap runs the action-builder hook first, then opens the time picker with the same
        // fallback format.
        aCalenderIcon.setOnClickListener(
            View.OnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY,
                    actionBilderSaveValue,aSaveValue,aFiledType)
                timePickerDialog(
                    aSpinnerEDT, aSpinnerLAY, aFiledType.fieldFormat.let {
                        if (it.isNullOrBlank()) {
                            "HH:mm"
                        } else {
                            aFiledType.fieldFormat
                        }
                    },
                    actionBilderSaveValue,aSaveValue,aFiledType
                )
            }

        )

    }


    /**
     * Date-only field. The stored value is read with the "yyyy-MM-dd" pattern.
     */
    private fun dateOnlyCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        // Falls back to "dd/mm/yyyy" when no format is set. The result is computed once and reused
        // both for the initial text and for the picker.
        val mInputFormat: String = aFiledType.fieldFormat.let {
            if (it.isNullOrBlank()) {
                "dd/mm/yyyy"
            } else {
                aFiledType.fieldFormat
            }
        }
        val fieldTypeVal = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        aSpinnerLAY.tag = fieldTypeVal
        aSaveValue.oldValue = fieldTypeVal

        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                fieldTypeVal,
                "yyyy-MM-dd",
                mInputFormat
            )
        )
        // Each tap runs the action-builder hook, then opens the date picker with the format
        // computed at creation time.
        aCalenderIcon.setOnClickListener(
            View.OnClickListener {
                aEvent -> callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY,
                actionBilderSaveValue,aSaveValue,aFiledType)
                datePickerDialog(
                    aSpinnerEDT, aSpinnerLAY,
                    mInputFormat,
                    actionBilderSaveValue,aSaveValue,aFiledType
                )
            }
        )


    }
    /**
     * Date-time field. The stored value is read with millisecond precision and the picker is
     * chosen by the field's internal name and isTask.
     */
    private fun dateTimeCreation(
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: HashMap<String, String>,
        aMobileFormField: MobileFormField,
        actionBilderSaveValue:ArrayList<ActionBuilderSaveValue> ,
        aSaveValue: CommonSaveValue
    ) {
        // Falls back to "dd/mm/yyyy HH:mm" when fieldFormat is null or blank.
        val mInputFormat: String = aFiledType.fieldFormat.let {
            if (it.isNullOrBlank()) {
                "dd/mm/yyyy HH:mm"
            } else {
                aFiledType.fieldFormat
            }
        }
        val fieldTypeVal = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        aSpinnerLAY.tag = fieldTypeVal
        aSaveValue.oldValue = fieldTypeVal
        // Converts from the stored "yyyy-MM-dd HH:mm:ss.SSS" pattern to the display format.
        aSpinnerEDT.setText(
            TKHelper().convertDateTime(
                fieldTypeVal,
                "yyyy-MM-dd HH:mm:ss.SSS",
                mInputFormat
            )
        )

        // The action-builder hook always runs first. Task fields then get
        // taskDateTimePickerDialog, which receives no action-builder list or save value. Every
        // other field gets the generic picker, which does receive them.
        aCalenderIcon.setOnClickListener(
            View.OnClickListener {
                callDateEnterActionBuilder(aSpinnerEDT, aSpinnerLAY,
                    actionBilderSaveValue,aSaveValue,aFiledType)
                // Names are compared case-insensitively. For example, "startdate" with isTask true
                // passes the key "StartDate", and "StartOn" passes "StartOn".
                if ((aFiledType.internalName.equals("StartDate", true) ||
                            aFiledType.internalName.equals("StartOn", true)) && isTask) {
                    taskDateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        aFiledType.fieldFormat.let {
                            if (it.isNullOrBlank()) {
                                "dd/mm/yyyy HH:mm"
                            } else {
                                aFiledType.fieldFormat
                            }
                        },if(aFiledType.internalName.equals("StartDate", true))"StartDate"
                        else "StartOn","")
                } else if ((aFiledType.internalName.equals("DueDate", true) ||
                            aFiledType.internalName.equals("DueOn", true)) && isTask) {
                    // For "DueDate" or "DueOn", the third string argument names the due field
                    // being picked.
                    taskDateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        aFiledType.fieldFormat.let {
                            if (it.isNullOrBlank()) {
                                "dd/mm/yyyy HH:mm"
                            } else {
                                aFiledType.fieldFormat
                            }
                        },if(aFiledType.internalName.equals("DueDate", true))"DueDate"
                    else "DueOn"
                        ,if(aFiledType.internalName.equals("StartDate", true))"StartDate"
                        else "StartOn"
                    )
                }else  if ((aFiledType.internalName.equals("DateCompleted", true) ||
                        aFiledType.internalName.equals("CompletedOn", true)) && isTask) {
                    // "DateCompleted" or "CompletedOn" with isTask true also goes to the task
                    // picker, keyed by the matching name.
                    taskDateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        aFiledType.fieldFormat.let {
                            if (it.isNullOrBlank()) {
                                "dd/mm/yyyy HH:mm"
                            } else {
                                aFiledType.fieldFormat
                            }
                        },if(aFiledType.internalName.equals("DateCompleted", true))"DateCompleted"
                        else "CompletedOn",if(aFiledType.internalName.equals("StartDate", true))"StartDate"
                        else "StartOn")
                }else {
                    // Any other name, or any date-time field when isTask is false, uses the
                    // generic picker with the format computed at creation.
                    dateTimePickerDialog(
                        aSpinnerEDT, aSpinnerLAY,
                        mInputFormat, actionBilderSaveValue,aSaveValue,aFiledType
                    )
                }
            })


    }

    /**
     * Two-option dropdown. A stored "1" or "0" is shown as one of the two option labels, and the
     * edit text opens a choice dialog instead of accepting typing.
     */
    private fun twoOptionDropDown(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        defaultValue: String,
        aBusinessValues: HashMap<String, String>,
        aSaveValue: CommonSaveValue
    ) {
        aSpinnerLAY.visibility = View.VISIBLE
        // With no focus, no soft keyboard and no cursor, the value can only change through the
        // dialog opened on click.
        aSpinnerEDT.setFocusable(false)
        aSpinnerEDT.setShowSoftInputOnFocus(false)
        aSpinnerEDT.setCursorVisible(false)
        aSpinnerLAY.hint = aMobileFormField.fieldName
        // The FormTag copies the field's metadata onto the edit text: name, internal name,
        // subtype, format, length and decimal places.
        val mTag = FormTag()
        mTag.fieldName = aMobileFormField.fieldName
        mTag.internalName = aFiledType.internalName
        mTag.mFieldType = aFiledSubType.internalName
        mTag.commaSeparate = aFiledType.isCommaSeperated
        mTag.mFieldFormat = aFiledType.fieldFormat
        mTag.fieldID = aFiledType.fieldID
        mTag.fieldLength = aFiledType.fieldLength
        mTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = mTag

        //Field Attributes applied
        if (aMobileFormField.isRequired == "1") {
            markRequiredInRed(aSpinnerLAY)
        } else if (aMobileFormField.isRequired == "0") {
            markNotRequired(aSpinnerLAY)
        }

        // For the current user type that equals this fixed identifier, only isReadOnly decides.
        // Values other than "1" or "0" leave the enabled state unchanged.
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.isReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            } else if (aMobileFormField.isReadOnly == "0") {
                aSpinnerEDT.isEnabled = true
            }
        } else {
            // For other user types, isEditable gates the field. "0" or any unknown value disables
            // it, and "1" defers to isReadOnly.
            when (aMobileFormField.isEditable) {
                "0" -> {
                    aSpinnerEDT.isEnabled = false
                }

                "1" -> {
                    if (aMobileFormField.isReadOnly == "1") {
                        aSpinnerEDT.isEnabled = false
                    } else if (aMobileFormField.isReadOnly == "0") {
                        aSpinnerEDT.isEnabled = true
                    }
                }

                else -> {
                    aSpinnerEDT.isEnabled = false
                }
            }
        }

        // These checks can only disable the field further. They never re-enable one that was
        // disabled above.
        if (isReadOnlyAllField) {
            if (aMobileFormField.isReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.isReadOnly == "1") {
                aSpinnerEDT.isEnabled = false
            }
        }

        // When the flag is set and the field is marked hidden, both the edit text and its layout
        // are removed from the layout with GONE.
        if (isHiddenAllField) {
            if (aMobileFormField.isHiddenField == "1") {
                aSpinnerEDT.visibility = View.GONE
                aSpinnerLAY.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.isHiddenField == "1") {
                aSpinnerEDT.visibility = View.GONE
                aSpinnerLAY.visibility = View.GONE
            }
        }
        // The two option labels come from the FieldOption row. fieldID must be non-null, or the !!
        // throws NullPointerException.
        val mFieldOptions: FieldOption = mDBHelper.getFieldOptions("FieldOption",aMobileFormField.fieldID!!)
        // A value of "1" selects value1 and "0" selects value2. Any other value, such as an empty
        // string, checks neither entry and leaves the text unset.
        val booleanValue = mFilterFunction.setColumnValue(
            aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
        )
        aSpinnerLAY.setTag(
            mFilterFunction.setColumnValue(
                aBusinessValues,
                aFiledType, aFiledSubType.internalName.toString()
            )
        )
        val list: ArrayList<DropDownList> = ArrayList<DropDownList>()
        // Builds exactly two entries, value1 first. For example, booleanValue "0" gives value1
        // unchecked and value2 checked, sets the text and textValue to value2, and sets oldValue
        // to "0".
        for (i in 0..1) {
            val mDropdown: DropDownList = DropDownList()
            if (i == 0) {
                mDropdown.mValue = mFieldOptions.value1
                mDropdown.setChecked(booleanValue == "1")
            } else if (i == 1) {
                mDropdown.mValue = mFieldOptions.value2
                mDropdown.setChecked(booleanValue == "0")
            }
            if (booleanValue == "1") {
                aSpinnerEDT.setText(mFieldOptions.value1)
                aSaveValue.textValue = mFieldOptions.value1
            } else if (booleanValue == "0") {
                aSpinnerEDT.setText(mFieldOptions.value2)
                aSaveValue.textValue = mFieldOptions.value2
            }
            aSaveValue.oldValue = booleanValue
            list.add(mDropdown)
        }
        // The listener captures this list, so the same two entry objects are passed to the dialog
        // each time the field is tapped.
        aSpinnerEDT.setOnClickListener(
            View.OnClickListener { aEvent ->
                customDropDownDialog(
                    aSpinnerEDT,
                    aSpinnerLAY,
                    list, aMobileFormField.fieldName, aSaveValue
                )
            })

    }



}
