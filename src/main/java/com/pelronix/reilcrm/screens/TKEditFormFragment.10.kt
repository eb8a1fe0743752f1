/*
 * Builds one tap-to-pick form field (a lookup, fixed list or date) from the field's metadata, sets
 * its initial value and attaches the click handler that opens its picker. The edit text carries a
 * FormTag describing the field, the layout's tag holds the raw value to save (an id or a
 * timestamp), and the edit text shows the readable text. Task date defaults and task module
 * choices go into the shared aTaskCommonVal list. Start fields must therefore be built before due
 * or completed fields, and ModuleID must be chosen before RecordID is picked. The mode flags
 * (isTask, aIsLibrary, mTaskContext, mEntityContext) and the lateinit helpers must be set before
 * lookupCreation runs.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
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
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKLookupFullFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Acts as the listener for search queries, embedded subgrid refreshes, embedded edits and
 * edit-back events, and declares itself Parcelable. lookupCreation is the field-building routine
 * here.
 */
class TKEditFormFragment : Fragment(), androidx.appcompat.widget.SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {
    /**
     * lookupCreation calls this first, so it must be initialized before then; reading an
     * uninitialized lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Most recent lookup selection. It is read when a LookupFull field is tapped, and its selected
     * ids and values are emptied when it belongs to a different field.
     */
    var selected_value: LookUpPassData? = null
    /**
     * Container of the dynamic form's views, handed to the action builder and to the LookupFull
     * filter function.
     */
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Local database access for field lookup rows, modules, task records and login names.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Passed to the action builder together with the form layout.
     */
    private var mFormID: String? = null
    /**
     * Only the value "EntityContext" matters. It makes ModuleID and RecordID lookup-lite fields
     * visible but disabled, and because that case matches any field, it also keeps the final start
     * and due defaults from running.
     */
    private var mEntityContext: String? = null
    /**
     * Used to derive the CreatedBy column value. A separate local TKLookupFullFilterFunction is
     * created when a LookupFull field is tapped.
     */
    private lateinit var mFilterFunction: TKFilterFunction
    /**
     * Record id written into a RecordID lookup-lite field in library mode; it must be set before
     * such a field is built.
     */
    private lateinit var mPassId: String

    /**
     * Must be non-null when a LookupFull field is tapped, because it is unwrapped with !! there.
     */
    var mContext: Context? = null
    /**
     * Module id written into a ModuleID lookup-lite field in library mode; the empty default
     * leaves that hidden field blank.
     */
    private var mModuleID = ""
    /**
     * Passed with the form layout to the action builder and to the filter function.
     */
    private lateinit var mFragmentList: ArrayList<androidx.fragment.app.Fragment>
    /**
     * Shared across calls. Date fields append their computed defaults here, and task module
     * selections are read back from it. Every scan walks the whole list and keeps the last match,
     * so a later entry with the same internal name wins.
     */
    var aTaskCommonVal = ArrayList<CommonSaveValue>()
    /**
     * Only "1" counts: ModuleID and RecordID lookup-lite fields are then filled from mModuleID and
     * mPassId and hidden.
     */
    private var aIsLibrary: String? = null
    /**
     * Only "Task" counts: ModuleID and RecordID lookup-lite fields are then shown with their
     * layout disabled.
     */
    private var mTaskContext: String? = null


    /**
     * When set, a field whose isReadOnly is "1" is disabled after the general enable rules,
     * whatever those rules decided.
     */
    private var isReadOnlyAllField = false
    /**
     * When set, a field whose isHiddenField is "1" has its edit text set to GONE.
     */
    private var isHiddenAllField = false
    /**
     * Same effect as isReadOnlyAllField; checked only when that flag is false.
     */
    private var isReadOnlySelectedField = false
    /**
     * Same effect as isHiddenAllField; checked only when that flag is false.
     */
    private var isHiddenOnlySelectedField = false
    /**
     * Turns on task handling: default start, due and completed times, and module and record
     * pickers backed by the task tables.
     */
    var isTask: Boolean = false


