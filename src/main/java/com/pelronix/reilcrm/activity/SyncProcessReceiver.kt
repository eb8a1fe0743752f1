/*
 * Receives sync-worker status broadcasts and updates the main activity on its UI thread. Each
 * broadcast carries a resultData bundle. For manual syncs (type "M") it drives the progress
 * dialog, cancels sync work before logout or notification navigation, and shows success or failure
 * alerts guarded by isManualSyncComplete. After a plain manual success it schedules an auto sync
 * ten minutes later. For every sync type, a finished successful sync sets mShowSync, may rebuild
 * the navigation menu and hides the foreground progress bar.
 */
package com.pelronix.reilcrm.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import androidx.work.WorkManager

import com.pelronix.reilcrm.notification.NotificationNavigation
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.pelronix.reilcrm.webservice.CommonValues

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class SyncProcessReceiver(val activity: TKMainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            // The action is compared case-insensitively, and other broadcasts are ignored.
            if (intent.action.equals("TKV2_BROADCAST_SYNC_WORK_STATUS", true)) {
                activity.runOnUiThread {
                    Log.d(activity.TAG, "mSyncProcessReceiver onReceive() called")
                    // A matching broadcast without the resultData bundle throws here on the UI
                    // thread.
                    val bundle = intent.getBundleExtra("resultData")!!

                    // Missing string extras fall back to empty strings, and missing booleans and
                    // ints default to false and 0, so an absent syncType skips the manual-sync
                    // block.
                    val mSyncType = bundle.getString("syncType") ?: ""

                    val mSyncStatus = bundle.getBoolean("syncStatus")
                    val mIsLogOut = bundle.getBoolean("isLogOut")
                    val mIsNotifiSync = bundle.getBoolean("isNotifiSync")
                    val mIsFromNotification = bundle.getBoolean("isFromNotification")
                    val mIsSyncActive = bundle.getBoolean("isSyncActive")
                    val mProgressStatus = bundle.getInt("progressStatus")
                    val mProgressMessage = bundle.getString("progressMessage") ?: ""

                    if (mSyncType.equals("M", true)) {
                        // Three states are told apart: finished successfully (status true, not
                        // active), still running (status false, active), and any other
                        // combination, which is treated as failure.
                        if (mSyncStatus && !mIsSyncActive) {

                            if (activity.mProgressDialog.isShowing) {
                                activity.mProgressDialog.dismiss()
                            }

                            if (mIsLogOut) {
                                // Work tagged SYNC_WORKER_TAG is cancelled before logging out so
                                // no pending sync runs after logout.
                                WorkManager.getInstance().cancelAllWorkByTag("SYNC_WORKER_TAG")
                                activity.callLogout()
                            } else if (mIsNotifiSync) {
                                WorkManager.getInstance().cancelAllWorkByTag("SYNC_WORKER_TAG")
                                try {
                                    // A notification-triggered sync either runs the activity's own
                                    // notification navigation or, for a push notification with an
                                    // action type, navigates straight to its target; errors are
                                    // only printed.
                                    if (!mIsFromNotification) {
                                        activity.mNotificationNavigationClass()
                                    } else {
                                        if (activity.mPushNotification.notificationTypeID != CommonValues.Notification_NOAction) {
                                            NotificationNavigation(activity.mPushNotification, true, activity.mContext, false)
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                try {
                                    // A clear-data run resets the global flag back to "0" and
                                    // skips the success alert; otherwise the alert appears only if
                                    // isManualSyncComplete was still false.
                                    if (DBCommonValues.IS_CLEAR_DATA.equals("1")) {
                                        DBCommonValues.IS_CLEAR_DATA = "0"
                                        Log.e("Setting ClearData", "Setting ClearData")
                                    } else {
                                        if (!activity.isManualSyncComplete) {
                                            activity.isManualSyncComplete = true
                                            activity.mTKHelper.showAlert(activity.mContext, "Sync success")
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // The delayed auto sync holds only a weak reference and checks the
                                // finishing and destroyed state, so a closed activity is not kept
                                // alive or restarted ten minutes later.
                                val activityRef = WeakReference(activity)
                                Handler().postDelayed({
                                    val target = activityRef.get()
                                    if (target != null && !target.isFinishing && !target.isDestroyed) {
                                        target.startSync("A")  // Call to Auto Sync
                                    }
                                }, TimeUnit.MINUTES.toMillis(10))
                            }
                        } else if (!mSyncStatus && mIsSyncActive) {

                            // A progressStatus of 1 shows or updates the non-cancelable dialog
                            // with the worker's message; any other value hides it.
                            if (mProgressStatus == 1) {
                                activity.mProgressDialog.setMessage(mProgressMessage)
                                activity.mProgressDialog.setCancelable(false)
                                if (!activity.mProgressDialog.isShowing) {
                                    activity.mProgressDialog.show()
                                }
                            } else {
                                if (activity.mProgressDialog.isShowing) {
                                    activity.mProgressDialog.dismiss()
                                }
                            }
                        } else {
                            if (activity.mProgressDialog.isShowing) {
                                activity.mProgressDialog.dismiss()
                            }
                            // Also reached when status and active are both true or both false.
                            if (!activity.isManualSyncComplete) {
                                activity.isManualSyncComplete = true
                                activity.mTKHelper.showAlert(activity.mContext, "Sync failure")
                            }
                        }
                    }

                    // Runs for every sync type, not only manual ones; the menu is rebuilt unless
                    // mGetdata.getstaus() returns true.
                    if (mSyncStatus && !mIsSyncActive) {
                        activity.mShowSync = true
                        if (!activity.mGetdata.getstaus()) {
                            activity.setNavigationMenu()
                        }
                        Log.d(activity.TAG, "mSyncProcessReceiver Sync Success")
                    } else {
                        Log.d(activity.TAG, "mSyncProcessReceiver Sync Failed")
                    }

                    try {
                        val commonSyncType = TKPrefs.getString("COMMON_SYNC_TYPE", "A")
                        if (mSyncStatus && !mIsSyncActive) {
                            // On a finished success, COMMON_SYNC_TYPE is reset to empty and the
                            // foreground progress bar hidden, whether the type was "F" with the
                            // activity visible or anything else.
                            if (activity.appController.isActivityVisible && commonSyncType == "F") {
                                TKPrefs.putString("COMMON_SYNC_TYPE", "")
                                activity.hideForeProgressBar()
                            } else {
                                if (mSyncStatus && !mIsSyncActive) {
                                    TKPrefs.putString("COMMON_SYNC_TYPE", "")
                                    activity.hideForeProgressBar()
                                }
                            }
                        }
                    } catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
