package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileViewList

/**
 * The advanced search of the list screens: the values entered in the filter panel as one SQL
 * condition on the module table, added with AND to the list's base filter; the values are bound
 * through FilterArgs.
 */
class TKAdvanceFilterFunction(private val mContext: Context) {

    /**
     * Each filled value narrows the list: text contains it, numbers and two-option choices equal it,
     * dates fall on its day, times on its minute, and list or lookup fields hold one of its IDs. An
     * empty value is left out; with no values the base query aSubQuery is returned as it is.
     */
    fun getFilterViewList(
        aMobileViewList: MobileViewList, aModuleInternalName: String, aSaveFilterList: ArrayList<CommonSaveValue>,
        aSubQuery: String
    ): String {
        val aConditions = ArrayList<String>()
        if (aSubQuery.isNotEmpty()) aConditions.add("($aSubQuery)")
        for (aSaveValue in aSaveFilterList) {
            val aValue = (aSaveValue.value ?: "").trim()
            val aName = aSaveValue.internalName ?: ""
            if (aValue.isEmpty() || aName.isEmpty()) continue
            val aColumn = "[$aName]"
            // The values go in as `?` arguments, in the order of their marks.
            val aArgs = ArrayList<String>()
            fun arg(aArg: String): String { aArgs.add(aArg); return "?" }
            val aCondition = when (aSaveValue.fieldType) {
                "SmallInt", "Decimal", "BigInt", "BigMoney", "SmallMoney", "KPIindicator", "DefaultInt", "Percentage", "TinyInt" ->
                    if (aValue.toDoubleOrNull() != null) "CAST($aColumn AS REAL) = CAST(${arg(aValue)} AS REAL)" else "$aColumn LIKE ${arg("%$aValue%")}"
                "DateTime", "DateOnly" -> "DATE($aColumn) = DATE(${arg(aValue)})"
                "TimeOnly" -> "SUBSTR($aColumn,1,5) = SUBSTR(${arg(aValue)},1,5)"
                "FixedList", "LookupFull", "LookupLite" -> aValue.split(",").filter { it.isNotBlank() }.joinToString(" OR ") {
                    "(',' || REPLACE(IFNULL($aColumn,''),' ','') || ',') LIKE ${arg("%," + it.trim() + ",%")}"
                }
                // An unticked box or switch reads "0" and leaves the list as it is; a radio group or
                // drop-down always holds the chosen option.
                "Checkbox", "ToggleSwitch" -> if (aValue == "1") "$aColumn = '1'" else ""
                "DropdownList", "Radiobutton" -> "IFNULL($aColumn,'0') = ${arg(aValue)}"
                else -> "$aColumn LIKE ${arg("%$aValue%")}"
            }
            if (aCondition.isNotEmpty()) aConditions.add("(" + FilterArgs.bind(aCondition, aArgs) + ")")
        }
        return aConditions.joinToString(" AND ")
    }
}
