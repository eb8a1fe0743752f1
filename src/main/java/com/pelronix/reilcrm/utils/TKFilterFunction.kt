package com.pelronix.reilcrm.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.FilterQueryList
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.pojo.checklist.CheckListCoreHashMap
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Turns the configured filters (Filter, FilterCondition, FilterConditionValue, Condition) into SQL
 * conditions on a module table and tests records against them. It also drops the records a
 * SetAsHidden rule hides from the signed-in user, reads the calling form's values for lookup
 * filters, and reads stored column values for the forms.
 *
 * A filter condition is handed to the list queries as SQL text (TKDbHelper adds it with AND); its
 * values are `?` parameters, which FilterArgs carries with the text and TKDbHelper binds.
 */
class TKFilterFunction(private val mContext: Context) {

    private val mDBHelper = TKDbHelper(mContext)

    // The calling form's values, read by getFilterFunction for the lookup filters.
    private var mFormValues = ArrayList<CommonSaveValue>()

    // The row set last through setViewItemValue or setSubGridItemValue.
    private var mItemValue: HashMap<String, String> = HashMap()

    /** One filter as SQL: the condition and the columns it reads. */
    internal class FilterSql(val condition: String, val columns: Set<String>)

    fun removeLastChar(str: String?): String {
        return if (str.isNullOrEmpty()) "" else str.substring(0, str.length - 1)
    }

    fun isNullOrEmpty(value: String?): Boolean {
        return value == null || value.isEmpty()
    }

    /** The stored value of the field in the record, "" when it has none. */
    fun setColumnValue(aBusinessValues: HashMap<String, String>, aField: Field, aFieldSubType: String): String {
        return aBusinessValues[aField.internalName] ?: ""
    }

    fun setSwitchColumnValue(aBusinessValues: HashMap<String, String>, aInternalName: String?): String {
        return aBusinessValues[aInternalName] ?: ""
    }

    /** A subgrid cell already holds the column's value. */
    fun setColumnValueSubGrid(aValue: String?, aInternalName: String?, aFieldSubType: String): String {
        return aValue ?: ""
    }

    /** The saved core value of a checklist entry row (one row per core field, keyed by its label). */
    fun setColumnValueChecklist(aCoreValues: HashMap<String, String>, aLabel: String?, aFieldType: String): String {
        return if (aCoreValues["FieldLabelName"] == aLabel) aCoreValues["CoreValue"] ?: "" else ""
    }

    fun setColumnValueChecklistAllValues(aCoreValues: HashMap<String, String>, aLabel: String?, aFieldType: String): CheckListCoreHashMap {
        val aCoreHashMap = CheckListCoreHashMap()
        if (aCoreValues["FieldLabelName"] == aLabel) {
            aCoreHashMap.CheckCoreValue = aCoreValues["CoreValue"] ?: ""
            aCoreHashMap.CheckEntryCoreID = aCoreValues["ChecklistEntryCoreID"] ?: ""
        }
        return aCoreHashMap
    }

    fun setColumnValueChecklistCoreID(aCoreValues: HashMap<String, String>, aLabel: String?, aFieldType: String): String {
        return if (aCoreValues["FieldLabelName"] == aLabel) aCoreValues["ChecklistEntryCoreID"] ?: "" else ""
    }

    /**
     * The default filters of the view list's tab (Filter.MobileViewTabID), one entry per filter.
     * Filters of action-builder rules (with a TriggerBuilderID) are not view filters.
     */
    fun getFilterViewList(aMobileViewList: MobileViewList, aModuleInternalName: String): ArrayList<FilterQueryList> {
        val aFilterQueryList = ArrayList<FilterQueryList>()
        for (aFilterID in filterIDs(
            "SELECT FilterID FROM [Filter] WHERE MobileViewTabID = ? AND IFNULL(TriggerBuilderID,'') = '' " +
                    "AND IFNULL(IsDeleted,'0') != '1'", aMobileViewList.mobileViewTabID
        )) {
            aFilterQueryList.add(filterQuery(buildFilter(aFilterID, ArrayList()).condition))
        }
        return aFilterQueryList
    }

