/*
 * Shows the stored push notifications as a scrolling list split into a Today section and an
 * Earlier section, each opened by a header row, reading pages of 20 rows from TKDbHelper.
 * GetAllNotificationTask fills mPushNotificationList with the first Today page, or with the first
 * Earlier page when Today is empty. Its onPostExecute then hands that list to the adapter or shows
 * the empty layout. After that, the endless scroll listener pulls Today pages while mOffset stays
 * within the Today page count, then switches to Earlier pages through mEarlierOffset, with
 * isCallEarlier guarding the one call that adds the Earlier header. The toolbar badge, the
 * clear-all dialog, the adapter's notificationCount callbacks and setSyncNotificationCount keep
 * the list and badge in step with the database, and tapping the badge resets both offsets and
 * reloads from the start.
 */
package com.pelronix.reilcrm.screens.notification

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.notification.TKNotificationListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.EndlessRecyclerViewScrollListener
import com.pelronix.reilcrm.listener.notificationCount
import com.pelronix.reilcrm.notification.NotificationNavigation
import com.pelronix.reilcrm.notification.SwipeToDeleteCallback
import com.pelronix.reilcrm.pojo.notification.PushNotification
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.CoRoutineAsyncTask
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.Utility

class TKNotificationListFragment : Fragment(), notificationCount {

    /**
     * Application context, used for the database helper, the swipe callback and dialog strings and
     * colours; the adapter and the dialog builder are given the activity instead.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var mNotificationListAdapter: TKNotificationListAdapter
    /**
     * Created once in init and executed again by callRefreshScreen, so each refresh reuses this
     * same task object.
     */
    private lateinit var mCoRoutineAsyncTask: GetAllNotificationTask   // AsyncTask to load items
    private lateinit var myEndlessScrollListener: EndlessRecyclerViewScrollListener
    /**
     * Becomes true once callEarlierList has appended the Earlier header and first Earlier page for
     * the current load; only callRefreshScreen sets it back to false.
     */
    var isCallEarlier: Boolean = false

    var mItemRecyclerView: RecyclerView? = null
    lateinit var mFragmentManager: TKFragmentManager

    /**
     * Today page counter passed as the last argument of getNotificationList; the first load reads
     * it at 0, and loadNextDataFromApi increments it before each later query.
     */
    private var mOffset = 0
    /**
     * Earlier page counter; unlike mOffset, it is read first and incremented after each Earlier
     * query.
     */
    private var mEarlierOffset = 0

    /**
     * Step added to either counter per page loaded.
     */
    private val mNoOfPageLoadOffset = 1

    /**
     * Number of Today rows in the database, read in setNotificationAdapter; a value of 0 sends
     * every onLoadMore straight to the Earlier branch.
     */
    var mTodayListTotalCount = 0

    private var mEarlierListTotalCount = 0
    val mDBHelper: TKDbHelper by lazy {
        TKDbHelper(mContext)
    }

    private val mTKHelper: TKHelper by lazy {
        TKHelper()
    }

    /**
     * Computed on first use and then fixed for the fragment's life, so a fragment kept open across
     * midnight still splits Today and Earlier by the old date, both in queries and in
     * setSyncNotificationCount.
     */
    val mDate: String by lazy {
        TKHelper().getUTCDate()
    }

