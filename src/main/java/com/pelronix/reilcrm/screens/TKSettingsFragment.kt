/*
 * Shows the app's settings screen: the stored site URL, background ("Back") and foreground
 * ("Fore") sync switches with interval pickers, the last sync and update times, and a clear-data
 * dialog. onCreate keeps the host activity and a progress dialog; onCreateView binds the sync
 * views and then calls init(), which reads TKPrefs, attaches the listeners, runs
 * foreGroundSyncSetup() and fills in the time labels. Each switch change writes its state to
 * TKPrefs and calls TKMainActivity to start or stop syncing. Turning the foreground switch off
 * schedules a background sync on mSyncHandler after a delay. The fields interval and index are
 * shared by both sync paths, so every reader recomputes them from TKPrefs before using them.
 */
package com.pelronix.reilcrm.screens

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.work.WorkManager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKLoginScreen
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.webservice.DBCommonValues
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Fragment class for showing main settings.
 */

class TKSettingsFragment:Fragment(),View.OnClickListener {
    /**
     * Set to the host activity in onCreate and later cast to TKMainActivity, so this fragment only
     * works inside that activity.
     */
    private lateinit var mContext:Context
    lateinit var mFragmentManager: TKFragmentManager
    lateinit var mDBHelper:TKDbHelper
    lateinit var mView:View
    private var mProgressDialog: TKProgressDialog?=null
    /**
     * The six sync views below are bound in onCreateView; setFieldEnable dereferences them with
     * !!, so they must be bound before it runs.
     */
    var switchSync:SwitchCompat?=null
    var mForeswitchSync:SwitchCompat?=null
    var textSyncValue:TextView?=null
    var mForetextSyncValue:TextView?=null
    var syncLay:RelativeLayout?=null
    var mForesyncLay:RelativeLayout?=null
    /**
     * Position of the stored interval in the matching values array; init, foreGroundSyncSetup and
     * showAutoSyncPopup each overwrite it.
     */
    private var index = 0
    /**
     * Stored timestamps are parsed with this pattern, then shown with one of the two display
     * patterns below.
     */
    val DEFAULT_DATE_TIME_FROMAT = "yyyy-MM-dd HH:mm:ss"
    /**
     * The "\n" puts the time on a second line below the date.
     */
    val DATE_WTH_TIME_FORMAT_HRS ="dd/MM/yyyy\n HH:mm:ss"
    val DATE_FORMAT ="dd/MM/yyyy HH:mm:ss"
    /**
     * Name and value arrays pair by position: the name at index i is shown and the value at i is
     * saved, so each pair must be the same length.
     */
    private var arrIntervalNames = arrayOf<String>()
    private var arrIntervalValues = arrayOf<String>()
    private var fore_arrIntervalNames = arrayOf<String>()
    private var fore_arrIntervalValues = arrayOf<String>()
    var interval = ""
    val mTKHelper = TKHelper()
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment.
     */
    private val mSyncHandler = Handler()
    /**
     * Checks that the activity has not finished or been destroyed, because the task can fire
     * minutes after being posted.
     */
    private val mBackgroundSyncTask = Runnable {
        val actv = mContext as TKMainActivity
        if (!actv.isFinishing && !actv.isDestroyed) actv.startSync("A")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after the fragment is attached, so activity is not null here.
        mContext = activity!!
        mProgressDialog = TKProgressDialog(mContext)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        mView = inflater.inflate(R.layout.fragment_tksettings1,container,false)
        switchSync = mView.findViewById(R.id.sync_switch)
        textSyncValue = mView.findViewById(R.id.sync_val)
        syncLay = mView.findViewById(R.id.sync_interval_LAY)
        mForeswitchSync = mView.findViewById(R.id.fore_sync_switch)
        mForetextSyncValue = mView.findViewById(R.id.fore_sync_val)
        mForesyncLay = mView.findViewById(R.id.fore_sync_interval_LAY)
        // Must come after the findViewById calls above, because init() and setFieldEnable use
        // those views.
        init()
        return mView
    }
    private fun init(){
        // Any exception from here on, such as a stored value that does not parse, is only printed,
        // and every step after the failing one is skipped.
        try {
            mFragmentManager = TKFragmentManager(activity!!)
            mDBHelper = TKDbHelper(activity!!)
            setToolbar()
            mView.findViewById<TextView>(R.id.txt_site_url).text = TKPrefs.getString("login_siteURL","")
            mView.findViewById<LinearLayout>(R.id.lin_head1).setOnClickListener(this)
            mView.findViewById<LinearLayout>(R.id.lin_head2).setOnClickListener(this)
            mView.findViewById<LinearLayout>(R.id.lin_head3).setOnClickListener(this)
            mView.findViewById<LinearLayout>(R.id.lin_data).setOnClickListener(this)
            arrIntervalNames = resources.getStringArray(R.array.syncInterval)
            arrIntervalValues = resources.getStringArray(R.array.syncIntervalValues)
            // Uses "15" when the key is missing; the stored value must equal an entry in
            // syncIntervalValues.
            interval = (TKPrefs.getString("sync_interval", "15")).toString()
            index = arrIntervalValues.toList().indexOf(interval)
            switchSync?.isChecked = TKPrefs.getBoolean("sync_switch_state", true)
            textSyncValue?.text = arrIntervalNames[index]
            switchSync?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    setFieldEnable(isChecked,"Back")
                    TKPrefs.putBoolean("sync_switch_state", isChecked)
                    (mContext as TKMainActivity).startSync("A")
                } else {
                    setFieldEnable(isChecked,"Back")
                    TKPrefs.putBoolean("sync_switch_state", isChecked)
                    // Turning the switch off cancels the tagged work and writes the fixed value
                    // "4320" as the interval before restarting sync.
                    cancelAndStartSync(1)
                }
            }
            // Makes the interval row's enabled state and colours match the saved switch state when
            // the view opens.
            if (TKPrefs.getBoolean("sync_switch_state", true)) setFieldEnable(true,"Back")
            else setFieldEnable(false,"Back")
            // A disabled view does not deliver clicks, so while the switch is off setFieldEnable
            // also blocks this row.
            syncLay?.setOnClickListener {
                showAutoSyncPopup("Back")
            }
            textSyncValue?.setOnClickListener {
                // Also checks the saved switch state before opening the picker.
                if (TKPrefs.getBoolean("sync_switch_state", true)) showAutoSyncPopup("Back")
            }