    /**
     * Reads the calling form's current values (every tab fragment's views, then aLayout), which a
     * lookup filter may compare with. Add ("1") and edit ("2") forms keep them on their views alike.
     */
    fun getFilterFunction(aLayout: LinearLayout, aFragmentList: ArrayList<Fragment>, aFormType: String) {
        mFormValues = collectFormValues(aLayout, aFragmentList)
    }

    /**
     * The records of the lookup module that pass the lookup field's filters, compared with the form
     * values read by getFilterFunction. Users show their first name and surname.
     */
    fun getFilterLookupList(aLookupList: ArrayList<FiledLookUp>, aModuleInternalName: String): ArrayList<ListValue> {
        val aList = ArrayList<ListValue>()
        val aCondition = lookupFilter(aLookupList, mFormValues)
        val aIsUser = aModuleInternalName.equals("User", true)
        for (aRow in mDBHelper.getDbValue(aModuleInternalName, aCondition, "", "", "1", null)) {
            val aListValue = ListValue()
            aListValue.listValueID = aRow[aModuleInternalName + "ID"] ?: ""
            if (aIsUser) {
                aListValue.textField = aRow["FirstName"] ?: ""
                aListValue.surName = aRow["SurName"] ?: ""
            } else {
                aListValue.textField = aRow[aModuleInternalName + "Name"] ?: ""
                aListValue.surName = ""
            }
            aList.add(aListValue)
        }
        return aList
    }

    fun setViewItemValue(aItemValue: HashMap<String, String>) {
        mItemValue = aItemValue
    }

    fun setSubGridItemValue(aItemValue: HashMap<String, String>) {
        mItemValue = aItemValue
    }

    /** Whether the row (as held in memory, saved or not) passes the filter. */
    fun getFilterSubgridItem(aFilterID: String, aInternalName: String, aItemValue: HashMap<String, String>): Boolean {
        val aFilter = buildFilter(aFilterID, ArrayList())
        return rowMatches(aFilter, aItemValue)
    }

    /**
     * The ID of the stored record aRecordID when it passes the filter, else an empty list. A row the
     * table does not hold yet is tested as set by setSubGridItemValue.
     */
    fun getFilterSubgrid(aFilterID: String, aInternalName: String, aRecordID: String): List<String>? {
        if (!mDBHelper.isTableExists(aInternalName) || mDBHelper.getCurrentItem(aInternalName, aRecordID, "") == null) {
            return if (rowMatches(buildFilter(aFilterID, ArrayList()), mItemValue)) listOf(aRecordID) else ArrayList()
        }
        return recordMatches(aFilterID, aInternalName, aRecordID)
    }

    /** The ID of the record aPassID of the module when it passes the rule's filter, else empty. */
    fun getSetReadOnlyFilterCondition(aFilterID: String, aModuleInternalName: String, aPassID: String): List<String> {
        return recordMatches(aFilterID, aModuleInternalName, aPassID)
    }

    /** The rows without the records a SetAsHidden rule of the form hides from the user. */
    fun checkHiddenData(
        aFormID: String?, aRows: ArrayList<HashMap<String, String>>, aIDKey: String,
        aFilterFunction: TKFilterFunction, aModuleInternalName: String, aActionBuilder: TKActionBuilder
    ): ArrayList<HashMap<String, String>> {
        val aRules = hiddenFilterIDs(aFormID, aActionBuilder)
        if (aRules.isEmpty()) return aRows
        return ArrayList(aRows.filter { !isHidden(it, aRules, aIDKey, aFilterFunction, aModuleInternalName) })
    }

    fun checkHiddenDataFromGroup(
        aFormID: String?, aGroups: LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>, aIDKey: String,
        aFilterFunction: TKFilterFunction, aModuleInternalName: String, aActionBuilder: TKActionBuilder
    ): LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> {
        val aRules = hiddenFilterIDs(aFormID, aActionBuilder)
        if (aRules.isEmpty()) return aGroups
        for (aGroup in aGroups.values) {
            aGroup.removeAll { isHidden(it, aRules, aIDKey, aFilterFunction, aModuleInternalName) }
        }
        return aGroups
    }

