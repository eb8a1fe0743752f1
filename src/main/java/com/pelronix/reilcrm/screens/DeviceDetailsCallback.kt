package com.pelronix.reilcrm.screens

import android.util.Log
import com.pelronix.reilcrm.pojo.DeviceDetails
import com.pelronix.reilcrm.preference.TKPrefs
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceDetailsCallback : Callback<DeviceDetails> {
    override fun onFailure(call: Call<DeviceDetails>, t: Throwable) {
        Log.e("Error", t.toString())
    }

    override fun onResponse(call: Call<DeviceDetails>, response: Response<DeviceDetails>) {
        // Login status is stored only when the body's status code is 200.
        if (response.body()?.statusCode == 200){
            TKPrefs.putBoolean("login_status", true)
        } else {
            // Expects an error body holding JSON with a message field; a null body or other
            // content logs the HTTP status code instead.
            Log.e("Error", runCatching { JSONObject(response.errorBody()?.string() ?: "").get("message").toString() }
                .getOrElse { "HTTP " + response.code() })
        }
    }
}
