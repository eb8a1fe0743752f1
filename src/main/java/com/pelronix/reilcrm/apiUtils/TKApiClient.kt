package com.pelronix.reilcrm.apiUtils

import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.webservice.TKWebserviceInterface
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit client of the CRM site. The base URL is the site URL the user logged in to (pref
 * "login_siteURL"); the client is built again when that URL changes. Workers call execute() on the
 * calls, so the timeouts are long.
 */
object TKApiClient {

    private var mBaseUrl: String? = null
    private var mService: TKWebserviceInterface? = null

    @get:JvmName("serviceProperty")
    val service: TKWebserviceInterface
        get() = getService()

    @Synchronized
    fun getService(): TKWebserviceInterface {
        var baseUrl = TKPrefs.getString("login_siteURL", "") ?: ""
        if (!baseUrl.endsWith("/")) {
            baseUrl = "$baseUrl/"
        }
        if (mService == null || baseUrl != mBaseUrl) {
            val client = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build()
            mService = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TKWebserviceInterface::class.java)
            mBaseUrl = baseUrl
        }
        return mService!!
    }
}
