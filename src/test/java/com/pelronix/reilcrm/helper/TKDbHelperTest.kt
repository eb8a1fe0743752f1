/*
 * Checks, against a Robolectric database, how rows reach and leave the module tables. A row pulled
 * by the sync and a row saved by the add form both land in Contact, yet only the add form's row is
 * returned by getDataTypeofColumn. Checklist entries are stored with a second argument of "0" or
 * "1", and the post data returns only the "1" entries, grouped in one object. Module and field
 * rows are inserted first because the dynamic tables are created after them.
 */
package com.pelronix.reilcrm.helper

import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry
import com.pelronix.reilcrm.utils.TKCreateTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TKDbHelperTest {

    private val ctx = RuntimeEnvironment.getApplication()

    private fun field(id: String, name: String) = Field().apply { FieldID = id; ModuleID = "M1"; InternalName = name }

    @Test
    fun moduleTableTakesPulledAndFormRowsAndTheSyncPostsOnlyLocalOnes() {
        // use closes the helper even when an assertion in check throws.
        TKDbHelper(ctx).use { db -> check(db) }
    }

    private fun check(db: TKDbHelper) {
        db.insertModuleData(listOf(Module().apply { ModuleID = "M1"; InternalName = "Contact" }))
        db.insertFieldData(listOf(field("F1", "FirstName"), field("F2", "City")))
        // Runs only after the module and field rows exist, so the Contact table it creates has the
        // FirstName and City columns the inserts below write.
        TKCreateTable(ctx).createDynamicTables()

        // a row pulled by the sync (keys quoted as SyncWorker passes them) and one saved by the add form
        db.dbInsertData("Contact", arrayListOf(hashMapOf("'ContactID'" to "S1", "'FirstName'" to "Ann", "'City'" to "Oslo")))
        assertTrue(db.insertAddForm(
            "INSERT INTO 'Contact' (ContactID,'FirstName','City',CreatedOn,ModifiedOn,IsDeleted,IsLocal,IsActive,ModifiedBy ,CreatedBy ) " +
                    "VALUES ('L1','Bob','Rome','t','t',0,1,1,'u','u')"
        ))

        // Empty filter arguments count both rows, so the pulled row and the form row share one
        // table.
        assertEquals(2, db.getDbValueCount("Contact", "", "", ""))
        // Only Bob's row has City 'Rome', so the filter returns just L1.
        assertEquals(listOf("L1"), db.getDbValue("Contact", "City = 'Rome'", "20", "0", "1", "FirstName").map { it["ContactID"] })
        // S1 is left out and L1, inserted with IsLocal 1, is kept.
        assertEquals(listOf("L1"), db.getDataTypeofColumn("M1", "Contact").map { it["ContactID"] })
    }

    @Test
    fun checklistPostHoldsOnlyDeviceRowsAsOneObject() {
        val ins = TKInsertHelper(ctx)
        val read = TKDbHelperChecklist(ctx)
        ins.insertChecklistEntryData(listOf(ChecklistEntry().apply { ChecklistEntryID = "E1" }), "0")
        // An entry stored with "0" yields no post data at all, not an empty group.
        assertTrue(read.getChecklistEntryPostData().isEmpty())

        ins.insertChecklistEntryData(listOf(ChecklistEntry().apply { ChecklistEntryID = "E2" }), "1")
        val post = read.getChecklistEntryPostData()
        ins.close()
        read.close()
        assertEquals(1, post.size)
        // The single object keys its row list under "ChecklistEntry", and only E2 appears there.
        assertEquals(listOf("E2"), post[0]["ChecklistEntry"]!!.map { it["ChecklistEntryID"] })
    }
}
