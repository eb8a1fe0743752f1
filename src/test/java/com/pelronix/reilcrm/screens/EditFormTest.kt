/*
 * Robolectric tests of the record edit form. Before each test, the seed JSON's structure and data
 * tables are stored in the app database, and then the main screen starts. Each test opens a record
 * with the same bundle a list row builds, and checks what the form shows and what saving writes.
 * Fields are found by walking the view tree for TextInputEditText views tagged with a FormTag.
 * Stored rows are read back through TKDbHelper, and audit entries come straight from the IMWall
 * table. AsyncTasks run inline, and the main looper is pumped after each click so the form's work
 * ends before the assertions.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.startMainScreen
import android.app.AlertDialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.*
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.utils.TKCreateTable
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

/**
 * The edit form as a list row opens it (TkEditFormTabController with the row's bundle), on the
 * stand-in server's seed stored as the sync stores it; the signed-in user is the seed's admin.
 */
@RunWith(RobolectricTestRunner::class)
class EditFormTest {

    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The seed is read relative to the test's working directory. It holds a Structure object of
     * metadata arrays, a Data object of record arrays, and a Users array whose first entry becomes
     * the signed-in user.
     */
    private val seed = Gson().fromJson(File("stubs/server/seed.json").readText(), JsonObject::class.java)
    /**
     * Record ID of the seeded contact that seven of the nine tests open, edit or link to.
     */
    private val ada = "5EED0050-0000-0000-0000-000000000001"
    private lateinit var activity: TKMainActivity

    /**
     * Parses one named array of the seed's Structure object into the given array type. An absent
     * key yields an empty list, so the matching insert gets nothing instead of failing. open()
     * uses it as well, to find a module's MobileView.
     */
    private fun <T> rows(name: String, cls: Class<Array<T>>): List<T> =
        seed.getAsJsonObject("Structure").get(name)?.let { Gson().fromJson(it, cls).toList() } ?: emptyList()

    @Before
    fun storeSeed() {
        // Makes every AsyncTask run on the calling thread, so loads and saves started through one
        // finish inside the click or idle that started them.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val db = TKDbHelper(ctx)
        db.insertModuleData(rows("Module", Array<Module>::class.java))
        db.insertFieldTypeData(rows("FieldType", Array<FieldType>::class.java))
        db.insertFieldSubTypeData(rows("FieldSubType", Array<FieldSubType>::class.java))
        db.insertFieldData(rows("Field", Array<Field>::class.java))
        db.insertFieldOptionData(rows("FieldOption", Array<FieldOption>::class.java))
        db.insertListData(rows("List", Array<ListModel>::class.java))
        db.insertListValueData(rows("ListValue", Array<ListValue>::class.java))
        db.insertFieldListData(rows("FieldList", Array<FieldList>::class.java))
        db.insertFiledLookUp(rows("FieldLookup", Array<FiledLookUp>::class.java))
        db.insertLoginsData(rows("Logins", Array<Logins>::class.java))
        db.insertMobileFormData(rows("MobileForm", Array<MobileForm>::class.java))
        db.insertMobileFormTabData(rows("MobileFormTab", Array<MobileFormTab>::class.java))
        db.insertMobileFormSelectionData(rows("MobileFormSection", Array<MobileFormSection>::class.java))
        db.insertMobileFormFieldData(rows("MobileFormField", Array<MobileFormField>::class.java))
        db.insertMobileViewData(rows("MobileView", Array<MobileView>::class.java))
        db.insertMobileViewTabData(rows("MobileViewTab", Array<MobileViewTab>::class.java))
        db.insertMobileViewListData(rows("MobileViewList", Array<MobileViewList>::class.java))
        db.insertMobileViewListFieldData(rows("MobileViewListField", Array<MobileViewListField>::class.java))
        db.insertSecurityRoleData(rows("SecurityRole", Array<SecurityRole>::class.java))
        db.insertSecurityFormRoleData(rows("SecurityFormRole", Array<SecurityFormRole>::class.java))
        db.insertSecurityFieldRoleData(rows("SecurityFieldRole", Array<SecurityFieldRole>::class.java))
        db.insertSubGrid(rows("MobileSubgrid", Array<MobileSubgrid>::class.java))
        db.insertSubGridFields(rows("MobileSubgridField", Array<MobileSubgridField>::class.java))
        // The record tables below are filled only after createDynamicTables has run on the
        // metadata stored above.
        TKCreateTable(ctx).createDynamicTables()
        val data = seed.getAsJsonObject("Data")
        // Only the Contact and Task arrays of the seed's Data object are stored. Every other
        // module starts with no rows unless a test inserts some.
        for (table in listOf("Contact", "Task")) {
            val list = ArrayList<HashMap<String, String>>()
            for (r in data.getAsJsonArray(table)) {
                // Each column key is wrapped in single quotes, so FirstName becomes 'FirstName'.
                // Each value is read with asString, so a JSON number 36 is stored as "36", and
                // every value has to be a JSON primitive.
                list.add(HashMap(r.asJsonObject.entrySet().associate { "'${it.key}'" to it.value.asString }))
            }
            db.dbInsertData(table, list)
        }
        // The first seeded user is saved as both the login and the user object before the activity
        // starts, so the main screen opens already signed in.
        val admin = seed.getAsJsonArray("Users")[0].asJsonObject
        TKPrefs.putObject(CommonValues.LOGIN_OBJECT, Gson().fromJson(admin["Logins"], LoginResponse.Logins::class.java))
        TKPrefs.putObject(CommonValues.USER_OBJECT, Gson().fromJson(admin["UserInfo"], LoginResponse.UserInfo::class.java))
        // The started activity is the one open() hands to TKFragmentManager and the tests read
        // fragments from.
        activity = startMainScreen().get()
    }

