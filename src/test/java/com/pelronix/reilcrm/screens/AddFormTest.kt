package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.logInAsAdmin
import com.pelronix.reilcrm.runSync
import com.pelronix.reilcrm.topScreen
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.textfield.TextInputEditText
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The add-record form as the Contact list's add button opens it, on the stand-in server's
 * structure pulled by a first sync: the Contact form has a field of each kind.
 */
@RunWith(RobolectricTestRunner::class)
class AddFormTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: StubCrmServer
    private lateinit var activity: TKMainActivity
    private var main: ActivityController<TKMainActivity>? = null
    private val db by lazy { TKDbHelper(ctx) }

    @Before
    fun logInAndSync() {
        // activities of earlier tests keep receivers in the process-wide LocalBroadcastManager: start a fresh one
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        server = StubCrmServer.start(0)
        logInAsAdmin(server)
        sync(true)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun stop() {
        // the main screen's receivers outlive the test unless it is destroyed
        main?.pause()?.stop()?.destroy()
        server.stop()
    }

    /** One run of the sync worker with the input TKMainActivity.startSync gives it (manual first, then automatic). */
    private fun sync(first: Boolean) = runSync(first, if (first) "M" else "A")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen (it opens the Contact list) and the list's add button. */
    private fun openAddForm() {
        main = Robolectric.buildActivity(TKMainActivity::class.java).setup()
        activity = main!!.get()
        idle()
        activity.findViewById<View>(R.id.add_business).performClick()
        idle()
    }

    /** The views carrying the field's FormTag (the row's layout for two-option fields). */
    private fun tagged(name: String, root: View = activity.window.decorView, out: ArrayList<View> = ArrayList()): ArrayList<View> {
        if ((root.tag as? FormTag)?.internalName == name) out.add(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) tagged(name, root.getChildAt(i), out)
        return out
    }

    private fun field(name: String) = tagged(name).first()
    private fun text(name: String) = field(name) as TextInputEditText

    private fun save() {
        (activity.supportFragmentManager.fragments.last { it is TkAddFormTabController } as TkAddFormTabController)
            .mView.findViewById<View>(R.id.common_nav_save_img).performClick()
        idle()
    }

    /** The save's "Saved successfully" alert: its Ok logs copy data and goes back to the list. */
    private fun ok() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun contacts() = db.getAnyTableValues("Contact").filter { it["IsLocal"] == "1" }

    /** A TriggerBuilder rule as the sync stores it, hung on [parent] (a field or the form). */
    private fun rule(parent: String, onType: String, action: String, v1: String, v2: String = "", saveOn: String = "") {
        val n = UUID.randomUUID().toString()
        db.dbInsertData("TriggerOnType", arrayListOf(hashMapOf("TriggerOnTypeID" to "T$n", "InternalName" to onType)))
        db.dbInsertData("TriggerAction", arrayListOf(hashMapOf("TriggerActionID" to "A$n", "InternalName" to action)))
        db.dbInsertData("TriggerBuilder", arrayListOf(hashMapOf("TriggerBuilderID" to n, "ParentID" to parent,
            "TriggerOnTypeID" to "T$n", "TriggerActionID" to "A$n", "ActionValue1" to v1, "ActionValue2" to v2,
            "SaveOnFieldID" to saveOn, "SortOrder" to "1", "IsActive" to "1", "IsDeleted" to "0")))
    }

    @Test
    fun eachKindOfFieldIsSavedAsALocalRecord() {
        openAddForm()
        text("FirstName").setText("Ann")
        text("Email").setText("ann@example.com")
        text("Notes").setText("Met at the fair")
        text("Age").setText("42")
        field("IsVIP").findViewById<SwitchCompat>(R.id.form_switch).isChecked = true
        field("Subscribed").findViewById<AppCompatCheckBox>(R.id.form_checkbox).isChecked = true
        val gender = field("Gender").findViewById<RadioGroup>(R.id.form_radio_group)
        gender.check(gender.getChildAt(1).id)
        // the date and time through their pickers, the fixed list through its dialog
        generateSequence(field("LastVisit")) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.edit_calender_Icon) }.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2024, 4, 17); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(9, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        field("CategoryID").performClick()
        idle()
        ShadowDialog.getLatestDialog().run {
            val list = findViewById<RecyclerView>(R.id.list_item).apply { measure(0, 0); layout(0, 0, 480, 800) }
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.single_selection_RD).performClick()
            findViewById<View>(R.id.ok_TXT).performClick()
        }
        idle()
        // the signature pad: its Save puts the drawing on the field
        tagged("Sign").first { it.hasOnClickListeners() }.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_inflate_signature_BTN_save).performClick()
        save()

        val row = contacts().single()
        assertEquals("Ann", row["FirstName"])
        assertEquals("ann@example.com", row["Email"])
        assertEquals("Met at the fair", row["Notes"])
        assertEquals("42", row["Age"])
        assertEquals("1", row["IsVIP"])
        assertEquals("1", row["Subscribed"])
        assertEquals("0", row["Gender"])
        assertTrue(row["LastVisit"]!!.startsWith("2024-05-17 09:30"))
        assertEquals("5EED0012-0000-0000-0000-000000000009", row["CategoryID"])
        val id = row["ContactID"]
        assertEquals(listOf("Signature"), db.getAnyTableValues("MobileLibraries").filter { it["RecordID"] == id }.map { it["FileType"] })
        assertEquals(listOf("Contact Created"), db.getAnyTableValues("IMWall").filter { it["RecordID"] == id }.map { it["Comments"] })
        ok()
    }

    @Test
    fun anEmptyRequiredFieldStopsTheSaveWithItsMessage() {
        openAddForm()
        text("Email").setText("ann@example.com")
        save()

        assertEquals("Please enter first name", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
        assertTrue(contacts().isEmpty())
    }

    @Test
    fun theNextSyncPostsTheSavedRecordAndItsCopyDataLog() {
        rule(FORM, "FormOnSave", "CopyData", "", ORDER_MODULE)
        openAddForm()
        text("FirstName").setText("Ann")
        save()
        ok()
        val id = contacts().single()["ContactID"]
        assertEquals(listOf(id), db.getAnyTableValues("ModuleCopyDataLogs").map { it["RecordID"] })

        sync(false)

        assertEquals("", db.getAnyTableValues("Contact").single { it["ContactID"] == id }["IsLocal"])
        assertEquals(1, server.store.copyDataLogs.size)
    }

    @Test
    fun loadAndChangeRulesSetFieldValues() {
        rule(FORM, "FormOnLoad", "CurrentDateAction", "", saveOn = BIRTH_DATE)
        rule(FIRST_NAME, "FieldOnChange", "ConcatAction", "FirstName,Surname", saveOn = CONTACT_NAME)
        openAddForm()
        text("Surname").setText("Lee")
        text("FirstName").setText("Ann")
        assertEquals("Ann Lee", text("ContactName").text.toString())
        save()

        val row = contacts().single()
        assertEquals("Ann Lee", row["ContactName"])
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()), row["BirthDate"])
    }

    @Test
    fun aModuleAskingForAutoTasksGetsATaskForTheNewRecord() {
        db.writableDatabase.execSQL("UPDATE Module SET IsAllowTaskAutoCreate = '1' WHERE ModuleID = ?", arrayOf(CONTACT))
        db.dbInsertData("ModuleTaskAction", arrayListOf(hashMapOf("ModuleTaskActionID" to "MTA", "ModuleID" to CONTACT,
            "TaskActionID" to "30000000-0000-0000-0000-300000001001", "IsDeleted" to "0")))
        openAddForm()
        text("FirstName").setText("Ann")
        save()

        val id = contacts().single()["ContactID"]
        val task = db.getAnyTableValues("Task").single { it["RecordID"] == id }
        assertEquals(listOf("1", "1", CONTACT), listOf(task["IsLocal"], task["IsAutoTask"], task["ModuleID"]))
    }

    @Test
    fun aMultiSelectFieldStoresExactlyTheTickedValues() {
        openAddForm()
        fun input(name: String) = tagged(name, activity.topScreen()).first() as TextInputEditText
        input("FirstName").setText("Ann")
        input("Interests").performClick()
        idle()
        ShadowDialog.getLatestDialog().run {
            val list = findViewById<RecyclerView>(R.id.list_item)
            fun boxes() = list.run { measure(0, 0); layout(0, 0, 480, 800); (0 until childCount).map { getChildAt(it).findViewById<CheckBox>(R.id.multi_selection_CH) } }
            fun box(name: String) = boxes().single { it.text.startsWith(name) }
            assertEquals(listOf("Hardware", "Software", "Services"), boxes().map { it.text.toString().trim() })
            // the list's default starts ticked; Software is ticked, then Services found by a search
            assertTrue(box("Hardware").isChecked)
            box("Software").performClick()
            findViewById<EditText>(R.id.item_search_EDT).setText("Serv")
            box("Services").performClick()
            findViewById<View>(R.id.ok_TXT).performClick()
        }
        idle()
        assertEquals("Hardware,Software,Services", input("Interests").text.toString())
        save()

        assertEquals("$INTERESTS1,$INTERESTS2,$INTERESTS3", contacts().single()["Interests"])
        ok()
    }

    private companion object {
        const val CONTACT = "15100000-0000-0000-0000-151000000101"
        const val ORDER_MODULE = "15100000-0000-0000-0000-151000000102"
        const val FORM = "5EED0019-0000-0000-0000-000000000001"
        const val FIRST_NAME = "5EED0014-0000-0000-0000-000000000001"
        const val CONTACT_NAME = "5EED0014-0000-0000-0000-000000000003"
        const val BIRTH_DATE = "5EED0014-0000-0000-0000-000000000012"
        const val INTERESTS1 = "5EED0012-0000-0000-0000-000000000011"
        const val INTERESTS2 = "5EED0012-0000-0000-0000-000000000012"
        const val INTERESTS3 = "5EED0012-0000-0000-0000-000000000013"
    }
}
