/*
 * Hosts the signed-in screen: a navigation drawer whose menu is built from the local database, the
 * content area, and the scheduling of background sync work. onCreate creates the helpers, then
 * callInitial registers local broadcast receivers, reads any push-notification extras and runs
 * either init or a menu-only rebuild. setNavigationMenu runs the getDBDatas task, which fills
 * mModuleList, mDefaultMenu and mMenuGroupList off the main thread; its onPostExecute sets the
 * drawer adapter and picks the first fragment. Syncs are SyncWorker jobs queued through
 * WorkManager, and the COMMON_SYNC_TYPE preference is the shared gate. startSync writes a type
 * into it, and the drawer's Sync entry and the foreground loop only start work while it is empty.
 */
package com.pelronix.reilcrm.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKMenuListAdapter
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.app.AppController
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.notification.NotificationClass
import com.pelronix.reilcrm.notification.NotificationNavigation
import com.pelronix.reilcrm.pojo.AppVersion
import com.pelronix.reilcrm.pojo.AppVersionUpdates
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.Settings
import com.pelronix.reilcrm.pojo.notification.PushNotification
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.screens.TKDocumentManager
import com.pelronix.reilcrm.screens.TKDynamicTabController
import com.pelronix.reilcrm.screens.TKIMWallFragment
import com.pelronix.reilcrm.screens.TKImageVideoManager
import com.pelronix.reilcrm.screens.TKProfileFragment
import com.pelronix.reilcrm.screens.TKSettingsFragment
import com.pelronix.reilcrm.screens.TkAddFormTabController
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.screens.checklist.TKCheckListTabController
import com.pelronix.reilcrm.screens.notification.TKNotificationListFragment
import com.pelronix.reilcrm.utils.CoRoutineAsyncTask
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.pelronix.reilcrm.webservice.NotificationSync
import com.pelronix.reilcrm.webservice.SyncWorker
import com.google.gson.JsonObject

import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing CommonValues gives the class its constants; SYNC_IN_30S and Notification_NOAction
 * are read through CommonValues below.
 */
class TKMainActivity : AppCompatActivity(),CommonValues {

    val TAG = com.pelronix.reilcrm.activity.TKMainActivity::class.java.getSimpleName()

    /**
     * Main-looper handler for the notification polling loop started in checkNotificationSync;
     * stopHandler clears its queued runnables.
     */
    var mSyncMainHandler: Handler? = null
    private lateinit var mgProgressDialog: TKProgressDialog
    private var mModuleID: String? = null
    private var mRecordID: String? = null
    /**
     * Modules shown in the drawer, in display order. doInBackground rebuilds it on every menu load
     * and always appends the Settings pseudo-module last, so after a completed load it is never
     * empty.
     */
    private var mModuleList = ArrayList<Module>()
    /**
     * Group keys of the drawer menu in insertion order. The group and child click listeners index
     * into it with the adapter's group position, so it must be built from the same map the adapter
     * receives.
     */
    lateinit var mMenuGroupList: ArrayList<Module>
    private lateinit var mMenuListAdapter: TKMenuListAdapter
    /**
     * Position of the one expanded drawer group, or -1 when none has been expanded yet.
     */
    private var lastExpandedPosition = -1
    lateinit var mContext: Context
    private var mProgressLoad: TKProgressDialog? = null
    lateinit var mProgressDialog: TKProgressDialog
    lateinit var mTKHelper: TKHelper
    lateinit var mDBHelper: TKDbHelper
    lateinit var mDBHelperChecklist: TKDbHelperChecklist
    lateinit var mTKInsertHelper: TKInsertHelper
    private var mUserInfo: LoginResponse.UserInfo? = null
    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Its activityResumed and activityPaused calls come from onResume and onPause, and both
     * polling loops read isActivityVisible to skip work while the screen is hidden.
     */
    val appController = AppController()
    private var nClass: NotificationClass? = null
    /**
     * True only when the launching intent carried push-notification extras; it picks the menu-only
     * path in callInitial and the notification branch in setDefaultFragment.
     */
    private var nFlag: Boolean = false
    lateinit var mPushNotification: PushNotification
    /**
     * True on creation, so that only the first completed menu load opens a default fragment;
     * getDefaultFragmet clears it, and later rebuilds, such as after a sync broadcast, keep the
     * current content.
     */
    var aFirst: Boolean = false
    /**
     * Becomes true once a default module matched in getDefaultFragmet; while true, the fallback to
     * the first module is skipped.
     */
    var abool: Boolean = false
    /**
     * Holds the sync action; callInitial adds the action and registers with it, and onResume
     * re-registers with the same filter.
     */
    private val mIntentFilter = IntentFilter()
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    /**
     * Taken from the RandomID extra of a notification launch, empty otherwise.
     */
    private var mRandomID = ""
    private var mNavigationClass: NotificationNavigation? = null
    /**
     * Set by the sync broadcast so the following menu rebuild shows no loading dialog;
     * onPostExecute resets it to false.
     */
    var mShowSync: Boolean = false

    /**
     * Main-looper handler that reposts the foreground sync runnable; callForeGroundThread clears
     * it before replacing it, so repeated calls leave a single loop.
     */
    var mForeMainHandler: Handler? = null

    private var mForeProgressBar: ProgressBar? = null

    // Hash Map for Backstack for Edit Records
    private val mBackStackHashMap = HashMap<String, ArrayList<CommonSaveValue>>()