    private fun idle() {
        // Twenty looper passes with a 20 ms sleep after each, about 400 ms in all, so work
        // finishing on other threads has time to post back to the main thread.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
    }

    /** Opens a record as TKDynamicSimpleListAdapter does on a row tap. */
    private fun open(module: String, recordID: String, name: String): TkEditFormTabController {
        val db = TKDbHelper(ctx)
        val aModule = db.getModuleByInternalName(internalName = module)
        // Takes the first seeded MobileView whose moduleID matches the stored module; first()
        // throws NoSuchElementException when the module has none.
        val aView = rows("MobileView", Array<MobileView>::class.java).first { it.moduleID == aModule.moduleID }
        val b = Bundle()
        b.putString("AssociatedMobileFormID", aView.associatedMobileFormID)
        b.putString("AssociatedTabletFormID", aView.associatedTabletFormID)
        b.putSerializable("pass_Module", aModule)
        // Bundle keys are case-sensitive, so the mixed spellings such as Pass_tab and
        // _FRom_SubGrid must be kept exactly as a row tap passes them.
        b.putString("type", "1")
        b.putString("pass_id", recordID)
        b.putString("pass_record_name", name)
        b.putString("Pass_tab", "")
        b.putSerializable("Pass_mobile_view", aView)
        b.putSerializable("EntityContext", "")
        b.putSerializable("Task", "")
        b.putBoolean("_FRom_SubGrid", false)
        val c = TkEditFormTabController()
        // The controller is shown in the activity's content, and idle() lets its view and values
        // load, so mView is filled when it is returned.
        TKFragmentManager(activity).updateContent(c, "TkEditFormTabController", b)
        idle()
        return c
    }

    /**
     * Collects, depth-first, each TextInputEditText whose tag is a FormTag, keyed by the tag's
     * internalName; a null name becomes the empty key. A later field with the same name replaces
     * an earlier one. Switches and other non-text fields are not collected.
     */
    private fun fields(v: View, out: HashMap<String, TextInputEditText> = HashMap()): HashMap<String, TextInputEditText> {
        if (v is TextInputEditText && v.tag is FormTag) out[(v.tag as FormTag).internalName ?: ""] = v
        if (v is ViewGroup) for (i in 0 until v.childCount) fields(v.getChildAt(i), out)
        return out
    }

