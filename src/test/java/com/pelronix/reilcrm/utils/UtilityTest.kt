/*
 * Robolectric tests of the screen stack kept by TKFragmentManager and of Utility helpers: subgrid
 * row inserts, field validation, grid column spans and notification date comparison. Each test
 * builds the activity, database table or views it needs.
 */
package com.pelronix.reilcrm.utils

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FieldType
import com.pelronix.reilcrm.pojo.MobileViewListColumn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun screensStackUpAndGoBackOneAtATime() {
        // The container must carry R.id.main_container, the ID the manager places fragments into,
        // as the findFragmentById checks below show.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_container })
        val manager = TKFragmentManager(activity)
        manager.updateContent(Fragment(), "List", null)
        manager.updateContent(Fragment(), "Edit", null)
        // Fragment transactions run through the main looper, so it is idled before the stack is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Two screens pushed give a count of 2, and the top fragment carries the tag passed as the
        // second argument.
        assertEquals(2, manager.getMBackStackCount())
        assertEquals("Edit", activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.tag)

        // A new manager of the same activity sees the same stack.
        TKFragmentManager(activity).onBackPress()
        shadowOf(Looper.getMainLooper()).idle()
        // One back press pops Edit, leaving a count of 1 with List on top.
        assertEquals(1, manager.mBackStackCount)
        assertEquals("List", activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.tag)

        // clearAllFragments empties the stack down to a count of 0.
        manager.clearAllFragments()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, manager.mBackStackCount)
    }

    @Test
    fun aNewSubgridRowIsFoundByTheIdReturned() {
        val db = TKDbHelper(context)
        // The key column is the table name plus ID, followed by the audit, IsDeleted, IsLocal and
        // IsActive columns.
        db.writableDatabase.execSQL("CREATE TABLE Items (ItemsID TEXT, Qty TEXT, CreatedOn TEXT, ModifiedOn TEXT, CreatedBy TEXT, ModifiedBy TEXT, IsDeleted TEXT, IsLocal TEXT, IsActive TEXT)")
        // Returns the new row's ItemsID, which the query below uses to find the row holding Qty 2.
        val id = Utility.insertValueswithSpecifiedName(db, "Items", hashMapOf("Qty" to "2"), null)
        // With null values it still returns an ID of its own, non-empty and different from the
        // first.
        val emptyID = Utility.insertValuesinSubGridTable(db, "Items", null)
        db.readableDatabase.rawQuery("SELECT Qty, IsLocal FROM Items WHERE ItemsID = ?", arrayOf(id)).use {
            assertTrue(it.moveToFirst())
            assertEquals("2", it.getString(0))
            // Not local until the form is saved and the row is linked to its parent record.
            assertEquals("0", it.getString(1))
        }
        assertTrue(emptyID.isNotEmpty() && emptyID != id)
    }

    @Test
    fun aSubgridValueFailingItsRuleStopsOnTheFieldsTab() {
        // Validation shows an alert dialog when it fails, so it is given a real activity.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val field = Field()
        field.FieldName = "Quantity"
        field.IsRequired = "1"
        field.MaxValue = "10"
        val number = FieldSubType()
        number.InternalName = "Number"
        // 7 is within MaxValue 10 and passes, 12 exceeds it and fails, and the empty value fails
        // IsRequired.
        assertTrue(Utility.checkValidation(field, "7", FieldType(), number, activity, null, 2))
        assertFalse(Utility.checkValidation(field, "12", FieldType(), number, activity, null, 2))
        assertFalse(Utility.checkValidation(field, "", FieldType(), number, activity, null, 2))
        // A failure shows an alert dialog, and the latest one is still open after the empty value.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun aColumnSpanTakesTheWidthOfTheColumnsItCovers() {
        // Columns 1 and 2 have width 1 and column 3 has width 2. The widths sum to 4, so on a 400
        // px grid one width unit is 100 px.
        val columns = arrayListOf(column("1", "1"), column("2", "1"), column("3", "2"))
        // The only span is of type Column and starts at row 0, column 0.
        val spans = linkedSetOf(Utility.SpanPosition(0, 0, 2, Utility.SpanType.Column.name, 2f))
        val grid = GridLayout(context)
        grid.columnCount = 3
        grid.rowCount = 1
        val wide = View(context)
        val narrow = View(context)
        // The view at column 0 falls under the span and covers columns 1 and 2, which is 1 + 1 = 2
        // of 4 units, or 200 px.
        grid.addView(wide, Utility.generaterLayoutParam(0, 0, spans, 3, columns)[0])
        // The view at column 2 is column 3 with width 2 of 4 units, so it is also 200 px.
        grid.addView(narrow, Utility.generaterLayoutParam(0, 2, spans, 3, columns)[0])
        // Exact measure specs fix the grid at 400 by 100 px, so the widths are known after layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 400, 100)
        assertEquals(200, wide.width)
        assertEquals(200, narrow.width)
    }

    @Test
    fun aNotificationOpensDirectlyOnlyWhenItIsNotNewerThanTheLastSync() {
        // True when the first date is earlier than the second. One second later gives false even
        // when the second date has no milliseconds, and an empty first date gives false.
        assertTrue(Utility.compareNotifyModifiedDates("2024-01-01 09:59:59.000", "2024-01-01 10:00:00.000"))
        assertFalse(Utility.compareNotifyModifiedDates("2024-01-01 10:00:01.000", "2024-01-01 10:00:00"))
        assertFalse(Utility.compareNotifyModifiedDates("", "2024-01-01 10:00:00"))
    }

    /**
     * Builds a list column from its number and width, both kept as strings.
     */
    private fun column(number: String, width: String): MobileViewListColumn {
        val column = MobileViewListColumn()
        column.ColumnNumber = number
        column.Width = width
        return column
    }
}
