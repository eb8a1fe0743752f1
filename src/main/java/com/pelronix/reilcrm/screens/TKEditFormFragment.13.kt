/*
 * Runs configured action-builder rules when a date field on a dynamically built edit form changes,
 * loses focus or gains focus, and fills a list-type field from stored business values. The three
 * date handlers share one pattern. Each walks the rule list, sends concat rules to the action
 * builder, and keeps only the rules whose trigger type matches the event. It hands each kept rule
 * on its own, in a one-element list, to setDateAction or dateAndTimeActionBuilder. The list filler
 * resolves display names through mDBHelper, then sets the edit text, its input type, the layout
 * tag and the saved old and current text. mActionBuilder, mDBHelper, mFilterFunction, myDynamicLAY
 * and mFragmentList are lateinit and must be assigned before any of these methods run.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.text.InputType
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListModel
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

@Suppress("UNCHECKED_CAST")
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Passed to the action builder for concat rules and force-unwrapped with !! when the
     * invalid-date alert is shown, so it must be non-null by the time a leave or focus rule
     * rejects a date.
     */
    private var mContext: Context? = null

    /**
     * Form container handed to getActionBuilderFunction before a concat rule is checked.
     */
    lateinit var myDynamicLAY: LinearLayout

    /**
     * setFixedListSelectedValue appends Status entries here for the embedded task screen;
     * callDateChangeActionBuilder takes a parameter of the same name that shadows this field
     * inside that method.
     */
    private var aTaskCommonVal: ArrayList<CommonSaveValue> = ArrayList()

    /**
     * Form ID forwarded to getActionBuilderFunction together with the literal "2".
     */
    private var mFormID: String = ""

    /**
     * Only when true does setFixedListSelectedValue add a Status entry to aTaskCommonVal.
     */
    private var isTask: Boolean = false

    lateinit var mActionBuilder: TKActionBuilder

    lateinit var mDBHelper: TKDbHelper

    private lateinit var mFilterFunction: TKFilterFunction

    /**
     * Fragment list forwarded to getActionBuilderFunction for concat rules.
     */
    private lateinit var mFragmentList: ArrayList<Fragment>

    /**
     * Tagged with the class's simple name and used to log the field ID and value returned by
     * concat checks.
     */
    private val mLogger: Logger = getLogger(TKEditFormFragment::class.java.simpleName)


    /**
     * Handles a changed date value: for every non-concat rule triggered by FieldOnChange, when the
     * edit text is not empty, passes that rule to setDateAction with the task values and writes
     * aDate, formatted with aTag.mFieldFormat, into both the edit text and textValue. Unlike the
     * leave and focus handlers, it neither matches the rule's actionValue slots against the field
     * nor validates the text. A null rule list does nothing.
     */
    fun callDateChangeActionBuilder(
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        aTag: FormTag,
        aDate: Calendar,
        aTaskCommonVal: ArrayList<CommonSaveValue>
    ) {
        if (actionBilderSaveValue != null) {
            try {

                for (i in 0 until actionBilderSaveValue.size) {
                    val triggerOnTypeInternalName =
                        actionBilderSaveValue[i].triggerOnTypeInternalName

                    val triggerActionInternalName =
                        actionBilderSaveValue[i].triggerActionInternalName

                    if (!triggerActionInternalName.equals(
                            "ConcatAction",
                            ignoreCase = true
                        )
                    ) {
                        // isActionBilder is rechecked for every rule. The trigger name is compared
                        // case-sensitively, while the ConcatAction test ignores case.
                        if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnChange"
                        ) {

                            val fieldValue = aEditText.text.toString()

                            if (fieldValue.isNotEmpty()) {

                                // A fresh one-element list lets the action builder see only the
                                // rule currently being processed.
                                val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                list.add(actionBilderSaveValue[i])

                                val isDateTimeActionBilder = mActionBuilder.setDateAction(

                                    "Date", aTaskCommonVal, list
                                )

                                if (isDateTimeActionBilder) {

                                    aEditText.setText(

                                        SimpleDateFormat(aTag.mFieldFormat).format(aDate.time)

                                    )

                                } else {

                                    aEditText.setText(

                                        SimpleDateFormat(aTag.mFieldFormat).format(aDate.time)

                                    )

                                }

                                // textValue is set from the same formatter as the displayed text,
                                // so the saved value matches what the user sees; with a pattern
                                // such as dd/MM/yyyy both get a two-digit day, a two-digit month
                                // and a four-digit year.
                                aSaveValue.textValue = SimpleDateFormat(aTag.mFieldFormat)
                                    .format(aDate.time)

                            }
                        }
                    }

                }
            } catch (e: Exception) {

                // Any exception ends the loop, so the rules after the failing one are not run for
                // this change.
                e.printStackTrace()

            }
        }
    }

    /**
     * Handles a date field losing focus. For each non-concat FieldOnLeave rule that names this
     * field in one of its four actionValue slots, a non-empty text must pass TKHelper.isDateValid
     * for the field's format before dateAndTimeActionBuilder runs; otherwise an alert is shown. A
     * matching rule that does not name the field runs without those checks. ConcatAction rules go
     * to the action builder instead.
     */
    fun callDateLeaveActionBuilder(
        aSaveValue: CommonSaveValue,
        aFiledType: Field,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout
    ) {
        try {

            if (aSaveValue.isActionBilder) {
                if (actionBilderSaveValue != null) {
                    for (i in 0 until actionBilderSaveValue.size) {
                        val triggerOnTypeInternalName =
                            actionBilderSaveValue[i].triggerOnTypeInternalName

                        val triggerActionInternalName =
                            actionBilderSaveValue[i].triggerActionInternalName

                        // The rule itself; its actionValue1 to actionValue4 slots hold the
                        // internal names the rule refers to.
                        val actionBuilderValueList =
                            actionBilderSaveValue[i]

                        if (!triggerActionInternalName.equals(
                                "ConcatAction",
                                ignoreCase = true
                            )
                        ) {

                            // A rule counts as tied to this field when any of its four action
                            // values equals the field's internal name, ignoring case.
                            if (actionBuilderValueList.actionValue1.equals(
                                    aFiledType.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue2.equals(
                                    aFiledType.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue3.equals(
                                    aFiledType.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue4.equals(
                                    aFiledType.internalName, ignoreCase = true
                                )
                            ) {
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave"
                                ) {

                                    val fieldValue = aEditText.text.toString()

                                    if (fieldValue.isNotEmpty()) {

                                        // The text is checked against the field's own fieldFormat,
                                        // so a value typed in another layout raises the "Invalid
                                        // Date" alert and no action runs.
                                        if (TKHelper().isDateValid(
                                                aEditText.text.toString(),
                                                aFiledType.fieldFormat.toString()
                                            )
                                        ) {

                                            val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                            list.add(actionBilderSaveValue[i])

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aFiledType,
                                                list,
                                                aSaveValue,
                                                "FieldOnLeave"
                                            )

                                            // The one-element list is local and is emptied after
                                            // the builder call, once that rule has been handled.
                                            list.clear()

                                        } else {

                                            val helper = TKHelper()
                                            helper.showAlert(
                                                mContext!!,
                                                "Invalid Date " + aFiledType.fieldName
                                            )
                                        }

                                    }
                                }
                            } else {
                                // Rules that do not name this field in their action values run on
                                // every leave event, even when the text is empty or not a valid
                                // date.
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnLeave"
                                ) {
                                    val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                    list.add(actionBilderSaveValue[i])

                                    dateAndTimeActionBuilder(
                                        aEditText,
                                        aEditTextInputLAY,
                                        aFiledType,
                                        list,
                                        aSaveValue,
                                        "FieldOnLeave"
                                    )

                                    list.clear()
                                }
                            }
                        }

                        /*****************************
                         *
                         * If Concat Action enter here
                         *
                         */

                        else {

                            // For concat rules the builder is first set up with the context,
                            // layout, fragment list, "2" and the form ID. It is then asked which
                            // concat target belongs to this field and trigger; a null field ID is
                            // sent as an empty string.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "2",
                                mFormID
                            )

                            val mMainFieldList = mActionBuilder.checkConcatActionBuilder(
                                aFiledType.fieldID ?: "",
                                "FieldOnLeave"
                            )

                            // The result is read as the field ID at index 0 and the value at index
                            // 1, and is only logged here.
                            if (mMainFieldList.size > 0) {

                                mLogger.e("FieldId", mMainFieldList[0])
                                mLogger.e("Value", mMainFieldList[1])
                            }
                        }
                    }
                }

            }

        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so a failing rule leaves the later rules of
            // this leave event unprocessed.
            e.printStackTrace()

        }
    }

    /**
     * Same flow as the leave handler but keyed on FieldOnFocus. The isActionBilder and null-list
     * checks sit outside the try, so only errors inside the rule loop are caught.
     */
    private fun callDateEnterActionBuilder(
        aEditText: TextInputEditText,
        aEditTextInputLAY: TextInputLayout,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue,
        aField: Field
    ) {
        if (aSaveValue.isActionBilder) {
            if (actionBilderSaveValue != null) {
                try {
                    for (i in 0 until actionBilderSaveValue.size) {
                        val triggerOnTypeInternalName =
                            actionBilderSaveValue[i].triggerOnTypeInternalName

                        val triggerActionInternalName =
                            actionBilderSaveValue[i].triggerActionInternalName

                        val actionBuilderValueList =
                            actionBilderSaveValue[i]

                        if (!triggerActionInternalName.equals(
                                "ConcatAction",
                                ignoreCase = true
                            )
                        ) {

                            // The field is matched by internal name against all four action value
                            // slots, ignoring case, as in the leave handler.
                            if (actionBuilderValueList.actionValue1.equals(
                                    aField.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue2.equals(
                                    aField.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue3.equals(
                                    aField.internalName, ignoreCase = true
                                ) ||
                                actionBuilderValueList.actionValue4.equals(
                                    aField.internalName, ignoreCase = true
                                )
                            ) {
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus"
                                ) {

                                    val fieldValue = aEditText.text.toString()

                                    if (fieldValue.isNotEmpty()) {

                                        // Date validity is judged by the field's fieldFormat; the
                                        // alert names the field by its display name.
                                        if (TKHelper().isDateValid(
                                                aEditText.text.toString(),
                                                aField.fieldFormat.toString()
                                            )
                                        ) {

                                            val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                            list.add(actionBilderSaveValue[i])

                                            dateAndTimeActionBuilder(
                                                aEditText,
                                                aEditTextInputLAY,
                                                aField,
                                                list,
                                                aSaveValue,
                                                "FieldOnFocus"
                                            )

                                            list.clear()

                                        } else {

                                            val helper = TKHelper()
                                            helper.showAlert(
                                                mContext!!,
                                                "Invalid Date " + aField.fieldName
                                            )
                                        }
                                    }

                                }
                            } else {

                                // Rules not tied to this field run on focus without any emptiness
                                // or date check.
                                if (aSaveValue.isActionBilder && triggerOnTypeInternalName == "FieldOnFocus"
                                ) {

                                    val list = java.util.ArrayList<ActionBuilderSaveValue>()

                                    list.add(actionBilderSaveValue[i])

                                    dateAndTimeActionBuilder(
                                        aEditText,
                                        aEditTextInputLAY,
                                        aField,
                                        list,
                                        aSaveValue,
                                        "FieldOnFocus"
                                    )

                                    list.clear()
                                }
                            }
                        } else {

                            // Concat rules prepare the builder with the same arguments as on
                            // leave, then query it with the FieldOnFocus trigger.
                            mActionBuilder.getActionBuilderFunction(
                                mContext,
                                myDynamicLAY,
                                mFragmentList,
                                "2",
                                mFormID
                            )

                            val mMainFieldList = mActionBuilder.checkConcatActionBuilder(
                                aField.fieldID ?: "",
                                "FieldOnFocus"
                            )

                            // Index 0 is logged as the field ID and index 1 as the value; nothing
                            // else is done with the result.
                            if (mMainFieldList.size > 0) {

                                mLogger.e("FieldId", mMainFieldList[0])
                                mLogger.e("Value", mMainFieldList[1])
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Printed and swallowed; remaining focus rules are skipped after a failure.
                    e.printStackTrace()

                }
            }
        }
    }

    /**
     * Shows the saved choice of a list-type field. The field's list ID decides, through the first
     * List row, whether it is single or multi select. Single select shows one ListValue name and
     * keeps the raw ID as the layout tag. Multi select splits the stored IDs on commas, shows
     * their names joined by commas and keeps a ListValue list as the tag.
     */
    private fun setFixedListSelectedValue(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aTag: FormTag,
        aBusinessValues: HashMap<String, String>,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aMobileFormField: MobileFormField,
        aSaveValue: CommonSaveValue
    ) {
        // setColumnValue takes the field's raw stored value from the business values by subtype,
        // and that value is looked up as a ListValue ID to get its display name.
        val fieldListName: String = mDBHelper.getFieldListName(
            "ListValue", mFilterFunction.setColumnValue(
                aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
            )
        )

        // The form field's ID is force-unwrapped and used to find its list ID in the FieldList
        // table.
        val fieldList = mDBHelper.getFieldListID(
            "FieldList", aMobileFormField.fieldID!!
        )

        // With no list ID, no text or save values are set; only the tag assignment at the end
        // runs.
        if (fieldList.isNotEmpty()) {

            // Only the first row returned for the list decides the mode; "0" means single select,
            // and any other value leads to the multi-select branch.
            if ((mDBHelper.getListData("List", fieldList)[0] as ListModel).isMultiselect == "0") {
                aTag.multiSelect = "0"
                // For single select the layout tag is the raw value string, while the multi-select
                // branch stores a ListValue list, so readers of the tag must handle both types.
                aSpinnerLAY.tag = mFilterFunction.setColumnValue(
                    aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
                )

                /***
                 *
                 * Embedded Task Screen value
                 *
                 */
                if (aFiledType.internalName.equals("Status", ignoreCase = true) && isTask) {
                    // The entry carries the field name, internal name, subtype as type and raw ID
                    // as value; every call appends, so loading the same field twice adds two
                    // entries.
                    val mCommonSaveValue = CommonSaveValue()
                    mCommonSaveValue.fieldName = aMobileFormField.fieldName
                    mCommonSaveValue.internalName = aFiledType.internalName
                    mCommonSaveValue.fieldType = aFiledSubType.internalName
                    mCommonSaveValue.value = mFilterFunction.setColumnValue(
                        aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
                    )

                    aTaskCommonVal.add(mCommonSaveValue)
                }

                // A name with a line break gets a multi-line, sentence-capitalised input;
                // otherwise a single-line input with word capitalisation is used.
                if (fieldListName.contains("\n")) {
                    aSpinnerEDT.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                } else {
                    aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                }
                aSpinnerEDT.setText(fieldListName)

                // oldValue and textValue both start as the displayed name, so they are equal right
                // after loading.
                aSaveValue.oldValue = (aSpinnerEDT.text.toString())
                aSaveValue.textValue = (aSpinnerEDT.text.toString())

            } else if (!aBusinessValues.isEmpty()) {
                aTag.multiSelect = "1"

                // For example, a stored value "12,15" splits into "12" and "15". Each becomes a
                // ListValue with that ID, and its name plus a comma is appended, giving
                // "NameA,NameB,".
                val selectedIDs = mFilterFunction.setColumnValue(
                    aBusinessValues, aFiledType, aFiledSubType.internalName.toString()
                ).split(",")

                val stringSelectedName = StringBuilder()

                val listDataValue = ArrayList<ListValue>()

                for (i in 0 until selectedIDs.size) {

                    val listValue = ListValue()

                    listValue.listValueID = selectedIDs[i]
                    listDataValue.add(listValue)

                    stringSelectedName.append(mDBHelper.getFieldListName("ListValue", selectedIDs[i]))
                    stringSelectedName.append(",")
                }

                // The check runs on the joined names, so one multi-line name makes the whole field
                // multi-line.
                if (stringSelectedName.contains("\n")) {
                    aSpinnerEDT.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                } else {
                    aSpinnerEDT.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                }

                aSpinnerLAY.tag = listDataValue

                // The joined string always ends with a comma at this point and is passed through
                // removeLastChar before display.
                aSpinnerEDT.setText(mFilterFunction.removeLastChar(stringSelectedName.toString()))

                aSaveValue.oldValue = (aSpinnerEDT.text.toString())
                aSaveValue.textValue = (aSpinnerEDT.text.toString())
            }
        }



        // The tag is set on every path, including when no list was found, so later handlers can
        // read the field format and multiSelect flag from the edit text.
        aSpinnerEDT.tag = aTag
    }

}
