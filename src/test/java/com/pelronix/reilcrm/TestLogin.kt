package com.pelronix.reilcrm

import com.google.gson.JsonObject
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.utils.Crypto

/** Logs admin in against the stand-in server and stores what the login screen stores for the rest of the app. */
internal fun logInAsAdmin(server: StubCrmServer) {
    TKPrefs.putString("login_siteURL", server.baseUrl)
    val json = JsonObject()
    json.addProperty("UserName", "admin")
    json.addProperty("Password", Crypto().encrypt("Admin@123", "<ENCRYPTION_KEY>"))
    val login = TKApiClient.getService().getLogin(json, HashMap()).execute().body()!!
    TKPrefs.putString("token", login.accessToken)
    TKPrefs.putObject("Login_object", login.Logins)
    TKPrefs.putObject("User_object", login.UserInfo)
}
