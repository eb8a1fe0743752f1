/*
 * Shows a RecyclerView list that mixes group header rows ("Today" and "Earlier") with notification
 * rows. Each notification row shows its title, user, reformatted time, a module icon loaded with
 * Glide, a type icon and a read-state background. Tapping a row marks it read, reports this to the
 * fragment listener, and asks that listener to navigate. The header clear icon opens a
 * confirmation dialog; pressing Ok clears that group in the database and in memory. removeAt,
 * update and updateCurrentList all change the shared mNotificationList, which the adapter reads
 * directly, so each change is followed by a notify call.
 */
package com.pelronix.reilcrm.adapter.notification

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDateHelper
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.notificationCount
import com.pelronix.reilcrm.pojo.notification.PushNotification
import com.pelronix.reilcrm.screens.notification.TKNotificationListFragment
import com.pelronix.reilcrm.webservice.CommonValues

class TKNotificationListAdapter(
    val mContext: Context,
    aNotificationList: ArrayList<PushNotification>,
    notificationListFragment: TKNotificationListFragment
) : RecyclerView.Adapter<TKNotificationListAdapter.ViewHolder>() {
    /**
     * The init block replaces this with the caller's list object itself, not a copy, so later
     * edits the caller makes to that list appear here after a notify call.
     */
    var mNotificationList = ArrayList<PushNotification>()
    /**
     * When true, only the last position shows the progress bar. setProgressBarVisibility changes
     * this flag without refreshing, so the change shows on the next bind.
     */
    var isSpinnerVisible = false
    /**
     * Created on first use: a row tap, removeAt, or the Ok button of the clear dialog.
     */
    val mDBHelper by lazy { TKDbHelper(mContext) }
    var tkHelper = TKHelper()

    val mTKDateHelper = TKDateHelper()

    /**
     * The cast throws ClassCastException during construction if the fragment does not implement
     * notificationCount.
     */
    var mNotificationListener: notificationCount = notificationListFragment as notificationCount

    init {
        mNotificationList = aNotificationList
    }

    /**
     * Returns the same list object the adapter uses, so changes made through it must be followed
     * by a notify call.
     */
    val values: ArrayList<PushNotification>
        get() = mNotificationList

    /**
     * Property initializers run in order during construction, so a context that is not a
     * FragmentActivity makes the adapter constructor throw here.
     */
    private var mTKFragmentManager: TKFragmentManager = TKFragmentManager(mContext as FragmentActivity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.notification_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mNotificationList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(position)
    }

    /**
     * One inflated layout holds both a header part and a notification part; bindItems shows
     * exactly one of them for each row.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val aHeaderLayout = itemView.findViewById(R.id.header_layout) as RelativeLayout
        private val aChildLayout = itemView.findViewById(R.id.childLayout) as LinearLayout
        private val aHeaderText = itemView.findViewById(R.id.header_title_txt) as TextView
        private val aHeaderClearImg = itemView.findViewById(R.id.header_clear_img) as ImageView

        private val aNotifyTitleTXT =
            itemView.findViewById(R.id.notification_title_txt) as AppCompatTextView
        private val aNotifyCommentTXT =
            itemView.findViewById(R.id.notification_comment_txt) as AppCompatTextView
        private val aNotifyUserTXT =
            itemView.findViewById(R.id.notification_user_txt) as AppCompatTextView

        private val aNotifyTimeTXT =
            itemView.findViewById(R.id.notification_time_txt) as AppCompatTextView

        private val aProgressBar =
            itemView.findViewById(R.id.lazy_load_PB) as ProgressBar

        private val aNotifyTypeImg =
            itemView.findViewById(R.id.tasktype_img) as AppCompatImageView

        private val aNotifyModuleImg =
            itemView.findViewById(R.id.notifi_task_image) as ImageView

        fun bindItems(position: Int) {
            val position1 = adapterPosition
            val notification = mNotificationList[position]
            // setHeader "1" shows the Today header and "2" shows the Earlier header; any other
            // value shows the notification content. The text fields below are still filled for
            // header rows, but they stay hidden.
            when (notification.setHeader) {
                "2" -> {
                    aHeaderLayout.visibility = View.VISIBLE
                    aChildLayout.visibility = View.GONE
                    aHeaderText.text = "Earlier"
                }
                "1" -> {
                    aHeaderLayout.visibility = View.VISIBLE
                    aChildLayout.visibility = View.GONE
                    aHeaderText.text = "Today"
                }
                else -> {
                    aHeaderLayout.visibility = View.GONE
                    aChildLayout.visibility = View.VISIBLE
                }
            }
            aNotifyTitleTXT.text = notification.notificationTitle
            aNotifyTimeTXT.text = notification.createdOn
            aNotifyUserTXT.text = notification.userFullName

            // iconID is turned into a local file path by tkHelper. An empty path means no stored
            // icon, so the default business drawable is used instead.
            val aIconUrl=notification!!.iconID
            val aImagePath = tkHelper.getModuleIconsFromInternal(aIconUrl, mContext)
            if (aImagePath.isNotEmpty()) {
                Glide.with(mContext)
                    .load(aImagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_business)
                    .into(aNotifyModuleImg)
            } else {
                // Clearing cancels any Glide load still pending from the row this holder showed
                // before, so that load cannot replace the default image later.
                Glide.with(mContext).clear(aNotifyModuleImg)
                aNotifyModuleImg.setImageResource(R.drawable.ic_business)
            }

            showNotificationTypeIcon(notification, aNotifyTypeImg, aNotifyCommentTXT)

            // Only isRead "0" counts as unread and gets the highlighted background; every other
            // value gets white. Both branches set a colour because holders are reused.
            if (notification.isRead == "0") {
                aChildLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.menu_bg_color_active
                    )
                )
            } else {
                aChildLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.white
                    )
                )
            }

            // An unread row is first marked "1" in memory and stored with update mode 1. The
            // listener then gets notifyCount(1, "1"), and the whole list is rebound so the
            // background turns white. Navigation runs on every tap, read or not, unless the type
            // equals Notification_NOAction.
            aChildLayout.setOnClickListener {
                if (notification.isRead == "0") {
                    notification.isRead = "1"
                    mDBHelper.updateNotificationList(notification, 1)
                    mNotificationListener.notifyCount(1, "1")
                    notifyDataSetChanged()
                }
                if (notification.notificationTypeID != CommonValues.Notification_NOAction) {
                    mNotificationListener.navigation(notification)
                }
            }

            // The header's isHeader value picks the stored group to clear. The stored and
            // in-memory rows are removed only if Ok is pressed in the dialog that removeHeaderItem opens.
            aHeaderClearImg.setOnClickListener {
                if (notification.isHeader == "1") {
                    removeHeaderItem(1)
                } else if (notification.isHeader == "2") {
                    removeHeaderItem(2)
                }
            }

            // The bar is hidden in both other branches because a reused holder may still show it
            // from its earlier position.
            if (isSpinnerVisible) {
                if (position == mNotificationList.size - 1) {
                    aProgressBar.visibility = View.VISIBLE
                } else {
                    aProgressBar.visibility = View.GONE
                }
            } else {
                aProgressBar.visibility = View.GONE
            }

            // A blank createdOn leaves the time empty. Otherwise the text set earlier from the raw
            // value is replaced by a day/month/year hours:minutes form, parsed from a millisecond
            // timestamp pattern.
            if (notification.createdOn.isEmpty()) {
                aNotifyTimeTXT.text = ""
            } else {
                val aDate: String =
                    tkHelper.convertDateTime(
                        notification.createdOn,
                        "yyyy-MM-dd HH:mm:ss.SSS",
                        "dd/MM/yyyy HH:mm"
                    )
                aNotifyTimeTXT.text = aDate
            }

        }
    }

    /**
     * Type IDs 101 to 105 get the task icon and show notificationText. The 131 group gets the wall
     * icon and shows actualComments instead. Any other type hides the icon and shows
     * notificationText. An exception is printed and swallowed, so the views keep whatever they
     * already held.
     */
    private fun showNotificationTypeIcon(
        aNotification: PushNotification,
        aNotifyTypeImg: AppCompatImageView,
        aNotifyCommentTXT: AppCompatTextView
    ) {
        try {
            when (aNotification.notificationTypeID) {
                "101", "102", "103", "104", "105" -> {
                    aNotifyTypeImg.visibility = View.VISIBLE
                    aNotifyTypeImg.setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_notification_task
                        )
                    )
                    aNotifyCommentTXT.text = aNotification.notificationText
                }
                "131", "132", "133", "134", "136", "145", "146" -> {
                    aNotifyTypeImg.visibility = View.VISIBLE
                    aNotifyTypeImg.setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_notification_imwall
                        )
                    )
                    aNotifyCommentTXT.text = aNotification.actualComments
                }
                else -> {
                    aNotifyTypeImg.visibility = View.GONE
                    aNotifyCommentTXT.text = aNotification.notificationText
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only opens the dialog. The refresh below runs right away, before the user chooses, so the
     * refresh that reflects a clear comes from the Ok handler. An aType other than 1 or 2 just
     * refreshes.
     */
    fun removeHeaderItem(aType: Int) {
        try {
            if (aType == 1) {
                showAlert(mContext, "1")
            } else if (aType == 2) {
                showAlert(mContext, "2")
            }
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the row with update mode 2 and then drops it from memory. If exactly one row with
     * isHeader "2" is left, it is treated as the Earlier header with nothing under it, removed,
     * and reported as "Empty". Example: a header and two items, all marked "2", become two rows
     * after one removal, so nothing more happens; after the next removal only one is left, and it
     * is removed too. The Today ("1") check runs only when the Earlier check did not match.
     */
    fun removeAt(position: Int) {
        try {
            val getValue = mNotificationList[position]
            mDBHelper.updateNotificationList(getValue, 2)
            val aOldSize = mNotificationList.size
            mNotificationList.removeAt(position)
            val getHeader = mNotificationList.filterIndexed { aIndex, aData ->
                (aData.isHeader == "2")
            }
            if (getHeader.size == 1) {
                mNotificationList.removeAll(mNotificationList.filterIndexed { aIndex, aData ->
                    (aData.isHeader == "2")
                })
                mNotificationListener.notifyCount(1, "Empty")
            } else {
                val getTitle = mNotificationList.filterIndexed { aIndex, aData ->
                    (aData.isHeader == "1")
                }
                if (getTitle.size == 1) {
                    mNotificationList.removeAll(mNotificationList.filterIndexed { aIndex, aData ->
                        (aData.isHeader == "1")
                    })
                    mNotificationListener.notifyCount(1, "Empty")
                } else {
                    // An unread count change is reported only when no group was emptied above.
                    if (getValue.isRead == "0") {
                        mNotificationListener.notifyCount(1, "1")
                    }
                }
            }
            // Only the removed position is announced, unless group rows were also removed
            // above, in which case every row is refreshed.
            if (aOldSize - mNotificationList.size == 1) {
                notifyItemRemoved(position)
            } else {
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun update(aPushNotificationList: ArrayList<PushNotification>) {
        try {
            // Replaces the list object rather than copying it, so later caller edits to
            // aPushNotificationList also change what this adapter shows.
            mNotificationList = aPushNotificationList
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setProgressBarVisibility(visibility: Boolean) {
        isSpinnerVisible = visibility
    }

    /**
     * aType "1" builds the message with the Today label; any other value uses the Earlier label.
     * The dialog cannot be cancelled, so only Ok or Cancel closes it. Button colours are set after
     * show(), because the dialog creates its buttons during show() and getButton returns null
     * before that.
     */
    fun showAlert(aContext: Context, aType: String) {
        try {
            val aclearNotify = mContext.getString(R.string.lbl_claer_notify)
            val aGroupLabel: String
            if (aType.equals("1", ignoreCase = true)) {
                aGroupLabel = mContext.getString(R.string.lbl_today_notify)
            } else {
                aGroupLabel = mContext.getString(R.string.lbl_earlier_notify)
            }
            val aMessage = "$aclearNotify $aGroupLabel"
            val builder = AlertDialog.Builder(mContext)

            builder.setMessage(aMessage)
                .setTitle(aContext.getString(R.string.app_name))
                .setCancelable(false)
                .setPositiveButton(
                    "Ok"
                ) { dialog, id ->
                    if (aType == "1") {
                        // Clears the stored Today group before the in-memory rows are removed.
                        mDBHelper.clearNotificationList(1)
                        // The count is taken before removal, so the listener gets the number of
                        // rows removed. Example: a header and three items marked "1" give 4. The
                        // listener also gets "2" if other rows remain, or "Empty" if the list is
                        // now empty.
                        val aFirstIndexSize =
                            mNotificationList.filter { aData -> aData.isHeader == "1" }.size
                        mNotificationList.removeAll(mNotificationList.filter { aData -> aData.isHeader == "1" })
                        if (mNotificationList.size > 0) {
                            mNotificationListener.groupNotifyCount(mNotificationList, aFirstIndexSize, "2")
                        } else {
                            mNotificationListener.groupNotifyCount(mNotificationList, aFirstIndexSize, "Empty")
                        }
                    } else if (aType == "2") {
                        // Clears the stored Earlier group and then its marked rows, reporting the
                        // removed count in the same way as the Today branch.
                        mDBHelper.clearNotificationList(2)
                        val aSecondIndexSize =
                            mNotificationList.filter { aData -> aData.isHeader == "2" }.size
                        mNotificationList.removeAll(mNotificationList.filter { aData -> aData.isHeader == "2" })
                        if (mNotificationList.size > 0) {
                            mNotificationListener.groupNotifyCount(mNotificationList, aSecondIndexSize, "2")
                        } else {
                            mNotificationListener.groupNotifyCount(mNotificationList, aSecondIndexSize, "Empty")
                        }
                    }
                    notifyDataSetChanged()
                    dialog.dismiss()
                }
                .setNegativeButton(
                    "Cancel"
                ) { dialog, id -> dialog.dismiss() }
            val alertDialog = builder.create()
            alertDialog.show()
            val positiveButton: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            positiveButton.setTextColor(ContextCompat.getColor(aContext, R.color.colorPrimary))
            negativeButton.setTextColor(ContextCompat.getColor(aContext, R.color.colorPrimary))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * "0" inserts the new rows at the top. Any other value inserts them at index 1, just after the
     * first row. Inserting at 1 needs at least one existing row; otherwise addAll throws
     * IndexOutOfBoundsException.
     */
    fun updateCurrentList(aList: ArrayList<PushNotification>, aPosition: String) {
        if (aPosition == "0") {
            mNotificationList.addAll(0, aList)
            notifyItemRangeInserted(0, aList.size)
        } else {
            mNotificationList.addAll(1, aList)
            notifyItemRangeInserted(1, aList.size)
        }
    }

}
