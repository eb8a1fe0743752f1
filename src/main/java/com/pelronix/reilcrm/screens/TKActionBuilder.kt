package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Runs the action-builder rules the sync stores in TriggerBuilder (read as ActionBuilderSaveValue
 * lists): rules of a field fire on focus, leave, change or load, rules of a form on load and save,
 * rules of a view tab colour the list. Value rules (concatenation, arithmetic, dates) write their
 * result into the field named by saveOnFieldID. The form's views are found through the FormTag each
 * field view carries, so the rules read what is on screen.
 */
class TKActionBuilder(val mContext: Context) {

    private val mDBHelper = TKDbHelper(mContext)

    // Row layout of the subgrid whose date rules TKSubGridFields runs
    private var mSubGridLayout: WeakReference<ViewGroup>? = null

    companion object {
        // The form last handed over by getActionBuilderFunction. The tab controller, every tab and
        // the subgrid helpers each create their own builder, so the form is shared here.
        private var mFormLayouts: List<WeakReference<ViewGroup>> = emptyList()

        // "1" add, "2" edit
        private var mFormMode = "1"

        // Fragment that showed the last form popup: the popup shows once per opened form, not per tab
        private var mPopupHost: WeakReference<Any>? = null

        private val TEXT_ACTIONS = setOf(
            CommonValues.Trigger_Concat, CommonValues.TriggerAction_Addition, CommonValues.TriggerAction_Subtract,
            CommonValues.TriggerAction_Multiply, CommonValues.TriggerAction_Division
        )
        private val DATE_ACTIONS = setOf(
            CommonValues.CURRENNT_DATE_ACTION, CommonValues.ADD_DATE_ACTION, CommonValues.ADD_TIME_ACTION,
            CommonValues.DATE_DIFFERENCE_ACTION, CommonValues.TIME_DIFFERENCE_ACTION
        )
    }

    // A field's current text and the pattern its dates are written in
    private class FieldValue(val text: String?, val format: String?)

    private class FieldView(val tag: FormTag, val view: View)

    /** Rules whose parent is the field, form or view [aID]. */
    fun checkActionBuilder(aID: String): ArrayList<ActionBuilderSaveValue> =
        try {
            mDBHelper.getActionBuilderList(aID)
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }

    /** Rules of a list view: those of its tab and those of the view itself. */
    fun checkActionBuilderView(aTabID: String, aViewID: String): ArrayList<ActionBuilderSaveValue> {
        val aList = checkActionBuilder(aTabID)
        if (!aViewID.equals(aTabID, true)) {
            aList.addAll(checkActionBuilder(aViewID))
        }
        return aList
    }

    /**
     * Hands over the form the next rules read and write: the current tab's layout and the views of
     * all tabs, in add ("1") or edit ("2") mode.
     */
    fun getActionBuilderFunction(
        aContext: Context?,
        aFormLayout: ViewGroup,
        aFragmentList: ArrayList<Fragment>,
        aMode: String?,
        aFormID: String?
    ) {
        val aLayouts = arrayListOf(aFormLayout)
        for (aFragment in aFragmentList) {
            (aFragment.view as? ViewGroup)?.let { if (it !== aFormLayout) aLayouts.add(it) }
        }
        mFormLayouts = aLayouts.map { WeakReference(it) }
        mFormMode = aMode ?: "1"
    }

    /** Hands over the subgrid row layout that setSubGridDateActionBuilder works on. */
    fun getSubGridActionBuilderFunction(aContext: Context?, aLayout: ViewGroup) {
        mSubGridLayout = WeakReference(aLayout)
    }