            //Using for UTC time
            val cal = Calendar.getInstance()
            val now = cal.time
            val dateFormatGmt = SimpleDateFormat(DEFAULT_DATE_TIME_FROMAT)
            dateFormatGmt.timeZone = TimeZone.getTimeZone("UTC")
            // Overwrites interval and index with the foreground values, so nothing after this line
            // can rely on the background ones.
            foreGroundSyncSetup()

            val syncDate = SimpleDateFormat(DATE_FORMAT)
            // The default from TKHelper().utcTime is only used when the key is missing; either way
            // the text must match DEFAULT_DATE_TIME_FROMAT to parse.
            val syncDateStr = TKPrefs.getString("GMT_date_time", TKHelper().utcTime)
            // Changes the year-first stored text into the day/month/year text shown after "UTC -
            // ".
            val gmtDateTime = syncDate.format(SimpleDateFormat(DEFAULT_DATE_TIME_FROMAT).parse(syncDateStr))
            
            val sdfDate = SimpleDateFormat(DATE_WTH_TIME_FORMAT_HRS)
            // Parses the string returned by getSyncDateUTC(1) and shows it with the date and time
            // on two lines.
            val strDate = sdfDate.format(SimpleDateFormat(DEFAULT_DATE_TIME_FROMAT).parse(mTKHelper.getSyncDateUTC(1)))
            mView.findViewById<TextView>(R.id.sync_datetime).text = strDate
            mView.findViewById<TextView>(R.id.sync_datetime_utc).text = "UTC - $gmtDateTime"
           