    /**
     * The !! fails the test with a NullPointerException when no row has that ID. Values come back
     * as strings: IsLocal is "" on seeded rows and "1" after a local save.
     */
    private fun stored(table: String, id: String) = TKDbHelper(ctx).getCurrentItem(table, id, "1")!!

    private fun audits(recordID: String): List<String> {
        // Each entry is the action type and the comment joined by one space, e.g. 121 First Name
        // has been changed to "Augusta". Callers cut it at the first space to get the type.
        val c = TKDbHelper(ctx).readableDatabase.rawQuery("SELECT ActionType || ' ' || Comments FROM IMWall WHERE RecordID = ?", arrayOf(recordID))
        val out = ArrayList<String>()
        while (c.moveToNext()) out.add(c.getString(0))
        c.close()
        return out
    }

    private fun save(c: TkEditFormTabController) {
        // The toolbar save icon runs the form's check and save. idle() then lets the alert and the
        // database writes settle before callers read them.
        c.mView.findViewById<ImageView>(R.id.common_nav_save_img).performClick()
        idle()
    }

    @Test
    fun everyFieldShowsItsStoredValue() {
        // Date and time fields are checked in display form: dd/MM/yyyy, HH:mm, and both together
        // for LastVisit, not in their stored form.
        val f = fields(open("Contact", ada, "Ada Lovelace").mView)
        assertEquals("Ada", f["FirstName"]!!.text.toString())
        assertEquals("ada@example.com", f["Email"]!!.text.toString())
        assertEquals("Met at the trade fair.", f["Notes"]!!.text.toString())
        assertEquals("10/12/1985", f["BirthDate"]!!.text.toString())
        assertEquals("10:30", f["MeetingTime"]!!.text.toString())
        assertEquals("01/01/2024 09:00", f["LastVisit"]!!.text.toString())
        assertEquals("36", f["Age"]!!.text.toString())
        assertEquals("CON-0001", f["ContactNo"]!!.text.toString())
    }

    @Test
    fun savingChangedFieldsUpdatesTheRowMarksItLocalAuditsEachChangeAndTellsTheList() {
        val c = open("Contact", ada, "Ada Lovelace")
        val updated = ArrayList<String>()
        // Records the module's internal name each time the form reports an update. The tab ID "T1"
        // is passed through and not checked.
        c.setonFormUpdateListener(object : onFormUpdatedAndEditListener {
            override fun onFormUpdatedAndEdit(passTabId: String, mPassObject: Module) { updated.add(mPassObject.internalName!!) }
        }, "T1", c.aObjectModule)
        val f = fields(c.mView)
        f["FirstName"]!!.setText("Augusta")
        f["Age"]!!.setText("37")
        f["Notes"]!!.setText("Called back.")
        // Typed in display form, day first. The save must store it as yyyy-MM-dd HH:mm:ss.000, so
        // 05/02/2024 10:15 becomes 2024-02-05 10:15:00.000.
        f["LastVisit"]!!.setText("05/02/2024 10:15")
        save(c)

        val row = stored("Contact", ada)
        assertEquals("Augusta", row["FirstName"])
        assertEquals("37", row["Age"])
        assertEquals("Called back.", row["Notes"])
        assertEquals("2024-02-05 10:15:00.000", row["LastVisit"])
        // A column the user did not touch keeps its seeded value after the save.
        assertEquals("Lovelace", row["Surname"])
        // The saved row is flagged for the next sync, carries the signed-in user's ID as
        // ModifiedBy, and gets a ModifiedOn other than the seed's.
        assertEquals("1", row["IsLocal"])
        assertEquals("5EED0004-0000-0000-0000-000000000001", row["ModifiedBy"])
        assertTrue(row["ModifiedOn"] != "2024-01-01 09:00:00.000")
        // one entry per changed audited field, and the record's own "Updated" entry
        assertEquals(listOf("102", "121", "121", "121", "201"), audits(ada).map { it.substringBefore(" ") }.sorted())
        // Sorting the types makes the check above independent of insert order; this line then
        // checks the exact comment text of the first-name change.
        assertTrue(audits(ada).toString(), audits(ada).contains("121 First Name has been changed to \"Augusta\""))
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // The message ends with a space, and assertEquals compares it exactly.
        assertEquals("Updated successfully ", shadowOf(alert).message)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The listener's list is checked only after the alert's positive button is clicked and the
        // looper idled.
        assertEquals(listOf("Contact"), updated)
    }

