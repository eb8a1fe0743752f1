/*
 * Builds the date, date-time and time input fields of an editable form and fills them with
 * starting values. The field's settings decide whether typing is allowed, whether it is required,
 * and whether it is enabled or hidden. For task forms, start, due and completion dates are
 * prefilled, and each one is recorded in a shared list. Due and completion dates read the start
 * value that was recorded earlier, so the start field must be built first. Each value is shown in
 * a display format, while the text layout's tag keeps a fixed machine format. Listeners are then
 * attached for editing, focus and action-builder concat actions.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * A Fragment that hosts a dynamic form and also acts as a search query listener, a subgrid refresh
 * target, a Parcelable, an embedded-edit listener and an edit-back listener.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {
    /**
     * Nullable, yet the focus listener, keyboard and alert calls dereference it with !!. It must
     * be set before any built field gains or loses focus.
     */
    var mContext: Context? = null

    /**
     * Form-wide hide flag. When set, it hides only the fields whose own isHiddenField is "1".
     */
    private var isHiddenAllField = false
    /**
     * Same effect as isHiddenAllField in this method. It is checked only when isHiddenAllField is
     * false.
     */
    private var isHiddenOnlySelectedField = false

    /**
     * Form-wide read-only flag. When set, it disables only the fields whose own isReadOnly is "1"
     * and never re-enables a field.
     */
    private var isReadOnlyAllField = false
    /**
     * Same effect as isReadOnlyAllField here. It is checked only when that flag is false.
     */
    private var isReadOnlySelectedField = false

    /**
     * Container of the generated field views. It is passed to the action builder, so it must be
     * initialized before any field is created.
     */
    lateinit var myDynamicLAY: LinearLayout
    /**
     * Reads a field's stored column value out of the business values map. Here it is used only for
     * CreatedOn.
     */
    private lateinit var mFilterFunction: TKFilterFunction
    /**
     * Form id passed along to every action-builder call.
     */
    private var mFormID: String? = null
    /**
     * Fragment list handed to the action builder together with the layout. Being lateinit, it must
     * be assigned before field creation.
     */
    private lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * Task date values collected across calls to calenderEditTextCreation. Due and completion
     * dates scan it for the last StartDate or StartOn entry, so field creation order matters.
     * Entries are only appended, never removed here.
     */
    private var aTaskCommonVal = ArrayList<CommonSaveValue>()
    /**
     * Enables the task-specific default dates: rounded start, and start plus 30 minutes for due
     * and completion.
     */
    private var isTask: Boolean = false
    /**
     * Must be initialized before calenderEditTextCreation runs, since its first statement calls
     * it.
     */
    lateinit var mActionBuilder: TKActionBuilder

    // Builds the date and time edit field: sets up the input, its focus and hint handling,
    // its enabled and visible state, and the default or action-driven date value.
    private fun calenderEditTextCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aCalenderEditLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aCalenderIcon: ImageView,
        aBusinessValues: HashMap<String, String>,
        actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        // Runs the action builder over the current layout and fragments before this field is
        // configured. The same arguments are used again when a concat action is found below.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "2", mFormID)
        // With isAllowManualEntry "1", the field takes focus, shows the keyboard and cursor, and
        // its layout is forced enabled and visible. Any other value blocks focus and typing.
        if (aMobileFormField.isAllowManualEntry.equals("1")) {
            TKHelper().setCalenderEditTextInputType(aSpinnerEDT)
            aCalenderEditLAY.isEnabled = true
            aCalenderEditLAY.visibility = View.VISIBLE
            aCalenderEditLAY.hint = aMobileFormField.fieldName
            aSpinnerEDT.isFocusable = true
            aSpinnerEDT.isShowSoftInputOnFocus = true
            aSpinnerEDT.isCursorVisible = true
            aSpinnerEDT.isEnabled = true
        } else {
            aSpinnerEDT.isFocusable = false
            aSpinnerEDT.isShowSoftInputOnFocus = false
            aSpinnerEDT.isCursorVisible = false
        }
        // Sets the layout hint to the field name in both branches, so the label is present even
        // when typing is not allowed.
        aCalenderEditLAY.hint = aMobileFormField.fieldName
        // The FormTag copies the field's id, names, type, format, length and decimal settings onto
        // the edit text. This lets later code read the field's metadata from the view alone.
        val formTag = FormTag()
        formTag.fieldID = aMobileFormField.fieldID
        formTag.fieldName = aMobileFormField.fieldName
        formTag.internalName = aFiledType.internalName
        formTag.mFieldType = aFiledSubType.internalName
        formTag.commaSeparate = aFiledType.isCommaSeperated
        formTag.mFieldFormat = aFiledType.fieldFormat
        formTag.fieldLength = aFiledType.fieldLength
        formTag.decimalPlace = aFiledType.decimalPlace
        aSpinnerEDT.tag = formTag
        // "1" marks the field required in red and "0" marks it not required. Any other value
        // leaves the layout's marking as it was.
        if (aMobileFormField.isRequired.equals("1")) {
            aCalenderEditLAY.markRequiredInRed()
        } else if (aMobileFormField.isRequired.equals("0")) {
            aCalenderEditLAY.markNotRequired()
        }
        // On focus, the layout hint is highlighted, the keyboard opens only for manual entry, and
        // the field format appears as a placeholder. On blur, the colour and placeholder are
        // reset. Non-empty text is then checked against fieldFormat, and invalid text triggers an
        // alert and is cleared. Empty text is not checked.
        aSpinnerEDT.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                setTextInputLayoutHintColor(aCalenderEditLAY, mContext!!, R.color.edittextfocus)
                if (aMobileFormField.isAllowManualEntry.equals("1")) {
                    TKHelper().show_keyboard(mContext!! as TKMainActivity)
                }
                aSpinnerEDT.hint = aFiledType.fieldFormat
                aCalenderEditLAY.hint = aMobileFormField.fieldName
            } else {
                setTextInputLayoutHintColor(aCalenderEditLAY, mContext!!, R.color.text_hint_color)
                aCalenderEditLAY.hint = aMobileFormField.fieldName
                aSpinnerEDT.hint = ""
                if (aSpinnerEDT.text.toString().length != 0) {
                    if (!TKHelper().isDateValid(
                            aSpinnerEDT.text.toString(),
                            aFiledType.fieldFormat.toString()
                        )
                    ) {
                        TKHelper().showAlert(
                            mContext!!,
                            "Invalid Date " + aFiledType.fieldName
                        )
                        aSpinnerEDT.setText("")
                    }
                }
            }
        }
        //IsAdmin Or NonAdmin
        if (TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
            if (aMobileFormField.isReadOnly.equals("1")) {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            } else if (aMobileFormField.isReadOnly.equals("0")) {
                aSpinnerEDT.isEnabled = true
                aCalenderIcon.isEnabled = true
            }
        } else {
            // isEditable "1" defers to isReadOnly for both the text and the icon. "0" or any other
            // value disables only the text, so the icon keeps its current state.
            when (aMobileFormField.isEditable) {
                "1" -> {
                    if (aMobileFormField.isReadOnly.equals("1")) {
                        aSpinnerEDT.isEnabled = false
                        aCalenderIcon.isEnabled = false
                    } else if (aMobileFormField.isReadOnly.equals("0")) {
                        aSpinnerEDT.isEnabled = true
                        aCalenderIcon.isEnabled = true
                    }
                }
                "0" -> aSpinnerEDT.isEnabled = false
                else -> aSpinnerEDT.isEnabled = false
            }
        }
        // Runs after the per-user rules, so it can only disable further. A field with isReadOnly
        // "1" ends up disabled even if the branch above enabled it.
        if (isReadOnlyAllField) {
            if (aMobileFormField.isReadOnly.equals("1")) {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            }
        } else if (isReadOnlySelectedField) {
            if (aMobileFormField.isReadOnly.equals("1")) {
                aSpinnerEDT.isEnabled = false
                aCalenderIcon.isEnabled = false
            }
        }
        // Only the edit text and icon are hidden. The surrounding TextInputLayout keeps its
        // visibility.
        if (isHiddenAllField) {
            if (aMobileFormField.isHiddenField.equals("1")) {
                aSpinnerEDT.visibility = View.GONE
                aCalenderIcon.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.isHiddenField.equals("1")) {
                aSpinnerEDT.visibility = View.GONE
                aCalenderIcon.visibility = View.GONE
            }
        }
        // Starts as the current moment. Each branch below replaces it with the parsed or computed
        // value before it is displayed.
        var mDate = Date()
        // ModifiedOn shows the UTC time reformatted as dd/MM/yyyy HH:mm. Its tag is taken from the
        // parsed current date or time instead. This branch and CreatedOn skip the subtype helpers
        // and the max-length setup further down.
        if (aFiledType.internalName.equals("ModifiedOn", ignoreCase = true)) {
            if (aFiledSubType.internalName.equals("DateTime")) {
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + TKHelper().currentDate)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + TKHelper().currentTime)
            }
            aSpinnerEDT.setText(
                TKHelper().convertDateTime(
                    TKHelper().utcTime,
                    "yyyy-MM-dd HH:mm:ss",
                    "dd/MM/yyyy HH:mm"
                )
            )
            // The tag holds the machine format for each subtype: yyyy-MM-dd HH:mm:ss.SSS for
            // DateTime, yyyy-MM-dd for DateOnly and HH:mm for TimeOnly. An unknown subtype leaves
            // the tag unchanged.
            if (aFiledSubType.internalName.equals("DateTime")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        } else if (aFiledType.internalName.equals("CreatedOn", ignoreCase = true)) {
            val colValue: String =
                mFilterFunction.setColumnValue(
                    aBusinessValues,
                    aFiledType,
                    aFiledSubType.internalName.toString()
                )
            if (aFiledSubType.internalName.equals("DateTime")) {
                mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + colValue)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + colValue)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                mDate = SimpleDateFormat("HH:mm").parse("" + colValue)
            }
            aSpinnerEDT.setText(SimpleDateFormat("dd/MM/yyyy HH:mm").format(mDate.time))
            if (aFiledSubType.internalName.equals("DateTime")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
            }
        } else {
            // A task start date defaults to the current date or time, rounded to a half hour. It
            // is shown in fieldFormat if one is set, otherwise in the full machine format. It is
            // also recorded in aTaskCommonVal so later due and completion fields can use it.
            if ((aFiledType.internalName.equals("StartDate", ignoreCase = true) ||
                        aFiledType.internalName.equals(
                            "StartOn",
                            ignoreCase = true
                        )) && isTask
            ) {
                val mCalendar = Calendar.getInstance()
                if (aFiledSubType.internalName.equals("DateTime")) {
                    mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    mDate = SimpleDateFormat("yyyy-MM-dd").parse("" + TKHelper().currentDate)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    mDate = SimpleDateFormat("HH:mm").parse("" + TKHelper().currentTime)
                }
                // The rounding reads the minute from the calendar, not from mDate. For example,
                // minute 10 gives :00, minute 20 gives :30, and 10:50 becomes 11:00. Seconds and
                // milliseconds keep their parsed values.
                val currentminute = mCalendar[Calendar.MINUTE]
                if (currentminute in 0..15) {
                    mDate.minutes = 0
                } else if (currentminute in 16..45) {
                    mDate.minutes = 30
                } else if (currentminute in 46..59) {
                    // The hour comes from the calendar plus one. At 23:50 this sets hour 24, and
                    // the lenient Date setter rolls that over to midnight of the following day.
                    mDate.hours = mCalendar[Calendar.HOUR_OF_DAY] + 1
                    mDate.minutes = 0
                }
                if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(mDate.time))
                } else {
                    aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time))
                }
                if (aFiledSubType.internalName.equals("DateTime")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(mDate.time)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(mDate.time)
                }
                // The recorded entry and oldValue both use the full machine format, whatever
                // fieldFormat is. A lookup that reads the entry back can then always parse it with
                // one pattern.
                val mCommonSaveValue = CommonSaveValue()
                mCommonSaveValue.fieldName = aMobileFormField.fieldName
                mCommonSaveValue.internalName = aFiledType.internalName
                mCommonSaveValue.fieldType = aFiledSubType.internalName
                mCommonSaveValue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                aTaskCommonVal.add(mCommonSaveValue)
            } else if ((aFiledType.internalName.equals("DueDate", ignoreCase = true) ||
                        aFiledType.internalName.equals("DueOn", ignoreCase = true)) && isTask
            ) {
                var startDate = ""
                var convertedDate = Date()
                if (aTaskCommonVal != null && !aTaskCommonVal.isEmpty()) {
                    val size: Int = aTaskCommonVal.size
                    if (aTaskCommonVal.size > 0) {
                        // The loop does not stop at the first match, so the last matching entry in
                        // the list wins.
                        for (i in 0 until size) {
                            if (aTaskCommonVal[i].internalName.equals(
                                    "StartDate",
                                    ignoreCase = true
                                ) ||
                                aTaskCommonVal[i].internalName.equals("StartOn", ignoreCase = true)
                            ) {
                                startDate = aTaskCommonVal[i].value.toString()
                            }
                        }
                    }
                }
                convertedDate = if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0 && startDate.length > 0) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                } else {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                }
                // The lenient minute setter carries overflow into the hour, so 10:45 plus 30
                // becomes 11:15.
                convertedDate.minutes = convertedDate.minutes + 30
                if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(convertedDate.time))
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                            convertedDate.time
                        )
                    )
                }
                if (aFiledSubType.internalName.equals("DateTime")) {
                    aCalenderEditLAY.tag =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(convertedDate.time)
                }
                // The due value is recorded as well, so aTaskCommonVal grows by one entry for each
                // prefilled task date field.
                val mCommonSaveValue = CommonSaveValue()
                mCommonSaveValue.fieldName = aMobileFormField.fieldName
                mCommonSaveValue.internalName = aFiledType.internalName
                mCommonSaveValue.fieldType = aFiledSubType.internalName
                mCommonSaveValue.value =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aSaveValue.oldValue =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aTaskCommonVal.add(mCommonSaveValue)
            } else if ((aFiledType.internalName.equals(
                    "DateCompleted",
                    ignoreCase = true
                ) || aFiledType.internalName.equals("CompletedOn", ignoreCase = true)) && isTask
            ) {
                var endDate = ""
                var convertedDate = Date()
                if (aTaskCommonVal != null && !aTaskCommonVal.isEmpty()) {
                    val size: Int = aTaskCommonVal.size
                    if (aTaskCommonVal.size > 0) {
                        for (i in 0 until size) {
                            if (aTaskCommonVal[i].internalName.equals(
                                    "StartDate",
                                    ignoreCase = true
                                ) ||
                                aTaskCommonVal[i].internalName.equals("StartOn", ignoreCase = true)
                            ) {
                                endDate = aTaskCommonVal[i].value.toString()
                            }
                        }
                    }
                }
                convertedDate = if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0 && endDate.length > 0) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(endDate)
                } else {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(endDate)
                }
                convertedDate.minutes = convertedDate.minutes + 30
                if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                    aSpinnerEDT.setText(SimpleDateFormat(aFiledType.fieldFormat).format(convertedDate.time))
                } else {
                    aSpinnerEDT.setText(
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                            convertedDate.time
                        )
                    )
                }
                if (aFiledSubType.internalName.equals("DateTime")) {
                    aCalenderEditLAY.tag =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("DateOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd").format(convertedDate.time)
                } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                    aCalenderEditLAY.tag = SimpleDateFormat("HH:mm").format(convertedDate.time)
                }
                val mCommonSaveValue = CommonSaveValue()
                mCommonSaveValue.fieldName = aMobileFormField.fieldName
                mCommonSaveValue.internalName = aFiledType.internalName
                mCommonSaveValue.fieldType = aFiledSubType.internalName
                mCommonSaveValue.value =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aSaveValue.oldValue =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(convertedDate.time)
                aTaskCommonVal.add(mCommonSaveValue)
            }
            // For the known subtypes, the max length matches the typed form: 16 characters as in
            // dd/MM/yyyy HH:mm, 10 for a date and 5 for HH:mm. The matching icon is set, and a
            // subtype-specific helper finishes the setup. Only the date-time helper also receives
            // the MobileFormField.
            if (aFiledSubType.internalName.equals("DateTime")) {
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 16)
                aCalenderIcon.setImageResource(R.drawable.ic_date_time_icon)
                dateTimeCreation(
                    aFiledType,
                    aFiledSubType,
                    aCalenderEditLAY,
                    aSpinnerEDT,
                    aCalenderIcon,
                    aBusinessValues,
                    aMobileFormField,
                    actionBilderSaveValue,
                    aSaveValue
                )
            } else if (aFiledSubType.internalName.equals("DateOnly")) {
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 10)
                aCalenderIcon.setImageResource(R.drawable.ic_date_icon)
                dateOnlyCreation(
                    aFiledType,
                    aFiledSubType,
                    aCalenderEditLAY,
                    aSpinnerEDT,
                    aCalenderIcon,
                    aBusinessValues,
                    actionBilderSaveValue,
                    aSaveValue
                )
            } else if (aFiledSubType.internalName.equals("TimeOnly")) {
                TKHelper().setEditTextMaxLength(aSpinnerEDT, 5)
                aCalenderIcon.setImageResource(R.drawable.ic_time_icon)
                timeOnlyCreation(
                    aFiledType,
                    aFiledSubType,
                    aCalenderEditLAY,
                    aSpinnerEDT,
                    aCalenderIcon,
                    aBusinessValues,
                    actionBilderSaveValue,
                    aSaveValue
                )
            } else {
                // Runs only for a subtype other than DateTime, DateOnly or TimeOnly. It applies
                // the default value and field length, then may overwrite the text with a task date
                // below.
                setDefaultValue(aSpinnerEDT, aFiledType.defaultValue)
                TKHelper().setFiledLength(aSpinnerEDT, aFiledType.fieldLength)
                // Operator precedence makes StartDate qualify on its own, while StartOn needs
                // isTask. Rounding is the same as in the start branch above. Here the tag always
                // uses the full machine format, whatever the subtype.
                if (aFiledType.internalName.equals(
                        "StartDate",
                        ignoreCase = true
                    ) || (aFiledType.internalName.equals(
                        "StartOn",
                        ignoreCase = true
                    ) && isTask)
                ) {
                    val mCalendar = Calendar.getInstance()
                    mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().currentDate)
                    val currentminute = mCalendar[Calendar.MINUTE]
                    if (currentminute in 0..15) {
                        mDate.minutes = 0
                    } else if (currentminute in 16..45) {
                        mDate.minutes = 30
                    } else if (currentminute in 46..59) {
                        mDate.hours = mCalendar[Calendar.HOUR_OF_DAY] + 1
                        mDate.minutes = 0
                    }
                    if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                        aSpinnerEDT.setText(
                            SimpleDateFormat(aFiledType.fieldFormat).format(
                                mDate.time
                            )
                        )
                    } else {
                        aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time))
                    }
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    val mCommonSaveValue = CommonSaveValue()
                    mCommonSaveValue.fieldName = aMobileFormField.fieldName
                    mCommonSaveValue.internalName = aFiledType.internalName
                    mCommonSaveValue.fieldType = aFiledSubType.internalName
                    mCommonSaveValue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                        mDate.time
                    )
                    aTaskCommonVal.add(mCommonSaveValue)
                } else if (aFiledType.internalName.equals(
                        "DueDate",
                        ignoreCase = true
                    ) && isTask
                ) {
                    var startDate = ""
                    if (aTaskCommonVal != null && !aTaskCommonVal.isEmpty()) {
                        val size: Int = aTaskCommonVal.size
                        if (aTaskCommonVal.size > 0) {
                            for (i in 0 until size) {
                                if (aTaskCommonVal[i].internalName.equals(
                                        "StartDate",
                                        ignoreCase = true
                                    ) ||
                                    aTaskCommonVal[i].internalName.equals(
                                        "StartOn",
                                        ignoreCase = true
                                    )
                                ) {
                                    startDate = aTaskCommonVal[i].value.toString()
                                }
                            }
                        }
                    }
                    if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0 && startDate.length > 0) {
                        mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                    } else {
                        mDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startDate)
                    }
                    mDate.minutes = mDate.minutes + 30
                    if (aFiledType.fieldFormat != null && aFiledType.fieldFormat.length != 0) {
                        aSpinnerEDT.setText(
                            SimpleDateFormat(aFiledType.fieldFormat).format(
                                mDate.time
                            )
                        )
                    } else {
                        aSpinnerEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time))
                    }
                    aCalenderEditLAY.tag = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    aSaveValue.oldValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate.time)
                    val mCommonSaveValue = CommonSaveValue()
                    mCommonSaveValue.fieldName = aMobileFormField.fieldName
                    mCommonSaveValue.internalName = aFiledType.internalName
                    mCommonSaveValue.fieldType = aFiledSubType.internalName
                    mCommonSaveValue.value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(
                        mDate.time
                    )
                    aTaskCommonVal.add(mCommonSaveValue)
                }
            }
        }
        // Attached after every branch, including ModifiedOn and CreatedOn, so all date fields get
        // the change listener with their subtype and save value.
        CalendereditTextChangeListener(
            aSpinnerEDT,
            aCalenderEditLAY,
            aFiledSubType,
            aSaveValue,
            aFiledType
        )

        // Runs only for fields flagged for the action builder. Concat handling needs at least one
        // ConcatAction rule triggered on FieldOnChange, matched ignoring case. A null rule list
        // skips it.
        if (aSaveValue.isActionBilder()) {
            var mFilterList: List<ActionBuilderSaveValue>? = null
            if (actionBilderSaveValue != null) {
                mFilterList = actionBilderSaveValue.filter {
                    it.triggerActionInternalName.equals("ConcatAction", true) &&
                            it.triggerOnTypeInternalName.equals("FieldOnChange", true)
                }
            }
            if (mFilterList != null && !mFilterList.isEmpty()) {
                mActionBuilder.getActionBuilderFunction(
                    mContext,
                    myDynamicLAY,
                    mFragmentList,
                    "2",
                    mFormID
                )
                editTextConcatActionChangeListener(aSpinnerEDT, aCalenderEditLAY, aFiledType)
            }
            // The focus listener is attached for every action-builder field, whether or not a
            // concat rule was found.
            CalenderFocusChangeListener(
                aSpinnerEDT,
                aCalenderEditLAY,
                aSaveValue,
                actionBilderSaveValue,
                aFiledType
            )
        }
        // The tag was set to a FormTag above, so the text normally gets copied. textValue receives
        // the displayed text, not the machine-format value held in the layout tag.
        if (aSpinnerEDT.tag != null) {
            aSaveValue.textValue = aSpinnerEDT.text.toString()
        }
    }

}
