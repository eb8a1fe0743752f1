/*
 * Signs the user in to the CRM site and then runs the first sync. When login_status is already
 * set, onCreate goes straight to TKMainActivity. Otherwise the password, Windows AD and Office 365
 * sign-ins first go through checkSite, which stores the site URL, fetches the site settings and
 * shows or hides the Office 365 and Windows AD buttons before the chosen login runs. Every login
 * reply passes through loginCallback into onLoggedIn. A reply without a token switches the login
 * button to OTP verification. A reply with a token saves the session to TKPrefs and enqueues
 * SyncWorker, whose broadcasts mSyncReceiver follows until it can open the main screen.
 */
package com.pelronix.reilcrm.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.JsonObject
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.sitesettings.TKSiteSettings
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.webservice.SyncWorker
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: signs the user in to the CRM site, stores what the rest of the app reads
 * (token, Login_object, User_object, login_* prefs), runs the first sync and opens TKMainActivity.
 */
class TKLoginScreen : AppCompatActivity() {

    /**
     * These views are bound in onCreate only when the form is shown. When login_status skips the
     * form they stay unset, so code that runs on that path must not read them.
     */
    private lateinit var mSiteUrl: EditText
    private lateinit var mUserName: EditText
    private lateinit var mPassword: EditText
    private lateinit var mOtp: EditText
    private lateinit var mRemember: CheckBox
    private lateinit var mMessage: TextView
    /**
     * This stays null until startFirstSync, so every use goes through ?.
     */
    private var mProgressDialog: TKProgressDialog? = null

    /**
     * A broadcast without a resultData bundle is ignored. While isSyncActive is true, only the
     * dialog text changes. Once it is false the sync has ended, and syncStatus decides between the
     * main screen and an error message.
     */
    private val mSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.getBundleExtra("resultData") ?: return
            if (bundle.getBoolean("isSyncActive")) {
                mProgressDialog?.setMessage(bundle.getString("progressMessage"))
            } else {
                // Unregistering here makes later status broadcasts no longer reach this receiver.
                LocalBroadcastManager.getInstance(this@TKLoginScreen).unregisterReceiver(this)
                mProgressDialog?.dismiss()
                if (bundle.getBoolean("syncStatus")) openMainScreen() else mMessage.text = "Sync failed"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the login_status check, so it happens on every launch, including when
        // the form is skipped.
        TKOffice365.initialzeoffice365(this)
        if (TKPrefs.getBoolean("login_status", false)) {
            openMainScreen()
            return
        }
        setContentView(R.layout.activity_tk_login_screen)
        mSiteUrl = findViewById(R.id.login_site_url)
        mUserName = findViewById(R.id.login_username)
        mPassword = findViewById(R.id.login_password)
        mOtp = findViewById(R.id.login_otp)
        mRemember = findViewById(R.id.login_remember)
        mMessage = findViewById(R.id.login_message)
        // These fields are filled from the values onLoggedIn saved, and the password is prefilled
        // exactly as it was typed.
        if (TKPrefs.getBoolean("remember_status", false)) {
            mSiteUrl.setText(TKPrefs.getString("login_siteURL", ""))
            mUserName.setText(TKPrefs.getString("login_username", ""))
            mPassword.setText(TKPrefs.getString("login_password", ""))
            mRemember.isChecked = true
        }
        // The site's sign-ins show as soon as its URL is known.
        mSiteUrl.setOnFocusChangeListener { _, focused -> if (!focused) checkSite() }
        // With no next step, an empty site URL returns silently; no message is shown.
        checkSite()
        findViewById<Button>(R.id.login_button).setOnClickListener {
            // One button serves two steps: once onLoggedIn has shown the OTP field, a press
            // verifies the OTP instead of signing in again.
            if (mOtp.visibility == View.VISIBLE) verifyOtp() else checkSite { login(false) }
        }
        findViewById<Button>(R.id.login_windows_ad).setOnClickListener { checkSite { login(true) } }
        findViewById<Button>(R.id.login_office365).setOnClickListener { checkSite { office365Login() } }
        findViewById<Button>(R.id.login_resend_otp).setOnClickListener {
            // On a 200 reply the resend only shows the body's message; it never calls onLoggedIn.
            TKApiClient.getService().getUserLoginResendOTP(credentials(), TKHelper.addHeader(this))
                .enqueue(loginCallback { mMessage.text = it.message ?: "" })
        }
    }

    /**
     * Stores the site URL (TKApiClient's base URL) and asks the site which sign-ins it offers; a
     * sign-in ([next]) needs the user name too.
     */
    private fun checkSite(next: (() -> Unit)? = null) {
        val site = mSiteUrl.text.toString().trim()
        // The check reads as empty site OR (sign-in requested AND blank user name). Site "x" with
        // a blank user name and no next step still fetches the settings. With next set, the same
        // input stops here with a message.
        if (site.isEmpty() || next != null && mUserName.text.isBlank()) {
            if (next != null) mMessage.text = "Enter the site URL and the user name"
            return
        }
        // The URL is saved before the call because TKApiClient.getService reads login_siteURL and
        // rebuilds the client when it changes. Without this, the request would go to the previous
        // site.
        TKPrefs.putString("login_siteURL", site)
        TKApiClient.getService().getSiteSettings(TKHelper.addHeader(this)).enqueue(object : Callback<TKSiteSettings> {
            override fun onResponse(call: Call<TKSiteSettings>, response: Response<TKSiteSettings>) {
                val data = response.body()?.Data
                // A button shows only for the exact value "1"; a missing body or Data hides both
                // buttons.
                findViewById<Button>(R.id.login_office365).visibility = if (data?.IsSSOEnabled == "1") View.VISIBLE else View.GONE
                findViewById<Button>(R.id.login_windows_ad).visibility = if (data?.IsWindowsADEnabled == "1") View.VISIBLE else View.GONE
                // The next step also runs after an HTTP error that came without a body; only a
                // transport failure stops it.
                next?.invoke()
            }

            override fun onFailure(call: Call<TKSiteSettings>, t: Throwable) {
                // On failure the chosen sign-in never starts.
                mMessage.text = t.message ?: "Site not reachable"
            }
        })
    }