    @Test
    fun aFormWithASubgridBuildsTheRowsAfterIt() {
        // storeSeed stores no SalesOrder rows, so this checks only that the form built a Total
        // text field along with its subgrid.
        val f = fields(open("SalesOrder", "5EED0051-0000-0000-0000-000000000001", "First order").mView)
        assertTrue(f.containsKey("Total"))
    }

    @Test
    fun aRoleThatMayNotEditShowsTheRecordWithoutSave() {
        // Signs in as the seed's second user. It then sets IsEditable to '0' on every
        // SecurityFormRole row, so whichever role that user holds may view the form but not edit
        // it.
        val jane = seed.getAsJsonArray("Users")[1].asJsonObject
        TKPrefs.putObject(CommonValues.LOGIN_OBJECT, Gson().fromJson(jane["Logins"], LoginResponse.Logins::class.java))
        TKPrefs.putObject(CommonValues.USER_OBJECT, Gson().fromJson(jane["UserInfo"], LoginResponse.UserInfo::class.java))
        TKDbHelper(ctx).writableDatabase.execSQL("UPDATE SecurityFormRole SET IsEditable = '0'")
        val c = open("Contact", ada, "Ada Lovelace")
        assertEquals("Ada", fields(c.mView)["FirstName"]!!.text.toString())
        // The values still load, while the save icon is hidden entirely (GONE), not merely
        // disabled.
        assertEquals(View.GONE, c.mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility)
    }