    /**
     * Configures one field and records its starting value in aSaveValue and, for dates, in
     * aTaskCommonVal. ParseException is declared because the date defaults are parsed from
     * strings; an empty or malformed string throws it to the caller. actionBilderSaveValue is only
     * forwarded to fixedListCreation when the field is tapped.
     */
    @Throws(ParseException::class)
    private fun lookupCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>,
        aSaveValue: CommonSaveValue
    ) {
        // Runs the form's action-builder pass before this field is configured; the literal "2" and
        // mFormID are passed through unchanged.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "2", mFormID)
        // The field cannot take focus, open the keyboard or show a cursor, so its value only
        // changes through the pickers opened by the click handler below.
        aSpinnerEDT.isFocusable = false
        aSpinnerEDT.showSoftInputOnFocus = false
        aSpinnerEDT.isCursorVisible = false
        aSpinnerLAY.hint = aMobileFormField.fieldName

        // Puts the field's id, names, type, format, length and decimal places on the edit text, so
        // other code can read the field's metadata from the view itself.
        val mFormTag = FormTag()
        mFormTag.fieldID = aMobileFormField.fieldID
        mFormTag.fieldName = aMobileFormField.fieldName
        mFormTag.internalName = aFiledType.internalName
        mFormTag.mFieldType = aFiledSubType.internalName
        mFormTag.commaSeparate = aFiledType.isCommaSeperated
        mFormTag.mFieldFormat = aFiledType.fieldFormat
        mFormTag.fieldLength = aFiledType.fieldLength
        mFormTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = mFormTag

        // Only "1" and "0" change the required marking; any other value leaves the layout as it
        // was.
        if (aMobileFormField.isRequired == "1") {
            markRequiredInRed(aSpinnerLAY)
        } else if (aMobileFormField.isRequired == "0") {
            markNotRequired(aSpinnerLAY)
        }
        when {
            (TKHelper().currentUserType.equals(
                "11100000-0000-0000-0000-111000000002",
                true
            )) -> {
                // For a user whose type equals this fixed id, the isEditable check is skipped and
                // only isReadOnly decides. If isReadOnly is neither "1" nor "0", isEnabled is left
                // as it was.
                when {
                    (aMobileFormField.isReadOnly == "1") -> {
                        aSpinnerEDT.isEnabled = false
                    }
                    (aMobileFormField.isReadOnly == "0") -> {
                        aSpinnerEDT.isEnabled = true
                    }
                }
            }
            (aMobileFormField.isEditable == "1") -> {
                // Other users need isEditable "1" before isReadOnly is consulted. Example:
                // isEditable "1" with isReadOnly "0" gives an enabled field.
                when {
                    (aMobileFormField.isReadOnly == "1") -> {
                        aSpinnerEDT.isEnabled = false
                    }
                    (aMobileFormField.isReadOnly == "0") -> {
                        aSpinnerEDT.isEnabled = true
                    }
                }
            }
            (aMobileFormField.isEditable == "0") -> {
                // An isEditable of "0", or of any value other than "1", disables the field
                // whatever isReadOnly says.
                aSpinnerEDT.isEnabled = false
            }
            else -> {
                aSpinnerEDT.isEnabled = false
            }
        }
            // Applied after the rules above, so a read-only flag can disable a field those rules
            // enabled but never enables one. Both branches behave the same way.
            if (isReadOnlyAllField) {
                if (aMobileFormField.isReadOnly == "1")
                    aSpinnerEDT.isEnabled = false
            } else if (isReadOnlySelectedField) {
                if (aMobileFormField.isReadOnly == "1")
                    aSpinnerEDT.isEnabled = false
            }

            // set Hidden Field Start
            if (isHiddenAllField) {
                // Only the edit text is hidden; the surrounding layout with its hint keeps its
                // visibility.
                if (aMobileFormField.isHiddenField == "1")
                    aSpinnerEDT.visibility = View.GONE
            } else if (isHiddenOnlySelectedField) {
                if (aMobileFormField.isHiddenField == "1")
                    aSpinnerEDT.visibility = View.GONE
            }

            // Task start field: the default is the current moment rounded to a half hour. Because
            // this is an if/else chain, a field gets at most one of the start, due and completed
            // defaults here.
            if ((aFiledType.internalName.equals("StartDate", true)
                        || aFiledType.internalName
                            .equals("StartOn", true)) && isTask
            ) { // Date and Time Set Default
                // The minute used for rounding comes from this Calendar, while the date and hour
                // come from the helper's current date or time string.
                val currentDateandTime = java.util.Calendar.getInstance()
                // Stays the current moment only when the subtype is none of the three handled
                // below.
                var date = java.util.Date()
                // The DateTime parse keeps the seconds of the current date string, and the
                // rounding below does not clear them.
                if (aFiledSubType.internalName == "DateTime") {
                    date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse("" + TKHelper().currentDate)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    date = SimpleDateFormat("yyyy-MM-dd").parse(
                        "" + TKHelper().currentDate
                    )
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    // TimeOnly parses only hours and minutes, so the result falls on the epoch
                    // day; a fieldFormat that includes a date will show that day.
                    date = SimpleDateFormat("HH:mm").parse(
                        "" + TKHelper().currentTime
                    )
                }
                // Snap the minutes to :00, :30 or the next full hour
                val intt = currentDateandTime[java.util.Calendar.MINUTE]
                // Rounding by minute: 0–15 becomes :00 of the same hour, 16–45 becomes :30, and
                // 46–59 becomes :00 of the next hour. Example: at 10:50 the hour becomes 11 and
                // the minute 0. The deprecated Date setters normalize out-of-range values, so at
                // 23:50 an hour of 24 rolls over to midnight of the next day.
                if (0 <= intt && 15 >= intt) {
                    date.minutes = 0
                } else if (16 <= intt && 45 >= intt) {
                    date.minutes = 30
                } else if (46 <= intt && 59 >= intt) {
                    // The hour is taken from the Calendar plus one, not from the parsed date's own
                    // hour.
                    date.hours = currentDateandTime[java.util.Calendar.HOUR_OF_DAY] + 1
                    date.minutes = 0
                }
                // The display text uses the field's own format when it has one, and otherwise the
                // full timestamp pattern.
                if (null != aFiledType.fieldFormat && aFiledType.fieldFormat.isNotEmpty())
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(date))
                else
                    aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date))
                // The layout tag keeps a machine-readable value whose pattern follows the subtype,
                // independent of the display format.
                if (aFiledSubType.internalName == "DateTime") {
                    aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(date)
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("HH:mm").format(date)
                }
                // The full timestamp is appended to aTaskCommonVal so that a later due or
                // completed field can start from it. It is also stored as aSaveValue.oldValue, the
                // field's starting value.
                val value = CommonSaveValue()
                value.fieldName = aMobileFormField.fieldName
                value.internalName = aFiledType.internalName
                value.fieldType = aFiledSubType.internalName
                value.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date)
                aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date)
                aTaskCommonVal.add(value)
            }
            else if ((aFiledType.internalName.equals("DueDate", true)
                        || aFiledType.internalName
                            .equals("DueOn", true)) && isTask
            ) {

                // Task due field: the start value plus 30 minutes. A start field must have been
                // built earlier in the same pass, and the scan keeps the last StartDate or StartOn
                // entry. Example: a start of 10:30:00.000 gives a due time of 11:00:00.000.
                val fnd = java.util.Date()
                var mSD: java.util.Date? = null
                var sD = ""
                if (aTaskCommonVal.isNotEmpty()
                    && aTaskCommonVal.size > 0
                ) {
                    for (i in aTaskCommonVal.indices) {
                        if (aTaskCommonVal[i].internalName
                                .equals("StartDate", true) ||
                            aTaskCommonVal[i].internalName
                                .equals("StartOn", true)
                        ) {
                            sD = aTaskCommonVal[i].value.toString()
                        }
                    }
                }
                // Whichever branch runs, sD is parsed with the same full timestamp pattern the
                // start branch wrote, so fieldFormat only affects the display text. If no start
                // entry exists, sD is empty and parse throws ParseException.
                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                    && sD!!.isNotEmpty()
                )
                    mSD = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sD) as java.util.Date
                else
                    mSD = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).parse(sD) as java.util.Date
                // Minutes past 59 carry into the hour, so 10:45 becomes 11:15.
                mSD!!.setMinutes(mSD.getMinutes() + 30)

                // Display uses fieldFormat when present, as in the start branch.
                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                )
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            aFiledType.fieldFormat
                        ).format(mSD)
                    )
                else
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS"
                        ).format(mSD)
                    )

                // The layout tag's pattern follows the subtype, as in the start branch.
                if (aFiledSubType.internalName == "DateTime") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("HH:mm").format(
                        mSD
                    )
                }
                // The due entry is appended too, so the list can hold start, due and completed
                // entries at the same time.
                val value = CommonSaveValue()
                value.fieldName = aMobileFormField.fieldName
                value.internalName = aFiledType.internalName
                value.fieldType = aFiledSubType.internalName
                value.value = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aSaveValue.oldValue = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aTaskCommonVal.add(value)
            }
            else if ((aFiledType.internalName.equals("DateCompleted", true)
                        || aFiledType.internalName
                            .equals("CompletedOn", true)) && isTask
            ) {

                // Task completed field: same rule as the due field, the last start entry in
                // aTaskCommonVal plus 30 minutes, with ParseException when no start entry exists.
                val fnd = java.util.Date()
                var mSD: java.util.Date? = null
                var sD = ""
                if (aTaskCommonVal.isNotEmpty()
                    && aTaskCommonVal.size > 0
                ) {
                    for (i in aTaskCommonVal.indices) {
                        if (aTaskCommonVal[i].internalName
                                .equals("StartDate", true) ||
                            aTaskCommonVal[i].internalName
                                .equals("StartOn", true)
                        ) {
                            sD = aTaskCommonVal[i].value.toString()
                        }
                    }
                }
                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                    && sD!!.isNotEmpty()
                )
                    mSD = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sD) as java.util.Date
                else
                    mSD = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).parse(sD) as java.util.Date
                // Example: a start of 09:10 gives a completed time of 09:40.
                mSD!!.setMinutes(mSD.getMinutes() + 30)

                if (null != aFiledType.fieldFormat
                    && aFiledType.fieldFormat.isNotEmpty()
                )
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            aFiledType.fieldFormat
                        ).format(mSD)
                    )
                else
                    aSpinnerEDT.setText(
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS"
                        ).format(mSD)
                    )

                if (aFiledSubType.internalName == "DateTime") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "DateOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd"
                    ).format(mSD)
                } else if (aFiledSubType.internalName == "TimeOnly") {
                    aSpinnerLAY.tag = SimpleDateFormat("HH:mm").format(
                        mSD
                    )
                }
                // Recorded like the start and due values, so later scans of aTaskCommonVal see it.
                val value = CommonSaveValue()
                value.fieldName = aMobileFormField.fieldName
                value.internalName = aFiledType.internalName
                value.fieldType = aFiledSubType.internalName
                value.value = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aSaveValue.oldValue = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ).format(mSD)
                aTaskCommonVal.add(value)
            }
            // Runs for every field after the date defaults. The change listener is attached first,
            // then the field's default value and its maximum length from the Field metadata are
            // applied.
            editTextChangeListener(aSpinnerEDT, aSpinnerLAY)
            setDefaultValue(aSpinnerEDT, aFiledType.defaultValue)
            TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
            // Fills in the current selection. Task ModuleID and RecordID fields are resolved by
            // the task-specific helper, keyed by the literal name; every other field looks up its
            // FieldLookup rows.
            when {
                ((aFiledType.internalName.equals(
                    "ModuleID",
                    true
                )) && isTask) -> {
                    setlookupLiteSelectedValueTask(
                        aSpinnerLAY,
                        aSpinnerEDT,
                        mFormTag,
                        aBusinessValues,
                        aFiledType,
                        aFiledSubType,
                        "ModuleID",
                        aSaveValue
                    )
                }
                ((aFiledType.internalName.equals(
                    "RecordID",
                    true
                )) && isTask) -> {
                    setlookupLiteSelectedValueTask(
                        aSpinnerLAY,
                        aSpinnerEDT,
                        mFormTag,
                        aBusinessValues,
                        aFiledType,
                        aFiledSubType,
                        "RecordID",
                        aSaveValue
                    )
                }
                else -> {
                    // fieldID is unwrapped with !!, so a field without an id throws
                    // NullPointerException here.
                    val mAccountLookup = mDBHelper.getFiledLookupIDList(
                        "FieldLookup", aMobileFormField.fieldID!!
                    )
                    // If rows exist, lookup-lite and lookup-full fields take their selection from
                    // those rows and other subtypes are left empty. If there are no rows, the
                    // field is treated as a fixed list.
                    when {
                        (mAccountLookup.size > 0) -> {
                            when {
                                (aFiledSubType.internalName == "LookupLite" || aFiledSubType.internalName == "LookupFull") -> {
                                    setlookupLiteSelectedValue(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        mFormTag,
                                        aBusinessValues,
                                        mAccountLookup,
                                        aFiledType,
                                        aFiledSubType,
                                        aSaveValue
                                    )
                                    // The tag is set again after the helper runs, so the edit text
                                    // ends up holding this same FormTag.
                                    aSpinnerEDT.tag = mFormTag
                                }
                            }
                        }
                        else -> {
                            setFixedListSelectedValue(
                                aSpinnerLAY,
                                aSpinnerEDT,
                                mFormTag,
                                aBusinessValues,
                                aFiledType,
                                aFiledSubType,
                                aMobileFormField,
                                aSaveValue
                            )
                        }
                    }


                }
            }

            // The handler reads isTask, aTaskCommonVal and selected_value at tap time, not at
            // build time, so it sees selections made on other fields since then.
            aSpinnerEDT.setOnClickListener {
                when {
                    ((aFiledType.internalName.equals(
                        "ModuleID",
                        true
                    )) && isTask) -> {
                        // Task module picker: lists the modules for mObjectModule's moduleID in a
                        // single-choice dialog. Other subtypes do nothing on tap.
                        when {
                            (aFiledSubType.internalName == "LookupLite") -> {
                                val tasklistLookupList = mDBHelper
                                    .getTaskListModule(
                                        "Module", mObjectModule
                                            .moduleID!!
                                    )
                                customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    tasklistLookupList,
                                    aMobileFormField
                                        .fieldName,
                                    aFiledType,
                                    aSaveValue
                                )
                            }
                        }

                    }
                    ((aFiledType.internalName.equals(
                        "RecordID",
                        true
                    )) && isTask) -> {
                        when {
                            (aFiledSubType.internalName == "LookupLite") -> {
                                // The record list depends on the module picked earlier. The last
                                // ModuleID entry in aTaskCommonVal gives mid; with no such entry,
                                // mid stays empty and is passed as it is.
                                var mid = ""
                                if (aTaskCommonVal.size > 0) {
                                    for (i in aTaskCommonVal.indices) {
                                        if (aTaskCommonVal[i].internalName
                                                .equals("ModuleID", true)
                                        ) {
                                            mid = aTaskCommonVal[i]
                                                .value.toString().trim()
                                        }
                                    }
                                }
                                val tasklistLookupList = mDBHelper
                                    .getTaskRecord(mid)
                                customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    tasklistLookupList,
                                    aMobileFormField
                                        .fieldName,
                                    aFiledType,
                                    aSaveValue
                                )
                            }
                        }

                    }
                    else -> {
                        // Non-task fields: LookupLite opens the lite picker, LookupFull opens the
                        // full lookup screen, and any other subtype opens the fixed-list picker.
                        when {
                            (aFiledSubType.internalName == "LookupLite") -> {
                                lookupLiteCreation(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aMobileFormField,
                                    mFormTag,
                                    aFiledType,
                                    aSaveValue
                                )
                            }
                            (aFiledSubType.internalName == "LookupFull") -> {
                                // Only the first lookup row supplies the module and the
                                // multi-select flag; an empty list throws
                                // IndexOutOfBoundsException.
                                val mAccountLookup = mDBHelper.getFiledLookupIDList(
                                    "FieldLookup",
                                    aMobileFormField.fieldID!!
                                )
                                val aModule =
                                    mDBHelper.getModule("Module", mAccountLookup[0].moduleID!!)
                                // This local filter function shadows the field of the same name.
                                // It collects the form's current filter values to send to the
                                // lookup screen.
                                val mFilterFunction = TKLookupFullFilterFunction(mContext!!)
                                mFilterFunction.getFilterFunction(
                                    myDynamicLAY,
                                    mFragmentList,
                                    "2"
                                )
                                val fil_list: ArrayList<CommonSaveValue> = mFilterFunction.getFilterFieldValue()
                                val bundle = Bundle()
                                mFormTag.multiSelect = mAccountLookup[0].isMultiselect
                                // Type 1 sends the previous selection and Type 0 sends none. A
                                // selection from another field has its ids and values replaced
                                // with empty lists first, so the lookup opens with nothing
                                // pre-selected. Because selected_value itself is changed, the old
                                // lists are gone afterwards as well.
                                if (selected_value != null) {
                                    bundle.putInt("Type", 1)
                                    if (selected_value?.fieldID == aMobileFormField.fieldID) {
                                        bundle.putSerializable("Look_up_pass_value",selected_value as Serializable?)
                                    } else {
                                        selected_value?.selectedId = ArrayList()
                                        selected_value?.selectedValue = ArrayList()
                                        bundle.putSerializable(
                                            "Look_up_pass_value",
                                            selected_value as Serializable?
                                        )
                                    }
                                } else {
                                    bundle.putInt("Type", 0)
                                }
                                aSpinnerEDT.tag = mFormTag
                                // The lookup screen receives the module, field metadata, lookup
                                // rows, current filter values and multi-select flag under these
                                // keys.
                                bundle.putSerializable("pass_Module", aModule as Serializable?)
                                bundle.putSerializable("Field", aFiledType as Serializable)
                                bundle.putSerializable("mLookupList", mAccountLookup as Serializable)
                                bundle.putSerializable("CommonForm", fil_list as Serializable)
                                bundle.putSerializable(
                                    "multi_select",
                                    mAccountLookup[0].isMultiselect as Serializable
                                )
                                // Replaces the current content with the lookup tab screen; the
                                // edit text's tag is set once more afterwards.
                                mFragmentManager.updateContent(TKDynamicLookupTabController(),"TKDynamicLookupTabController",bundle)
                                aSpinnerEDT.tag = mFormTag
                            }
                            else -> {
                                fixedListCreation(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aMobileFormField,
                                    mFormTag,
                                    aFiledType,
                                    aSaveValue,
                                    actionBilderSaveValue
                                )
                            }
                        }
                    }
                }

            }

            when {
                (aFiledType.internalName.equals(
                    "ModifiedBy",
                    true
                )) -> when {
                    (aFiledSubType.internalName == "LookupLite") -> {
                        // This second pass runs after the click handler is attached, and its first
                        // matching case wins. ModifiedBy, CreatedBy, the library and task
                        // ModuleID/RecordID cases, and any field under EntityContext all take
                        // precedence over the start and due cases. Here a fresh FormTag without
                        // fieldID replaces the tag set above, the text shows the current user's
                        // full name, and the layout tag saves the current user.
                        val mFormTag = FormTag()
                        mFormTag.fieldName = aMobileFormField.fieldName
                        mFormTag.internalName = aFiledType.internalName
                        mFormTag.mFieldType = aFiledSubType.internalName
                        mFormTag.commaSeparate = aFiledType.isCommaSeperated
                        mFormTag.mFieldFormat = aFiledType.fieldFormat
                        aSpinnerEDT.tag = mFormTag
                        aSpinnerEDT.setText(TKHelper().getCurrentUserFullName())
                        aSpinnerLAY.tag = TKHelper().getCurrentUser()
                    }
                }
                (aFiledType.internalName.equals(
                    "CreatedBy",
                    true
                )) -> when {
                    (aFiledSubType.internalName == "LookupLite") -> {
                        // CreatedBy: the layout tag holds the stored column value from
                        // aBusinessValues, and the text shows the login name the database returns
                        // for that value; setColumnValue runs twice with the same arguments.
                        val mFormTag = FormTag()
                        mFormTag.fieldName =
                            aMobileFormField.fieldName
                        mFormTag.internalName =
                            aFiledType.internalName
                        mFormTag.mFieldType =
                            aFiledSubType.internalName
                        mFormTag.commaSeparate =
                            aFiledType.isCommaSeperated
                        mFormTag.mFieldFormat =
                            aFiledType.fieldFormat
                        aSpinnerEDT.tag = mFormTag
                        aSpinnerEDT.setText(
                            mDBHelper.getLoginsInfo(
                                mFilterFunction.setColumnValue(
                                    aBusinessValues,
                                    aFiledType,
                                    aFiledSubType.internalName.toString()
                                )
                            )
                        )
                        aSpinnerLAY.tag = mFilterFunction.setColumnValue(
                            aBusinessValues,
                            aFiledType,
                            aFiledSubType.internalName.toString()
                        )
                    }
                }
                (aFiledType.internalName.equals(
                    "ModuleID",
                    true
                ) && aIsLibrary == "1") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Library ModuleID: filled from mModuleID and hidden. oldValue and
                            // textValue take the same text, so the field starts out unchanged.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.fieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            aSpinnerEDT.setText(mModuleID)
                            aSpinnerLAY.tag = mModuleID
                            aSpinnerLAY.visibility = View.GONE
                            aSaveValue.oldValue = aSpinnerEDT.getText().toString()
                            aSaveValue.textValue = aSpinnerEDT.getText().toString()
                        }
                    }
                }
                (aFiledType.internalName.equals(
                    "RecordID",
                    true
                ) && aIsLibrary == "1") -> {
                    if (aFiledSubType.internalName == "LookupLite") {
                        // Library RecordID: filled from mPassId, hidden and recorded the same way
                        // as the library ModuleID case.
                        val mFormTag = FormTag()
                        mFormTag.fieldName = aMobileFormField.fieldName
                        mFormTag.internalName = aFiledType.internalName
                        mFormTag.mFieldType = aFiledSubType.internalName
                        mFormTag.commaSeparate = aFiledType.isCommaSeperated
                        mFormTag.mFieldFormat = aFiledType.fieldFormat
                        aSpinnerEDT.tag = mFormTag
                        aSpinnerEDT.setText(mPassId)
                        aSpinnerLAY.tag = mPassId
                        aSpinnerLAY.visibility = View.GONE
                        aSaveValue.oldValue = aSpinnerEDT.getText().toString()
                        aSaveValue.textValue = aSpinnerEDT.getText().toString()
                    }
                }
                (aFiledType.internalName.equals("ModuleID", true)
                        && mTaskContext == "Task") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Task context: the ModuleID field stays visible with a fresh tag and
                            // its layout disabled.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.fieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            aSpinnerLAY.visibility = View.VISIBLE
                            aSpinnerLAY.isEnabled = false
                        }
                    }
                }
                (aFiledType.internalName.equals("RecordID", true)
                        && mTaskContext == "Task") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Task context: the RecordID field is handled the same way as
                            // ModuleID.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.fieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            aSpinnerLAY.visibility = View.VISIBLE
                            aSpinnerLAY.isEnabled = false
                        }
                    }
                }
                (mEntityContext == "EntityContext") -> {
                    when {
                        (aFiledSubType.internalName == "LookupLite") -> {
                            // Matches every field while mEntityContext is "EntityContext", so no
                            // later case runs for any field in that mode. Only lookup-lite fields
                            // get a fresh tag, and the internalName match below is case-sensitive,
                            // unlike the equals(..., true) checks elsewhere.
                            val mFormTag = FormTag()
                            mFormTag.fieldName =
                                aMobileFormField.fieldName
                            mFormTag.internalName =
                                aFiledType.internalName
                            mFormTag.mFieldType =
                                aFiledSubType.internalName
                            mFormTag.commaSeparate =
                                aFiledType.isCommaSeperated
                            mFormTag.mFieldFormat =
                                aFiledType.fieldFormat
                            aSpinnerEDT.tag = mFormTag
                            when (aFiledType.internalName) {
                                "ModuleID" -> {
                                    aSpinnerEDT.tag = mFormTag
                                    aSpinnerLAY.visibility = View.VISIBLE
                                    aSpinnerLAY.isEnabled = false
                                }
                                "RecordID" -> {
                                    aSpinnerLAY.visibility = View.VISIBLE
                                    aSpinnerLAY.isEnabled = false
                                }
                            }
                        }
                    }
                }
                (aFiledType.internalName.equals("StartDate", true)
                        || (aFiledType.internalName
                            .equals("StartOn", true) && isTask)) -> {
                    // Applies to every StartDate field, task or not, but to StartOn only for
                    // tasks. It always parses the full date-time string and tags the full
                    // timestamp whatever the subtype. For a task start field this recomputes the
                    // text and appends a second start entry to aTaskCommonVal.
                    val currentDateandTime = java.util.Calendar.getInstance()
                    val fnd = java.util.Date()
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse("" + TKHelper().currentDate)
                    val intt =
                        currentDateandTime[java.util.Calendar.MINUTE]
                    // Same rounding as above: 10:10 becomes 10:00 and 10:20 becomes 10:30.
                    if (0 <= intt && 15 >= intt) {
                        date.minutes = 0
                    } else if (16 <= intt && 45 >= intt) {
                        date.minutes = 30
                    } else if (46 <= intt && 59 >= intt) {
                        date.hours = currentDateandTime[java.util.Calendar.HOUR_OF_DAY] + 1
                        date.minutes = 0
                    }
                    if (null != aFiledType.fieldFormat
                        && aFiledType.fieldFormat.isNotEmpty()
                    )
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                aFiledType.fieldFormat
                            ).format(date)
                        )
                    else
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS"
                            ).format(date)
                        )
                    // Both the layout tag and oldValue hold the full timestamp here.
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(date)
                    aSaveValue.oldValue = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(date)
                    val value = CommonSaveValue()
                    value.fieldName = aMobileFormField.fieldName
                    value.internalName = aFiledType.internalName
                    value.fieldType = aFiledSubType.internalName
                    value.value = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(date)
                    aTaskCommonVal.add(value)
                }
                (aFiledType.internalName.equals("DueDate", true)
                        && isTask) -> {

                    // Due default for tasks, matched on DueDate only, not DueOn. Same rule: the
                    // last start entry plus 30 minutes, with ParseException when no start entry
                    // exists.
                    val fnd = java.util.Date()
                    var mSD: java.util.Date? = null
                    var sD = ""
                    if (aTaskCommonVal.isNotEmpty()
                        && aTaskCommonVal.size > 0
                    ) {
                        for (i in aTaskCommonVal.indices) {
                            if (aTaskCommonVal[i].internalName
                                    .equals("StartDate", true) ||
                                aTaskCommonVal[i].internalName
                                    .equals("StartOn", true)
                            ) {
                                sD = aTaskCommonVal[i].value.toString()
                            }
                        }
                    }
                    if (null != aFiledType.fieldFormat
                        && aFiledType.fieldFormat.isNotEmpty()
                        && sD!!.isNotEmpty()
                    )
                        mSD = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sD) as java.util.Date
                    else
                        mSD = SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS"
                        ).parse(sD) as java.util.Date
                    // Example: a start of 14:00 gives 14:30.
                    mSD!!.setMinutes(mSD.getMinutes() + 30)

                    if (null != aFiledType.fieldFormat
                        && aFiledType.fieldFormat.isNotEmpty()
                    )
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                aFiledType.fieldFormat
                            ).format(mSD)
                        )
                    else
                        aSpinnerEDT.setText(
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS"
                            ).format(mSD)
                        )

                    // The tag and oldValue take the full timestamp regardless of subtype.
                    aSpinnerLAY.tag = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                    aSaveValue.oldValue = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                    // Appended like the other date values, so a task DueDate field ends up with
                    // two due entries in aTaskCommonVal.
                    val value = CommonSaveValue()
                    value.fieldName = aMobileFormField.fieldName
                    value.internalName = aFiledType.internalName
                    value.fieldType = aFiledSubType.internalName
                    value.value = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    ).format(mSD)
                    aTaskCommonVal.add(value)
                }
            }
    }

}