    /**
     * The user name is trimmed but the password is not, and newlines are removed from the
     * encrypted password text.
     */
    private fun credentials(): JsonObject {
        val json = JsonObject()
        json.addProperty("UserName", mUserName.text.toString().trim())
        json.addProperty("Password", Crypto().encrypt(mPassword.text.toString(), "<ENCRYPTION_KEY>").replace("\n", ""))
        return json
    }

    /**
     * Both endpoints take the same credentials and share the same reply handling.
     */
    private fun login(windows: Boolean) {
        val service = TKApiClient.getService()
        if (windows) service.getWindowsLogin(credentials(), TKHelper.addHeader(this)).enqueue(loginCallback { onLoggedIn(it) })
        else service.getLogin(credentials(), TKHelper.addHeader(this)).enqueue(loginCallback { onLoggedIn(it) })
    }

    private fun verifyOtp() {
        // The OTP is checked together with the current user name and password fields, so those
        // must still hold what the first step sent.
        val json = credentials()
        json.addProperty("OTP", mOtp.text.toString().trim())
        TKApiClient.getService().checkUserLoginOTPVerification(json, TKHelper.addHeader(this))
            .enqueue(loginCallback { onLoggedIn(it) })
    }

    /** Office 365: MSAL signs in; the account's user name is then looked up on the site. */
    private fun office365Login() {
        // This is null when TKOffice365 has no single-account app, and then the sign-in cannot
        // start.
        val app = TKOffice365.mSingleAccountApp
        if (app == null) {
            mMessage.text = "Office 365 sign-in is not available"
            return
        }
        // The typed user name goes to MSAL as the login hint, with only the User.Read scope. On
        // success, the site looks up the MSAL account's user name. Cancelling leaves the screen as
        // it was.
        app.signIn(this, mUserName.text.toString().trim(), arrayOf("User.Read"), object : AuthenticationCallback {
            override fun onSuccess(result: IAuthenticationResult) {
                TKApiClient.getService().getOffice365Login(result.account.username, TKHelper.addHeader(this@TKLoginScreen))
                    .enqueue(loginCallback { onLoggedIn(it) })
            }

            override fun onError(exception: MsalException) {
                mMessage.text = exception.message
            }

            override fun onCancel() {}
        })
    }

    /**
     * Success is judged by the body's statusCode, not the HTTP code. HTTP 200 with statusCode 401
     * shows the body's message. HTTP 500 with no body shows "Login failed (500)".
     */
    private fun <T : LoginResponse?> loginCallback(onOk: (LoginResponse) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (body != null && body.statusCode == 200) onOk(body)
            else mMessage.text = body?.message ?: "Login failed (" + response.code() + ")"
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            mMessage.text = t.message ?: "Login failed"
        }
    }

    /** A 200 without a token means the site sent an OTP: the user enters it next. */
    private fun onLoggedIn(response: LoginResponse) {
        // A token that is null or "" counts as missing.
        if (response.accessToken.isNullOrEmpty()) {
            mOtp.visibility = View.VISIBLE
            findViewById<Button>(R.id.login_resend_otp).visibility = View.VISIBLE
            mMessage.text = response.message ?: ""
            return
        }
        // The user name and password are saved whatever the remember box says; remember_status
        // only decides whether onCreate prefills them next time.
        TKPrefs.putString("token", response.accessToken)
        TKPrefs.putObject("Login_object", response.Logins)
        TKPrefs.putObject("User_object", response.UserInfo)
        TKPrefs.putString("login_username", mUserName.text.toString().trim())
        TKPrefs.putString("login_password", mPassword.text.toString())
        TKPrefs.putBoolean("remember_status", mRemember.isChecked)
        startFirstSync()
    }

    /** The first sync fills the database; it sets login_status once the server accepts the device. */
    private fun startFirstSync() {
        // The dialog cannot be cancelled, so it stays until mSyncReceiver sees the sync end or the
        // activity is destroyed.
        mProgressDialog = TKProgressDialog(this).apply {
            setMessage("Sync in progress..")
            setCancelable(false)
            show()
        }
        // The receiver is registered before the work is enqueued, so no status broadcast sent in
        // between is missed.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mSyncReceiver, IntentFilter("TKV2_BROADCAST_SYNC_WORK_STATUS"))
        val data = Data.Builder().putBoolean("isFirstSync", true).putString("syncType", "M")
            .putBoolean("isLogOut", false).build()
        // The work waits until a network connection is available.
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        WorkManager.getInstance(this).enqueue(
            OneTimeWorkRequest.Builder(SyncWorker::class.java).setInputData(data).setConstraints(constraints).build()
        )
    }

    override fun onDestroy() {
        // This covers an activity that goes away before the sync has finished.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver)
        mProgressDialog?.dismiss()
        super.onDestroy()
    }

    private fun openMainScreen() {
        startActivity(Intent(this, TKMainActivity::class.java).putExtra("autoSync", true))
        // Finishing removes the login screen from the back stack.
        finish()
    }
}