    @Test
    fun anEmptiedRequiredFieldIsNamedAndNothingIsSaved() {
        val c = open("Contact", ada, "Ada Lovelace")
        val f = fields(c.mView)
        // An emptied required field next to a valid change: the whole save must be refused, so Age
        // stays "36", IsLocal stays "" and no audit is written.
        f["FirstName"]!!.setText("")
        f["Age"]!!.setText("40")
        save(c)

        assertEquals("Please enter first name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals("Ada", stored("Contact", ada)["FirstName"])
        assertEquals("36", stored("Contact", ada)["Age"])
        assertEquals("", stored("Contact", ada)["IsLocal"])
        assertTrue(audits(ada).isEmpty())

        // after the alert the same screen saves once the field is filled again
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The same field map still works because the views outlive the refused save. Refilling
        // FirstName and saving again stores the pending Age of 40.
        f["FirstName"]!!.setText("Ada")
        save(c)
        assertEquals("40", stored("Contact", ada)["Age"])
    }

    @Test
    fun aTaskCompletedBeforeItsStartIsRefused() {
        val task = "5EED0053-0000-0000-0000-000000000001"
        val c = open("Task", task, "Call Ada")
        val f = fields(c.mView)
        // StartOn is 2 January 2024 09:00 in dd/MM/yyyy form. The CompletedOn typed below, 1
        // January 08:00, is earlier, so the save must be refused and the row stay unflagged.
        assertEquals("02/01/2024 09:00", f["StartOn"]!!.text.toString())
        f["CompletedOn"]!!.setText("01/01/2024 08:00")
        save(c)

        assertEquals("Enter correct Completed On", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals("", stored("Task", task)["IsLocal"])
    }

    @Test
    fun theMoreMenuOpensTheScreenOfEachItem() {
        // Only the wall item needs the server; its baseUrl is read back after start and stored as
        // login_siteURL before the form opens.
        val server = StubCrmServer.start(0) // the wall loads its messages from the server
        TKPrefs.putString("login_siteURL", server.baseUrl)
        val c = open("Contact", ada, "Ada Lovelace")
        val opened = ArrayList<String>()
        var i = 0
        // Each pass reopens the popup, taps item i, records the class of the fragment then in
        // main_container, and goes back to the form. The loop ends when i reaches the item count
        // of the popup opened on that pass.
        while (true) {
            c.mView.findViewById<ImageView>(R.id.common_nav_more_img).performClick()
            idle()
            val list = shadowOf(ctx).latestPopupWindow.contentView as RecyclerView
            // The test draws no frames, so measure and layout are called by hand. Without them,
            // findViewHolderForAdapterPosition returns null and the !! fails.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 4000)
            if (i >= list.adapter!!.itemCount) break
            list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            idle()
            val screen = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!
            opened.add(screen.javaClass.simpleName)
            TKFragmentManager(activity).onBackPress()
            idle()
            i++
        }
        server.stop()
        assertEquals("Ada", fields(c.mView)["FirstName"]!!.text.toString()) // back on the filled form
        // Only the first five distinct screen names are compared, in tap order; repeats and later
        // items are ignored.
        assertEquals(listOf("TKDynamicTabController", "TKViewCheckListFragment", "TKDocumentManager",
            "TKImageVideoManager", "TKIMWallFragment"), opened.distinct().take(5))
    }
    /** Opens the record's more menu: its rows with their text. */
    private fun moreMenu(c: TkEditFormTabController): List<Pair<String, View>> {
        c.mView.findViewById<ImageView>(R.id.common_nav_more_img).performClick()
        idle()
        val list = shadowOf(ctx).latestPopupWindow.contentView as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        // Joins the text of every TextView in a row, depth first, with no separator. A view that
        // is neither a TextView nor a ViewGroup gives "".
        fun text(v: View): String = (v as? TextView)?.text?.toString() ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { text(g.getChildAt(it)) } } ?: ""
        // The 4000-pixel-tall layout lets every item be bound. An item below the laid-out height
        // would have no view holder and fail on !!.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }.map { text(it) to it }
    }

    @Test
    fun theMoreMenuListsEachItemOnceAndARelatedListShowsTheRecordsLinkedToTheRecord() {
        val items = moreMenu(open("Contact", ada, "Ada Lovelace"))
        val names = items.map { it.first }
        // Fails if any menu text appears twice.
        assertEquals(names.distinct(), names)

        // the record's tasks name it in RecordID
        items[names.indexOf("Task")].second.performClick()
        idle()
        val tabs = activity.supportFragmentManager.findFragmentById(R.id.main_container) as TKDynamicTabController
        // single() fails unless exactly one TKDynamicList is among the tab controller's children.
        // Its rows are maps keyed by column, and only the seeded task linked to the contact may
        // appear.
        assertEquals(listOf("Call Ada"), tabs.childFragmentManager.fragments.filterIsInstance<TKDynamicList>().single().dynamicList.map { it["TaskName"] })
    }

    @Test
    fun aRelatedListLoadsItsNextPageOfTheRecordsOrdersOnScrolling() {
        // Twenty-five orders, O1 to O25, all linked to the contact through Customer, active and
        // not deleted.
        TKDbHelper(ctx).dbInsertData("SalesOrder", ArrayList((1..25).map { hashMapOf("SalesOrderID" to "O$it", "SalesOrderName" to "Order $it",
            "Customer" to ada, "IsDeleted" to "0", "IsActive" to "1") }))
        moreMenu(open("Contact", ada, "Ada Lovelace")).first { it.first.contains("Order") }.second.performClick()
        idle()
        val tabs = activity.supportFragmentManager.findFragmentById(R.id.main_container) as TKDynamicTabController
        val page = tabs.childFragmentManager.fragments.filterIsInstance<TKDynamicList>().single()
        // The first page holds 20 of the 25 orders.
        assertEquals(20, page.dynamicList.size)
        val rows = page.requireView().findViewById<RecyclerView>(R.id.contact_list_RV)
        // Sizes the list to exactly 480 by 800 pixels so rows are really laid out. Scrolling to
        // position 19, the last loaded row, and laying out again applies the scroll. The remaining
        // 5 orders must then load without repeating the first page, giving 25 distinct IDs.
        fun layout() = rows.run { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 800) }
        layout()
        rows.scrollToPosition(19)
        layout()
        idle()
        assertEquals(25, page.dynamicList.map { it["SalesOrderID"] }.distinct().size)
    }
}
