/*
 * Builds and keeps in step the dynamic form fields of an add-record screen, whose inputs sit in
 * nested LinearLayouts under myDynamicLAY and each carry a FormTag as their view tag.
 * multiLineTextCreation sets up one multi-line input from its MobileFormField, Field and
 * FieldSubType and tags it, so later passes can find it by internal name. When a first-name or
 * surname input loses focus, setContactName walks every two-column section and rewrites the
 * read-only ContactName input. setSingleContactName walks the single-column rows and, depending on
 * an action string, clears, fills or recomputes date and contact fields. Due dates it computes are
 * appended to the shared aTaskCommonVal list.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Extends the file-picker BaseFragment and implements ListenerEmbEdit, Parcelable and
 * EmbeddedSubgridRefresh. The view-walking methods below read the lateinit properties
 * myDynamicLAY, mActionBuilder and mFragmentList, so these must be assigned first, because reading
 * an unassigned lateinit property throws.
 */
class TKAddFormFragment : BaseFragment(),
    ListenerEmbEdit,
    Parcelable, EmbeddedSubgridRefresh {
    /**
     * Root of the dynamic form. The walking methods cast findViewById results without null checks,
     * so each child must contain the expected nested views or the cast throws.
     */
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Dereferenced with !! in multiLineTextCreation and passed to the action builder, so it must
     * be non-null before any field is built.
     */
    private var mContext: Context? = null

    /**
     * Supplies getActionBuilderFunction and getCurrentDateBasedOnFormat, so it must be assigned
     * before an action-builder field is built or a Task_Complete pass runs.
     */
    lateinit var mActionBuilder: TKActionBuilder
    private var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>? = null

    /**
     * Shared list of saved values. setSingleContactName reads its StartDate entry and appends a
     * DueDate entry on every Task1 pass, so repeated passes add further entries rather than
     * replacing one.
     */
    private var aTaskCommonVal = ArrayList<CommonSaveValue>()

    /**
     * Handed unchanged to the action builder together with the whole form layout.
     */
    lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * Passed to the action builder as the form ID; it stays empty unless assigned elsewhere.
     */
    private var mFormID = ""

    private fun setMultiFocusChange(
        aEditText: TextInputEditText,
        aFiledSubType: FieldSubType,
        aFiledType: Field
    ) {
        // Acts only on focus loss, so the name is rebuilt once the user leaves a field rather than
        // on every keystroke.
        aEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    // The module name is compared ignoring case, while the subtype and field
                    // internal names must match exactly.
                    if (mObjectModule.internalName.equals(
                            "Contact",
                            true
                        ) && aFiledSubType.internalName.equals("SingleFreeText")
                    ) {
                        if (aFiledType.internalName.equals("FirstName")) {
                            // Adds the text and a trailing space to mContactname. setContactName
                            // then rebuilds ContactName from the current FirstName and Surname
                            // inputs themselves.
                            mContactname.append(aEditText.text).append(" ")
                            setContactName()
                        } else if (aFiledType.internalName.equals("Surname")) {
                            mContactname.append(aEditText.text).append(" ")
                            setContactName()
                        }
                    }
                }
            }
    }


    /**
     * Walks myDynamicLAY, then each dynamic_parent_layout, then each form_two_column_section. Each
     * non-empty column is handed to setColumnContactName, so a ContactName field is refreshed
     * wherever it sits, and empty columns are skipped.
     */
    private fun setContactName() {
        val mNestedCount = myDynamicLAY.childCount
        for (nest in 0 until mNestedCount) {
            val mNestLay = myDynamicLAY.getChildAt(nest)
                .findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val mColumnCount = mNestLay.childCount
            for (count in 0 until mColumnCount) {
                val mBaseLay = mNestLay.getChildAt(count)
                    .findViewById<View>(R.id.form_two_column_section) as LinearLayout

                var columnOne = mBaseLay.findViewById(R.id.form_column_one) as LinearLayout
                var columnTwo = mBaseLay.findViewById(R.id.form_column_two) as LinearLayout

                val mColumnOneCount = columnOne.childCount
                val mColumnTwoCount = columnTwo.childCount


                if (mColumnOneCount > 0) {
                    setColumnContactName(mColumnOneCount, columnOne)
                }
                if (mColumnTwoCount > 0) {
                    setColumnContactName(mColumnTwoCount, columnTwo)
                }
            }
        }

    }

    /**
     * Makes two passes over one column. The first pass collects the FirstName and Surname text and
     * stops early once both are found. The second writes them, joined by a space, into the first
     * ContactName input whose FormTag is read-only ("1"). Names are looked up only within this
     * column. Example: FirstName "Ana" and Surname "Lee" give "Ana Lee".
     */
    private fun setColumnContactName(aColOneCount: Int, aColumnOne: LinearLayout) {
        var firstName: String? = null
        var contactName: String? = null
        for (count in 0 until aColOneCount) {
            val mBaseLay = aColumnOne.getChildAt(count)
                .findViewById<View>(R.id.form_inflate_edit_EDT) as TextInputEditText
            // Untagged inputs are skipped; a non-null tag must be a FormTag or the cast throws.
            val tag = mBaseLay.tag
            if (tag != null) {
                var mFormTag = tag as FormTag

                if (mFormTag.internalName.equals("FirstName")) {
                    firstName = getTextValue(mBaseLay)
                }
                if (mFormTag.internalName.equals("Surname")) {
                    contactName = getTextValue(mBaseLay)
                }
                if (firstName != null && contactName != null) {
                    break
                }
            }
        }

        for (count in 0 until aColOneCount) {
            val mBaseLay = aColumnOne.getChildAt(count)
                .findViewById<View>(R.id.form_inflate_edit_EDT) as TextInputEditText

            val tag = mBaseLay.tag
            if (tag != null) {
                var mFormTag = tag as FormTag

                if (mFormTag.internalName.equals("ContactName")) {
                    // Editable ContactName inputs are left untouched, so a name the user typed is
                    // not overwritten.
                    if (mFormTag.mReadOnly == "1") {
                        mBaseLay.setText(firstName + " " + contactName)
                        break
                    }
                }
            }
        }

    }

    /**
     * Configures one multi-line input in a fixed order: hint, FormTag, required styling, enabled
     * state, input type or height cap, text listener, default value, length limit, then the focus
     * listener. When aSaveValue is flagged for the action builder, the builder also runs over the
     * whole form and more listeners are attached.
     */
    private fun multiLineTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMultiLineEDT: TextInputEditText,
        aMulEditTextInput: TextInputLayout,
        aType: String,
        mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        aMulEditTextInput.hint = aMobileFormField.fieldName

        /* Form Tag */
        var mFormTag = FormTag()
        mFormTag.fieldName = aMobileFormField.fieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        mFormTag.fieldID = aFiledType.fieldID
        mFormTag.fieldLength = aFiledType.fieldLength
        mFormTag.decimalPlace = aFiledType.decimalPlace
        aMultiLineEDT.tag = mFormTag

        // Only "1" and "0" change the styling; any other value leaves the layout as inflated.
        if (aMobileFormField.isRequired.equals("1")) {
            markRequiredInRed(aMulEditTextInput)
        } else if (aMobileFormField.isRequired.equals("0")) {
            markNotRequired(aMulEditTextInput)
        }

        // For the user type that matches this fixed identifier (compared ignoring case), only
        // isReadOnly decides. For every other user, isEditable must be "1" before isReadOnly is
        // consulted, and any other isEditable value disables the input. Example: isEditable "1"
        // with isReadOnly "0" enables the input, while isEditable "2" disables it. An isReadOnly
        // value other than "0" or "1" leaves the enabled state as it was.
        if (
            TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)
        ) {
            if (aMobileFormField.isReadOnly.equals("1")) {
                aMultiLineEDT.isEnabled = false
            } else if (aMobileFormField.isReadOnly.equals("0")) {
                aMultiLineEDT.isEnabled = true
            }
        } else {
            when (aMobileFormField.isEditable) {
                "0" -> {
                    aMultiLineEDT.isEnabled = false
                }

                "1" -> {
                    if (aMobileFormField.isReadOnly.equals("1")) {
                        aMultiLineEDT.isEnabled = false
                    } else if (aMobileFormField.isReadOnly.equals("0")) {
                        aMultiLineEDT.isEnabled = true
                    }
                }

                else -> {
                    aMultiLineEDT.isEnabled = false
                }
            }
        }


        /*---------------------------AutoGrow Check Line------------------------------------------*/
        if (aMobileFormField.isAllowAutoGrow.equals("1")) {
            // Auto-grow fields get multi-line, sentence-capitalised text input so they expand with
            // their content.
            aMultiLineEDT.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        } else if (aMobileFormField.isRequired.equals("0")) {
            aMultiLineEDT.isScrollContainer
            // Caps the height using TKHelper.pxFromDp with 100; the !! throws if mContext is still
            // null.
            aMultiLineEDT.maxHeight = TKHelper.pxFromDp(mContext!!, 100)
        }


        /*-------------------EditText Listener------------------------*/
        editTextChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType.isCommaSeperated)

        /*--------------------Set Default Value-----------------------*/
        setDefaultValue(aMultiLineEDT, aFiledType.defaultValue)


        // Uses the same fieldLength that was copied into the FormTag above.
        TKHelper().setFiledLength(aMultiLineEDT, aFiledType.fieldLength)


        /* ----------------Multi FreeText--------------------------------- */
        editTextConcatFocusChangeListener(
            aMultiLineEDT,
            aMulEditTextInput,
            aFiledType
        )

        // When the value belongs to the action builder, the builder runs over the entire form with
        // "1" and mFormID. The concat focus listener is then registered a second time, along with
        // an action listener.
        if (aSaveValue.isActionBilder) {

            mActionBuilder.getActionBuilderFunction(
                mContext,
                myDynamicLAY,
                mFragmentList, "1", mFormID
            )

            editTextConcatFocusChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)
            editTextConcatActionChangeListener(aMultiLineEDT, aMulEditTextInput, aFiledType)
        }


    }

    /**
     * For each row of myDynamicLAY, first gathers FirstName and Surname from the form_add_EDT
     * inputs. It then rescans the row and acts on the first field matching aFormAction. "Task"
     * clears a RecordID spinner and "Task1" fills DueDate. "Task_InProgress" clears a
     * DateCompleted or CompletedOn field and "Task_Complete" sets it to the current date. Any
     * other action writes the joined name into a read-only ContactName input. Every child must
     * contain form_add_EDT, form_spinner_EDT and form_spinner_LAY, or the casts throw.
     */
    internal fun setSingleContactName(aFormAction: String) {
        var mNestedCount = myDynamicLAY.childCount
        for (nest in 0 until mNestedCount) {
            // Reset for each row, so names from one row never fill the ContactName of another.
            var firstName: String? = null
            var surName: String? = null
            val mNestLay = myDynamicLAY.getChildAt(nest)
                .findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val mColumnCount = mNestLay.childCount
            for (count in 0 until mColumnCount) {
                val mBaseLay = mNestLay.getChildAt(count)

                val singleFreeText =
                    mBaseLay.findViewById<View>(R.id.form_add_EDT) as TextInputEditText

                val tag = singleFreeText.tag
                if (tag != null) {
                    var mFormTag = tag as FormTag

                    if (mFormTag.internalName.equals("FirstName")) {
                        firstName = getTextValue(singleFreeText)
                    }
                    if (mFormTag.internalName.equals("Surname")) {
                        surName = getTextValue(singleFreeText)
                    }

                    if (firstName != null && surName != null) {
                        break
                    }
                }
            }

            for (count in 0 until mColumnCount) {
                val mBaseLay = mNestLay.getChildAt(count)

                var contactNameEDT = mBaseLay.findViewById<View>(R.id.form_add_EDT) as TextInputEditText
                var dueDateEDT = mBaseLay.findViewById<View>(R.id.form_spinner_EDT) as TextInputEditText
                var dueDateLAY = mBaseLay.findViewById<View>(R.id.form_spinner_LAY) as TextInputLayout



                // Action strings are compared exactly. The task branches are checked first, so the
                // ContactName branch runs only when aFormAction matches none of them.
                if (aFormAction == "Task") {

                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        if (mSpinnerFormTag.internalName.equals("RecordID")) {
                            dueDateEDT.setText("")
                            // The layout tag holds the stored value apart from the displayed text,
                            // so both are cleared.
                            dueDateLAY.tag = ""
                            break
                        }
                    }

                } else if (aFormAction == "Task1") {
                    var dueDate = Date()

                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        if (mSpinnerFormTag.internalName.equals("DueDate")) {

                            var startDateTime = ""
                            // There is no break, so if several entries match StartDate (ignoring
                            // case), the last one wins.
                            for (task in aTaskCommonVal) {
                                if (task.internalName.equals(
                                        "StartDate",
                                        true
                                    )
                                ) {
                                    startDateTime = "${task.value}"
                                }
                            }
                            // The StartDate value must use the yyyy-MM-dd HH:mm:ss.SSS pattern. If
                            // no entry matched, parse gets the initial value and throws
                            // ParseException.
                            val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDateTime)

                            // The due date defaults to 30 minutes after the start date
                            startDate.minutes = startDate.minutes + 30

                            // The text uses the field's own format when it has one, and otherwise
                            // the storage pattern. Date normalises overflowing minutes, so a 10:45
                            // start becomes 11:15, rolling over the hour or day as needed.
                            if (mSpinnerFormTag.mFieldFormat.isNullOrEmpty()) {
                                dueDateEDT.setText(
                                    java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                                        startDate.time
                                    )
                                )
                            } else {
                                dueDateEDT.setText(
                                    java.text.SimpleDateFormat(mSpinnerFormTag.mFieldFormat).format(
                                        startDate.time
                                    )
                                )
                            }
                            // The layout tag always keeps the yyyy-MM-dd HH:mm:ss.SSS pattern,
                            // whatever display format the text uses.
                            dueDateLAY.tag =
                                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(startDate.time)


                            // Records the computed due date under the FormTag's field name,
                            // internal name and type, then stops scanning this row.
                            var mDueDateCom = CommonSaveValue()
                            mDueDateCom.fieldName = mSpinnerFormTag.fieldName
                            mDueDateCom.internalName = mSpinnerFormTag.internalName
                            mDueDateCom.fieldType = mSpinnerFormTag.mFieldType
                            mDueDateCom.value = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(startDate.time)
                            aTaskCommonVal.add(mDueDateCom)
                            break
                        }
                    }
                } else if (aFormAction == "Task2") {

                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        // Task2 only finds the first completion-date field in the row and stops
                        // there without changing it.
                        if (mSpinnerFormTag.internalName.equals("DateCompleted") || mSpinnerFormTag.internalName.equals(
                                "CompletedOn"
                            )
                        ) {

                            if (aFormAction == "Task_InProgress") {
                                dueDateEDT.setText("")
                                dueDateLAY.tag = ""
                            }

                            break
                        }
                    }
                } else if (aFormAction == "Task_InProgress" || aFormAction == "Task_Complete") {
                    if (dueDateEDT.tag != null) {
                        var mSpinnerFormTag = dueDateEDT.tag as FormTag
                        if (mSpinnerFormTag.internalName.equals("DateCompleted") || mSpinnerFormTag.internalName.equals(
                                "CompletedOn"
                            )
                        ) {

                            // In-progress clears the completion date. Task_Complete instead has
                            // the action builder fill it with the current date, using the field's
                            // type and format.
                            if (aFormAction == "Task_InProgress") {
                                dueDateEDT.setText("")
                                dueDateLAY.tag = ""
                            } else {
                                mActionBuilder.getCurrentDateBasedOnFormat(
                                    mSpinnerFormTag.mFieldType,
                                    mSpinnerFormTag.mFieldFormat,
                                    dueDateEDT,
                                    dueDateLAY
                                )
                            }

                            break
                        }
                    }
                } else if (contactNameEDT.tag != null) {
                    var mFormTag = contactNameEDT.tag as FormTag
                    if (mFormTag.internalName.equals("ContactName")) {
                        if (mFormTag.mReadOnly == "1") {
                            // Joins the names with one space, and stops at the first read-only
                            // ContactName input in the row.
                            contactNameEDT.setText(firstName + " " + surName)
                            break
                        }
                    }
                }
            }
        }
    }


}
