/*
 * Handles the reply to a token refresh request: on a successful HTTP reply whose JSON body reports
 * statusCode 200, it stores the accessToken under the "token" preference, and failures are only
 * logged.
 */
package com.pelronix.reilcrm.activity

import android.util.Log

import com.pelronix.reilcrm.preference.TKPrefs

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RefreshTokenCallback : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {

            val responseBody = response.body()!!.string()
            val refreshTokenResponse = JSONObject(responseBody)
            // Non-successful HTTP replies and any other statusCode leave the stored token
            // unchanged.
            if (refreshTokenResponse.get("statusCode") == 200) {
                TKPrefs.putString("token", refreshTokenResponse.get("accessToken").toString());
            }


        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e("Error", t.toString())
    }


}