            val updateTimeFormat = SimpleDateFormat(DATE_WTH_TIME_FORMAT_HRS)
            // If this stored value fails to parse, the exception jumps to the catch, and both
            // update-time labels below stay unset.
            val lastUpdatedTime = updateTimeFormat.format(SimpleDateFormat(DEFAULT_DATE_TIME_FROMAT).parse(TKPrefs.getString("Last_updated_time","")))

            val updateUtcTimeFormat = SimpleDateFormat(DATE_FORMAT)
            val updtUtcDateTime = updateUtcTimeFormat.format(SimpleDateFormat(DEFAULT_DATE_TIME_FROMAT).parse(mTKHelper.getSyncDateUTC(2)))
            mView.findViewById<TextView>(R.id.updt_datetime).text = lastUpdatedTime
            mView.findViewById<TextView>(R.id.updt_datetime_utc).text = "UTC - $updtUtcDateTime"
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }
    /**
     * Follows the same steps as the background setup in init(), using its own arrays, TKPrefs keys
     * and a default interval of "3".
     */
    private fun foreGroundSyncSetup(){
        try {
            fore_arrIntervalNames = resources.getStringArray(R.array.fore_syncInterval)
            fore_arrIntervalValues = resources.getStringArray(R.array.fore_syncIntervalValues)
            interval = (TKPrefs.getString("fore_sync_interval", "3")).toString()
            index = fore_arrIntervalValues.toList().indexOf(interval)
            mForeswitchSync?.isChecked = TKPrefs.getBoolean("fore_sync_switch_state", true)
            mForetextSyncValue?.text = fore_arrIntervalNames[index]
            // The cast throws if the host is not TKMainActivity, and the try below catches it.
            var actv = activity as TKMainActivity
            // The order is: update the row state, save the switch state, then either start
            // foreground checking or stop it and queue a background sync.
            mForeswitchSync?.setOnCheckedChangeListener { _, isChecked ->
                setFieldEnable(isChecked,"Fore")
                TKPrefs.putBoolean("fore_sync_switch_state", isChecked)
                if (isChecked){
                    // Drops any background sync still waiting from an earlier switch-off, so it
                    // cannot fire while foreground sync is on.
                    mSyncHandler.removeCallbacks(mBackgroundSyncTask)
                    actv.showForeProgressBar()
                    actv.checkForeGroundSync()
                }else{
                    actv.hideForeProgressBar()
                    actv.stopHandler()
                    callBackgroundSync()
                }
            }
            // Each time the view is created with the switch on, foreground checking starts again,
            // not only when the switch is toggled.
            if (mForeswitchSync!!.isChecked){
                actv.showForeProgressBar()
                actv.checkForeGroundSync()
            }
            if (TKPrefs.getBoolean("fore_sync_switch_state", true)) setFieldEnable(true,"Fore")
            else setFieldEnable(false,"Fore")
            mForesyncLay?.setOnClickListener {
                showAutoSyncPopup("Fore")
            }
            mForetextSyncValue?.setOnClickListener {
                if (TKPrefs.getBoolean("fore_sync_switch_state", true)) showAutoSyncPopup("Fore")
            }
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }
    private fun callBackgroundSync(){
        // Runs on the Looper of the thread that created the fragment after
        // TimeUnit.MINUTES.toMillis(10) = 600000 ms; the posted task is removed if the switch is
        // turned back on within that time, and skipped if the activity has finished.
        mSyncHandler.removeCallbacks(mBackgroundSyncTask)
        // Because pending tasks are removed first, switching off again restarts the 10-minute wait
        // instead of queuing a second task.
        mSyncHandler.postDelayed(mBackgroundSyncTask, TimeUnit.MINUTES.toMillis(10))
    }
    /**
     * type is "Back" or "Fore", and any other string changes nothing. Enabled rows use black text;
     * disabled rows use pref_txt_summary and ignore clicks.
     */
    private fun setFieldEnable(aBool:Boolean,type:String){
        if(aBool && type == "Back"){
            textSyncValue!!.isEnabled = true
            syncLay!!.isEnabled = true
            mView.findViewById<TextView>(R.id.auto_sync_title).setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            textSyncValue!!.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        } else if (type == "Back"){
            textSyncValue!!.isEnabled = false
            syncLay!!.isEnabled = false
            mView.findViewById<TextView>(R.id.auto_sync_title).setTextColor(ContextCompat.getColor(activity!!, R.color.pref_txt_summary))
            textSyncValue!!.setTextColor(ContextCompat.getColor(activity!!, R.color.pref_txt_summary))
        }
        else if(aBool && type == "Fore"){
            mForetextSyncValue!!.isEnabled = true
            mForesyncLay!!.isEnabled = true
            mView.findViewById<TextView>(R.id.fore_auto_sync_title).setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            mForetextSyncValue!!.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        } else if (type == "Fore"){
            mForetextSyncValue!!.isEnabled = false
            mForesyncLay!!.isEnabled = false
            mView.findViewById<TextView>(R.id.fore_auto_sync_title).setTextColor(ContextCompat.getColor(activity!!, R.color.pref_txt_summary))
            mForetextSyncValue!!.setTextColor(ContextCompat.getColor(activity!!, R.color.pref_txt_summary))
        }
    }
    /**
     * Reads the saved interval each time it opens, so the preselected item always matches TKPrefs.
     */
    private fun showAutoSyncPopup(type:String){
        if (type == "Back"){
            interval = (TKPrefs.getString("sync_interval", "15")).toString()
            // If the saved value is not in the array, index is -1 and the dialog opens with no
            // item selected.
            index = arrIntervalValues.toList().indexOf(interval)
            val builder = AlertDialog.Builder(activity as Context)
            // Cannot be cancelled, so only OK closes it. A tap on an item saves that choice at
            // once, before OK is pressed.
            builder.setCancelable(false)
            builder.setTitle("Sync Interval")
                .setSingleChoiceItems(arrIntervalNames, index) { _, which ->
                    TKPrefs.putString("sync_interval", arrIntervalValues[which])
                    textSyncValue?.text = arrIntervalNames[which]
                }.setPositiveButton("OK") { dialogInterface, _ ->
                    cancelAndStartSync(0)
                    dialogInterface.dismiss()
                }
            // For the background type, OK also calls cancelAndStartSync(0) so sync restarts with
            // the chosen interval.
            builder.show()
        }else{
            // The foreground picker only saves the choice and updates the label; OK just closes it
            // and restarts nothing.
            interval = (TKPrefs.getString("fore_sync_interval", "3")).toString()
            index = fore_arrIntervalValues.toList().indexOf(interval)
            val builder = AlertDialog.Builder(activity as Context)
            builder.setCancelable(false)
            builder.setTitle("fore_Sync Interval")
                .setSingleChoiceItems(fore_arrIntervalNames, index) { _, which ->
                    TKPrefs.putString("fore_sync_interval", fore_arrIntervalValues[which])
                    mForetextSyncValue?.text = fore_arrIntervalNames[which]
                }.setPositiveButton("OK") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
            builder.show()
        }
    }

    /**
     * value 1 is used when the background switch turns off and writes "4320" first; any other
     * value keeps the chosen interval.
     */
    private fun cancelAndStartSync(value:Int) {
        // Cancels all WorkManager work with this tag, so the restart below does not run beside
        // earlier scheduled work.
        WorkManager.getInstance().cancelAllWorkByTag("SYNC_WORKER_TAG")
        if(value == 1){
            TKPrefs.putString("sync_interval", "4320")
        }
        (mContext as TKMainActivity).startSync("A")
    }

    private fun setToolbar(){
        // With one entry on the back stack the screen is the root, so it shows the drawer icon;
        // deeper screens show back and more icons instead.
        if(mFragmentManager.mBackStackCount == 1){
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = "Settings"
        }else{
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            }
        // The notification badge is shown in both toolbar modes and filled from the database.
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        mTKHelper.setNotificationCountwithNavigation(mDBHelper,mView,mFragmentManager)
    }
    /**
     * Each header row shows or hides its section. The arrow turns to 180° when the section is open
     * and to 360°, which looks the same as 0°, when it is closed.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lin_head1 -> {
                if (mView.findViewById<LinearLayout>(R.id.lin_general).visibility == View.VISIBLE) {
                    mView.findViewById<LinearLayout>(R.id.lin_general).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_head1).rotation = 360f
                } else {
                    mView.findViewById<LinearLayout>(R.id.lin_general).visibility = View.VISIBLE
                    mView.findViewById<ImageView>(R.id.img_head1).rotation = 180f
                }
            }
            R.id.lin_head2 -> {
                if (mView.findViewById<LinearLayout>(R.id.lin_auto_sync).visibility == View.VISIBLE) {
                    mView.findViewById<LinearLayout>(R.id.lin_auto_sync).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_head2).rotation = 360f
                } else {
                    mView.findViewById<LinearLayout>(R.id.lin_auto_sync).visibility = View.VISIBLE
                    mView.findViewById<ImageView>(R.id.img_head2).rotation = 180f
                }
            }
            R.id.lin_head3 -> {
                // lin_data is the section this header hides and also the row that opens the
                // clear-data dialog.
                if (mView.findViewById<LinearLayout>(R.id.lin_data).visibility == View.VISIBLE) {
                    mView.findViewById<LinearLayout>(R.id.lin_data).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_head3).rotation = 360f
                } else {
                    mView.findViewById<LinearLayout>(R.id.lin_data).visibility = View.VISIBLE
                    mView.findViewById<ImageView>(R.id.img_head3).rotation = 180f
                }
            }
            R.id.lin_data -> {
                val aMessage = resources.getString(R.string.clear_data)
                // Opens the three-action dialog built in showActionAlertDialog.
                showActionAlertDialog(activity!!,aMessage)
            }
        }
    }
    /**
     * The dialog has three actions: cancel closes it; sync sets DBCommonValues.IS_CLEAR_DATA to
     * "1" and starts a manual sync; yes calls clearData(). aContext is used only for the text
     * colours.
     */
    private fun showActionAlertDialog(aContext: Context, aMessage: String) {
        try {
            val aDialog = Dialog(mContext)
            aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            aDialog.setContentView(R.layout.dialog_cleardata)
            // Widens the window to the full screen width, because a plain Dialog wraps its
            // content.
            aDialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            val txtMsg = aDialog.findViewById<TextView>(R.id.tv_htmltag_value)
            val txtNo = aDialog.findViewById<TextView>(R.id.txt_html_cancel)
            val txtSync = aDialog.findViewById<TextView>(R.id.txt_html_syn)
            val txtYes = aDialog.findViewById<TextView>(R.id.txt_html_ok)
            txtMsg!!.text = aMessage
            txtNo!!.setTextColor(ContextCompat.getColor(aContext, R.color.red_color))
            txtSync!!.setTextColor(ContextCompat.getColor(aContext, R.color.colorAccent))
            txtYes!!.setTextColor(ContextCompat.getColor(aContext, R.color.colorAccent))
            txtNo.setOnClickListener {
                aDialog.dismiss()
            }
            txtSync.setOnClickListener {
                // The flag is set before startSync, so it is already stored when the manual sync
                // begins.
                DBCommonValues.IS_CLEAR_DATA = "1"
                (mContext as TKMainActivity).startSync("M",true)
                aDialog.dismiss()
            }
            txtYes.setOnClickListener {
                clearData()
                aDialog.dismiss()
            }
            aDialog.show()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * First clears data through TKHelper, then opens the login screen in a new task and ends this
     * activity.
     */
    private fun clearData(){
        mTKHelper.clearData(mContext, mDBHelper)
        val intent = Intent(activity, TKLoginScreen::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so the
        // back button cannot return to the cleared screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        activity!!.finish()
    }
    /**
     * Called from outside to refresh the badge; it needs mView, so it must not be called before
     * onCreateView has run.
     */
    fun setNotificationCount() {
        mTKHelper.setNotificationCount(mDBHelper, mView)
    }
}