    fun checkHiddenDataFromLookupGroup(
        aFormID: String?, aGroups: LinkedHashMap<String, ArrayList<SubListArray>>, aIDKey: String,
        aFilterFunction: TKFilterFunction, aModuleInternalName: String, aActionBuilder: TKActionBuilder
    ): LinkedHashMap<String, ArrayList<SubListArray>> {
        val aRules = hiddenFilterIDs(aFormID, aActionBuilder)
        if (aRules.isEmpty()) return aGroups
        for (aGroup in aGroups.values) {
            for (aSubList in aGroup) {
                aSubList.subChild?.removeAll { isHidden(it, aRules, aIDKey, aFilterFunction, aModuleInternalName) }
            }
        }
        return aGroups
    }

    private fun isHidden(
        aRow: HashMap<String, String>, aRules: List<String>, aIDKey: String, aFilterFunction: TKFilterFunction,
        aModuleInternalName: String
    ): Boolean {
        val aID = aRow[aIDKey] ?: ""
        return aRules.any { aFilterFunction.getSetReadOnlyFilterCondition(it, aModuleInternalName, aID).isNotEmpty() }
    }

    /**
     * The filters of the form's SetAsHidden rules that hide the whole record (ALLFIELD) on load from
     * the signed-in user: a rule with no users (actionValue5) and no roles (actionValue4) applies to
     * everyone, else to the listed users and roles.
     */
    private fun hiddenFilterIDs(aFormID: String?, aActionBuilder: TKActionBuilder): List<String> {
        val aRules = aActionBuilder.checkActionBuilder(aFormID ?: "")
        val aHelper = TKHelper()
        return aRules.filter {
            it.readOnlyInternalName.equals(CommonValues.HIDDEN_ONLY_BUILDER, true)
                    && it.actionValue2.equals(CommonValues.READ_ALL_FIELD, true)
                    && (it.triggerOnTypeInternalName == CommonValues.ON_TYPE_LOAD || it.triggerOnTypeInternalName == CommonValues.ON_TYPE_ON_LOAD)
                    && ((it.actionValue4.isNullOrEmpty() && it.actionValue5.isNullOrEmpty())
                    || (it.actionValue5 ?: "").split(',').contains(aHelper.getCurrentAssingedtoUser())
                    || (it.actionValue4 ?: "").split(',').contains(aHelper.getCurrentUserInfo().roleID))
        }.map { it.actionValue1 ?: "" }
    }