    /**
     * Lazy because mContext is a lateinit assigned in onCreate; the object is created on the first
     * poll in checkNotificationSync, after that assignment.
     */
    val mNotificationSync by lazy {
        NotificationSync(mContext)
    }

    /**
     * Reset to false each time startSync queues a manual one-time sync.
     */
    var isManualSyncComplete: Boolean = false

    companion object{
        /**
         * Kept in the companion so the last back-press time is shared across instances of this
         * activity; exitApp compares it against a 2000 ms window.
         */
        private var lastBackPressTime: Long = 0
    }

    /**
     * BroadCast Receiver
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        // The sync action rebuilds the drawer with mShowSync set, so the menu refreshes without a
        // blocking loading dialog.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.pelronix.tkv2.project.action.sync" -> {
                    mShowSync = true
                    setNavigationMenu()
                }
            }
        }
    }

    /**
     * Settings rows whose key is DefaultModuleID. onPreExecute clears it, doInBackground refills
     * it, and getDefaultFragmet matches its first row's field value against module IDs.
     */
    var mDefaultMenu = arrayListOf<Settings>()

    /**
     * A single task object created with the activity. Every setNavigationMenu call executes this
     * same instance, and onDestroy cancels it.
     */
    var mGetdata = getDBDatas()

    /**
     * The helpers and mContext must be assigned before callInitial, because init and the menu task
     * read these lateinit fields and would throw if they were still unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Clears the stored selection so that doInBackground, which marks the module whose ID
        // equals this preference, starts this launch with no remembered highlight.
        TKPrefs.remove("NAVIGATION_SELECTED_MENU")

        // Replaces the StrictMode policies with a thread policy that permits everything, so disk
        // or network work on the main thread is not flagged.
        setStrictModePolicy()

        mContext = this
        mProgressDialog = TKProgressDialog(mContext)

        mTKHelper = TKHelper()

        // Lets the first completed menu load open the default fragment.
        aFirst = true

        /**
         * Indicator shown while a foreground sync runs
         */

        mForeProgressBar = findViewById(R.id.fore_progressBar)

        mDBHelper = TKDbHelper(mContext)
        mDBHelperChecklist = TKDbHelperChecklist(mContext)
        mTKInsertHelper = TKInsertHelper(mContext)
        mFragmentManager = TKFragmentManager(this)
        mgProgressDialog = TKProgressDialog(this)

