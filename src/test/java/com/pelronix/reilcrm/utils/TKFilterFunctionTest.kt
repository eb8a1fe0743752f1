/*
 * Robolectric tests of the saved-filter helpers against the app database. contacts() inserts the
 * Contact module and its three fields before calling createDynamicTables(), then puts three
 * contacts into the table it builds and registers the two comparisons the filters use. Each test
 * stores filter rows through condition(), asks TKFilterFunction, TKLookupFullFilterFunction or
 * TKAdvanceFilterFunction for a query, and runs it through ids() to compare the matching
 * ContactIDs.
 */
package com.pelronix.reilcrm.utils

import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Condition
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.Filter
import com.pelronix.reilcrm.pojo.FilterCondition
import com.pelronix.reilcrm.pojo.FilterConditionValue
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TKFilterFunctionTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var db: TKDbHelper

    /**
     * Stores one condition of a filter with SortOrder 1 and its single value, whose ID is the
     * condition ID plus V. The condition refers to a field and a comparison from contacts() by
     * FieldID and ConditionID.
     */
    private fun condition(filterID: String, id: String, fieldID: String, conditionID: String, value: String) {
        db.insertFilterCondition(listOf(FilterCondition().apply {
            FilterConditionID = id; FilterID = filterID; FieldID = fieldID; ConditionID = conditionID; SortOrder = "1"
        }))
        db.insertFilterConditionValue(listOf(FilterConditionValue().apply { FilterConditionValueID = id + "V"; FilterConditionID = id; Value = value }))
    }

    /**
     * Runs the given sub-filter over Contact through getDbValue and keeps only each row's
     * ContactID, in the order returned, so a test can compare the matches as a list.
     */
    private fun ids(subFilter: String) = db.getDbValue("Contact", subFilter, "", "", "1", "ContactID").map { it["ContactID"] }

    @Before
    fun contacts() {
        db = TKDbHelper(ctx)
        db.insertModuleData(listOf(Module().apply { ModuleID = "M1"; InternalName = "Contact" }))
        // Field IDs are the names prefixed with F, so conditions refer to FCity, FScore and
        // FOwner.
        db.insertFieldData(listOf("City", "Score", "Owner").map { n -> Field().apply { FieldID = "F$n"; ModuleID = "M1"; InternalName = n } })
        TKCreateTable(ctx).createDynamicTables()
        // C2 alone holds two owners in one comma-separated value, and C3 has an empty owner. C2 is
        // the only Rome contact with a score over 4.
        db.dbInsertData("Contact", arrayListOf(
            hashMapOf("ContactID" to "C1", "City" to "Oslo", "Score" to "5", "Owner" to "U1"),
            hashMapOf("ContactID" to "C2", "City" to "Rome", "Score" to "12", "Owner" to "U2, U3"),
            hashMapOf("ContactID" to "C3", "City" to "Rome", "Score" to "3", "Owner" to "")
        ))
        db.insertCondition(listOf(Condition().apply { ConditionID = "EQ"; InternalName = "IsEqualTo" },
            Condition().apply { ConditionID = "GT"; InternalName = "IsGreaterthan" }))
    }

    @Test
    fun viewFilterNarrowsTheListAndTestsARowInMemoryTheSameWay() {
        // A view filter is tied to its list tab through MobileViewTabID, the same T1 that the
        // MobileViewList below passes.
        db.insertFilter(listOf(Filter().apply { FilterID = "V1"; MobileViewTabID = "T1" }))
        condition("V1", "V1a", "FCity", "EQ", "Rome")
        // "12" > "4" only as numbers
        condition("V1", "V1b", "FScore", "GT", "4")

        // Both conditions must hold. C1 is in Oslo and C3 scores 3, so only C2 (Rome, 12) is left.
        val query = TKFilterFunction(ctx).getFilterViewList(MobileViewList().apply { MobileViewTabID = "T1" }, "Contact")
        assertEquals(listOf("C2"), ids(query[0].aFinalQuery))
        // the values are bound as arguments, not written into the SQL
        assertFalse(query[0].aFinalQuery.contains("Rome"))
        // The same filter V1 is applied to a single row given as a map. Rome with 12 passes, and
        // Rome with 3 fails the greater-than-4 condition.
        assertTrue(TKFilterFunction(ctx).getFilterSubgridItem("V1", "Contact", hashMapOf("City" to "Rome", "Score" to "12")))
        assertFalse(TKFilterFunction(ctx).getFilterSubgridItem("V1", "Contact", hashMapOf("City" to "Rome", "Score" to "3")))
    }

    @Test
    fun lookupFilterComparesWithTheCallingFormsFieldValue() {
        db.insertFiledLookUp(listOf(FiledLookUp().apply { FieldLookupID = "LK1"; FieldID = "FContactOfOrder"; ModuleID = "M1" }))
        // This filter hangs on a lookup field through FieldLookupID instead of a view tab.
        db.insertFilter(listOf(Filter().apply { FilterID = "L1"; FieldLookupID = "LK1" }))
        // the value is the FieldID of the form's Town field: the lookup shows contacts of that town
        condition("L1", "L1a", "FCity", "EQ", "FTown")
        val lookup = arrayListOf(FiledLookUp().apply { FieldID = "FContactOfOrder"; ModuleID = "M1" })
        // The form's values are matched by fieldID, so the condition's FTown becomes Oslo and only
        // C1 remains.
        val form = arrayListOf(CommonSaveValue().apply { fieldID = "FTown"; value = "Oslo" })

        val query = TKLookupFullFilterFunction(ctx).getFilterLookupList(lookup, "Contact", form)
        assertEquals(listOf("C1"), ids(query[0].aFinalQuery))
    }

    @Test
    fun advancedSearchMatchesOneOfSeveralIdsAndSkipsAnUntickedBox() {
        // Owner is a lookup holding U3, which should match C2's "U2, U3" as one of several IDs.
        // The checkbox value 0 is the unticked box the test name says is skipped.
        val values = arrayListOf(
            CommonSaveValue().apply { internalName = "Owner"; fieldType = "LookupFull"; value = "U3" },
            CommonSaveValue().apply { internalName = "Vip"; fieldType = "Checkbox"; value = "0" }
        )
        // The last argument narrows the search further: City = 'Rome' leaves C2 and C3, and owner
        // U3 then leaves C2.
        val query = TKAdvanceFilterFunction(ctx).getFilterViewList(MobileViewList(), "Contact", values, "City = 'Rome'")
        assertEquals(listOf("C2"), ids(query))
    }
}