    /**
     * Holds header rows and notification rows together; header rows are built here with setHeader
     * set and the title "Today" or "Earlier", and every row carries isHeader "1" or "2" for its
     * section.
     */
    var mPushNotificationList = ArrayList<PushNotification>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_notification_list, container, false)
        init()
        return mView
    }

    private fun init() {
        // Uses activity!!, which holds because init runs from onCreateView while the fragment is
        // attached.
        mContext = activity!!.applicationContext
        mFragmentManager = TKFragmentManager(activity!!)
        setToolbar()

        mItemRecyclerView = mView.findViewById(R.id.item_recycler)
        setNotificationAdapter()

        mCoRoutineAsyncTask = GetAllNotificationTask()
        loadData()

        //adding the swipe
        val swipeHandler = object : SwipeToDeleteCallback(mContext) {

            // Removes the swiped row only through the adapter's removeAt; whatever else happens to
            // that notification is decided there.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val adapter = mItemRecyclerView!!.adapter as TKNotificationListAdapter
                adapter.removeAt(viewHolder.adapterPosition)
                adapter.notifyDataSetChanged()
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(mItemRecyclerView!!)
    }

    private fun setNotificationAdapter() {
        try {
            val layoutManager = LinearLayoutManager(mContext)
            mItemRecyclerView!!.layoutManager = layoutManager
            mItemRecyclerView!!.setHasFixedSize(true)

            // The adapter starts on a copy: the load task fills mPushNotificationList off the main
            // thread, and updateNotificationAdapter hands it over when the load is done.
            mNotificationListAdapter = TKNotificationListAdapter(activity!! as Context, ArrayList(mPushNotificationList), this)
            mItemRecyclerView!!.adapter = mNotificationListAdapter

            // Both totals are read once per adapter setup, so rows added later do not change the
            // page limits until callRefreshScreen runs this method again.
            mTodayListTotalCount = mDBHelper.getDaywiseNotificationCount(aType = "1")
            mEarlierListTotalCount = mDBHelper.getDaywiseNotificationCount(aType = "2")
            // Integer division by 20 gives the last page index the listener will ask for; for
            // example, 45 Today rows give 2 and 19 rows give 0.
            val todayPage:Int = if(mTodayListTotalCount > 0) {
                val divValue: Int = mTodayListTotalCount / "20".toInt()
                divValue
            }else{
                0
            }
            val earlierPage:Int = if(mEarlierListTotalCount > 0) {
                val divValue: Int =  mEarlierListTotalCount / "20".toInt()
                divValue
            }else{
                0
            }

            // todayPage and earlierPage are captured here and stay fixed for this listener. With
            // todayPage 2, the check runs before loadNextDataFromApi increments mOffset, so Today
            // offsets 1, 2 and 3 are requested. Only when mOffset reaches 3 does a scroll fall
            // through to loadEarlierNotification.
            myEndlessScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {

                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    try {

                        if (mTodayListTotalCount > 0) {
                            if (todayPage >= getOffSet()) {
                                mNotificationListAdapter.setProgressBarVisibility(true)
                                // The notify is posted because onLoadMore runs inside a
                                // RecyclerView scroll callback, where changing the adapter
                                // directly is not allowed; posting runs it after the scroll pass.
                                mItemRecyclerView!!.post { mNotificationListAdapter.notifyDataSetChanged() }
                                loadNextDataFromApi("1")
                            } else {
                                loadEarlierNotification(earlierPage)
                            }
                        } else {
                            loadEarlierNotification(earlierPage)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            mItemRecyclerView!!.addOnScrollListener(myEndlessScrollListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests another Earlier page while aEarlierPage is at least mEarlierOffset. Once the
     * counter passes the page count, or when there are no Earlier rows at all, the adapter's
     * progress row is switched off.
     */
    internal fun loadEarlierNotification(aEarlierPage: Int) {
        try {
            if (mEarlierListTotalCount > 0) {
                if (aEarlierPage >= getEarlierOffSet()) {
                    mNotificationListAdapter.setProgressBarVisibility(true)
                    mItemRecyclerView!!.post { mNotificationListAdapter.notifyDataSetChanged() }
                    loadNextDataFromApi("2")
                } else {
                    mNotificationListAdapter.setProgressBarVisibility(false)
                    mItemRecyclerView!!.post {
                        mNotificationListAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                mNotificationListAdapter.setProgressBarVisibility(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * For type "1", advances mOffset and appends that Today page. An empty Today page means Today
     * is exhausted, so loading moves to Earlier. Any other type goes straight to the next Earlier
     * page.
     */
    internal fun loadNextDataFromApi(aType: String) {
        try {

            if (aType == "1") {
                setOffset(getOffSet() + mNoOfPageLoadOffset)

                val mNextPushNotificationList = mDBHelper
                    .getNotificationList("PushNotifications", mDate, "1", "20", getOffSet().toString())

                if (mNextPushNotificationList.size > 0) {
                    mNextPushNotificationList.forEach { it.isHeader = "1" }
                    mPushNotificationList.addAll(mNextPushNotificationList)
                } else {
                    mNotificationListAdapter.setProgressBarVisibility(true)
                    // The first time Today runs out, callEarlierList adds the Earlier header with
                    // its first page; after that only further Earlier pages are appended.
                    if(!isCallEarlier)
                        callEarlierList()
                    else
                        callEarlierLAzyLoad()

                }
            } else
                callEarlierLAzyLoad()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shares mEarlierOffset with callEarlierList. For example, callEarlierList reads page 0 and
     * leaves the counter at 1, so the next call here reads page 1 and leaves it at 2. An empty
     * page hides the progress row.
     */
    private fun callEarlierLAzyLoad() {
        try{
            val mPastNotificationList =   mDBHelper.getNotificationList("PushNotifications", mDate, "2", "20", getEarlierOffSet().toString())
            setEarlierOffset(getEarlierOffSet()+mNoOfPageLoadOffset)
            if (mPastNotificationList.size>0){
                mPastNotificationList.forEach { it.isHeader = "2" }
                mPushNotificationList.addAll(mPastNotificationList)
            }else{
                mNotificationListAdapter.setProgressBarVisibility(false)
            }
        }catch (e:Exception){e.printStackTrace()}
    }


    /**
     * Sets the toolbar for this screen: drawer icon, title, badge and clear icon shown, the other
     * icons hidden. The drawer click casts the activity to TKMainActivity, so the fragment must be
     * hosted there.
     */
    private fun setToolbar() {
        try {
            val mToolbarNavLeftImg = mView.findViewById<ImageView>(R.id.toolbar_nav_icon)
            mToolbarNavLeftImg.visibility = View.VISIBLE

            val mToolbarTitleBackImg = mView.findViewById<ImageView>(R.id.toolbar_back_icon)
            mToolbarTitleBackImg.visibility = View.GONE

            val mMoreImg = mView.findViewById<ImageView>(R.id.common_nav_more_img)
            mMoreImg.visibility = View.GONE

            val mSaveImg = mView.findViewById<ImageView>(R.id.common_nav_save_img)
            mSaveImg.visibility = View.GONE

            val mSearchImg = mView.findViewById<ImageView>(R.id.common_nav_search_img)
            mSearchImg.visibility = View.GONE

            mToolbarNavLeftImg.setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }

            val mCommonToolbarTitle = mView.findViewById<TextView>(R.id.toolbar_nav_header_txt)
            mCommonToolbarTitle.text = getString(R.string.lbl_notification)

            mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_clear_img).visibility = View.VISIBLE

            // Type "3" fills the badge through TKHelper from the database, and
            // setNotificationCount also attaches the badge's refresh click listener.
            setNotificationCount(0,"3")
            mView.findViewById<ImageView>(R.id.common_nav_clear_img).setOnClickListener {
                // The confirm dialog only appears when rows are loaded; with an empty list the
                // helper's message is shown instead.
                if (mPushNotificationList.size > 0) {
                    showAlert(mContext, getString(R.string.lbl_clear_all_notifications))
                } else {
                    mTKHelper.showAlert(activity!! as Context, mTKHelper.showText("Notifications"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadData() {
        mCoRoutineAsyncTask.execute()
    }


    /**
     * Hides the shared clear icon and cancels the load task, so a load still running when the
     * fragment goes away is asked to stop.
     */
    override fun onDestroy() {
        super.onDestroy()
        mView.findViewById<ImageView>(R.id.common_nav_clear_img).visibility = View.GONE
        mCoRoutineAsyncTask.cancel(true)
    }

   /**
    * A non-empty list goes to the adapter through update. An empty list hides the recycler and
    * badge text and shows the no-data layout with TKHelper's text.
    */
   private fun updateNotificationAdapter() {
        try {
            if (mPushNotificationList.size > 0) {
                mItemRecyclerView!!.visibility =View.VISIBLE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =View.GONE
                mNotificationListAdapter.update(mPushNotificationList)
            }else{
                mItemRecyclerView!!.visibility =View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =View.VISIBLE
                mView.findViewById<TextView>(R.id.notification_count_txt).visibility = View.GONE
                val noContactText: AppCompatTextView? = mView.findViewById(R.id.no_Contact_data_found)
                noContactText?.text =  mTKHelper.showText("Notifications")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun notifyCount(aCount: Int, aType: String) {
        setNotificationCount(aCount,aType)
    }

    /**
     * Removes, in place from the caller's list, every row whose isHeader is "1", including the
     * Today header row, before refreshing the badge.
     */
    override fun groupNotifyCount(aNotificationList: ArrayList<PushNotification>, aCount: Int, aType: String) {
        val aTodayList = aNotificationList.filter {
            it.isHeader == "1"
        }
        aNotificationList.removeAll(aTodayList)
        setNotificationCount(aCount,aType)
    }

    /**
     * When compareNotifyModifiedDates returns true for createdOn against the stored GMT_date_time
     * preference, it opens the notification at once. Otherwise the activity keeps the notification
     * and starts a notification sync flagged as coming from a notification.
     */
    override fun navigation(aPushNotification: PushNotification) {
        try {
            val isMoreThanGMT = Utility.compareNotifyModifiedDates(aPushNotification.createdOn,TKPrefs.getString("GMT_date_time","").toString())
            if (isMoreThanGMT) {
                setNavigation(aPushNotification)
            }else{
                (activity as TKMainActivity).setPushnotification(aPushNotification)
                (activity as TKMainActivity).startSync("M",false,isNotifySync =  true,isFromNotification =  true)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setNavigation(aNotification: PushNotification) {
        NotificationNavigation(aNotification, isDisplayDeatil  = true      ,  activity!! as Context  ,  false)
    }

    /**
     * Type "Empty" clears the list and shows the empty layout, "3" lets TKHelper set the badge,
     * and "1" or any other type shows the database count. Each call also resets the badge's click
     * listener, which replaces the one set before.
     */
    private fun setNotificationCount(aCount:Int,aType:String) {
        try {
            mView.findViewById<TextView>(R.id.notification_count_txt).invalidate()
            when(aType){
                "1" -> {
                    setNotificationLayout(mDBHelper.getNotificationCount())
                }
                "Empty" ->{
                    mPushNotificationList.clear()
                    updateNotificationAdapter()
                }
                "3" -> {
                    mTKHelper.setNotificationCount(mDBHelper,mView)
                }
                else ->
                    setNotificationLayout(mDBHelper.getNotificationCount())
            }

            mView.findViewById<RelativeLayout>(R.id.notification_count_layout).setOnClickListener {
                callRefreshScreen()
            }
        }catch (e:Exception){e.printStackTrace()}
    }


    /**
     * The order matters: offsets, list and isCallEarlier are reset before setNotificationAdapter
     * so the new adapter starts empty and the page limits are recounted. Then the task reloads
     * from offset 0.
     */
    private fun callRefreshScreen(){
        setOffset(0)
        setEarlierOffset(0)
        mPushNotificationList.clear()
        isCallEarlier =false
        setNotificationAdapter()
        loadData()
    }

    /**
     * Shows the badge count capped for display; for example, 0 hides the text, 7 shows "7" and 150
     * shows "99+".
     */
    private fun setNotificationLayout(mNotificationCount: Int) {
        try {
            if (mNotificationCount == 0) {
                mView.findViewById<TextView>(R.id.notification_count_txt).visibility = View.GONE
            } else if (mNotificationCount > 99) {
                mView.findViewById<TextView>(R.id.notification_count_txt).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.notification_count_txt).text = "99+"
            } else {
                mView.findViewById<TextView>(R.id.notification_count_txt).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.notification_count_txt).text = mNotificationCount.toString()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds a non-cancelable confirm dialog whose OK button wipes the stored notifications and
     * the shown list, and whose Cancel button only dismisses.
     */
    fun showAlert(aContext: Context, aMessage: String) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder
                .setMessage(aMessage)
                .setTitle(aContext.getString(R.string.app_name))
                .setCancelable(false)
                .setPositiveButton("OK", DialogInterface.OnClickListener { di, _ ->
                    mDBHelper.clearNotificationList(3)
                    // With the database rows cleared by type 3, the list is emptied too, so
                    // updateNotificationAdapter takes its empty branch and shows the no-data
                    // layout.
                    mPushNotificationList.clear()
                    updateNotificationAdapter()
                    di.dismiss()
                })
                .setNegativeButton("Cancel", DialogInterface.OnClickListener { di, _ -> di.dismiss() })

            // Create the AlertDialog object and show it
            val mAlertDialog = builder.create()
            mAlertDialog.show()
            // getButton is only called after show() because AlertDialog creates its buttons when
            // shown; before that the calls would return null.
            val positiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            positiveButton.setTextColor(ContextCompat.getColor(aContext, R.color.colorPrimary))
            negativeButton.setTextColor(ContextCompat.getColor(aContext, R.color.colorPrimary))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setOffset(aPage: Int) {
        this.mOffset = aPage
    }

    internal fun getOffSet(): Int {
        return this.mOffset
    }

    private fun setEarlierOffset(aPage: Int) {
        this.mEarlierOffset = aPage
    }

    private fun getEarlierOffSet(): Int {
        return this.mEarlierOffset
    }

    /**
     * Handles newly synced notifications. It refreshes the badge, splits the rows into Today
     * (createdOn contains mDate, ignoring case) and Earlier, and fetches as many current rows of
     * each kind as were synced. Those rows are merged into the adapter, or the whole screen is
     * reloaded when the adapter is empty.
     */
    fun setSyncNotificationCount(aList: ArrayList<PushNotification>) {
        try {
            mTKHelper.setNotificationCount(mDBHelper,mView)

            val todayList = aList.filter {
                it.createdOn.contains(mDate, true)
            }

            val earlierList = aList.filter {
                !it.createdOn.contains(mDate, true)
            }

            val list1 = ArrayList<PushNotification>()

            if (todayList.size > 0){
                // Type "3" with a limit equal to the number of synced Today rows and no offset
                // argument.
                val todayCurrentList = mDBHelper.getNotificationList("PushNotifications", mDate, "3", todayList.size.toString())
                if (mNotificationListAdapter.values.size > 0){
                   // If the adapter already shows a Today header, only the rows are passed with
                   // mode "1"; otherwise getCurrentItem prepends a new header.
                   if (mNotificationListAdapter.values.filter { it.setHeader ==  "1" }.size > 0){
                       todayCurrentList.forEach { it.isHeader = "1" }
                       list1.addAll(todayCurrentList)
                       mNotificationListAdapter.updateCurrentList(list1,"1")
                   }else {
                       getCurrentItem(todayCurrentList, list1,"1")
                   }
                    hideDefaultscreen()
                }else
                    getCurrentItem(todayCurrentList, list1,"1")
            }

            if (earlierList.size > 0) {
                // Same merge for Earlier rows with type "4", again passed with mode "1" when an
                // Earlier header is already shown.
                val earlierCurrentList = mDBHelper.getNotificationList("PushNotifications", mDate, "4", earlierList.size.toString())
                if (mNotificationListAdapter.values.size > 0){
                    if (mNotificationListAdapter.values.filter { it.setHeader ==  "2" }.size > 0){
                        earlierCurrentList.forEach { it.isHeader = "2" }
                        // Today's rows were already handed over above.
                        list1.clear()
                        list1.addAll(earlierCurrentList)
                        mNotificationListAdapter.updateCurrentList(list1,"1")
                    }else {
                        getCurrentItem(earlierCurrentList, list1,"2")
                    }
                    hideDefaultscreen()
                }else
                    getCurrentItem(earlierCurrentList, list1,"2")
            }
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * When aTodayCurrentList is not empty, builds a header row titled "Today" for type "1" or
     * "Earlier" otherwise, tags the rows with aType, and passes header and rows with mode "0". An
     * adapter with no values triggers a full refresh instead.
     */
    fun getCurrentItem(aTodayCurrentList: ArrayList<PushNotification>, PushNotificationList: ArrayList<PushNotification>, aType: String) {
        try {
            val list1 = ArrayList<PushNotification>()
            if (aTodayCurrentList.size > 0){
                val mTodayPushNotification = PushNotification()
                mTodayPushNotification.isHeader =aType
                mTodayPushNotification.setHeader =aType
                mTodayPushNotification.notificationTitle = if (aType == "1") "Today" else "Earlier"
                list1.add(mTodayPushNotification)
                aTodayCurrentList.forEach { it.isHeader = aType }
                list1.addAll(aTodayCurrentList)
                if (mNotificationListAdapter.values.size > 0){
                    mNotificationListAdapter.updateCurrentList(list1,"0")
                    hideDefaultscreen()
                }else{
                    callRefreshScreen()
                }
            }
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * Shows the recycler, hides the empty layout and pushes mPushNotificationList into the
     * adapter.
     */
    fun hideDefaultscreen() {
        mItemRecyclerView!!.visibility =View.VISIBLE
        mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout).visibility =View.GONE
        mNotificationListAdapter.update(mPushNotificationList)
    }

    /**
     * Shows the progress layout, fills mPushNotificationList off the main thread, then hides the
     * progress layout and updates the adapter.
     */
    inner class GetAllNotificationTask : CoRoutineAsyncTask<Int, Int, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            mView.findViewById<RelativeLayout>(R.id.progress_LAY).visibility =View.VISIBLE
            Logger().e("onPreExecute", "onPreExecute")
        }

        /**
         * Reads the first type "1" (Today) page at the current mOffset, which is 0 after a
         * refresh, and adds the Today header in front of it. When that page is empty, the first
         * Earlier page is loaded here unless isCallEarlier is already set.
         */
        override fun doInBackground(vararg values: Int?): String {
            Logger().e("onPreExecute", "doInBackground")
            val earlierNotificationList = mDBHelper.getNotificationList("PushNotifications", mDate,"1", "20", getOffSet().toString())
            try {
                if (earlierNotificationList.size > 0){
                    val mPastPushNotification = PushNotification()
                    mPastPushNotification.isHeader = "1"
                    mPastPushNotification.setHeader = "1"
                    mPastPushNotification.notificationTitle = "Today"
                    mPushNotificationList.add(mPastPushNotification)
                    earlierNotificationList.forEach { it.isHeader = "1" }
                    mPushNotificationList.addAll(earlierNotificationList)
                }else{
                    if(!isCallEarlier)
                        callEarlierList()
                }
            }catch (e:java.lang.Exception){e.printStackTrace()}
            // Always returns "DONE", so onPostExecute hides the progress layout and updates the
            // adapter even when an exception was caught above.
            return "DONE"
        }

        override fun onProgressUpdate(vararg values: Int?): Unit {
            Logger().e((values[0] ?: 0).toString())
        }

        /**
         * Runs after doInBackground; only here does the filled list reach the adapter or the empty
         * layout.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result == "DONE") {
                mView.findViewById<RelativeLayout>(R.id.progress_LAY).visibility =View.GONE
                updateNotificationAdapter()
            }
            Logger().e("onPreExecute", "onPostExecute")
        }
    }

    /**
     * Marks the Earlier section as started, reads the Earlier page at mEarlierOffset and advances
     * the counter. It appends an "Earlier" header with the rows, or hides the progress row when
     * the page is empty.
     */
    private fun callEarlierList() {
        isCallEarlier = true
        val earlierNotificationList = mDBHelper.getNotificationList("PushNotifications", mDate, "2", "20", getEarlierOffSet().toString())
        setEarlierOffset(getEarlierOffSet()+mNoOfPageLoadOffset)
        if (earlierNotificationList.size > 0){
            val mPastPushNotification = PushNotification()
            mPastPushNotification.isHeader = "2"
            mPastPushNotification.setHeader = "2"
            mPastPushNotification.notificationTitle = "Earlier"
            mPushNotificationList.add(mPastPushNotification)
            earlierNotificationList.forEach { it.isHeader = "2" }
            mPushNotificationList.addAll(earlierNotificationList)
        }else{
            mNotificationListAdapter.setProgressBarVisibility(false)
        }
    }

}
