package com.pelronix.reilcrm

import com.google.gson.JsonObject
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.utils.Crypto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Login against the stand-in CRM server: the app's Retrofit client on the stored site URL, the
 * password encrypted by the app's Crypto as its callers do.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var server: StubCrmServer

    @Before
    fun startServer() {
        server = StubCrmServer.start(0)
        TKPrefs.putString("login_siteURL", server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun login(userName: String, password: String): LoginResponse {
        val json = JsonObject()
        json.addProperty("UserName", userName)
        json.addProperty("Password", Crypto().encrypt(password, "<ENCRYPTION_KEY>"))
        return TKApiClient.getService().getLogin(json, HashMap()).execute().body()!!
    }

    @Test
    fun theStoredPasswordLogsTheUserIn() {
        val response = login("admin", "Admin@123")

        assertEquals(200, response.statusCode)
        assertTrue(response.accessToken.isNotEmpty())
        assertEquals("5EED0004-0000-0000-0000-000000000001", response.Logins.LoginID)
        assertEquals("11100000-0000-0000-0000-111000000002", response.Logins.UserTypeID)
        assertEquals("5EED0003-0000-0000-0000-000000000001", response.UserInfo.UserID)
        assertEquals("5EED0002-0000-0000-0000-000000000001", response.UserInfo.RoleID)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        val response = login("admin", "Admin@124")

        assertEquals(401, response.statusCode)
        assertNull(response.accessToken)
    }
}