        // Runs only after every helper above exists.
        callInitial()
    }


    /**
     * Receives TKV2_BROADCAST_SYNC_WORK_STATUS broadcasts. It is registered in callInitial and
     * unregistered only in onDestroy, so unlike mBroadcastReceiver it keeps listening while the
     * activity is paused.
     */
    private val mSyncProcessReceiver = SyncProcessReceiver(this)

    /**
     * Registers both local receivers, then chooses the start path from the notification extras and
     * optionally queues an automatic sync.
     */
    private fun callInitial() {
        try {

            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
            mIntentFilter.addAction("com.pelronix.tkv2.project.action.sync")
            // onResume unregisters before registering again, so this registration and the first
            // onResume never leave the receiver registered twice.
            mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)

            LocalBroadcastManager.getInstance(this)
                .registerReceiver(mSyncProcessReceiver, IntentFilter("TKV2_BROADCAST_SYNC_WORK_STATUS"))

            // Must run before nFlag is read, because it is the only place in this class that sets
            // nFlag from the intent.
            getBundle()
            if (nFlag) {
                // Compares the notification's creation time with the stored GMT_date_time. When
                // the check passes, only the menu is built and setDefaultFragment later hands off
                // to notification navigation; init, with its click listener and polling loops, is
                // skipped on that path.
                if (Utility.compareNotifyModifiedDates(mPushNotification.getCreatedOn(), TKPrefs.getString("GMT_date_time", "").toString())) {
                    setNavigationMenu()
                } else {
                    init()
                }
            } else {
                init()
            }
            // With the autoSync extra, type A takes the periodic branch of startSync; notification
            // launches never schedule it here.
            if(intent.getBooleanExtra("autoSync", false)) {
                if (!nFlag) {
                    startSync("A")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun setStrictModePolicy() {
        try {
            val vmPolicy = StrictMode.VmPolicy.Builder().build()
            StrictMode.setVmPolicy(vmPolicy)

            val threadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(threadPolicy)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Reads the notification extras only when a PushNotification extra exists; otherwise nFlag
     * stays false and mPushNotification stays unset, which is why every reader checks nFlag first.
     */
    private fun getBundle() {
        try {
            if (intent.extras != null && intent.extras!!.containsKey("PushNotification")) {
                nClass = intent.getParcelableExtra<NotificationClass>("nClass")
                nFlag = intent.getBooleanExtra("nFlag", false)
                mRandomID = intent.getStringExtra("RandomID") ?: ""

                mPushNotification = intent.getSerializableExtra("PushNotification") as PushNotification
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A true result from DBCommonValues.getDBVersion sends the user through the server logout;
     * otherwise the drawer is wired up, the menu is built and both polling loops start.
     */
    private fun init() {
        mUserInfo = TKPrefs.getObject("User_object", LoginResponse.UserInfo::class.java)
        if (DBCommonValues.getDBVersion()) {
            callLogout()
        } else {
            clickListener()
            setNavigationMenu()
            hideForeProgressBar()
            checkForeGroundSync()
            checkNotificationSync()
        }
    }


    /**
     * Starts the foreground loop only while the fore_sync_switch_state preference is on; it
     * defaults to on when the key is absent.
     */
    fun checkForeGroundSync() {
        try {
            if (TKPrefs.getBoolean("fore_sync_switch_state", true)) {
                var aTimerString = TKPrefs.getString("fore_sync_interval", "3")
                var aTimerLong: Long? = aTimerString?.toLong()

                callForeGroundThread()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tints both the indeterminate animation and the progress drawable white, so the bar reads as
     * the foreground-sync indicator.
     */
    fun showForeProgressBar() {
        try {

            mForeProgressBar?.visibility = View.VISIBLE

            mForeProgressBar?.isIndeterminate = true


            mForeProgressBar?.indeterminateTintList = getColorStateList(R.color.white)
            mForeProgressBar?.progressDrawable?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideForeProgressBar() {
        try {

            mForeProgressBar?.visibility = View.VISIBLE
            mForeProgressBar?.isIndeterminate = true
            mForeProgressBar?.indeterminateTintList = getColorStateList(R.color.colorAccent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Three cases. A notification launch whose date check passes goes straight to notification
     * navigation. A notification launch that fails the check opens the default fragment and queues
     * a manual sync flagged as a notification sync. A normal launch opens the default fragment
     * only on the first menu load.
     */
    private fun setDefaultFragment() {
        try {
            if (nFlag) {
                if (Utility.compareNotifyModifiedDates(mPushNotification.getCreatedOn(), TKPrefs.getString("GMT_date_time", "").toString())) {
                    hideProgressBar()
                    mNotificationNavigationClass()
                } else {
                    getDefaultFragmet()
                    startSync("M", false, true);
                }
            } else if (aFirst) {
                getDefaultFragmet()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Chooses the module to open. Example: if the first DefaultModuleID row holds 12 and
     * mModuleList has IDs 12, 30 and the Settings entry, module 12 is marked selected and passed
     * as pass_Module; with no match, the first module is passed instead.
     */
    private fun getDefaultFragmet() {
        aFirst = false
        try {
            val bundle = Bundle()
            if (mModuleList.size > 0) {

                // This fixed user type skips the per-module security check and accepts the default
                // module directly.
                if (mTKHelper.getCurrentUserType()
                        .equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)
                ) {
                    if (mDefaultMenu.isNotEmpty()) {
                        val found =
                            mModuleList.filter { s -> s.getModuleID().equals(mDefaultMenu[0].getFieldValue(), ignoreCase = true) }
                        for (s in found) {
                            s.setMenuSelect(true)
                            bundle.putSerializable("pass_Module", s)
                            abool = true
                        }
                    }
                } else {
                    // Any other user type gets the default module only if SecurityViewRole holds
                    // at least one row for the user's security role and that module.
                    val securityRole = TKSecurityRole(mContext).getSecurityRole()
                    if (mDefaultMenu.isNotEmpty()) {
                        val found =
                            mModuleList.filter { s -> s.getModuleID().equals(mDefaultMenu[0].getFieldValue(), ignoreCase = true) }
                        for (s in found) {

                            val list = mDBHelper.getSecurityViewRoleForView(
                                "SecurityViewRole",
                                securityRole?.getSecurityRoleID() ?: "",
                                s.getModuleID() ?: ""
                            )
                            if (!list.isNullOrEmpty()) {
                                s.setMenuSelect(true)
                                bundle.putSerializable("pass_Module", s)
                                abool = true
                            }
                        }
                    }

                }
                // Fallback when no default module was accepted: the first entry in drawer order.
                if (!abool) {
                    bundle.putSerializable("pass_Module", mModuleList[0])
                }
                // A single-entry list means only the Settings pseudo-module survived filtering, so
                // the settings screen is shown instead of the tab controller.
                if (mModuleList.size == 1) {
                    if (mModuleList[0].getInternalName() == "Settings") {
                        hideProgressBar()
                        mFragmentManager.clearAllFragments()
                        mFragmentManager.updateContent(TKSettingsFragment(), "TKSettingsFragment", null)
                    }
                } else {
                    // Clearing first makes the new content the only back-stack entry;
                    // onBackPressed treats a count of 1 as the point where the app may exit.
                    mFragmentManager.clearAllFragments()
                    mFragmentManager.updateContent(TKDynamicTabController(), "TKDynamicTabController", bundle)
                }
                checkIsDisplayMenuEnable()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the drawer at start-up when the first IsDisplayMenuEnabledinApp settings row has the
     * value 1; no row or any other value leaves the drawer alone.
     */
    private fun checkIsDisplayMenuEnable() {
        try {

            val list = mDBHelper.getSettingsInfo(
                "Settings",
                "IsDisplayMenuEnabledinApp"
            )
            if (!list.isNullOrEmpty()) {
                if (list[0].getFieldValue() == "1") {
                    openDrawer()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun clickListener() {
        findViewById<ImageView>(R.id.navigation_icon).setOnClickListener { openDrawer() }
    }

    /**
     * Starts the menu load and registers the drawer listeners at once; the listeners read the map
     * only when tapped, by which time the task has normally filled it.
     */
    fun setNavigationMenu() {
        try {

            // This same map instance is passed to the task, whose doInBackground fills it in
            // place, so the child listener below sees the finished entries.
            val aMenuLinkedHasMap = LinkedHashMap<Module, List<String>>()
            try {
                mGetdata.execute(aMenuLinkedHasMap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // i is the group position in mMenuGroupList and i1 the child position. Only the
            // Settings group has children, so a child tap resolves to one of the four labels added
            // in doInBackground. Returning false reports the click as unhandled.
            findViewById<ExpandableListView>(R.id.expandableMenuListView).setOnChildClickListener { _, _, i, i1, _ ->
                when {
                    aMenuLinkedHasMap[mMenuGroupList[i]]!![i1] == "App Settings" -> {
                        closeDrawer()
                        mFragmentManager.clearAllFragments()
                        mFragmentManager.updateContent(TKSettingsFragment(), "TKSettingsFragment", null)
                    }
                    aMenuLinkedHasMap[mMenuGroupList[i]]!![i1] == "Profile" -> {
                        closeDrawer()
                        mFragmentManager.clearAllFragments()
                        mFragmentManager.updateContent(TKProfileFragment(), "TKProfileFragment", null)
                    }
                    aMenuLinkedHasMap[mMenuGroupList[i]]!![i1] == "Sync" -> {
                        closeDrawer()

                        // A manual sync starts only while COMMON_SYNC_TYPE is empty. startSync
                        // stores a type there, so once a type is stored, further taps are ignored
                        // until the preference is emptied again.
                        val aEvt = TKPrefs.getString("COMMON_SYNC_TYPE", "")
                        if ((aEvt ?: "").isEmpty()) {
                            startSync("M")
                        }
                    }
                    // Logout asks for confirmation first; confirming runs a manual sync with
                    // isLogOut set rather than calling logoutService directly.
                    aMenuLinkedHasMap[mMenuGroupList[i]]!![i1] == "Logout" -> showActionAlertDialog(mContext, getString(R.string.label_logout))
                }
                false
            }
            // A module group opens its module; the Settings group expands its action children.
            findViewById<ExpandableListView>(R.id.expandableMenuListView).setOnGroupClickListener(SetNavigationMenuListener(this))
            // Collapses the previously expanded group, so at most one group stays open at a time.
            findViewById<ExpandableListView>(R.id.expandableMenuListView).setOnGroupExpandListener { groupPosition ->
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    findViewById<ExpandableListView>(R.id.expandableMenuListView).collapseGroup(lastExpandedPosition)
                }
                lastExpandedPosition = groupPosition
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Inner class so it can fill the activity's module lists and set the adapter; the string
     * result DONE tells onPostExecute the build completed.
     */
    inner class getDBDatas : CoRoutineAsyncTask<LinkedHashMap<Module, List<String>>, Void, String>() {

        private lateinit var mProgressDialog: TKProgressDialog
        var aMenuLinkedHasMap = LinkedHashMap<Module, List<String>>()

        /**
         * Empties mDefaultMenu before doInBackground refills it. It shows the loading dialog only
         * for loads not started by the sync broadcast.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            mDefaultMenu.clear()
            try {
                if (!mShowSync) {
                    showProgressBar()
                    // This local mProgressDialog shadows the activity's field of the same name;
                    // onPostExecute dismisses it only if it is showing.
                    mProgressDialog = TKProgressDialog(mContext)
                    mProgressDialog.setCancelable(false)
                    mProgressDialog.setMessage("Loading...")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Works on the map passed to execute, which is the same object setNavigationMenu's
         * listeners hold.
         */
        override fun doInBackground(vararg values: LinkedHashMap<Module, List<String>>?): String {
            aMenuLinkedHasMap = values[0] as LinkedHashMap<Module, List<String>>
            val securityRole = TKSecurityRole(mContext).getSecurityRole()

            mDefaultMenu.addAll(mDBHelper.getSettingsInfo("Settings", "DefaultModuleID"))

            mModuleList.clear()
            // The fixed user type reads every module menu row; other users get the menu filtered
            // by TKSecurityRole.
            val list = if (mTKHelper.getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                mDBHelper.getModuleMenuInfo("Module")
            } else {
                TKSecurityRole(mContext).getNavigationMenu("Module")
            }

            if (mTKHelper.getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                mModuleList.addAll(list)
            } else {
                // For other users, each returned module is checked against every one of its
                // MobileView entries. The module is appended once for each view whose first
                // SecurityViewRole row for the user's role has IsViewable set to 1.
                if (!list.isNullOrEmpty()) {
                    for (i in 0 until list.size) {

                        val moduleList = mDBHelper.getModuleByView(list[i].getModuleID() ?: "", "MobileView")
                        if (moduleList.size > 0) {
                            for (j in 0 until moduleList.size) {
                                val securityViewRoleList = mDBHelper.getSecurityViewRoleForViewModule(
                                    "SecurityViewRole", securityRole?.getSecurityRoleID() ?: "",
                                    list[i].getModuleID() ?: "", moduleList[j].getMobileViewID() ?: ""
                                )
                                if (securityViewRoleList!!.size > 0) {
                                    if (securityViewRoleList[0].getIsViewable() == "1") {
                                        mModuleList.add(list[i])
                                    }
                                }
                            }
                        }
                    }
                }
            }

            val list1 = arrayListOf<String>()

            val list2 = arrayListOf<String>()
            val list3 = arrayListOf<Int>()

            // A pseudo-module that always closes the list, so the drawer always ends with a
            // Settings group carrying the app actions.
            val mSettingsModule = Module()
            mSettingsModule.setModuleName("Settings")
            mSettingsModule.setModuleID("88")
            mSettingsModule.setInternalName("Settings")
            mSettingsModule.setMenuSelect(false)

            mModuleList.add(mSettingsModule)

            // These labels are matched by exact string in the child click listener, so renaming
            // one here silently disables its action.
            list2.add("App Settings")
            list2.add("Profile")
            list2.add("Sync")
            list2.add("Logout")

            if (mModuleList.size > 0) {
                // Restores the highlight of the module whose ID equals NAVIGATION_SELECTED_MENU,
                // compared without regard to case.
                val found = mModuleList.filter { s -> s.getModuleID().equals(TKPrefs.getString("NAVIGATION_SELECTED_MENU", ""), ignoreCase = true) }
                for (s in found) {
                    s.setMenuSelect(true);
                }

                // The Settings entry maps to the four action labels; every other module maps to
                // the shared empty list1, so it shows no children and its group click opens the
                // module.
                for ((i, j) in mModuleList.withIndex()) {

                    when {
                        i == 0 -> {
                            when {
                                j.getInternalName() == "Settings" -> aMenuLinkedHasMap[j] = list2
                                else -> aMenuLinkedHasMap[j] = list1
                            }

                        }
                        else -> {
                            when {
                                j.getInternalName() == "Settings" -> aMenuLinkedHasMap[j] = list2
                                else -> aMenuLinkedHasMap[j] = list1
                            }
                        }
                    }
                    when {

                        j.getInternalName().equals("Settings", ignoreCase = true) -> list3.add(R.drawable.ic_settings)
                        j.getInternalName().equals("Contact", ignoreCase = true) -> list3.add(R.drawable.ic_contact)
                        j.getInternalName().equals("Business", ignoreCase = true) -> list3.add(R.drawable.ic_business)
                    }
                }

            }
            // LinkedHashMap keys keep insertion order, so the group list follows mModuleList order
            // with Settings last.
            mMenuGroupList = ArrayList(aMenuLinkedHasMap.keys)
            return "DONE"

        }

        /**
         * The adapter is created only for a DONE result, and setDefaultFragment runs after it is
         * attached, so the default module's selected flag is set on the entries the adapter shows.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (mProgressDialog.isShowing) {
                mProgressDialog.dismiss()
            }
            if (result == "DONE") {
                mMenuListAdapter = TKMenuListAdapter(mContext, mMenuGroupList, aMenuLinkedHasMap)
                findViewById<ExpandableListView>(R.id.expandableMenuListView).setAdapter(mMenuListAdapter)
                setDefaultFragment()
            }
            // Resets the broadcast flag so the next ordinary load shows the dialog again.
            mShowSync = false
        }
    }

    /**
     * Each call creates a new dialog and replaces the reference, so hideProgressBar dismisses only
     * the most recent one.
     */
    private fun showProgressBar() {
        try {
            mProgressLoad = TKProgressDialog(mContext)
            mProgressLoad!!.show()
            mProgressLoad!!.setCancelable(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the loading dialog after 0 ms on phones and 50 ms where the isTablet resource is
     * true. The Handler is bound to the calling thread's looper.
     */
    fun hideProgressBar() {
        try {
            var aTimerLong: Long = 0

            if (resources.getBoolean(R.bool.isTablet)) {
                aTimerLong = 50
            }

            Handler().postDelayed({
                if (mProgressLoad != null)
                    mProgressLoad?.dismiss()
            }, aTimerLong)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Confirming triggers startSync of type M with isLogOut set. Button colors are set after show
     * because AlertDialog creates its buttons only when shown.
     */
    private fun showActionAlertDialog(aContext: Context, aMessage :String) {
        try {
            val builder = AlertDialog.Builder(aContext)
            builder.setMessage(aMessage)
                .setTitle(aContext.getString(R.string.app_name))
                .setCancelable(false).setPositiveButton(
                    getString(R.string.label_yes),
                    DialogInterface.OnClickListener { dialog, _ ->
                        startSync("M", true)
                        dialog.dismiss()
                    })
                .setNegativeButton(
                    getString(R.string.label_no),
                    DismissOnClickListener
                )

            val alert = builder.create()
            alert.show()
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(aContext, R.color.black));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(aContext, R.color.black));
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs the call, then runs the server logout.
     */
    fun callLogout() {
        Log.d(TAG, "callLogout() called")
        logoutService()
    }


    fun openDrawer() {
        try {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Disabling locks the drawer closed so it cannot be swiped open; enabling unlocks it.
     */
    fun setDrawerEnabled(enabled: Boolean) {
        val lockMode = if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        try {
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(lockMode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun closeDrawer() {
        try {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setHeaderTitle(aTitle: String) {
        findViewById<TextView>(R.id.navigation_header).text = aTitle
    }


    /**
     * An open drawer is closed first and consumes the press. With one back-stack entry the
     * double-press exit applies. Otherwise an edit form on top has onResumeFragment called before
     * the fragment manager pops.
     */
    override fun onBackPressed() {
        try {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                return
            }
            if(mFragmentManager.getMBackStackCount() == 1){
                exitApp()
            }else{
                if (mTKHelper.getCurrentFragment(this@TKMainActivity) is TkEditFormTabController) {
                    (mTKHelper.getCurrentFragment(this@TKMainActivity) as TkEditFormTabController).onResumeFragment()
                }

                mFragmentManager.onBackPress()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     *  Hash Map Edit for Backstack
     *  aBackstackCount: Current Backstack Count
     *  aCommonEditArrayList: Array List of Edit Values
     */

    fun putEditBackStackHashMap(aBackstackCount: String, aCommonEditArrayList: ArrayList<CommonSaveValue>){
        // Keyed by the back-stack count as a string; a second put for the same count replaces the
        // earlier list.
        mBackStackHashMap[aBackstackCount] = aCommonEditArrayList
    }

    /**
     * Never returns null: an unknown count yields a new empty list that is not stored in the map.
     */
    fun getEditBackStackHashMap(aBackstackCount: String): ArrayList<CommonSaveValue> {
        if (mBackStackHashMap.containsKey(aBackstackCount)) {
            return mBackStackHashMap[aBackstackCount]!!
        }
        return ArrayList()
    }

    fun removeBackStackHashMap(aBackstackCount: String) {
        if(mBackStackHashMap.containsKey(aBackstackCount)){
            mBackStackHashMap.remove(aBackstackCount)
        }
    }


    /**
     * Double-press exit. Example: a press at 10,000 ms stores that time and shows the toast; a
     * second press at 11,500 ms satisfies 12,000 > 11,500 and opens the home screen and finishes,
     * while one at 12,500 ms shows the toast again and stores the new time.
     */
    private fun exitApp() {
        try {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(startMain)
                finish()
            } else {
                Toast.makeText(baseContext, getString(R.string.label_exit_alert), Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Posts UserID, UDId, OSType 1 and DeviceID with the auth header. On success the local session
     * is cleared and the login screen opens in a fresh task.
     */
    private fun logoutService() {
        try {
            Log.d(TAG, "logoutService() called")
            mgProgressDialog.setMessage("Loading..")
            mgProgressDialog.show()
            val json = JsonObject()
            json.addProperty("UserID", mTKHelper.getCurrentUser()) //UserID, UDdid, OSType, DeviceID
            json.addProperty("UDId", TKPrefs.getString("UDID", ""))
            json.addProperty("OSType", "1")
            json.addProperty("DeviceID", mTKHelper.getDeviceId(this))
            val apiService = TKApiClient.getService()
            apiService.logoutDevice(
                json,
                TKHelper.addAuthHeader(mContext)
            ).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (mgProgressDialog.isShowing) {
                        mgProgressDialog.dismiss()
                    }
                    try {
                        if (response.isSuccessful) {
                            val json = JSONObject(response.body()?.string())
                            // Success is judged by the statusCode field in the JSON body, compared
                            // as the string 200, not only by the HTTP status.
                            if (json.getString("statusCode") == "200") {
                                // With remember_status on, only login_status is switched off, so
                                // the remaining preferences stay after clearRetain; otherwise
                                // every preference is cleared.
                                TKPrefs.clearRetain()
                                if (TKPrefs.getBoolean("remember_status", false)) {
                                    TKPrefs.putBoolean("login_status", false)
                                } else {
                                    TKPrefs.clear().apply()
                                }
                                TKPrefs.putString("NotificationSyncTime", "")
                                mTKHelper.clearData(mContext,mDBHelper)
                                intent = Intent(mContext, TKLoginScreen::class.java)
                                // NEW_TASK together with CLEAR_TASK removes this activity from the
                                // task, so Back cannot return to the signed-in screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            // A 406 statusCode in the error body triggers a token refresh; the
                            // logout request itself is not retried here.
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            if (jsonObject.get("statusCode") == 406) {
                                getRefreshToken( mContext)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Dismisses again for the path where the earlier check found nothing showing
                    // and the body was read in between.
                    if (mgProgressDialog.isShowing) {
                        mgProgressDialog.dismiss()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (mgProgressDialog.isShowing) {
                        mgProgressDialog.dismiss()
                    }
                    Log.e("Error", t.toString())
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends the stored user name, the stored password encrypted with Crypto, and the current
     * token; a successful response replaces the stored token with the returned accessToken.
     */
    private fun getRefreshToken(aContext : Context) {
        try {
            val crypto = Crypto()
            val encryptedPassword = crypto.encrypt(TKPrefs.getString("login_password", ""), "<ENCRYPTION_KEY>")
            val json = JsonObject()
            json.addProperty("UserName", TKPrefs.getString("login_username", ""))
            json.addProperty("Password", encryptedPassword)
            json.addProperty("accessToken", TKPrefs.getString("token", ""))
            val apiService = TKApiClient.getService()
            apiService.getRefreshToken(
                json,
                TKHelper.addHeader(
                    aContext
                )
            ).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        if (response.isSuccessful) {
                            val tokenJson = JSONObject(response.body()?.string())
                            TKPrefs.putString("token", tokenJson.getString("accessToken"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("Error", t.toString())
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Writes the sync type into COMMON_SYNC_TYPE before queuing, so other entry points see a sync
     * pending. Type M, in any case, queues one network-bound one-time job; every other type
     * replaces the unique periodic work named SYNC_WORKER_TAG.
     */
    fun startSync(syncType: String, isLogOut: Boolean = false, isNotifySync:Boolean = false, isFromNotification:Boolean=false) {
        try {
            TKPrefs.putString("COMMON_SYNC_TYPE", syncType)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val myData = Data.Builder()
            myData.putBoolean("isFirstSync", false)
            myData.putString("syncType", syncType)
            myData.putBoolean("isLogOut", isLogOut)
            myData.putBoolean("isNotifiSync", isNotifySync)
            myData.putBoolean("isFromNotification", isFromNotification)


            // The one-time job retries with a linear 10 s backoff after a retry request from the
            // worker.
            if (syncType.equals("M", ignoreCase = true)) {
                isManualSyncComplete = false
                val uploadWorkRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                    .setInputData(myData.build())
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .build()

                WorkManager.getInstance().enqueue(uploadWorkRequest)
            } else {
                // The period is sync_interval in minutes, with 15 as the default. WorkManager does
                // not run periodic work more often than every 15 minutes, so smaller stored values
                // do not shorten the period.
                val uploadWorkRequest = PeriodicWorkRequest.Builder(SyncWorker::class.java,
                    TKPrefs.getString("sync_interval", "15")!!.toLong(),
                    TimeUnit.MINUTES
                )
                    .setInputData(myData.build())
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .build()

                WorkManager.getInstance().enqueueUniquePeriodicWork("SYNC_WORKER_TAG", ExistingPeriodicWorkPolicy.REPLACE, uploadWorkRequest)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Polls on the main looper at fore_sync_interval minutes, defaulting to 3, which is 3 × 60 ×
     * 1000 = 180,000 ms.
     */
    private fun callForeGroundThread() {
        try {

            val aTimerString = TKPrefs.getString("fore_sync_interval", "3")
            var aTimerLong: Long? = aTimerString?.toLong()

            aTimerLong = aTimerLong?.times(60 * 1000)


            // Clearing the old handler before replacing it keeps repeated calls from running two
            // loops at once.
            mForeMainHandler?.removeCallbacksAndMessages(null)
            mForeMainHandler = Handler(Looper.getMainLooper())
            mForeMainHandler?.post(object : Runnable {
                override fun run() {

                    val isServiceAllow = TKPrefs.getBoolean("fore_sync_switch_state", true)
                    val isLoggedIn = TKPrefs.getBoolean("login_status", false)
                    // The default here is A, not empty, so a missing COMMON_SYNC_TYPE counts as
                    // busy and no foreground sync starts.
                    val syncType = TKPrefs.getString("COMMON_SYNC_TYPE", "A")
                    if (isServiceAllow &&
                        appController.isActivityVisible() &&
                        syncType == "" &&
                        isLoggedIn &&
                        NetworkManager().isInternetOn(mContext)
                    ) {
                        // Every gate must hold: switch on, screen visible, no sync type set,
                        // logged in, and network on. The type F is stored before the one-time job
                        // of type A is queued.
                        showForeProgressBar()
                        TKPrefs.putString("COMMON_SYNC_TYPE", "F")
                        startOneTimeSync("A", false)
                        mForeMainHandler?.postDelayed(this, aTimerLong ?: TimeUnit.MINUTES.toMillis(3))
                    } else if (isServiceAllow) {
                        mForeMainHandler?.postDelayed(this, aTimerLong ?: TimeUnit.MINUTES.toMillis(3))
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drops every queued runnable of both polling loops; onDestroy calls it so neither keeps
     * running after the activity is gone.
     */
    fun stopHandler() {
        try {
            if (mForeMainHandler != null) {
                mForeMainHandler!!.removeCallbacksAndMessages(null)
            }
            if (mSyncMainHandler != null) {
                mSyncMainHandler!!.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Unlike startSync, this leaves COMMON_SYNC_TYPE to the caller. It cancels work tagged
     * SYNC_WORKER_TAG, then queues one network-bound job.
     */
    fun startOneTimeSync(syncType: String, isLogOut: Boolean = false) {
        try {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val myData = Data.Builder()
            myData.putBoolean("isFirstSync", false)
            myData.putString("syncType", syncType)
            myData.putBoolean("isLogOut", isLogOut)

            val uploadWorkRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setInputData(myData.build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance().cancelAllWorkByTag("SYNC_WORKER_TAG")
            WorkManager.getInstance().enqueue(uploadWorkRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds NotificationNavigation only for notification launches whose type is not
     * Notification_NOAction; a notification of that type leads nowhere.
     */
    internal fun mNotificationNavigationClass() {
        try {

            if (mPushNotification.getNotificationTypeID() != CommonValues.Notification_NOAction && nFlag) {
                mNavigationClass = NotificationNavigation(mPushNotification, nFlag, mContext, nClass)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun mNotificationBack() {
        try {
            if (isTaskRoot) {
                nFlag = false
                startActivity(Intent(this, TKMainActivity::class.java))
                finish()
            } else {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getAppVersionUpdates() {
        try {
            val apiService = TKApiClient.getService()

            val mCurrentUser = mTKHelper.getCurrentUser()

            apiService.getAppVersionUpdates(
                mCurrentUser,
                TKHelper.addHeader(
                    mContext
                )
            ).enqueue(object : Callback<AppVersion> {
                override fun onResponse(call: Call<AppVersion>, response: Response<AppVersion>) {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.getStatusCode() == 200) {
                            val aAppVersionUpdate = AppVersionUpdates()
                            aAppVersionUpdate.setAppID(response.body()!!.getAppVersionUpdates()?.getAppID()!!)
                            aAppVersionUpdate.setAppName(response.body()!!.getAppVersionUpdates()?.getAppName()!!)
                            aAppVersionUpdate.setOSType(response.body()!!.getAppVersionUpdates()?.getOSType()!!)
                            aAppVersionUpdate.setAppVersion(response.body()!!.getAppVersionUpdates()?.getAppVersion()!!)
                            aAppVersionUpdate.setAppVersionCode(response.body()!!.getAppVersionUpdates()?.getAppVersionCode()!!)
                            aAppVersionUpdate.setComments(response.body()!!.getAppVersionUpdates()?.getComments()!!)
                            aAppVersionUpdate.setIsAlertRequired(response.body()!!.getAppVersionUpdates()?.getIsAlertRequired()!!)
                            aAppVersionUpdate.setIsForceUpdate(response.body()!!.getAppVersionUpdates()?.getIsForceUpdate()!!)
                            aAppVersionUpdate.setIsLatest(response.body()!!.getAppVersionUpdates()?.getIsLatest()!!)
                            aAppVersionUpdate.setIsPublished(response.body()!!.getAppVersionUpdates()?.getIsPublished()!!)
                            aAppVersionUpdate.setPublishedDate(response.body()!!.getAppVersionUpdates()?.getPublishedDate()!!)
                            aAppVersionUpdate.setAppDownloadURL(response.body()!!.getAppVersionUpdates()?.getAppDownloadURL()!!)
                            aAppVersionUpdate.setAppLocalVersion(response.body()!!.getAppVersionUpdates()?.getAppLocalVersion()!!)
                            aAppVersionUpdate.setCreatedOn(response.body()!!.getAppVersionUpdates()?.getCreatedOn()!!)

                            if (aAppVersionUpdate.getIsAlertRequired() == "1") {
                                val isUpdate = mTKHelper.checkAppUpdateMain(mContext, response.body()!!.getAppVersionUpdates()?.getAppVersionCode()!!)
                                if(isUpdate){
                                    mTKHelper.showAppUpdateDialog(this@TKMainActivity, aAppVersionUpdate)
                                }
                            }
                            if (mProgressDialog.isShowing) {
                                mProgressDialog.dismiss()
                            }
                        }
                    } else {
                        if (mProgressDialog.isShowing) {
                            mProgressDialog.dismiss()
                        }
                    }

                }

                override fun onFailure(call: Call<AppVersion>, t: Throwable) {
                    Log.e("Error", t.toString())
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Polls every SYNC_IN_30S on the main looper and calls callNotificationSync only while the
     * screen is visible, the user is logged in and the network is on; otherwise it just reposts.
     */
    private fun checkNotificationSync() {
        try {
            mSyncMainHandler = Handler(Looper.getMainLooper())
            mSyncMainHandler?.post(object : Runnable {
                override fun run() {
                    try {

                        val aLogin = TKPrefs.getBoolean("login_status", false)
                        if (appController.isActivityVisible() && aLogin && NetworkManager().isInternetOn(
                                mContext
                            )) {

                            mNotificationSync.callNotificationSync()
                            mSyncMainHandler?.postDelayed(this, CommonValues.SYNC_IN_30S)
                        } else {
                            mSyncMainHandler?.postDelayed(this, CommonValues.SYNC_IN_30S)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Replaces the notification that later navigation reads.
     */
    fun setPushnotification(aPushNotification: PushNotification){
        mPushNotification = aPushNotification
    }

    /**
     * Get currentFragment and set the Notification Count
     * aList : Array List of Notifications
     */
    fun setNotificationCount(aList: ArrayList<PushNotification>){
        // Only the notification list receives the list itself; the other known fragment types
        // refresh their own count, and any other fragment is left untouched.
        try{
            when(val aFragment = mTKHelper.getCurrentFragment(mContext as TKMainActivity)){
                is TkEditFormTabController -> aFragment.setNotificationCount()
                is TkAddFormTabController-> aFragment.setNotificationCount()
                is TKDynamicTabController-> aFragment.setNotificationCount()
                is TKNotificationListFragment-> aFragment.setSyncNotificationCount(aList)
                is TKIMWallFragment-> aFragment.setNotificationCount()
                is TKCheckListTabController-> aFragment.setNotificationCount()
                is TKSettingsFragment-> aFragment.setNotificationCount()
                is TKProfileFragment-> aFragment.setNotificationCount()
                is TKDocumentManager-> aFragment.setNotificationCount()
                is TKImageVideoManager-> aFragment.setNotificationCount()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    override fun onResume() {
        super.onResume()
        // Marks the screen visible for the polling loops.
        appController.activityResumed()
        // Unregistering first prevents a double registration, for example on the first resume
        // after callInitial has already registered the receiver.
        mLocalBroadcastManager?.unregisterReceiver(mBroadcastReceiver)
        mLocalBroadcastManager?.registerReceiver(mBroadcastReceiver, mIntentFilter)
    }

    override fun onPause() {
        super.onPause()
        // The polling loops keep posting while paused but skip their work, because
        // isActivityVisible now reports false.
        appController.activityPaused()
        mLocalBroadcastManager?.unregisterReceiver(mBroadcastReceiver)
    }

    /**
     * Closes the three database helpers, cancels the menu task, stops both loops and unregisters
     * the sync-status receiver; mBroadcastReceiver was already unregistered in onPause.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
             mBackStackHashMap.clear()

            mDBHelper.close()
            mDBHelperChecklist.close()
            mTKInsertHelper.close()
            hideForeProgressBar()
            hideProgressBar()
            mGetdata.cancel(true)
            stopHandler()
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncProcessReceiver)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
