/*
 * Shows and sends the IM wall chat for one record of a module. On open it reads its arguments and
 * loads the messages into aIMWallData, which backs a ChatAdapter: when online they are fetched
 * from the server into the local IMWall table and read back from it, and when offline they are
 * read from the table directly. Text and attachment messages go out through a SignalR hub when
 * online and connected, or are written to the local table otherwise. Messages the hub pushes under
 * the name IMWall-<record id> are merged into the same list, skipping IDs already present.
 * Attachments follow a fixed chain: selectAttachment starts a camera or picker, onActivityResult
 * gets a path, popupAttachment previews it, and its share button copies or compresses the file and
 * calls imWallfileUploading, which ends in sendMessage. The hub connection is started on a
 * background task, rebuilt when the network returns, and stopped when the view or fragment is
 * destroyed.
 */
package com.pelronix.reilcrm.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ChatAdapter
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.listener.networkInterface
import com.pelronix.reilcrm.pojo.ContextMenu
import com.pelronix.reilcrm.pojo.FileUploadResponse
import com.pelronix.reilcrm.pojo.ItemMessage
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SecurityFormRole
import com.pelronix.reilcrm.pojo.checklist.TKIMWallListData
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.CategoryDropdownAdapter
import com.pelronix.reilcrm.utils.CategoryDropdownMenu
import com.pelronix.reilcrm.utils.NetworkChangeReceiver
import com.pelronix.reilcrm.utils.NetworkManager
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.iceteck.silicompressorr.SiliCompressor
import com.microsoft.signalr.Action8
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ChatAdapter.OnMsgActionClickListener so the adapter built in callAdapter can call
 * back into this fragment, and networkInterface so the NetworkChangeReceiver created in init can
 * be given this fragment as its callback target for getNetworkStatus.
 */
@Suppress("UNCHECKED_CAST")
/**
 * IMWallFragment : The purpose of this class is to provide facility for IM Wall chat operations
 */
class TKIMWallFragment : androidx.fragment.app.Fragment(), ChatAdapter.OnMsgActionClickListener, networkInterface {
    /**
     * Built in init with this fragment as its networkInterface. It is registered in
     * registerNetworkBroadcastForNougat and unregistered from both onDestroyView and onDestroy.
     */
    var mNetworkReceiver : NetworkChangeReceiver? = null
    var mFragmentManager: TKFragmentManager? = null
    /**
     * Set from the "from_Module" argument. Its moduleID and internalName are used with !! by every
     * send, query, upload and folder path, so getBundleValues must run before any of them.
     */
    var mModule: Module? = null
    /**
     * Set from the "pass_Module" argument; the cast requires that key to be present whenever
     * arguments exist.
     */
    var mPassModule: Module? = null
    var mContext : Context? = null
    private var mTKInsertHelper : TKInsertHelper? = null
    /**
     * Read from the optional "FROM" argument and stays false when that key is absent. It is only
     * checked by the toolbar back handler.
     */
    var aNotificationFrom =  false
    lateinit var mFragmentList: ArrayList<androidx.fragment.app.Fragment>
    private lateinit var mAdapter: ChatAdapter
    private var mLayoutManager: LinearLayoutManager? = null
    private var mChatControl : LinearLayout? = null
    private var mRecyclerView: RecyclerView? = null
    lateinit var btnSend: ImageView
    lateinit var mView : View
    /**
     * The record whose wall is shown, taken from "business_ID". Its lowercase form builds the hub
     * handler name, it is sent in every request, and it is stored in prefs while the screen is
     * open.
     */
    var mRecordID = ""
    var mInternalName = ""
    var mFormId   = ""
    /**
     * Built in init and replaced by a fresh instance in getNetworkStatus. It is started off the
     * main thread by HubConnectionTask and stopped in onDestroyView and onDestroy. Send paths
     * check its state each time rather than caching it.
     */
    var hubConnection: HubConnection? = null
    /**
     * The list the adapter shows. Category and load paths replace it with a new list from the
     * database and then call callAdapter, while send and receive paths append to it and call
     * mAdapter.updateAdapter.
     */
    var aIMWallData = ArrayList<ItemMessage>()
    val mTKHelper = TKHelper()
    lateinit var mDBHelper: TKDbHelper
    /**
     * Content URI for the capture file; it is set just before the camera intent is launched and
     * passed as EXTRA_OUTPUT.
     */
    private lateinit var videoUri: Uri
    /**
     * Capture target set by the photo or video click handler; onActivityResult reads its path for
     * request codes 257 and 513, so it must be assigned before those results arrive.
     */
    private lateinit var mediaFile: File
    /**
     * Cleared when the attachment sheet opens, passed to the photo picker as its preselected
     * files, and replaced by a one-element list when a capture or pick result arrives.
     */
    private var photoPaths = arrayListOf<String>()
    private var docPaths = arrayListOf<String>()
    /**
     * Holds the preview dialog created in popupAttachment so its close and share handlers can
     * dismiss it; each new preview overwrites it.
     */
    private var dialogAttach: androidx.appcompat.app.AlertDialog? = null
    private lateinit var mProgressDialog: TKProgressDialog
    /**
     * Read from the optional "isAudit" argument; when true, the initial load reads
     * System_auditsType rows instead of User_commentsType rows.
     */
    var mNotificationAudit = false
    /**
     * mView must be assigned before init runs, because init and every helper it calls look their
     * views up through mView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_project_wall, container, false)
        init()
        return mView
    }

    /**
     * init : The purpose of this method is to provide facility of initialisation
     */
    private fun init() {
        // The order matters: mContext and mDBHelper are needed by setToolbar and
        // checkSecurityRole, and the dialog and insert helper are needed by the first load, so
        // they are all created before those calls.
        mFragmentManager = TKFragmentManager(activity!!)
        mContext = activity!!
        mDBHelper   = TKDbHelper(mContext!!)
        mNetworkReceiver = NetworkChangeReceiver((this as networkInterface))
        mRecyclerView = mView.findViewById<View>(R.id.recyclerView_Chat) as RecyclerView
        mChatControl = mView.findViewById<View>(R.id.layout_ChatControl) as LinearLayout
        btnSend = mView.findViewById(R.id.btn_send) as ImageView
        //creation of progress bar
        mProgressDialog = TKProgressDialog(mContext!!)
        mTKInsertHelper = TKInsertHelper(mContext!!)
        // The hub endpoint is the saved login_siteURL preference with the chat hub path appended.
        hubConnection = HubConnectionBuilder.create(
                (TKPrefs.getString(
                        "login_siteURL",
                        ""
                ) + "/TKv2chatHub")
        )
                .build()
        // Starting the hub blocks until the handshake finishes, so it runs on an AsyncTask and
        // init continues without waiting for it.
        HubConnectionTask().execute(hubConnection)
        setToolbar()
        // getBundleValues must come before loadIMChatList, checkSecurityRole and the hub name
        // below, since all of them read mRecordID or mModule.
        getBundleValues()
        checkSecurityRole()
        loadIMChatList()
        onClickListener()
        // For example, a record ID of "AB12" gives the handler name "IMWall-ab12".
        var hubName = "IMWall" + "-" + mRecordID.lowercase()
        if (hubConnection != null){
            var mNetworkManager = NetworkManager()
            if (mNetworkManager.isInternetOn(mContext!!)){
                // Because start runs on another thread, this check sees the state at this instant;
                // if the connection is not CONNECTED yet, init attaches no handler, and only the
                // rebuilt connection in getNetworkStatus gets one.
                if (hubConnection!!.connectionState == HubConnectionState.CONNECTED) {
                    // Messages pushed by the hub are shown on the wall
                    hubConnection!!.on(hubName,
                            Action8<String, String, String, String, String, String, String, String> { aUserID, aActionType, aFileType, aFileURL, aComments, _, _, aIMWallID ->
                                activity?.runOnUiThread {
                                    // With "ReceiveMSG", sendMessage neither stores nor re-sends
                                    // the message; it marks it non-local, credits it to the pushed
                                    // user ID, and adds it only if that ID is not already listed.
                                    sendMessage(aFileType, aActionType, aFileURL, aComments, "ReceiveMSG", aIMWallID, aUserID)
                                }
                            },
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java)
                }
            }
        }
        // Registered last so a connectivity change cannot trigger getNetworkStatus before
        // hubConnection and mRecordID are set.
        registerNetworkBroadcastForNougat()
    }

