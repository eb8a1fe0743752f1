/*
 * Builds a date, date-time or time entry field for a dynamically generated form from its
 * form-field, field-type and subtype metadata, and wires every behaviour the field needs. The
 * entry text and its layout both carry state: the edit text's tag holds a FormTag describing the
 * field, and the layout's tag holds the machine-format value ("yyyy-MM-dd HH:mm:ss.SSS" or a
 * business ID). The builder decides input mode, required marking and enabled state, then installs
 * focus validation and a picker icon whose dialog depends on subtype, internal name and isTask.
 * Finally it fills a default value. For task forms, aTaskCommonVal is shared between calls, so the
 * StartDate field must be built before the DueDate field, whose default reads the start value.
 */
package com.pelronix.reilcrm.screens

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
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
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Fragment that holds the state shared by the form-field builders; it is also Parcelable and
 * listens for embedded edits and subgrid refreshes.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit,
        EmbeddedSubgridRefresh {

    /**
     * Fragment list handed to the action builder on every call; as a lateinit it must be assigned
     * before any field is built.
     */
    lateinit var mFragmentList : ArrayList<Fragment>

    /**
     * Nullable, but the focus listener dereferences it with !! and casts it to TKMainActivity to
     * show the keyboard, so it must hold that activity before the field gains focus.
     */
    var mContext: Context? = null
    lateinit var mDBHelper: TKDbHelper
    /**
     * Only used when mType is "2": a non-empty ID is resolved to a display name, and the raw ID,
     * even when empty, becomes the layout tag.
     */
    private var mBusinessID: String = ""
    /**
     * The value "2" switches on business-record prefill near the end of the builder.
     */
    private var mType: String = ""
    /**
     * Passed to the action builder together with the fixed argument "1".
     */
    private var mFormID: String = ""
    /**
     * Container of the generated views, passed to the action builder so its actions can reach
     * sibling fields.
     */
    lateinit var myDynamicLAY:LinearLayout
    lateinit var mActionBuilder: TKActionBuilder

    /**
     * Values collected while building a task form. A later DueDate field reads the StartDate entry
     * from it, and the RecordID lookup reads the ModuleID entry. Entries are only appended here,
     * so on duplicates the last match wins.
     */
    var aTaskCommonVal: ArrayList<CommonSaveValue> = arrayListOf()

    /**
     * Gates the task-specific pickers, the task lookups and the StartDate/DueDate defaults; when
     * false, every date field uses the generic pickers and defaults.
     */
    var isTask: Boolean = false

    // Builds a date, date-time or time entry field and wires its focus, picker and default value.
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    @Throws(ParseException::class)
    private fun calenderEditTextCreation(aMobileFormField: MobileFormField, aFiledType: Field, aFiledSubType: FieldSubType,
                                                 aCalenderEDTLAY: TextInputLayout, aCalenderEDT: TextInputEditText, aCalenderImage: ImageView,
                                                 actionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,aSaveValue: CommonSaveValue) {
        // The action builder is refreshed for this form before the field is configured, and again
        // later if a concat action applies.
        mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)
        // With manual entry "1" the user may type the date. Otherwise the box is not focusable and
        // shows no cursor or keyboard, so a value can only arrive through the picker icon or a
        // default.
        if (aMobileFormField.getIsAllowManualEntry()=="1"){
            TKHelper().setCalenderEditTextInputType(aCalenderEDT)
            aCalenderEDTLAY.setEnabled(true)
            aCalenderEDTLAY.setVisibility(View.VISIBLE)
            aCalenderEDT.setFocusable(true)
            aCalenderEDT.setShowSoftInputOnFocus(true)
            aCalenderEDT.setCursorVisible(true)
            aCalenderEDT.setEnabled(true)
        }else{
            aCalenderEDT.setFocusable(false)
            aCalenderEDT.setShowSoftInputOnFocus(false)
            aCalenderEDT.setCursorVisible(false)
        }

        aCalenderEDTLAY.setHint(aMobileFormField.getFieldName())
        // This metadata travels on the edit text as its tag. Code that walks the layout later can
        // then recognise the field, its format, length and decimals without the form-field
        // objects.
        val aFormTag = FormTag().apply {
            setFieldID(aMobileFormField.getFieldID())
            setFieldName(aMobileFormField.getFieldName())
            setInternalName(aFiledType.getInternalName())
            setMFieldType(aFiledSubType.getInternalName())
            setCommaSeparate(aFiledType.getIsCommaSeperated())
            setMFieldFormat(aFiledType.getFieldFormat())
            setFieldLength(aFiledType.getFieldLength())
            setDecimalPlace(aFiledType.getDecimalPlace())
        }
        aCalenderEDT.setTag(aFormTag)

        // Only "1" and "0" change the marking; any other required value leaves the layout as it
        // was.
        if (aMobileFormField.getIsRequired()=="1"){
            markRequiredInRed(aCalenderEDTLAY)
        }else if (aMobileFormField.getIsRequired()=="0"){
            markNotRequired(aCalenderEDTLAY)
        }

        // Compared case-insensitively against a fixed user-type identifier. For that user type
        // only the read-only flag decides, and the editable flag is ignored.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)){
            if (aMobileFormField.getIsReadOnly()=="1"){
                aCalenderEDT.setEnabled(false)
                aCalenderImage.setEnabled(false)
            }else if(aMobileFormField.getIsReadOnly()=="0"){
                aCalenderEDT.setEnabled(true)
                aCalenderImage.setEnabled(true)
            }
        }
        else{
            // For other users the field must be editable "1" and read-only "0" to be enabled.
            // Read-only values other than "1"/"0" leave the current state untouched.
            when (aMobileFormField.getIsEditable()) {
                "1"->{
                    if(aMobileFormField.getIsReadOnly()=="1"){
                        aCalenderEDT.setEnabled(false)
                        aCalenderImage.setEnabled(false)
                    }
                    else if(aMobileFormField.getIsReadOnly()=="0"){
                        aCalenderEDT.setEnabled(true)
                        aCalenderImage.setEnabled(true)
                    }
                }

                "0"->{
                    // Only the text box is disabled here; the icon's enabled state is not changed
                    // by this branch.
                    aCalenderEDT.setEnabled(false)
                }
                else->{
                    aCalenderEDT.setEnabled(false)
                }
            }
        }


        // On focus, the inner hint shows the expected format, such as "dd/MM/yyyy". On blur,
        // non-empty text is checked against that format; if the check fails, an alert names the
        // field and the text is cleared, so no invalid date stays in the box.
        aCalenderEDT.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus){
                    setTextInputLayoutHintColor(aCalenderEDTLAY, mContext!!,R.color.edittextfocus)
                    if (aMobileFormField.getIsAllowManualEntry()=="1"){
                        TKHelper().show_keyboard(mContext!! as TKMainActivity)
                    }
                    aCalenderEDT.setHint(aFiledType.getFieldFormat())
                    aCalenderEDTLAY.setHint(aMobileFormField.getFieldName())
                }else{
                    setTextInputLayoutHintColor(aCalenderEDTLAY, mContext!!,R.color.text_hint_color)
                    aCalenderEDTLAY.setHint(aMobileFormField.getFieldName())
                    aCalenderEDT.setHint("")
                    if (aCalenderEDT.getText().toString().isNotEmpty())
                        if (!TKHelper().isDateValid(aCalenderEDT.getText().toString(), aFiledType.getFieldFormat().toString()))
                        {
                            TKHelper().showAlert(mContext!!, "Invalid Date ${aFiledType.getFieldName()}")
                            aCalenderEDT.setText("")
                        }
                }
            }
        })

        // The maximum lengths match the display patterns: "dd/MM/yyyy HH:mm" is 10 + 1 + 5 = 16
        // characters, a date alone is 10 and a time alone is 5.
        if (aFiledSubType.getInternalName()=="DateTime"){
            TKHelper().setEditTextMaxLength(aCalenderEDT, 16)
            aCalenderImage.setImageResource(R.drawable.ic_date_time_icon)
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The date-enter action builder runs on every icon tap, before any picker
                    // opens.
                    callDateEnterActionBuilder(aCalenderEDT,aCalenderEDTLAY,actionBilderSaveValue,aSaveValue,aFiledType)
                    val internanlName = aFiledType.getInternalName()

                    // On task forms the start, due and completion fields get task pickers keyed by
                    // name. The key follows the case-insensitive match, so an internal name
                    // "dueon" passes "DueOn" and "duedate" passes "DueDate". Start fields pass an
                    // empty string as the last argument, while due and completion fields pass a
                    // start-field key.
                    if ((internanlName.equals("StartDate", true) || internanlName.equals("StartOn", true)) && isTask) {
                        taskDateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn",""

                        )
                    }
                    else if ((internanlName.equals("DueDate", true) || internanlName.equals("DueOn", true)) && isTask){
                        taskDateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DueDate", true)) "DueDate" else "DueOn",
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn"
                        )
                    }
                    else if ((internanlName.equals("CompletedOn", true) || internanlName.equals("DateCompleted", true)) && isTask){
                        taskDateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DateCompleted", true)) "DateCompleted" else "CompletedOn",
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn"
                        )
                    }
                    else {
                        // Non-task date-time fields, and task fields with other names, use the
                        // generic picker, which also receives the action-builder values and the
                        // save value.
                        dateTimePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                actionBilderSaveValue,
                                aSaveValue,
                                aFiledType
                        )
                    }
                }
            })
        }
        else if (aFiledSubType.getInternalName()=="DateOnly") {
            TKHelper().setEditTextMaxLength(aCalenderEDT, 10)
            aCalenderImage.setImageResource(R.drawable.ic_date_icon)
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    callDateEnterActionBuilder(aCalenderEDT,aCalenderEDTLAY,actionBilderSaveValue,aSaveValue,aFiledType)
                    val internanlName = aFiledType.getInternalName()
                    if ((internanlName.equals("StartDate", true) || internanlName.equals("StartOn", true)) && isTask) {
                        taskDatePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn",""

                        )
                    }
                    else if ((internanlName.equals("DueDate", true) || internanlName.equals("DueOn", true)) && isTask){
                        taskDatePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DueDate", true)) "DueDate" else "DueOn",
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn"
                        )
                    }
                    else if ((internanlName.equals("CompletedOn", true) || internanlName.equals("DateCompleted", true)) && isTask){
                        taskDatePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy HH:mm" else aFiledType.getFieldFormat(),
                                if (internanlName.equals("DateCompleted", true)) "DateCompleted" else "CompletedOn",
                                if (internanlName.equals("StartDate", true)) "StartDate" else "StartOn"
                        )
                    }
                    else {
                        // The generic date-only picker falls back to a date pattern without a time
                        // part when the field has no format.
                        datePickerDialog(
                                aCalenderEDT,
                                aCalenderEDTLAY,
                                if (aFiledType.getFieldFormat().isNullOrBlank()) "dd/mm/yyyy" else aFiledType.getFieldFormat(),
                                actionBilderSaveValue,
                                aSaveValue,
                                aFiledType
                        )
                    }
                }
            })
        }
        else if (aFiledSubType.getInternalName()=="TimeOnly"){
            TKHelper().setEditTextMaxLength(aCalenderEDT, 5)
            aCalenderImage.setImageResource(R.drawable.ic_time_icon)
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    callDateEnterActionBuilder(aCalenderEDT,aCalenderEDTLAY,actionBilderSaveValue,aSaveValue,aFiledType)
                    // Time fields have no task-specific branch; every time-only field opens the
                    // same picker with an "HH:mm" fallback.
                    timePickerDialog(
                            aCalenderEDT,
                            aCalenderEDTLAY,
                            if (aFiledType.getFieldFormat().isNullOrBlank()) "HH:mm" else aFiledType.getFieldFormat(),
                            actionBilderSaveValue,
                            aSaveValue,
                            aFiledType
                    )
                }
            })
        }else{
            // For any other subtype the icon acts only on task forms, and only for LookupLite
            // fields named ModuleID or RecordID; every other combination does nothing on tap.
            aCalenderImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if ((aFiledType.getInternalName().equals("ModuleID", true)) && isTask){
                        if (aFiledSubType.getInternalName()=="LookupLite") {
                            mDBHelper.getTaskListModule("Module",mObjectModule.getModuleID()!!)
                        }
                    }
                    else if ((aFiledType.getInternalName().equals("RecordID", true)) && isTask){
                        if (aFiledSubType.getInternalName()=="LookupLite") {
                            var autoCompleteID = ""
                            // The trimmed display value of the last ModuleID entry is used. If no
                            // ModuleID value has been collected yet, getTaskRecord receives an
                            // empty string.
                            if (aTaskCommonVal.isNotEmpty()) {
                                for (i in 0 until aTaskCommonVal.size) {
                                    val aSaveValue = aTaskCommonVal[i]
                                    if (aSaveValue.getInternalName().equals("ModuleID", true)) {
                                        autoCompleteID = aSaveValue.getADisplayValue().trim()
                                    }
                                }
                            }
                            mDBHelper.getTaskRecord(autoCompleteID)
                        }
                    }
                }
            })
        }
        // The lookup chain goes from field ID to lookup ID in FieldLookup, then to a module
        // internal name in Module, then to the business record's display name in that module.
        if (mType=="2"){
            val fieldID = aMobileFormField.getFieldID()
            val lookupID = mDBHelper.getFiledLookupID("FieldLookup", fieldID!!)
            val moduleName = mDBHelper.getModuleInternalName("Module", lookupID)
            if (mBusinessID!="") {
                aCalenderEDT.setText(mDBHelper.getBusineesIDName(moduleName, mBusinessID))
            }
            aCalenderEDTLAY.setTag(mBusinessID)
        }
        // Only triggers that are both ConcatAction and FieldOnChange need the concat listener, and
        // the action builder is refreshed before it is attached. The calendar focus listener is
        // attached for any action-builder field, with or without concat.
        if (aSaveValue.isActionBilder()) {
            val copyArray = actionBilderSaveValue?.filter { f -> (f.getTriggerActionInternalName().equals("ConcatAction", true) && f.getTriggerOnTypeInternalName().equals("FieldOnChange", true)) }
            if(copyArray.isNullOrEmpty().not()) {
                mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)
                editTextConcatActionChangeListener(aCalenderEDT, aCalenderEDTLAY,aFiledType)
            }
            CalenderFocusChangeListener(aCalenderEDT, aCalenderEDTLAY,aSaveValue, actionBilderSaveValue,aFiledType)
        }
        // The text-change listener is attached to every calendar field, whatever its subtype or
        // action-builder state.
        CalenderEditTextChangeListener(aCalenderEDT, aCalenderEDTLAY,aFiledSubType,aSaveValue,aFiledType)
        // Audit fields show the current UTC time converted to "dd/MM/yyyy HH:mm", while the layout
        // tag stores the current date reformatted with milliseconds.
        if (aFiledType.getInternalName().equals("CreatedOn",true) || aFiledType.getInternalName().equals("ModifiedOn",true)) {
            val createDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().getCurrentDate())
            aCalenderEDT.setText(TKHelper().convertDateTime(TKHelper().getUTCTime(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"))
            aCalenderEDTLAY.setTag(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
        }
        else if (aFiledType.getInternalName().equals("StartDate",true) && isTask) {
            // The minute comes from the Calendar. For example, 10:20 becomes 10:30, 10:10 becomes
            // 10:00 and 10:50 becomes 11:00. Seconds are not reset, so 10:20:37 becomes 10:30:37.
            // Because Date is lenient, hour 23 + 1 rolls over to 00:00 of the next day.
            val startDate = Calendar.getInstance()
            val createDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + TKHelper().getCurrentDate())
            // Snap the default start time to a half-hour slot
            when (startDate.get(Calendar.MINUTE)) {
                    in (0..15) -> createDate?.minutes = 0
                    in (16..45) -> createDate?.minutes = 30
                    in (46..59) -> {
                    createDate?.hours = startDate.get(Calendar.HOUR_OF_DAY) + 1
                    createDate?.minutes = 0
                }
            }

            if (!aFiledType.getFieldFormat().isNullOrEmpty()){
                // The display uses the field's own format when present, but the layout tag and the
                // saved value below always use the millisecond pattern.
                aCalenderEDT.setText(SimpleDateFormat(aFiledType.getFieldFormat()!!).format(createDate?.time))
            }else{
                aCalenderEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
            }
            aCalenderEDTLAY.setTag(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
            // Recording the start value lets a DueDate field built afterwards default relative to
            // it, and lets the task pickers read it.
            val aCommonValue = CommonSaveValue()
            aCommonValue.setFieldName(aMobileFormField.getFieldName())
            aCommonValue.setInternalName(aFiledType.getInternalName())
            aCommonValue.setFieldType(aFiledSubType.getInternalName())
            aCommonValue.setValue(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate?.time))
            aTaskCommonVal.add(aCommonValue)
        }
        else if (aFiledType.getInternalName().equals("DueDate",true) && isTask) {

            // The last StartDate entry wins. If none has been collected, startOnVal stays empty
            // and parsing it throws the ParseException this method declares.
            var startOnVal = ""

            if (aTaskCommonVal.isNotEmpty()) {
                for (i in 0 until aTaskCommonVal.size) {
                    val aSaveValue = aTaskCommonVal[i]
                    if (aSaveValue.getInternalName().equals("StartDate", true)) {
                        startOnVal = aSaveValue.getValue().toString()
                    }
                }
            }
            // Default due date is 30 minutes after the start date
            val createDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startOnVal)
            // Minutes are added through the lenient Date, so a start of 10:45:00.000 gives 10:75,
            // which normalises to 11:15:00.000.
            val getDate = createDate.minutes
            createDate.minutes = getDate + 30

            if (!aFiledType.getFieldFormat().isNullOrEmpty()){
                aCalenderEDT.setText(SimpleDateFormat(aFiledType.getFieldFormat()).format(createDate.time))
            }else{
                aCalenderEDT.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate.time))
            }

            aCalenderEDTLAY.setTag(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate.time))
            // The due value is appended as well, so the collection now holds both the start and
            // due values of the task.
            val aCommonValue = CommonSaveValue()
            aCommonValue.setFieldName(aMobileFormField.getFieldName())
            aCommonValue.setInternalName(aFiledType.getInternalName())
            aCommonValue.setFieldType(aFiledSubType.getInternalName())
            aCommonValue.setValue(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(createDate.time))
            aTaskCommonVal.add(aCommonValue)
        }
        else {
            // Fields without special handling take their configured default. The FormTag is passed
            // along so the helper can format the default consistently with the field.
            setCalenderEditTextDefaultValue(aCalenderEDT, aFiledType.getDefaultValue(), aCalenderEDTLAY, aFiledSubType.getInternalName(),aFiledType,aMobileFormField,aFormTag)
        }
        // Runs last, after the subtype length limit and any default text have been applied.
        TKHelper().setFiledLength(aCalenderEDT,aFiledType.getFieldLength())
    }
}
