/*
 * Exercises TKHelper under Robolectric, with TKPrefs initialised before every test. The cases
 * cover user ids read from the stored login object, date formatting and validation, request
 * headers and unique ids. The last case clears app data while a database helper is still open,
 * then checks that helper and a freshly opened one.
 */
package com.pelronix.reilcrm.helper

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TKHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every test reads or writes preferences, so TKPrefs needs the context first.
        TKPrefs.init(context)
    }

    @Test
    fun currentUserAndTypeComeFromTheStoredLogin() {
        // With no login stored, the current user is the empty string, not null.
        assertEquals("", TKHelper().getCurrentUser())
        val logins = LoginResponse.Logins()
        logins.LoginID = "L-1"
        logins.UserID = "U-1"
        logins.UserTypeID = "11100000-0000-0000-0000-111000000002"
        // Once stored under "Login_object", currentUser reads LoginID and getCurrentAssingedtoUser
        // reads UserID.
        TKPrefs.putObject("Login_object", logins)
        assertEquals("L-1", TKHelper().currentUser)
        assertEquals("U-1", TKHelper().getCurrentAssingedtoUser())
        assertEquals("11100000-0000-0000-0000-111000000002", TKHelper().currentUserType)
    }

    @Test
    fun datesConvertBetweenStoredAndShownForms() {
        val helper = TKHelper()
        assertEquals("05/03/2024 14:07", helper.convertDateTime("2024-03-05 14:07:09.123", "yyyy-MM-dd HH:mm:ss.SSS", "dd/MM/yyyy HH:mm"))
        // Input that does not parse gives "" instead of throwing.
        assertEquals("", helper.convertDateTime("not a date", "yyyy-MM-dd", "dd/MM/yyyy"))
        // Typed date-time: ":00.000" is appended to the shown text and the result is the stored form.
        assertEquals("2024-03-05 14:07:00.000", helper.convertManualDateTime("05/03/2024 14:07:00.000",
            helper.getDateTimeFormatBasedOnAction("DateTimeManual"), helper.getDateTimeFormatBasedOnAction("DateTimeDataBase")))
        // The key "dd/MM/yyyyDataBase" selects the stored date-only format.
        assertEquals("yyyy-MM-dd", helper.getDateTimeFormatBasedOnAction("dd/MM/yyyyDataBase"))
    }

    @Test
    fun dateValidationRejectsImpossibleDates() {
        assertTrue(TKHelper().isDateValid("29/02/2024", "dd/MM/yyyy"))
        // 2024 is a leap year, so 29 February passes, while 30 February is rejected rather than
        // rolled over into March.
        assertFalse(TKHelper().isDateValid("30/02/2024", "dd/MM/yyyy"))
    }

    @Test
    fun onlyTheAuthHeaderCarriesTheToken() {
        TKPrefs.putString("token", "abc")
        // The stored token is sent with the "Bearer " prefix.
        assertEquals("Bearer abc", TKHelper.addAuthHeader(context)["Authorization"])
        // addHeader builds headers without the token.
        assertFalse(TKHelper.addHeader(context).containsKey("Authorization"))
    }

    @Test
    fun uniqueIdsDiffer() {
        val first = TKHelper().createUniqueId()
        // Lowercase hex in 8-4-4-4-12 groups.
        assertTrue(first.matches(Regex("[0-9a-f]{8}-([0-9a-f]{4}-){3}[0-9a-f]{12}")))
        assertNotEquals(first, TKHelper().createUniqueId())
    }

    @Test
    fun aDatabaseStillOpenWhenTheDataIsClearedOpensAgainWithThePrebuiltTables() {
        val db = TKDbHelper(context)
        db.insertModuleData(listOf(Module().apply { ModuleID = "M1"; InternalName = "Contact" }))

        // The helper passed in stays usable after the clear.
        TKHelper().clearData(context, db) // a logout, while the menu reload still reads through db

        // Both queries run on the same open helper and come back empty, so the Module row inserted
        // above is gone.
        assertTrue(db.getModuleMenuInfo("Module").isEmpty())
        assertTrue(db.getSettingsInfo("Settings", "DefaultModuleID").isEmpty())
        db.close()
        // A helper opened after the clear still finds the MobileLibraries table, and it is empty.
        assertTrue(TKDbHelper(context).use { it.getAnyTableValues("MobileLibraries") }.isEmpty()) // the next login's sync
    }
}