    /**
     * registerNetworkBroadcastForNougat : The purpose of this method is to register the receiver for network changes
     */
    private fun registerNetworkBroadcastForNougat() {
        // Registration happens only on API level M and above; on lower levels no receiver is
        // registered, and unregisterNetworkChanges then reaches its IllegalArgumentException
        // branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mContext!!.registerReceiver(mNetworkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mContext!!.registerReceiver(mNetworkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    /**
     * unregisterNetworkChanges : The purpose of this method is to unregister the receiver for network changes
     */
    fun unregisterNetworkChanges() {
        // Both onDestroyView and onDestroy call this, so the second call unregisters a receiver
        // that is no longer registered; the IllegalArgumentException the platform throws for that
        // is caught here.
        try {
            mContext!!.unregisterReceiver(mNetworkReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * The receiver and hub are released when the view goes, because their callbacks update views
     * held through mView.
     */
    override fun onDestroyView() {
        unregisterNetworkChanges()
        hubConnection?.stop()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterNetworkChanges()
        hubConnection?.stop()
        // Resets the two preferences getBundleValues sets while this screen is open.
        TKPrefs.putString("Notification_Record_ID", "")
        TKPrefs.putBoolean("IMWall_screen_show", false)
    }

    /**
     * getNetworkStatus : The purpose of this method is to reconnect the chat hub when the network is back
     */
    override fun getNetworkStatus(aStatus: Boolean) {
        // Acts only when the network comes back and a connection already exists. The old
        // connection is stopped and a new one is built even if the old one was still connected, so
        // handlers attached to the old one are dropped with it.
        if (aStatus && hubConnection != null) {
            hubConnection!!.stop()
            hubConnection = HubConnectionBuilder.create(
                    (TKPrefs.getString(
                            "login_siteURL",
                            ""
                    ) + "/TKv2chatHub")
            )
                    .build()
            // The new connection is started in the background as in init. Here the handler is
            // attached without a state check, so it is in place whatever moment the connection
            // finishes.
            HubConnectionTask().execute(hubConnection)
            val hubName = "IMWall" + "-" + mRecordID.lowercase()
            // Messages pushed by the hub are shown on the wall
            hubConnection!!.on(hubName,
                    Action8<String, String, String, String, String, String, String, String> { aUserID, aActionType, aFileType, aFileURL, aComments, _, _, aIMWallID ->
                        activity?.runOnUiThread {
                            sendMessage(aFileType, aActionType, aFileURL, aComments, "ReceiveMSG", aIMWallID, aUserID)
                        }
                    },
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java)
        }
    }

    /**
     * HubConnectionTask : The purpose of this class is to start the chat hub connection in background
     */
    inner class HubConnectionTask : AsyncTask<HubConnection, Void, Boolean>() {

        /**
         * Waits on the start Completable for the first connection only; any start failure is
         * caught and logged, so the task never throws. It always returns true, and no
         * onPostExecute reads that value.
         */
        override fun doInBackground(vararg hubs: HubConnection): Boolean {
            try {
                hubs[0].start().blockingAwait()
                Log.e("status", hubs[0].connectionState.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
    }

    /**
     * checkSecurityRole : The purpose of this method is for check the role
     */
    private fun checkSecurityRole() {
        // Any exception, including a null role or module hitting a !! cast, is caught below, and
        // the chat controls then keep their layout visibility.
        try {
            val mCurrentUserType = TKHelper().getCurrentUserType()
            // One fixed user type ID always gets the chat controls, with no role lookup.
            if (mCurrentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)){
                mChatControl!!.visibility = View.VISIBLE
            }else{
                //Check security role
                var mSecurityAccessList: ArrayList<SecurityFormRole>?
                var mSecurityRole = TKSecurityRole(mContext!!).getSecurityRole()
                var mSecurityRoleID = mSecurityRole?.securityRoleID
                // Looks up the SecurityFormRole rows for this role and module; only the first row
                // is used.
                mSecurityAccessList = mDBHelper.getSecurityViewRoleForForm("SecurityFormRole", mSecurityRoleID!!, mModule?.moduleID!!)
                // With no matching row the controls keep their layout visibility. Otherwise any
                // one right set to "1" shows them: for example insertable "0", editable "1",
                // deletable "0" gives VISIBLE.
                if (mSecurityAccessList!!.size > 0) {
                    val mIsInsert = mSecurityAccessList[0].isInsertable
                    val mIsEdit = mSecurityAccessList[0].isEditable
                    val mIsDelete = mSecurityAccessList[0].isDeletable
                    if ((mIsInsert != null && mIsInsert == "1") || (mIsEdit != null && mIsEdit == "1")  || (mIsDelete != null && mIsDelete == "1")) {
                        mChatControl!!.visibility = View.VISIBLE
                    } else {
                        mChatControl!!.visibility = View.GONE
                    }
                }
            }
        }catch (ex : Exception){
            ex.printStackTrace()
        }
    }
    /**
     * onClickListener : The purpose of this method is to give click event for particular view
     */
    private fun onClickListener() {

        // The cursor stays hidden until the message field gains focus, and is hidden again when it
        // loses it.
        mView.findViewById<EditText>(R.id.txt_Msg).isCursorVisible = false

        mView.findViewById<EditText>(R.id.txt_Msg).onFocusChangeListener = object: View.OnFocusChangeListener{
            override fun onFocusChange(view : View, hasFocus : Boolean) {
                mView.findViewById<EditText>(R.id.txt_Msg).isCursorVisible =  hasFocus

            }

        }
        mView.findViewById<ImageView>(R.id.btn_Send).setOnClickListener(object : View.OnClickListener  {
            override fun onClick(view: View) {

                val aEdtdata = mView.findViewById<EditText>(R.id.txt_Msg)
                // Single quotes are swapped for backticks, so "it's" becomes "it`s". Only a
                // completely empty field is ignored; text made only of spaces is still sent.
                val aComments = aEdtdata.text.toString().replace("'","`")
                if (aComments != "") {
                    // The current UTC time is passed through convertDateTime with a seconds
                    // pattern and a milliseconds pattern; the result is used as both createdOn and
                    // modifiedOn.
                    val aNewCommentDate = TKHelper().convertDateTime(
                            TKHelper().utcTime,
                        "yyyy-MM-dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                    val aUserID = TKHelper().currentUser
                    val mlistArray = mDBHelper.getActionListID("List",
                        "ActionType")
                    mDBHelper.getListValue("ListValue",
                            mlistArray
                    )
                    val aCurrentUser = TKHelper().currentUser

                    // The same upper-cased ID is kept locally and sent through the hub, so when
                    // the hub pushes this message back, the ID check in sendMessage finds it and
                    // does not add it twice.
                    val aNewCommentID = TKHelper().createUniqueId().uppercase()
                    var objIMWallMessage = ItemMessage()
                    objIMWallMessage.iMWallID = aNewCommentID
                    objIMWallMessage.iMWallName = ""
                    objIMWallMessage.moduleID = mModule!!.moduleID
                    objIMWallMessage.recordID = mRecordID
                    objIMWallMessage.moduleInternalName = mModule!!.internalName
                    objIMWallMessage.isActive = "1"
                    objIMWallMessage.createdOn = aNewCommentDate
                    objIMWallMessage.createdBy = aUserID
                    objIMWallMessage.modifiedOn = aNewCommentDate
                    objIMWallMessage.modifiedBy = aUserID
                    objIMWallMessage.isDeleted = "0"
                    // Text messages use action type "301" with empty file fields; attachments use
                    // "302", "304" or "305" instead.
                    objIMWallMessage.actionType = "301"
                    objIMWallMessage.fileType = ""
                    objIMWallMessage.fileURL = ""
                    objIMWallMessage.comments = aComments
                    objIMWallMessage.fileName = ""
                    objIMWallMessage.deletedOn = ""
                    objIMWallMessage.deletedBy = ""
                    // Marks the message as created on this device; messages pushed by the hub get
                    // "0".
                    objIMWallMessage.isLocal = "1"
                    try {
                        val mNetworkManager = NetworkManager()
                        // Offline, or with the hub not connected, the message is only saved to
                        // the local table. Otherwise it is only pushed through the hub.
                        if (!mNetworkManager.isInternetOn(mContext!!) || hubConnection?.connectionState != HubConnectionState.CONNECTED) {
                            mTKInsertHelper!!.insertToIMWall(objIMWallMessage)
                        } else {
                            if (hubConnection != null) {
                                if (hubConnection!!.connectionState == HubConnectionState.CONNECTED) {
                                    hubConnection!!.invoke("SendIMWallMessage",
                                            aCurrentUser,
                                            objIMWallMessage.actionType.toString(),
                                            objIMWallMessage.fileType.toString(),
                                            objIMWallMessage.fileURL.toString(),
                                            objIMWallMessage.comments.toString(),
                                            objIMWallMessage.moduleID.toString(),
                                            objIMWallMessage.recordID.toString(),
                                            objIMWallMessage.iMWallID.toString())
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The message is added to the list in both branches, so it shows at once
                    // whether it was stored locally or sent through the hub.
                    aIMWallData.add(objIMWallMessage)
                    mAdapter.updateAdapter(aIMWallData)
                    checkIMWallIsEmpty()
                    // The index is size minus one, so the message just appended is scrolled into
                    // view.
                    mRecyclerView!!.scrollToPosition(aIMWallData.size-1) // scroll to the latest chat message

                    val manager = mLayoutManager
                    manager!!.getStackFromEnd()

                    // The field is cleared only after a non-empty message has been handled.
                    mView.findViewById<EditText>(R.id.txt_Msg).setText("")
                }
            }
        })

        // Opens the attachment bottom sheet, which starts the chain that ends in
        // imWallfileUploading.
        mView.findViewById<ImageView>(R.id.btn_imwall_attachment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectAttachment()
            }
        })

        mView.findViewById<ImageView>(R.id.common_nav_more_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The menu is placed relative to the common toolbar, not to the icon that was
                // tapped.
                val aToolbar = mView.findViewById(R.id.common_toolbar_nav) as Toolbar
                showCategoryMenu(aToolbar)
            }
        })
    }

    /**
     * getBundleValues : The purpose of this method is to get the values from bundle and store globally
     */
    private fun getBundleValues() {
        // When arguments exist, business_ID, from_Module, InternalName and pass_Module must all be
        // present, because each value is cast to a non-null type; FROM and isAudit are optional.
        if (arguments != null) {
            mRecordID = arguments!!.getString("business_ID") as String
            mModule = arguments!!.getSerializable("from_Module") as Module
            mInternalName = arguments!!.getString("InternalName") as String
            mPassModule = arguments!!.getSerializable("pass_Module") as Module
            if (arguments!!.containsKey("FROM")) {
                aNotificationFrom = arguments!!.getBoolean("FROM")
            }
            if (arguments!!.containsKey("isAudit")) {
                mNotificationAudit = arguments!!.getBoolean("isAudit")
            }
            // Stores the open record and a screen-open flag; onDestroy clears both.
            TKPrefs.putString("Notification_Record_ID", mRecordID)
            TKPrefs.putBoolean("IMWall_screen_show", true)
        }
    }

    /**
     * setToolbar : The purpose of this method is to set the toolbar to this fragment
     */
    private fun setToolbar() {
        // Shows the back and more icons and hides the menu, save and search icons for this screen.
        mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
        mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = "IM Wall Chat"
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        // Needs mDBHelper and mFragmentManager, which init creates before calling this method.
        mTKHelper.setNotificationCountwithNavigation(mDBHelper, mView,mFragmentManager!!)
        // Back navigation goes through mFragmentManager.onBackPress.
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
            if (aNotificationFrom){
                mFragmentManager!!.onBackPress()
            }else{
                mFragmentManager!!.onBackPress()
            }
        }
    }
    private fun showCategoryMenu(aToolbar: Toolbar) {
        // The three display names are matched again as literal strings in the when below, so
        // renaming an entry means changing both places.
        val mArrayCategory = ArrayList<ContextMenu>()
        var mObjContextMenu = ContextMenu()
        mObjContextMenu.displayName = "User comments"
        mObjContextMenu.diaplayType = "1"
        mArrayCategory.add(mObjContextMenu)
        mObjContextMenu = ContextMenu()
        mObjContextMenu.displayName = "System audits"
        mObjContextMenu.diaplayType = "1"
        mArrayCategory.add(mObjContextMenu)
        mObjContextMenu = ContextMenu()
        mObjContextMenu.displayName = "All comments"
        mObjContextMenu.diaplayType = "1"
        mArrayCategory.add(mObjContextMenu)
        val popup = CategoryDropdownMenu(activity, mArrayCategory)
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.elevation = 5.0f
        popup.isClippingEnabled = true
        popup.setBackgroundDrawable(null)
        // On API level N and above the popup is placed by window coordinates, right-aligned to the
        // toolbar with a 150 dp allowance: a toolbar at x 0, y 80 and 1080 px wide, at density 3
        // (150 dp = 450 px), puts the popup at x 630, directly below the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Get the anchor view's location in the window
            val location = IntArray(2)
            aToolbar.getLocationInWindow(location)
            popup.showAtLocation(activity!!.window.decorView, Gravity.NO_GRAVITY, location[0] + ( aToolbar.width - TKHelper.pxFromDp(activity!!, 150)), location[1] + aToolbar.height)
        }else{
            // Older versions anchor the popup directly under the toolbar instead.
            popup.showAsDropDown(aToolbar)
        }
        popup.overlapAnchor = true
        popup.update()
        popup.setCategorySelectedListener(object: CategoryDropdownAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: ContextMenu) {

                popup.dismiss()
                // The current list is emptied and then replaced by a new list from the database,
                // so callAdapter has to run to show the new list.
                aIMWallData.clear()
                when (category.displayName) {

                    "User comments" -> {
                        // The last argument selects which rows getIMWallData returns for this
                        // module and record; each of the three entries passes its own key.
                        aIMWallData = mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID, "User_commentsType")
                        callAdapter()
                        checkIMWallIsEmpty()
                    }
                    "System audits" -> {
                        aIMWallData = mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID, "System_auditsType")
                        callAdapter()
                        checkIMWallIsEmpty()
                    }
                    "All comments" -> {
                        aIMWallData = mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID,"All_commentsType")
                        callAdapter()
                        checkIMWallIsEmpty()
                    }
                }

            }
        })
    }