    /** [aRecordID] when the stored record passes the filter, else an empty list. */
    private fun recordMatches(aFilterID: String, aTable: String, aRecordID: String): List<String> {
        val aList = ArrayList<String>()
        try {
            val aCondition = buildFilter(aFilterID, ArrayList()).condition
            val aWhere = if (aCondition.isEmpty()) "" else " AND ($aCondition)"
            val aSql = "SELECT [${aTable}ID] FROM [$aTable] WHERE [${aTable}ID] = ?$aWhere"
            mDBHelper.readableDatabase.rawQuery(aSql, (listOf(aRecordID) + FilterArgs.of(aSql)).toTypedArray()).use { c ->
                while (c.moveToNext()) aList.add(c.getString(0) ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return aList
    }

    /** Tests one row in memory with the same SQL the lists use: the row is selected as a one-row table. */
    private fun rowMatches(aFilter: FilterSql, aRow: Map<String, String?>): Boolean {
        if (aFilter.condition.isEmpty()) return true
        val aColumns = aFilter.columns.toList()
        val aSelect = if (aColumns.isEmpty()) "SELECT 1" else "SELECT " + aColumns.joinToString(",") { "? AS [$it]" }
        val aArgs = aColumns.map { aColumn ->
            aRow[aColumn] ?: aRow.entries.firstOrNull { it.key.equals(aColumn, true) }?.value ?: ""
        }
        return try {
            mDBHelper.readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM ($aSelect) WHERE ${aFilter.condition}", (aArgs + FilterArgs.of(aFilter.condition)).toTypedArray()
            ).use { c -> c.moveToFirst() && c.getInt(0) > 0 }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun filterIDs(aSql: String, vararg aArgs: String?): ArrayList<String> {
        val aList = ArrayList<String>()
        try {
            mDBHelper.readableDatabase.rawQuery(aSql, aArgs.map { it ?: "" }.toTypedArray()).use { c ->
                while (c.moveToNext()) aList.add(c.getString(0) ?: "")
            }
        } catch (e: Exception) {
            // No Filter table yet: nothing is filtered.
            e.printStackTrace()
        }
        return aList
    }

    internal fun filterQuery(aCondition: String): FilterQueryList {
        val aFilterQuery = FilterQueryList()
        aFilterQuery.aFinalQuery = aCondition
        aFilterQuery.aSubquery = aCondition
        return aFilterQuery
    }

    /**
     * The filters of the lookup fields (Filter.FieldLookupID = the FieldLookup row) as one SQL
     * condition, "" when they have none.
     */
    internal fun lookupFilter(aLookupList: ArrayList<FiledLookUp>, aFormValues: ArrayList<CommonSaveValue>): String {
        val aConditions = ArrayList<String>()
        for (aLookup in aLookupList) {
            for (aFilterID in filterIDs(
                "SELECT f.FilterID FROM [Filter] f JOIN [FieldLookup] l ON l.FieldLookupID = f.FieldLookupID " +
                        "WHERE l.FieldID = ? AND l.ModuleID = ? AND IFNULL(f.IsDeleted,'0') != '1'",
                aLookup.fieldID, aLookup.moduleID
            )) {
                val aCondition = buildFilter(aFilterID, aFormValues).condition
                if (aCondition.isNotEmpty() && !aConditions.contains(aCondition)) aConditions.add(aCondition)
            }
        }
        return aConditions.joinToString(" AND ") { "($it)" }
    }

    /**
     * The filter's conditions, all of which must hold, on the columns of the filtered module (the
     * conditions' fields). An unknown filter or one without conditions filters nothing.
     */
    internal fun buildFilter(aFilterID: String, aFormValues: ArrayList<CommonSaveValue>): FilterSql {
        val aConditions = ArrayList<String>()
        val aColumns = LinkedHashSet<String>()
        try {
            val aDb = mDBHelper.readableDatabase
            aDb.rawQuery(
                "SELECT fc.FilterConditionID, IFNULL(f.InternalName,''), IFNULL(c.InternalName,'') FROM [FilterCondition] fc " +
                        "LEFT JOIN [Field] f ON f.FieldID = fc.FieldID LEFT JOIN [Condition] c ON c.ConditionID = fc.ConditionID " +
                        "WHERE fc.FilterID = ? AND IFNULL(fc.IsDeleted,'0') != '1' ORDER BY CAST(fc.SortOrder AS INTEGER)",
                arrayOf(aFilterID)
            ).use { c ->
                while (c.moveToNext()) {
                    val aColumn = c.getString(1) ?: ""
                    if (aColumn.isEmpty()) continue
                    val aValues = ArrayList<String>()
                    aDb.rawQuery(
                        "SELECT IFNULL(Value,'') FROM [FilterConditionValue] WHERE FilterConditionID = ? " +
                                "AND IFNULL(IsDeleted,'0') != '1'", arrayOf(c.getString(0) ?: "")
                    ).use { v ->
                        while (v.moveToNext()) aValues.add(v.getString(0) ?: "")
                    }
                    val aCondition = conditionSql(aColumn, c.getString(2) ?: "", aValues, aFormValues)
                    if (aCondition.isNotEmpty()) {
                        aConditions.add("($aCondition)")
                        aColumns.add(aColumn)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return FilterSql(aConditions.joinToString(" AND "), aColumns)
    }

    /** One condition on a column; the value rows are resolved first (functions, form fields). */
    private fun conditionSql(aColumn: String, aCondition: String, aRawValues: List<String>, aFormValues: ArrayList<CommonSaveValue>): String {
        val aColumnSql = "[$aColumn]"
        // The first value decides how the column is compared: by day for CurrentDate(), by time for
        // CurrentTime(), as a number for a number, else as text.
        val aFirst = aRawValues.firstOrNull() ?: ""
        val aValues = aRawValues.flatMap { resolveValue(it, aColumn, aFormValues).split(",") }.map { it.trim() }
        val aValue = aValues.firstOrNull() ?: ""
        val aIsNumber = aValue.toDoubleOrNull() != null
        val aOperand = when {
            aFirst.startsWith(CommonValues.FUN_CurrentDateTime) -> aColumnSql
            aFirst.startsWith(CommonValues.FUN_CurrentDate) -> "DATE($aColumnSql)"
            aFirst.startsWith(CommonValues.FUN_CurrentTime) -> "SUBSTR($aColumnSql,1,5)"
            aIsNumber -> "CAST($aColumnSql AS REAL)"
            else -> aColumnSql
        }
        // The values go in as `?` arguments, in the order their marks appear in the text.
        val aArgs = ArrayList<String>()
        fun arg(aArg: String): String { aArgs.add(aArg); return "?" }
        fun literal(aArg: String): String = if (aIsNumber) "CAST(${arg(aArg)} AS REAL)" else arg(aArg)
        // Equal, or for a column holding several IDs ("a,b"), holding this one.
        fun equal(aArg: String): String = if (aOperand == aColumnSql) {
            "IFNULL($aColumnSql,'') = ${arg(aArg)} OR (',' || REPLACE(IFNULL($aColumnSql,''),' ','') || ',') LIKE ${arg("%,$aArg,%")}"
        } else "IFNULL($aOperand,'') = ${literal(aArg)}"
        val aSql = when (aCondition) {
            CommonValues.CONDITION_ISEQUAL -> equal(aValue)
            CommonValues.CONDITION_NOTEQUAL -> "NOT (${equal(aValue)})"
            CommonValues.CONDITION_CONTAINS -> "$aColumnSql LIKE ${arg("%$aValue%")}"
            CommonValues.CONDITION_BEGINSWITH -> "$aColumnSql LIKE ${arg("$aValue%")}"
            CommonValues.CONDITION_ENDWITH -> "$aColumnSql LIKE ${arg("%$aValue")}"
            CommonValues.CONDITION_ISEMPTY -> "IFNULL($aColumnSql,'') = ''"
            CommonValues.CONDITION_NOT_EMPTY -> "IFNULL($aColumnSql,'') != ''"
            CommonValues.CONDITION_ISGREATERTHAN -> "IFNULL($aColumnSql,'') != '' AND $aOperand > ${literal(aValue)}"
            CommonValues.CONDITION_ISLESSTHAN -> "IFNULL($aColumnSql,'') != '' AND $aOperand < ${literal(aValue)}"
            CommonValues.CONDITION_BETWEEN -> "IFNULL($aColumnSql,'') != '' AND $aOperand BETWEEN ${literal(aValue)} " +
                    "AND ${literal(aValues.getOrElse(1) { aValue })}"
            CommonValues.CONDITION_IN -> "(" + aValues.joinToString(" OR ") { equal(it) } + ")"
            CommonValues.CONDITION_Number_Equal -> "$aOperand = ${literal(aValue)}"
            else -> ""
        }
        return if (aSql.isEmpty()) "" else FilterArgs.bind(aSql, aArgs)
    }

    /**
     * A filter value: the signed-in user, the current date/time (CurrentDate() may carry -1D, +1M,
     * -1Y and the like), a field of the calling form (its FieldID), or the text itself. The user is
     * the login for CreatedBy/ModifiedBy/DeletedBy (they hold logins) and the user elsewhere.
     */
    private fun resolveValue(aValue: String, aColumn: String, aFormValues: ArrayList<CommonSaveValue>): String {
        if (aValue == CommonValues.FUN_CurrentUser || aValue.equals(CommonValues.CURRENT_USER_DB_VALUE, true)) {
            return if (aColumn == "CreatedBy" || aColumn == "ModifiedBy" || aColumn == "DeletedBy") {
                TKHelper().getCurrentUser()
            } else {
                TKHelper().getCurrentAssingedtoUser()
            }
        }
        if (aValue.startsWith(CommonValues.FUN_CurrentDateTime)) {
            return SimpleDateFormat(CommonValues.DB_DATETIME_FORAMT, Locale.US).format(Calendar.getInstance().time)
        }
        if (aValue.startsWith(CommonValues.FUN_CurrentTime)) {
            return SimpleDateFormat(CommonValues.DB_TIME_FORAMT_HRS, Locale.US).format(Calendar.getInstance().time)
        }
        if (aValue.startsWith(CommonValues.FUN_CurrentDate)) {
            val aDate = Calendar.getInstance()
            val aOffset = aValue.substring(CommonValues.FUN_CurrentDate.length)
            val aAmount = aOffset.dropLast(1).toIntOrNull() ?: 0
            when (aOffset.takeLast(1)) {
                "D" -> aDate.add(Calendar.DAY_OF_MONTH, aAmount)
                "M" -> aDate.add(Calendar.MONTH, aAmount)
                "Y" -> aDate.add(Calendar.YEAR, aAmount)
            }
            return SimpleDateFormat(CommonValues.DB_DATE_FORAMT, Locale.US).format(aDate.time)
        }
        val aFormValue = aFormValues.firstOrNull { it.fieldID.equals(aValue, true) }
        if (aFormValue != null) {
            return aFormValue.value ?: ""
        }
        return aValue
    }

    /**
     * The values on a form's views: each view carrying a FormTag gives its field's value (a picker's
     * selection sits on its TextInputLayout; check boxes, switches and radio groups on their row).
     * The fragments are read first, then aLayout, whose values win.
     */
    internal fun collectFormValues(aLayout: LinearLayout?, aFragmentList: ArrayList<Fragment>): ArrayList<CommonSaveValue> {
        val aValues = LinkedHashMap<String, CommonSaveValue>()
        for (aFragment in aFragmentList) {
            readFormValues(aFragment.view, aValues)
        }
        readFormValues(aLayout, aValues)
        return ArrayList(aValues.values)
    }

    private fun readFormValues(aView: View?, aValues: LinkedHashMap<String, CommonSaveValue>) {
        if (aView == null) return
        val aTag = aView.tag
        if (aTag is FormTag && !aTag.internalName.isNullOrEmpty()) {
            val aValue = formValue(aView)
            if (aValue != null) {
                val aSaveValue = CommonSaveValue()
                aSaveValue.internalName = aTag.internalName
                aSaveValue.fieldID = aTag.fieldID
                aSaveValue.fieldType = aTag.mFieldType
                aSaveValue.value = aValue
                aValues[aTag.internalName!!] = aSaveValue
            }
        }
        if (aView is ViewGroup) {
            for (i in 0 until aView.childCount) readFormValues(aView.getChildAt(i), aValues)
        }
    }

    private fun formValue(aView: View): String? {
        if (aView is EditText) {
            var aParent = aView.parent
            while (aParent != null && aParent !is TextInputLayout) aParent = aParent.parent
            return when (val aSelection = (aParent as? TextInputLayout)?.tag) {
                is String -> aSelection
                is List<*> -> aSelection.filterIsInstance<ListValue>().joinToString(",") { it.listValueID ?: "" }
                else -> aView.text.toString().trim()
            }
        }
        if (aView is ViewGroup) {
            val aButtons = ArrayList<CompoundButton>()
            findButtons(aView, aButtons)
            if (aButtons.isEmpty()) return null
            // Radio groups: the first option is "1", any other "0"; check boxes and switches "1"/"0".
            val aChecked = aButtons.indexOfFirst { it.isChecked }
            return if (aButtons[0] is RadioButton) {
                if (aChecked == -1) "" else if (aChecked == 0) "1" else "0"
            } else {
                if (aChecked == -1) "0" else "1"
            }
        }
        return null
    }

    private fun findButtons(aView: View, aButtons: ArrayList<CompoundButton>) {
        if (aView is CompoundButton) {
            aButtons.add(aView)
        } else if (aView is ViewGroup) {
            for (i in 0 until aView.childCount) findButtons(aView.getChildAt(i), aButtons)
        }
    }
}

/**
 * The values of the filter conditions. A condition travels as SQL text (the list screens keep it in
 * a String and hand it to TKDbHelper); each one built here starts with a mark carrying its value list,
 * and TKDbHelper binds those values as the `?` arguments of the query the text ends up in, in the
 * order the marks appear.
 */
object FilterArgs {
    private val mMark = Regex("/\\*arg([0-9a-f_]*)\\*/")

    /** aSql (whose `?` take aArgs in order) with the mark of aArgs in front. */
    @Synchronized
    fun bind(aSql: String, aArgs: List<String>): String {
        if (aArgs.isEmpty()) return aSql
        val aID = aArgs.joinToString("_") { hex(it) }
        return "/*arg$aID*/$aSql"
    }

    /** The values of the marks in aSql, in order. */
    @Synchronized
    fun of(aSql: String): List<String> = mMark.findAll(aSql).flatMap { m -> m.groupValues[1].split("_").map { unhex(it) } }.toList()

    private fun hex(aArg: String): String =
        aArg.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it.toInt() and 0xff) }

    private fun unhex(aHex: String): String =
        aHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray().toString(Charsets.UTF_8)
}