    /**
     * Runs the concatenation and arithmetic rules of [aFieldID] for [aTrigger] (FieldOnFocus,
     * FieldOnLeave, FieldOnChange) on the form and returns the last one as [field id, value].
     */
    fun checkConcatActionBuilder(aFieldID: String, aTrigger: String): ArrayList<String> {
        val aResult = ArrayList<String>()
        try {
            val aRules = checkActionBuilder(aFieldID).filter {
                it.triggerOnTypeInternalName.equals(aTrigger, true) && it.triggerActionInternalName in TEXT_ACTIONS
            }
            if (aRules.isEmpty()) {
                return aResult
            }
            val aViews = fieldViews(formLayouts())
            for (aRule in aRules) {
                val aValue = getActionValue(aRule) { viewValue(aViews, it) } ?: continue
                findField(aViews, aRule)?.let { writeValue(it, aValue) }
                aResult.clear()
                aResult.add(aRule.saveOnFieldID ?: "")
                aResult.add(aValue.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return aResult
    }

    /**
     * Concatenation rules the form runs on save, computed from the values about to be saved. Each
     * result is written into its field in [aValues]; the last is returned as [field id, value].
     */
    fun checkConcateOnSaveActionBuilder(aFormID: String, aValues: ArrayList<CommonSaveValue>): ArrayList<String> {
        val aResult = ArrayList<String>()
        try {
            for (aRule in checkActionBuilder(aFormID)) {
                if (!aRule.triggerOnTypeInternalName.equals(CommonValues.TriggerOnType_FormOnSave, true) ||
                    !aRule.triggerActionInternalName.equals(CommonValues.Trigger_Concat, true)
                ) {
                    continue
                }
                val aValue = getActionValue(aRule) { aName ->
                    aValues.firstOrNull { it.internalName.equals(aName, true) }
                        ?.let { FieldValue(if (it.aDisplayValue.isNullOrEmpty()) it.value else it.aDisplayValue, it.fieldFormat) }
                }?.toString() ?: continue
                aValues.filter { it.fieldID.equals(aRule.saveOnFieldID, true) }.forEach { it.value = aValue }
                aResult.clear()
                aResult.add(aRule.saveOnFieldID ?: "")
                aResult.add(aValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return aResult
    }

    /**
     * Rules of a subgrid field that set a form field when the form is saved with changed subgrid
     * rows: FormOnSave, and Add or Update for the form's mode.
     */
    fun checkSUbGridFreuquencyOnSaveActionBuilder(aFieldID: String): ArrayList<ActionBuilderSaveValue> =
        ArrayList(checkActionBuilder(aFieldID).filter {
            !it.saveOnFieldID.isNullOrEmpty() && isSaveTrigger(it.triggerOnTypeInternalName, mFormMode)
        })

    /** The value [aRule] gives its saveOnFieldID, from the values about to be saved ("" = none). */
    fun setSubGridFreuquencyOnSaveActionBuilder(aRule: ActionBuilderSaveValue, aValues: ArrayList<CommonSaveValue>): String {
        try {
            val aValue = getActionValue(aRule) { aName ->
                aValues.firstOrNull { it.internalName.equals(aName, true) }?.let { FieldValue(it.value, null) }
            } ?: return ""
            if (aValue is Date) {
                return format(aValue, TKHelper().getDateTimeFormatBasedOnAction(fieldSubType(aRule.saveOnFieldID) + "DataBase"))
            }
            return aValue.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Runs the load rules of a subgrid row (FieldOnLoad; Add for a new row "1", Update for "2"):
     * the rules of each subgrid field and the form's rules aimed at one of them. Results go into
     * the row and the row's views; an unchanged value is not written again.
     */
    fun getActionBuilderSubGridFieldList(
        aParent: ViewGroup,
        aFields: ArrayList<MobileSubgridField>?,
        aRow: HashMap<String, String>,
        aFormID: String?,
        aType: String?
    ) {
        try {
            val aFieldIDs = aFields?.mapNotNull { it.FieldID } ?: return
            val aRules = ArrayList<ActionBuilderSaveValue>()
            aFieldIDs.forEach { aRules.addAll(checkActionBuilder(it)) }
            aRules.addAll(checkActionBuilder(aFormID ?: "").filter { aRule -> aFieldIDs.any { it.equals(aRule.saveOnFieldID, true) } })
            val aViews = fieldViews(listOf(aParent))
            for (aRule in aRules) {
                val aTrigger = aRule.triggerOnTypeInternalName
                if (!aTrigger.equals(CommonValues.FieldOnLoad, true) && !(aType == "1" && aTrigger.equals(CommonValues.TriggerOnType_Add, true)) &&
                    !(aType == "2" && aTrigger.equals(CommonValues.TriggerOnType_Update, true))
                ) {
                    continue
                }
                if (aRule.triggerActionInternalName !in TEXT_ACTIONS && aRule.triggerActionInternalName !in DATE_ACTIONS) {
                    continue
                }
                val aValue = getActionValue(aRule) { aName ->
                    aRow.entries.firstOrNull { it.key.equals(aName, true) }?.let { FieldValue(it.value, null) } ?: viewValue(aViews, aName)
                } ?: continue
                val aTarget = findField(aViews, aRule)
                val aName = aTarget?.tag?.internalName ?: aRule.saveOnFieldInternalName ?: continue
                val aDbValue = if (aValue is Date) {
                    format(aValue, TKHelper().getDateTimeFormatBasedOnAction(fieldSubType(aRule.saveOnFieldID) + "DataBase"))
                } else aValue.toString()
                if (aRow[aName] != aDbValue) {
                    aRow[aName] = aDbValue
                    aTarget?.let { writeValue(it, aValue) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Writes now into a date field: [aEdit] in the field's format, [aLayout]'s tag in the database format. */
    fun getCurrentDateBasedOnFormat(aFieldType: String?, aFieldFormat: String?, aEdit: EditText, aLayout: View) {
        try {
            val aNow = Date()
            val aHelper = TKHelper()
            aEdit.setText(format(aNow, if (aFieldFormat.isNullOrEmpty()) aHelper.getDateTimeFormatBasedOnAction(aFieldType) else aFieldFormat))
            aLayout.tag = format(aNow, aHelper.getDateTimeFormatBasedOnAction((if (aFieldType.isNullOrEmpty()) aFieldFormat else aFieldType) + "DataBase"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the value rules (dates and arithmetic) of a date field on the form. [aValues] holds the
     * field's current value; other fields are read from the form. True when a field was set.
     */
    fun setDateAction(aKind: String, aValues: ArrayList<CommonSaveValue>, aRules: ArrayList<ActionBuilderSaveValue>?): Boolean =
        runDateRules(aValues, aRules, formLayouts())

    /** As setDateAction, on the subgrid row handed over first and then on the form. */
    fun setSubGridDateActionBuilder(aKind: String, aValues: ArrayList<CommonSaveValue>, aRules: ArrayList<ActionBuilderSaveValue>?): Boolean =
        runDateRules(aValues, aRules, listOfNotNull(mSubGridLayout?.get()) + formLayouts())

    /**
     * The value the form's load rules (FormOnLoad, FieldOnLoad) give [aField] when the form opens,
     * in the field's format; "" when no rule sets it.
     */
    fun setFormLoadActionBuilder(aRules: ArrayList<ActionBuilderSaveValue>?, aField: Field): String {
        var aResult = ""
        try {
            for (aRule in aRules ?: arrayListOf()) {
                if (!aRule.triggerOnTypeInternalName.equals(CommonValues.TriggerOnType_FormOnLoad, true) &&
                    !aRule.triggerOnTypeInternalName.equals(CommonValues.FieldOnLoad, true)
                ) {
                    continue
                }
                if (!aRule.saveOnFieldID.equals(aField.fieldID, true) && !aRule.saveOnFieldInternalName.equals(aField.internalName, true)) {
                    continue
                }
                // Nothing is on screen yet, so only "now" and plain numbers feed the rule
                val aValue = getActionValue(aRule) { null } ?: continue
                aResult = if (aValue is Date) {
                    format(aValue, if (aField.fieldFormat.isNullOrEmpty()) TKHelper().getDateTimeFormatBasedOnAction(fieldSubType(aField.fieldID)) else aField.fieldFormat)
                } else aValue.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return aResult
    }

    /**
     * The form opened in [aMode] ("ADD"/"EDIT"): shows the form's popup (FormPopup rule) when
     * [aShowHtmlAlert] allows it, once for the opened form rather than once per tab.
     */
    fun setFormActionBuilderValue(aContext: Context, aFormID: String?, aMode: String?, aFormName: String?, aShowHtmlAlert: Boolean) {
        try {
            mFormMode = if (aMode == "EDIT") "2" else "1"
            if (!aShowHtmlAlert) {
                return
            }
            // The screen on top (the form's tab controller) stands for the opened form
            val aHost: Any = (aContext as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.view != null } ?: aContext
            if (mPopupHost?.get() === aHost) {
                return
            }
            val aHtml = checkActionBuilder(aFormID ?: "").firstOrNull {
                it.triggerActionInternalName.equals(CommonValues.ActionPopupForm, true) && !it.actionValue1.isNullOrEmpty()
            }?.actionValue1 ?: return
            mPopupHost = WeakReference(aHost)
            showPopup(aContext, aHtml, aFormName ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The HTML the form shows after saving (SavePopup rule), "" when it has none. */
    fun setFormActionPopupOnSave(aFormID: String): String =
        checkActionBuilder(aFormID).firstOrNull {
            it.triggerActionInternalName.equals(CommonValues.ActionPopupSave, true) && !it.actionValue1.isNullOrEmpty()
        }?.actionValue1 ?: ""

    private fun runDateRules(aValues: ArrayList<CommonSaveValue>, aRules: ArrayList<ActionBuilderSaveValue>?, aLayouts: List<ViewGroup>): Boolean {
        var isSet = false
        try {
            val aViews = fieldViews(aLayouts)
            for (aRule in aRules ?: arrayListOf()) {
                if (aRule.triggerActionInternalName !in DATE_ACTIONS && aRule.triggerActionInternalName !in TEXT_ACTIONS ||
                    aRule.triggerActionInternalName.equals(CommonValues.Trigger_Concat, true)
                ) {
                    continue
                }
                val aValue = getActionValue(aRule) { aName ->
                    val aView = viewValue(aViews, aName)
                    aValues.firstOrNull { it.internalName.equals(aName, true) }?.let { FieldValue(it.value, it.fieldFormat ?: aView?.format) } ?: aView
                } ?: continue
                findField(aViews, aRule)?.let { if (writeValue(it, aValue)) isSet = true }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isSet
    }

    /**
     * What [aRule] computes: text for concatenation, a number for arithmetic and differences, a
     * Date for the date rules; null when an operand is missing. [aValueOf] reads a field by
     * internal name.
     */
    private fun getActionValue(aRule: ActionBuilderSaveValue, aValueOf: (String) -> FieldValue?): Any? {
        val aAction = aRule.triggerActionInternalName ?: return null
        when {
            aAction.equals(CommonValues.Trigger_Concat, true) -> {
                val aSeparator = if (aRule.actionValue2.isNullOrEmpty()) " " else aRule.actionValue2
                return (aRule.actionValue1 ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    .mapNotNull { aValueOf(it)?.text?.trim() }.filter { it.isNotEmpty() }.joinToString(aSeparator)
            }

            aAction in TEXT_ACTIONS -> {
                val aFirst = number(aRule.actionValue1, aValueOf) ?: return null
                val aSecond = number(aRule.actionValue2, aValueOf) ?: return null
                val aResult = when (aAction) {
                    CommonValues.TriggerAction_Addition -> aFirst.add(aSecond)
                    CommonValues.TriggerAction_Subtract -> aFirst.subtract(aSecond)
                    CommonValues.TriggerAction_Multiply -> aFirst.multiply(aSecond)
                    else -> {
                        if (aSecond.signum() == 0) {
                            TKHelper().showAlert(mContext, CommonValues.CANNOT_DIVIDE_BY_ZERO)
                            return null
                        }
                        aFirst.divide(aSecond, 4, RoundingMode.HALF_UP)
                    }
                }
                return aResult.stripTrailingZeros().toPlainString()
            }

            aAction == CommonValues.CURRENNT_DATE_ACTION -> return Date()

            aAction == CommonValues.ADD_DATE_ACTION || aAction == CommonValues.ADD_TIME_ACTION -> {
                val aDate = date(aRule.actionValue1, aValueOf) ?: return null
                val aCount = number(aRule.actionValue2, aValueOf)?.toInt() ?: return null
                val aCalendar = Calendar.getInstance()
                aCalendar.time = aDate
                if (aAction == CommonValues.ADD_TIME_ACTION) {
                    aCalendar.add(Calendar.MINUTE, aCount)
                } else {
                    var aLeft = Math.abs(aCount)
                    while (aLeft > 0) {
                        aCalendar.add(Calendar.DAY_OF_MONTH, if (aCount > 0) 1 else -1)
                        if (!isExcluded(aCalendar, aRule.actionValue3)) aLeft--
                    }
                }
                return aCalendar.time
            }

            aAction == CommonValues.DATE_DIFFERENCE_ACTION || aAction == CommonValues.TIME_DIFFERENCE_ACTION -> {
                val aFrom = date(aRule.actionValue1, aValueOf) ?: return null
                val aTo = date(aRule.actionValue2, aValueOf) ?: return null
                if (aAction == CommonValues.TIME_DIFFERENCE_ACTION) {
                    return ((aTo.time - aFrom.time) / 60000).toString()
                }
                val aDay = dayStart(if (aFrom.before(aTo)) aFrom else aTo)
                val aEnd = dayStart(if (aFrom.before(aTo)) aTo else aFrom)
                var aDays = 0
                while (aDay.before(aEnd)) {
                    aDay.add(Calendar.DAY_OF_MONTH, 1)
                    if (!isExcluded(aDay, aRule.actionValue3)) aDays++
                }
                return (if (aFrom.after(aTo)) -aDays else aDays).toString()
            }
        }
        return null
    }

    // A number written in the rule, or the numeric value of the field it names
    private fun number(aOperand: String?, aValueOf: (String) -> FieldValue?): BigDecimal? {
        if (aOperand.isNullOrBlank()) return null
        return aOperand.trim().toBigDecimalOrNull() ?: aValueOf(aOperand.trim())?.text?.replace(",", "")?.trim()?.toBigDecimalOrNull()
    }

    // Now for the current date/time ids, otherwise the date in the named field
    private fun date(aOperand: String?, aValueOf: (String) -> FieldValue?): Date? {
        if (aOperand.isNullOrBlank()) return null
        if (aOperand.equals(CommonValues.CURRENT_DATE_DB_VALUE, true) || aOperand.equals(CommonValues.CURRENT_TIME_DB_VALUE, true) ||
            aOperand.equals(CommonValues.CURRENT_DATE_TIME_DB_VALUE, true)
        ) {
            return Date()
        }
        val aValue = aValueOf(aOperand.trim()) ?: return null
        return parseDate(aValue.text, aValue.format)
    }

    private fun isExcluded(aDay: Calendar, aExclude: String?): Boolean {
        val aWeekDay = aDay.get(Calendar.DAY_OF_WEEK)
        return (aWeekDay == Calendar.SATURDAY && (aExclude.equals(CommonValues.EXCLUDE_SATURDAY, true) ||
                aExclude.equals(CommonValues.EXCLUDE_SATURDAY_SUNDAY, true))) ||
                (aWeekDay == Calendar.SUNDAY && (aExclude.equals(CommonValues.EXCLUDE_SUNDAY, true) ||
                        aExclude.equals(CommonValues.EXCLUDE_SATURDAY_SUNDAY, true)))
    }

    private fun dayStart(aDate: Date): Calendar {
        val aCalendar = Calendar.getInstance()
        aCalendar.time = aDate
        aCalendar.set(Calendar.HOUR_OF_DAY, 0)
        aCalendar.set(Calendar.MINUTE, 0)
        aCalendar.set(Calendar.SECOND, 0)
        aCalendar.set(Calendar.MILLISECOND, 0)
        return aCalendar
    }

    // Tries the field's own pattern first, then the database and default display patterns
    private fun parseDate(aText: String?, aFormat: String?): Date? {
        val aValue = aText?.trim() ?: return null
        if (aValue.isEmpty()) return null
        val aFormats = listOf(
            aFormat, CommonValues.DB_DATETIME_FORAMT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", CommonValues.DB_DATE_FORAMT,
            CommonValues.View_DEFAULT_DATE_TIME_FORMAT_seconds, CommonValues.View_DEFAULT_DATE_TIME_FORMAT,
            CommonValues.View_DEFAULT_DATE_FORMAT, CommonValues.DB_TIME_FORAMT_HRS
        )
        for (aPattern in aFormats) {
            if (aPattern.isNullOrEmpty()) continue
            try {
                val aParser = SimpleDateFormat(aPattern, Locale.getDefault())
                aParser.isLenient = false
                val aPosition = ParsePosition(0)
                val aDate = aParser.parse(aValue, aPosition)
                if (aDate != null && aPosition.index == aValue.length) return aDate
            } catch (e: Exception) {
                // not this pattern
            }
        }
        return null
    }

    private fun format(aDate: Date, aPattern: String?): String =
        SimpleDateFormat(if (aPattern.isNullOrEmpty()) CommonValues.DB_DATETIME_FORAMT else aPattern, Locale.getDefault()).format(aDate)

    // Subtype internal name (DateOnly, TimeOnly, DateTime, …) of a field, "" when unknown
    private fun fieldSubType(aFieldID: String?): String {
        val aField = mDBHelper.getFieldDetails("Field", aFieldID ?: "")
        return mDBHelper.getFieldSubTypDetails("FieldSubType", aField.fieldSubTypeID ?: "", aField.fieldTypeID ?: "").internalName ?: ""
    }

    private fun formLayouts(): List<ViewGroup> = mFormLayouts.mapNotNull { it.get() }

    // Every view below the layouts that carries a FormTag, text boxes first
    private fun fieldViews(aLayouts: List<ViewGroup>): List<FieldView> {
        val aList = ArrayList<FieldView>()
        fun walk(aView: View) {
            (aView.tag as? FormTag)?.let { aList.add(FieldView(it, aView)) }
            if (aView is ViewGroup) {
                for (i in 0 until aView.childCount) walk(aView.getChildAt(i))
            }
        }
        aLayouts.forEach { walk(it) }
        return aList.sortedBy { if (it.view is EditText) 0 else 1 }
    }

    private fun viewValue(aViews: List<FieldView>, aName: String): FieldValue? {
        val aField = aViews.firstOrNull { it.tag.internalName.equals(aName, true) } ?: return null
        val aView = aField.view
        val aChecked = findChecked(aView)
        val aText = when {
            aView is EditText -> aView.text.toString()
            aChecked != null -> if (aChecked) "1" else "0"
            else -> aField.tag.mValue
        }
        return FieldValue(aText, aField.tag.mFieldFormat)
    }

    // State of the first check box or switch inside a two-option row
    private fun findChecked(aView: View): Boolean? {
        if (aView is CompoundButton) return aView.isChecked
        if (aView is ViewGroup) {
            for (i in 0 until aView.childCount) findChecked(aView.getChildAt(i))?.let { return it }
        }
        return null
    }

    private fun findField(aViews: List<FieldView>, aRule: ActionBuilderSaveValue): FieldView? =
        aViews.firstOrNull { !aRule.saveOnFieldID.isNullOrEmpty() && it.tag.fieldID.equals(aRule.saveOnFieldID, true) }
            ?: aViews.firstOrNull { !aRule.saveOnFieldInternalName.isNullOrEmpty() && it.tag.internalName.equals(aRule.saveOnFieldInternalName, true) }

    /**
     * Shows [aValue] in a field's text box. A date is shown in the field's format, and its layout
     * tag keeps the database form, as the date pickers do. False when the field has no text box.
     */
    private fun writeValue(aField: FieldView, aValue: Any): Boolean {
        val aEdit = aField.view as? EditText ?: return false
        if (aValue is Date) {
            val aHelper = TKHelper()
            val aType = aField.tag.mFieldType
            aEdit.setText(format(aValue, if (aField.tag.mFieldFormat.isNullOrEmpty()) aHelper.getDateTimeFormatBasedOnAction(aType) else aField.tag.mFieldFormat))
            var aParent = aEdit.parent
            while (aParent != null && aParent !is TextInputLayout) aParent = aParent.parent
            (aParent as? TextInputLayout)?.tag =
                format(aValue, aHelper.getDateTimeFormatBasedOnAction((if (aType.isNullOrEmpty()) aField.tag.mFieldFormat else aType) + "DataBase"))
        } else {
            aEdit.setText(aValue.toString())
        }
        return true
    }

    private fun isSaveTrigger(aTrigger: String?, aMode: String): Boolean =
        aTrigger.equals(CommonValues.TriggerOnType_FormOnSave, true) ||
                (aMode == "1" && aTrigger.equals(CommonValues.TriggerOnType_Add, true)) ||
                (aMode == "2" && aTrigger.equals(CommonValues.TriggerOnType_Update, true))

    // The form popup, laid out like the save popup of the tab controllers without the saved message
    private fun showPopup(aContext: Context, aHtml: String, aFormName: String) {
        val aDialog = Dialog(aContext)
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog.setContentView(R.layout.dialog_htmltag)
        aDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        aDialog.findViewById<TextView>(R.id.tv_htmltag_title).text = aFormName
        aDialog.findViewById<TextView>(R.id.tv_htmltag_save).visibility = View.GONE
        val aWebView = aDialog.findViewById<WebView>(R.id.webview_popup)
        aWebView.loadDataWithBaseURL(null, TKHelper().convertTextToHTML(aHtml), null, "text/html; charset=UTF-8", null)
        aWebView.visibility = View.VISIBLE
        aDialog.findViewById<TextView>(R.id.txt_html_ok).setOnClickListener { aDialog.dismiss() }
        aDialog.findViewById<TextView>(R.id.txt_html_cancel).setOnClickListener { aDialog.dismiss() }
        aDialog.show()
    }
}