    /**
     * loadIMChatList : The purpose of this method is to load list in IMWall
     */
    fun loadIMChatList() {
        // Stack-from-end fills the list from the bottom, so the newest messages sit next to the
        // input bar.
        mRecyclerView?.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager?.setStackFromEnd(true)
        mRecyclerView?.layoutManager = mLayoutManager
            // Only modules whose allowIMWall is "1" load anything; for any other value no data is
            // read and no adapter is set.
            if (mModule?.allowIMWall == "1") {
                val mNetworkManager = NetworkManager()
                // When online, the server data is stored in the local table first and the list is
                // then read back from that table, so both paths display database rows.
                if (mNetworkManager.isInternetOn(mContext!!)) {
                    callIMWallData()
                } else {
                    // The audit flag from the arguments picks the audit rows instead of user
                    // comments.
                    if (mNotificationAudit){
                        aIMWallData = mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID,"System_auditsType")
                    }else {
                        aIMWallData = mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID,"User_commentsType")
                    }
                    checkIMWallIsEmpty()
                    callAdapter()
                }
        }
    }

    /**
     * callIMWallData : The purpose of this method is to call the IM Wall data
     */
    private fun callIMWallData() {
        // The dialog is shown before the request and dismissed in every callback.
        mProgressDialog.setMessage("Loading...")
        mProgressDialog.show()
        // The dialog cannot be cancelled and is dismissed once a response arrives or on failure.
        mProgressDialog.setCancelable(false)

        val tkPrefs = TKPrefs
        val mCurrentUser = TKHelper().currentUser // Get Current User

        // The request identifies the user, module and record, and sends the last sync time saved
        // in the GMT_date_time preference with sync type "O".
        val gsonObject = JsonObject()
        gsonObject.addProperty("UserID",
                mCurrentUser)
        gsonObject.addProperty("ModuleID",
                mModule!!.moduleID)
        gsonObject.addProperty("RecordID",
                mRecordID)
        gsonObject.addProperty("SyncDate",
                tkPrefs.getString("GMT_date_time", ""))
        gsonObject.addProperty("SyncType",
                "O")

        Log.e("IMWallDataWeb: ", gsonObject.toString())

        val mApiService = TKApiClient.service
        // The call runs asynchronously; Retrofit delivers these callbacks on the Android main
        // thread, which is why they can update views directly.
        mApiService.getIMWallData(gsonObject, TKHelper.addAuthHeader(mContext!!)).enqueue(object : Callback<TKIMWallListData?> {
            override fun onResponse(call: Call<TKIMWallListData?>, response: Response<TKIMWallListData?>) {
                val result  = response.body()
                // Rows are stored only when a body arrives with status 200; otherwise nothing is
                // stored and the list is left as it was.
                if (result != null) {
                    if (result.getStatusCode() == 200) {
                        val alIMWallLog = response.body()!!.getData()
                        for(loop in 0 until alIMWallLog!!.size) {
                            val objIMWallLog = response.body()!!.getData()!![loop]
                            // Each returned row is written to the IMWall table; the list shown is
                            // then read back with the category filter instead of using the
                            // response directly.
                            mTKInsertHelper!!.insertToIMWall(objIMWallLog)
                        }
                        if (mNotificationAudit) {
                            aIMWallData = mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID,"System_auditsType")
                        } else {
                            aIMWallData = mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID,"User_commentsType")
                        }
                        checkIMWallIsEmpty()
                        callAdapter()
                        mRecyclerView!!.scrollToPosition(aIMWallData.size-1) // scroll to the latest chat message
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss()
                        }
                    }
                }
                // This also covers a null body or a status other than 200, so the dialog never
                // stays on screen after a response.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss()
                }
            }

            override fun onFailure(call: Call<TKIMWallListData?>, t: Throwable) {
                Log.e("Error", t.toString())
                // Shows the failure alert inside the wall's root layout; no data is loaded from
                // the local table in this case.
                TKHelper().showAlert(mContext!!, mView.findViewById<RelativeLayout>(R.id.imwall_LAY)!!, "Server not reachable. Please try again later", CommonValues.ALERT_FAILURE)
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss()
                }
            }
        })
    }

    /**
     * callAdapter : The purpose of this method is to call the adapter while loading the list
     */
    private fun callAdapter() {
        // A new adapter is built from the current aIMWallData on every call, with this fragment as
        // its click listener, and it replaces the one already set on the RecyclerView.
        mAdapter = ChatAdapter(activity as AppCompatActivity, aIMWallData)
        mAdapter.setOnItemClickListener(this)
        mRecyclerView?.setAdapter(mAdapter)

    }

    override fun onActionClick(actionId: Int, position: Int, objMsg: ItemMessage) {
    }

    override fun onEditClick(position: Int, objMsg: ItemMessage) {
    }

    override fun onDeleteClick(position: Int, objMsg: ItemMessage) {
    }

    override fun onTaskClick(position: Int, objMsg: ItemMessage) {
    }

    /**
     * selectAttachment : The purpose of this method is to set attachment
     */
    private fun selectAttachment() {
        // Nothing is shown unless requestPermission returns true. Both path lists are cleared so
        // an earlier pick does not carry over.
        try {
            val mTKHelper = TKHelper()
            if (mTKHelper.requestPermission(activity)) {
                photoPaths.clear()
                docPaths.clear()
                val mView = layoutInflater.inflate(R.layout.bottom_sheet_options, null)
                val dialog = BottomSheetDialog(mContext!!)
                val txtPhotoCapture = mView.findViewById(R.id.txt_photo_capture) as TextView
                val txtVideoCapture = mView.findViewById(R.id.txt_video_capture) as TextView
                val txtOnPick = mView.findViewById(R.id.txt_on_pick) as TextView
                val txtOnPickFile = mView.findViewById(R.id.txt_on_pick_file) as TextView

                txtPhotoCapture.visibility = View.VISIBLE
                txtVideoCapture.visibility = View.VISIBLE
                txtOnPickFile.visibility = View.VISIBLE
                txtPhotoCapture.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        // Each capture gets a new timestamped file in the external storage root.
                        // Its FileProvider URI is passed as EXTRA_OUTPUT and the result arrives
                        // under request code 257.
                        val fileName = "IMG_" + TKHelper().getCurrentDateTimeWithMilliSec() + ".jpg"
                        val externalSDCard = Environment.getExternalStorageDirectory()
                        mediaFile = File(externalSDCard.absolutePath + "/" + fileName)

                        videoUri = FileProvider.getUriForFile(
                            activity!!,
                            "com.pelronix.reilcrm.provider",
                            mediaFile
                        )
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(intent, 257)
                        dialog.dismiss()
                    }
                })
                txtVideoCapture.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Like the photo option but with an .mp4 file and request code 513;
                        // EXTRA_VIDEO_QUALITY 1 asks the camera for high quality.
                        val fileName = "VID_" + TKHelper().getCurrentDateTimeWithMilliSec() + ".mp4"
                        val externalSDCard = Environment.getExternalStorageDirectory()
                        mediaFile = File(externalSDCard.absolutePath + "/" + fileName)

                        videoUri = FileProvider.getUriForFile(
                            activity!!,
                            "com.pelronix.reilcrm.provider",
                            mediaFile
                        )
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(
                            intent,
                            513
                        )
                        dialog.dismiss()
                    }
                })
                txtOnPick.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Dots are removed and the string is split on commas, so ".jpg,.png"
                        // becomes ["jpg", "png"]. These extensions are added as extra file
                        // support, and the picker's results are read in the 233 branch of
                        // onActivityResult.
                        val extension_image = ".jpg,.png,.gif,.jpeg,.mp4"
                        val images = extension_image.replace(".", "")
                        var imgDocs = ArrayList<String>()
                        if (extension_image.contains(",")) {
                            imgDocs =
                                ArrayList(listOf(*images.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()))
                        }
                        // Only one item can be selected, and the camera option inside the picker
                        // is disabled because the sheet has its own capture options.
                        FilePickerBuilder.instance.setMaxCount(1)
                            .setSelectedFiles(photoPaths)
                            .enableVideoPicker(true)
                            .enableCameraSupport(false)
                            .enableImagePicker(true)
                            .addFileSupport("", imgDocs.toTypedArray())
                            .setActivityTheme(R.style.FilePickerTheme)
                            .setCameraPlaceholder(R.drawable.ic_camera)
                            .withOrientation(-1)
                            .sortDocumentsBy(SortingTypes.name)
                            .pickPhoto(this@TKIMWallFragment)

                        dialog.dismiss()
                    }
                })
                txtOnPickFile.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View) {
                        // All dots are removed before splitting, so the entry "xls" gives the same
                        // token as ".xls" would.
                        val extension_doc = ".docx,.doc,.ppt,.pdf,xls,.xlsx,.xlr,.pptx,.pps,.rtf,.txt,.csv,.msg,.tif,.tiff,.bmp,.mp3"
                        val documents =  extension_doc.replace(".","")
                        var docDocs = ArrayList<String>()
                        if (extension_doc.contains(",")) {
                            docDocs =
                                ArrayList(listOf(*documents.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()))
                        }
                        // The picker is limited to one file of the listed suffixes; its result
                        // arrives under request code 1024 in the "ResultPickFILE" extra.
                        val intent = Intent(mContext, NormalFilePickActivity::class.java)
                        intent.putExtra("MaxNumber", 1)
                        intent.putExtra("Suffix", docDocs.toTypedArray())
                        startActivityForResult(intent, 1024)
                        dialog.dismiss()
                    }
                })

                // The sheet uses the local view inflated above, not the fragment's mView.
                dialog.setContentView(mView)
                dialog.show()
            }
        }catch (ex : Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * onActivityResult : The purpose of this method is for activity result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch returns whether or not the result is OK; if a branch throws, the exception
        // is logged and the when ends. The request code decides the picker type passed on: 513
        // TakeVideo, 257 TakeImage, 1024 FilePick, 233 ImageVideoPick.
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            513 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photoPaths = arrayListOf()
                        // Camera results come back without a path, so the path of the mediaFile
                        // set before launching the intent is used.
                        photoPaths.add(mediaFile.path)
                        popupAttachment("",getMediaFilePath(photoPaths),"TakeVideo")

                    }
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            257 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        photoPaths = arrayListOf()
                        photoPaths.add(mediaFile.path)
                        Log.e("PHOTO_PATHS", Gson().toJson(photoPaths))
                        popupAttachment("",getMediaFilePath(photoPaths),"TakeImage")
                    }
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            1024 ->  {
                try {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        docPaths = arrayListOf()
                        val list = ArrayList<String>()

                        val files = data.getParcelableArrayListExtra<NormalFile>(
                            "ResultPickFILE"
                        )
                        // Only the first picked file is used, matching the MaxNumber of 1 set when
                        // the picker was started.
                        val f = files!![0]
                        list.add(f.path)
                        docPaths.addAll(list)
                        popupAttachment("",getMediaFilePath(docPaths),"FilePick")
                    }
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            233 -> {
                try {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        photoPaths = arrayListOf()
                        photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)
                        val selectedMedia = getMediaFilePath(photoPaths)
                        TKHelper().getFileType(selectedMedia).equals("image")
                        // Creates the hidden folder that popupAttachment later copies into: with
                        // app name "App" and module internal name "Leads" it is <external
                        // storage>/.App/Leads.
                        val parent1 = File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), mModule!!.internalName!!)
                        if (!parent1.exists()) {
                            parent1.mkdirs()
                        }
                        popupAttachment("",selectedMedia,"ImageVideoPick")
                    }
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * popupAttachment : The purpose of this method is to popup attachment
     */
    fun popupAttachment(msg: String, aFileURL: String, aPickerType: String) {
        // The preview dialog layout depends on the file extension, while aPickerType decides what
        // the share button does with the file.
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(mContext!!, R.style.AppAlertDialogTheme)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_upload, null)
        alertDialog.setView(dialogView)
        val txtTitle = dialogView.findViewById<View>(R.id.txtTitle) as TextView
        val imgView_Close = dialogView.findViewById<View>(R.id.imgView_Close) as ImageView
        val imgView_Share = dialogView.findViewById<View>(R.id.imgView_Share) as ImageView
        val imgView_Preview = dialogView.findViewById<View>(R.id.imgView_Preview) as ImageView
        // play icon for video preview
        val video_play_icon = dialogView.findViewById<View>(R.id.video_play_icon) as ImageView
        val layout_Document = dialogView.findViewById<View>(R.id.layout_Document) as LinearLayout
        val imgView_Attach = dialogView.findViewById<View>(R.id.imgView_Attach) as ImageView
        val txt_Message = dialogView.findViewById<View>(R.id.txt_Message) as TextView
        val txt_AddComment = dialogView.findViewById<View>(R.id.label_AddComment) as TextView
        val txt_Comment = dialogView.findViewById<View>(R.id.txt_Comment) as EditText
        val aFileExtention = TKHelper().getFileExt(aFileURL)
        Log.d("File Ext", TKHelper().getFileExt(aFileURL))
        // Image extensions, including bmp, get an inline Glide preview of the local file; the same
        // check is repeated in the branches below.
        if (TKHelper().getFileExt(aFileURL) == "jpg" || TKHelper().getFileExt(aFileURL) == "jpeg" ||
            TKHelper().getFileExt(aFileURL) == "png" || TKHelper().getFileExt(aFileURL) == "gif" || TKHelper().getFileExt(aFileURL) == "bmp"
        ) {
            imgView_Preview.visibility = View.VISIBLE
            layout_Document.visibility = View.GONE
            video_play_icon.visibility = View.GONE
            Glide.with(mContext!!).load(Uri.fromFile(File(aFileURL))).into(imgView_Preview)
        } else if (TKHelper().getFileExt(aFileURL) == "mp4") {
            imgView_Preview.visibility = View.VISIBLE
            layout_Document.visibility = View.GONE
            video_play_icon.visibility = View.VISIBLE

            Glide.with(mContext!!).load(Uri.fromFile(File(aFileURL))).into(imgView_Preview)
        } else {
            // Every other extension gets a document icon chosen by extension, and the file path is
            // shown as text; unknown extensions get the generic icon.
            video_play_icon.visibility = View.GONE
            imgView_Preview.visibility = View.GONE
            layout_Document.visibility = View.VISIBLE
            val aFileExt = "." + TKHelper().getFileExt(aFileURL)
            if (aFileExt.lowercase() == ".pdf") { //PDF
                imgView_Attach.setImageResource(R.drawable.ic_doc_pdf)
            } else if (aFileExt.lowercase() == ".doc"
                    || aFileExt.lowercase() == ".docx"
                    || aFileExt.lowercase() == ".dot"
                    || aFileExt.lowercase() == ".dotx" ) { //DOC , DOT
                imgView_Attach.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_doc_wrd))
            } else if (aFileExt.lowercase() == ".xls"
                    || aFileExt.lowercase() == ".xlsx"
                    || aFileExt.lowercase() == ".csv"
            ) { //XLS
                imgView_Attach.setImageResource(R.drawable.ic_doc_xls)
            } else if (aFileExt.lowercase() == ".ppt"
                    || aFileExt.lowercase() == ".pptx"
                    || aFileExt.lowercase() == ".pps"
            ) {
                imgView_Attach.setImageResource(R.drawable.ic_doc_ppt)
            } else if (aFileExt.lowercase() == ".rtf") { //RTF
                imgView_Attach.setImageResource(R.drawable.ic_doc_rtf)
            } else if (aFileExt.lowercase() == ".txt") {
                imgView_Attach.setImageResource(R.drawable.ic_doc_txt)
            } else if (aFileExt.lowercase() == ".png"
                    || aFileExt.lowercase() == ".jpg"
                    || aFileExt.lowercase() == ".jpeg"
                    || aFileExt.lowercase() == ".gif"
                    || aFileExt.lowercase() == ".tif"
                    || aFileExt.lowercase() == ".tiff"
            ) {
                imgView_Attach.setImageResource(R.drawable.ic_doc_img)
            } else if (aFileExt.lowercase() == ".mp3") { //MP3
                imgView_Attach.setImageResource(R.drawable.ic_doc_aud)
            } else if (aFileExt.lowercase() == ".mp4"
                    || aFileExt.lowercase() == ".mov") { //Video
                imgView_Attach.setImageResource(R.drawable.ic_doc_vid)
            } else if (aFileExt.lowercase() == ".msg") { //Outlook Message
                imgView_Attach.setImageResource(R.drawable.ic_doc_unk)
            } else {
                imgView_Attach.setImageResource(R.drawable.ic_doc_unk)
            }
            txt_Message.text = aFileURL
        }

        imgView_Preview.setOnClickListener {

            // The extension is checked with a case-insensitive substring test against the
            // comma-joined list, so "JPG" passes as well as "jpg".
            if("jpg,png,gif,jpeg,mp4,docx,doc,ppt,pdf,xls,xlsx,xlr,pptx,pps,rtf,txt,csv,msg,tif,tiff,bmp,mp3".contains(aFileExtention,true)) {
                if (aFileURL.isNotEmpty()) {//basic validation for empty files(images or videos)
                    // Opens the local file; the preview and the path text run the same check and
                    // do the same thing.
                    TKHelper().openFile(aFileURL,mContext)
                } else {
                    TKHelper().showAlert(mContext!!, mView, "File URL is Empty!", CommonValues.ALERT_FAILURE)
                }
            } else {
                TKHelper().showAlert(mContext!!, "UnSupported File format")
            }
        }
        txt_Message.setOnClickListener {

            if("jpg,png,gif,jpeg,mp4,docx,doc,ppt,pdf,xls,xlsx,xlr,pptx,pps,rtf,txt,csv,msg,tif,tiff,bmp,mp3".contains(aFileExtention,true)) {
                if (aFileURL.isNotEmpty()) {//basic validation for empty files(images or videos)
                    TKHelper().openFile(aFileURL,mContext)
                } else {
                    TKHelper().showAlert(mContext!!, mView, "File URL is Empty!", CommonValues.ALERT_FAILURE)
                }
            } else {
                TKHelper().showAlert(mContext!!, "UnSupported File format")
            }
        }
        imgView_Close.setOnClickListener{
            if (dialogAttach != null){
                dialogAttach!!.dismiss()
            }
        }
        // Share is the step that stores and sends the attachment; close only dismisses the dialog.
        imgView_Share.setOnClickListener{
            // uploading the file
            if("jpg,png,gif,jpeg,mp4,docx,doc,ppt,pdf,xls,xlsx,xlr,pptx,pps,rtf,txt,csv,msg,tif,tiff,bmp,mp3".contains(aFileExtention,true)) {
                // The same hidden per-module folder as in the 233 branch; it is created if missing
                // so the copy and compression have a target.
                val aPathLocation = File(Environment.getExternalStorageDirectory()
                    .toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), mModule!!.internalName!!)

                if (!aPathLocation.exists()) {
                    aPathLocation.mkdirs()
                }
                val aFileType = TKHelper().getFileType(aFileURL)
                // An empty comment field gives an empty comment, never null.
                var aComment: String?=""
                if(txt_Comment.text.isNotEmpty()){
                    aComment = txt_Comment.text.toString()
                }else{
                    aComment = ""
                }
                when (aPickerType) {
                    "TakeImage" ->{
                        // A captured photo is copied into the module folder under a new name, and
                        // the copy is uploaded as an "image" with action type "304".
                        val aSavedFileURL = Utility.copyImageandRename(
                            aFileURL,
                            mContext,
                            aPathLocation.toString(),
                            mModule!!.internalName!!,
                            "IMWall"
                        )
                        imWallfileUploading(
                            mContext!!,
                            "image",
                            "304",
                            aSavedFileURL,
                            aComment,
                            "SendMSG"
                        )
                    }
                    "TakeVideo"->{
                        // For a captured video, compression reads the original aFileURL and writes
                        // into aPathLocation; the compressed file is what gets uploaded.
                        Utility.copyImageandRename(
                            aFileURL,
                            mContext,
                            aPathLocation.toString(),
                            mModule!!.internalName!!,
                            "IMWall"
                        )
                        // Video compression and insert into IMWall
                        mCompresMedia().execute(
                            aFileURL,
                            aPathLocation.toString(),
                            "video",
                            "305",
                            aComment
                        )
                    }
                    "FilePick"->{
                        // A picked document is copied and uploaded as a "document" with action
                        // type "302".
                        val aSavedFileURL = Utility.copyImageandRename(
                            aFileURL,
                            mContext,
                            aPathLocation.toString(),
                            mModule!!.internalName!!,
                            "IMWall"
                        )
                        imWallfileUploading(
                            mContext!!,
                            "document",
                            "302",
                            aSavedFileURL,
                            aComment,
                            "SendMSG"
                        )
                    }
                    "ImageVideoPick"->{
                        // Check the file type
                       val aActionType = if (aFileType.equals("image")) {
                            "304"
                        } else {
                            "305"
                        }
                        if(aActionType.equals("305")) {
                            mCompresMedia().execute(
                                aFileURL,
                                aPathLocation.toString(),
                                aFileType,
                                aActionType,
                                aComment
                            )
                        }else{
                            // image directly inserted into IMWall
                            val aSavedFileURL = Utility.copyImageandRename(
                                aFileURL,
                                mContext,
                                aPathLocation.toString(),
                                mModule!!.internalName!!,
                                "IMWall"
                            )

                            imWallfileUploading(
                                mContext!!,
                                aFileType,
                                aActionType,
                                aSavedFileURL,
                                aComment,
                                "SendMSG"
                            )
                        }
                    }
                }
                // The dialog closes as soon as the copy, upload or compression has been started;
                // those steps keep running after it is gone.
                if (dialogAttach != null){
                    dialogAttach!!.dismiss()
                }
            } else {
                TKHelper().showAlert(mContext!!, "UnSupported File format")
            }
        }
        // The dialog is stored before showing so that the close and share handlers, which run
        // later, can dismiss it.
        dialogAttach = alertDialog.create()
        dialogAttach!!.show()

    }

    /**
     * mCompresMedia : The purpose of this class is to compress Video media
     */
    inner class mCompresMedia : AsyncTask<String, Void, String>() {
        /**
         * The task's fields are filled from its params in doInBackground and read in
         * onPostExecute: source path, target folder, file type, action type and comments, in that
         * order.
         */
        var aImageName : String = ""
        /**
         * The progress dialog is created when the task is constructed, so mContext must already be
         * set.
         */
        val aProgressBar = TKProgressDialog(mContext!!)
        var aSaveFilePath : String = ""
        var aFileType : String = ""
        var aActionType : String = ""
        var aComments : String = ""

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // An empty path means compression threw or was never reached. The alert is shown, and
            // imWallfileUploading then returns without sending anything because the path is empty.
            if (aSaveFilePath.isEmpty()) {
                TKHelper().showAlert(mContext!!, "Video compression failed")
            }
            imWallfileUploading(
                mContext!!,
                aFileType,
                aActionType,
                aSaveFilePath,
                aComments,
                "SendMSG"

            )
            aProgressBar.dismiss()
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is already showing while
         * compression runs.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            aProgressBar.show()
            aProgressBar.setCancelable(false)
            aProgressBar.setMessage("Compressing Media files")

        }

        /* for Video compressor */

        override fun doInBackground(vararg params: String): String {
            try {
                val aFileURL = params[0]
                val aFilePath = params[1]
                aFileType  = params[2]
                aActionType = params[3]
                aComments = params[4]

                // Compresses the source video into the target folder and keeps the returned path
                // for onPostExecute; if it throws, the path stays empty.
                aSaveFilePath = SiliCompressor.with(mContext).compressVideo(aFileURL,aFilePath.toString())
            }catch (ex : Exception){
                ex.printStackTrace()
            }
            // The returned string is not used; onPostExecute reads the aSaveFilePath field
            // instead.
            return ""
        }
    }

    /**
     * myIMWallDataTask : The purpose of this class is to read the IM Wall data in background
     */
    inner class myIMWallDataTask : AsyncTask<TKIMWallListData, Void, Unit>() {

        override fun doInBackground(vararg params: TKIMWallListData?) {
            val aIMWallList = params[0]
            if (aIMWallList != null) {
                mDBHelper.getIMWallData("IMWall", mModule?.moduleID.toString(), mRecordID, "User_commentsType")
                for (loop in 0 until aIMWallList.getData()!!.size) {
                    val objIMWallLog = aIMWallList.getData()!![loop]
                }
            }
        }
    }

    /**
     * getMediaFilePath : The purpose of this method is to get the media file path
     */
    fun getMediaFilePath(aPhotoPaths: ArrayList<String>): String {
        // Uses only the first path and strips square brackets, so "[/sdcard/a.jpg]" becomes
        // "/sdcard/a.jpg". An empty list throws IndexOutOfBoundsException, which the try blocks in
        // onActivityResult catch.
        val aFilePath = aPhotoPaths.get(0).replace("[", "").replace("]", "")
        return aFilePath // remove [] char
    }

    /**
     * sendMessage : The purpose of this method is to send message from IMWall
     */
    fun sendMessage(
        aFileType: String,
        aActionType: String,
        aFileURL: String,
        aComments: String,
        aSendType: String,
        aIMWallId: String,
        aUserid: String
    ) {
        // Builds one ItemMessage with a fresh timestamp. It is called with "ReceiveMSG" by the hub
        // handlers and with "SendMSG" by imWallfileUploading; only "SendMSG" stores or transmits
        // the message.
        val aCurrentDate = TKHelper().utcTime
        val aNewCommentDate = TKHelper().convertDateTime(
            aCurrentDate,
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS"
        )
        val aCurrentUser = TKHelper().currentUser

        val objMessage = ItemMessage()
        // A non-empty ID from the caller is kept so later copies of the same message can be
        // matched; otherwise a new upper-cased ID is created.
        if (aIMWallId.isNotEmpty()) {
            objMessage.iMWallID = aIMWallId
        } else {
           val aNewCommentID = TKHelper().createUniqueId().uppercase()
            objMessage.iMWallID = aNewCommentID
        }


        objMessage.iMWallName = ""
        objMessage.moduleID = mModule!!.moduleID
        objMessage.recordID = mRecordID
        objMessage.moduleInternalName = mModule!!.internalName
        objMessage.isActive = "1"
        objMessage.createdOn = aNewCommentDate
        // Messages this device sends are credited to the current user; pushed messages keep the
        // sender ID from the hub.
        objMessage.createdBy = if (aSendType == "SendMSG"){aCurrentUser} else{aUserid}
        objMessage.modifiedOn = aNewCommentDate
        objMessage.modifiedBy = if (aSendType == "SendMSG"){aCurrentUser} else{aUserid}
        objMessage.isDeleted = "0"
        objMessage.actionType = aActionType
        objMessage.fileType = aFileType
        objMessage.fileURL = aFileURL
        // Comments are trimmed here, unlike in the text send button, which sends them untrimmed.
        objMessage.comments = aComments.trim()
        objMessage.fileName = ""
        objMessage.deletedOn = ""
        objMessage.deletedBy = ""
        objMessage.isLocal = if (aSendType == "SendMSG"){"1"} else{"0"}
        try {
            if (aSendType == "SendMSG") {
                val mNetworkManager = NetworkManager()
                // Offline, or with the hub not connected, SendMSG inserts locally and adds to the
                // list at once. The duplicate check below then finds the ID and skips a second add.
                if (!mNetworkManager.isInternetOn(mContext!!) || hubConnection?.connectionState != HubConnectionState.CONNECTED) {
                    mTKInsertHelper!!.insertToIMWall(objMessage)
                    aIMWallData.add(objMessage)
                    mAdapter.updateAdapter(aIMWallData)
                } else {
                    if (hubConnection != null) {
                        // Online with the hub connected, SendMSG only goes through the hub;
                        // nothing is written to the local table in this path.
                        if (hubConnection!!.connectionState == HubConnectionState.CONNECTED) {
                            hubConnection!!.invoke("SendIMWallMessage",
                                objMessage.createdBy.toString(),
                                objMessage.actionType.toString(),
                                objMessage.fileType.toString(),
                                objMessage.fileURL.toString(),
                                objMessage.comments.toString(),
                                objMessage.moduleID.toString(),
                                objMessage.recordID.toString(),
                                objMessage.iMWallID.toString())
                        }
                    }
                }
            }
            // On the online SendMSG path the message is not listed yet, so it is added here. When
            // the hub later pushes it back with the same ID, this check finds it and skips it.
            val result = aIMWallData.filterIndexed { _, item -> (item.iMWallID == objMessage.iMWallID) }
            if (result.size <= 0){
                aIMWallData.add(objMessage)
                mAdapter.updateAdapter(aIMWallData)
            }
            // Refreshes the empty-state views and scrolls to the last item after any add or
            // skipped add.
            checkIMWallIsEmpty()
                    mRecyclerView!!.scrollToPosition(aIMWallData.size-1) // scroll to the latest chat message

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * checkIMWallIsEmpty : The purpose of this method is for the empty data
     */
    fun checkIMWallIsEmpty() {
        // Shows the no-data text and layout when the list is empty and hides them otherwise; the
        // ?. calls skip views the layout does not contain.
        if (aIMWallData.size > 0 && aIMWallData != null){
            mView.findViewById<AppCompatTextView>(R.id.no_IMWall_data_found)?.visibility = View.GONE
            mView.findViewById<RelativeLayout>(R.id.no_IMWall_data_found_layout)?.visibility = View.GONE
        }else{
            mView.findViewById<AppCompatTextView>(R.id.no_IMWall_data_found)?.text = TKHelper().showText("")
            mView.findViewById<AppCompatTextView>(R.id.no_IMWall_data_found)?.visibility = View.VISIBLE
            mView.findViewById<RelativeLayout>(R.id.no_IMWall_data_found_layout)?.visibility = View.VISIBLE
        }
    }
    /**
     * Sends an attachment message. An empty path returns true and sends nothing. When offline, the
     * message is saved through sendMessage with the local path and a new ID; when online, the file
     * is uploaded and sendMessage runs only after a 200 reply. The returned value is fixed before
     * the upload callbacks run, so it is false whenever the path is non-empty.
     */
    fun imWallfileUploading(
        context: Context,
        aFileType: String,
        aActionType: String,
        aSaveFilePath: String,
        aComments : String,
        aSendType: String
    ): Boolean{
        var lReturn = false
        try {
            if (aSaveFilePath.isNotEmpty()) {
                // This ID is used as the local message ID when offline, and as AppRefID in the
                // upload form when online.
                val aNewCommentID = TKHelper().createUniqueId().uppercase()
                val mNetworkManager = NetworkManager()
                if (!mNetworkManager.isInternetOn(mContext!!)) {
                    sendMessage(aFileType,
                        aActionType,
                        aSaveFilePath,
                        aComments,
                        "SendMSG",
                        aNewCommentID,
                        TKHelper().currentUser)
                } else {
                    val file = File(aSaveFilePath)

                    // The file is sent as the "FileToUpload" part under its own name, and the
                    // module, record, reference and user IDs go as plain-text form fields.
                    val aRequestBody =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    val aFileToUpload: MultipartBody.Part =
                        MultipartBody.Part.createFormData("FileToUpload", file.name, aRequestBody)
                    val aParams: HashMap<String, RequestBody> = HashMap()
                        aParams.put(
                            "ModuleID",
                            RequestBody.create(MediaType.parse("text/plain"), mModule!!.moduleID!!)
                        )
                        aParams.put(
                            "RecordID",
                            RequestBody.create(MediaType.parse("text/plain"), mRecordID)
                        )
                        aParams.put(
                            "AppRefID",
                            RequestBody.create(MediaType.parse("text/plain"), aNewCommentID)
                        )
                        aParams.put(
                            "UserID",
                            RequestBody.create(MediaType.parse("text/plain"), TKHelper().currentUser)
                        )
                        val mApiService = TKApiClient.service
                        mApiService.uploadFiles(
                            aFileToUpload,
                            aParams,
                            TKHelper.addAuthHeader(context)
                        )
                            .enqueue(object : Callback<FileUploadResponse> {
                                override fun onFailure(
                                    call: Call<FileUploadResponse>,
                                    t: Throwable
                                ) {
                                    // A failed upload only dismisses the dialog and logs the
                                    // error; no local message is saved on this path.
                                    if (mProgressDialog.isShowing) {
                                        mProgressDialog.dismiss()
                                    }
                                    Log.e("Error", t.toString())
                                    lReturn = false
                                }

                                override fun onResponse(
                                    call: Call<FileUploadResponse>,
                                    response: Response<FileUploadResponse>
                                ) {
                                    // On HTTP success with status 200, the message is sent with
                                    // the server's file URL and the reference ID the server
                                    // returns instead of the local path. Other statuses on a
                                    // successful HTTP response do nothing.
                                    if(response.isSuccessful) {
                                        val result = response.body()

                                        if (response.body()!!.getStatusCode() == 200) {
                                            if (mProgressDialog.isShowing) {
                                                mProgressDialog.dismiss()
                                            }
                                            Log.e("IMWAll_FILEURL", result!!.data.getUploadedFileURL())
                                            sendMessage(aFileType,
                                                aActionType,
                                                result.data.getUploadedFileURL(),
                                                aComments,
                                                "SendMSG",
                                                result.data.getAppReferenceID(),
                                                TKHelper().currentUser)
                                        }
                                    }else {
                                        // A non-successful HTTP response is only logged; no
                                        // message is created.
                                        lReturn = false
                                        Log.e(
                                            "RESULT_ERROR",
                                            Gson().toJson(response.errorBody())
                                        )
                                    }
                                }
                            })
                    }
                }else{
                lReturn = true
            }
        }catch (ex : Exception){
            ex.printStackTrace()
        }
        return lReturn
    }
    /**
     * setNotificationCount : The purpose of this method is to set count for notification
     */
    fun setNotificationCount() {
        // Refreshes the notification badge in this fragment's view from the local database.
        mTKHelper.setNotificationCount(mDBHelper, mView)
    }

}
