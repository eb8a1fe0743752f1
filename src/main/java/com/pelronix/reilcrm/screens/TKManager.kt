/*
 * Shows the images or videos saved for one record in a three-column grid, and opens the add-form
 * screen from its floating button. onCreateView wires up the views and the local broadcast
 * receiver, reads the arguments into fields, asks for storage permissions, then builds the list
 * from TKDbHelper by splitting rows on whether fileURL contains ".mp4". The receiver redraws the
 * adapter when a download-success broadcast arrives. The fields filled from the arguments are read
 * by both setList and the button.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKManagerAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.pelronix.reilcrm.pojo.Module
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class TKManager : Fragment() {
    lateinit var mView: View
    var mContext: Context? = null
    private var mFragmentManager: TKFragmentManager? = null
    lateinit var mDBHelper: TKDbHelper
    lateinit var aFabBtn: FloatingActionButton
    /**
     * Exactly "Images" shows the non-.mp4 rows; any other value, including "" or "images", shows
     * the .mp4 rows.
     */
    var mFileType: String = ""
    var mRecordID: String = ""
    var mModule: Module? = null
    var mLocalBroadcastManager: LocalBroadcastManager? = null
    var mInternalName: String = ""
    /**
     * Holds the one images_videos action, and the same filter is reused each time the receiver is
     * registered.
     */
    val mIntentFilter = IntentFilter()
    /**
     * Stays unset when there are no arguments, so setList and the button then throw on reading it.
     */
    lateinit var mPassModule: Module
    var mFromID: String = ""
    lateinit var textNotFound: TextView
    private lateinit var rvManager: RecyclerView
    private lateinit var mManagerAdapter: TKManagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_tkmanager, container, false)
        rvManager = mView.findViewById(R.id.rv_manager)
        aFabBtn = mView.findViewById(R.id.add_business)
        // The !! calls require the fragment to be attached to an activity when its view is
        // created.
        mContext = context!!
        mFragmentManager = TKFragmentManager(activity!!)
        mDBHelper = TKDbHelper(context!!)
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        // The receiver is registered before setList assigns mManagerAdapter, so a broadcast
        // arriving in between lands in the catch in onReceive.
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.images_videos")
        mLocalBroadcastManager!!.registerReceiver(onComplete, mIntentFilter)
        textNotFound = mView.findViewById(R.id.text_not_found)
        val gridLayoutManager = GridLayoutManager(mContext, 3)
        rvManager.setLayoutManager(gridLayoutManager)
        rvManager.setHasFixedSize(true)
        // Must run before setList, which reads mModule, mRecordID, mInternalName, mFileType and
        // mPassModule from these fields.
        getBundleValue()
        requestPermission()
        // The list is built without depending on the permission result, because both report
        // branches in requestPermission are empty.
        setList()
        aFabBtn.show()

        // Forwards this screen's arguments under the add screen's keys (RecordID as business_ID,
        // Module_ID as from_Module, InternalName as SCREEN), together with fixed type and
        // IsLibrary values.
        aFabBtn.setOnClickListener {
            val aBundle = Bundle()
            aBundle.putString("business_ID", mRecordID)
            aBundle.putSerializable("from_Module", mModule)
            aBundle.putString("SCREEN", mInternalName)
            aBundle.putString("type", "2")
            aBundle.putSerializable("pass_Module", mPassModule)
            aBundle.putString("AssociatedMobileFormID", mFromID)
            aBundle.putString("IsLibrary", "1")
            mFragmentManager!!.updateContent(
                TkAddFormTabController(),
                TkAddFormTabController::class.java.simpleName,
                aBundle
            )
        }
        return mView
    }


    /**
     * Reacts only to the images_videos action with a "download" extra of exactly
     * "download_success". Anything thrown, such as reading mManagerAdapter before setList assigns
     * it, is printed and dropped.
     */
    private val onComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == "com.pelronix.tkv2.project.action.images_videos") {
                    val extras = intent.getStringExtra("download")
                    if (extras == "download_success") {
                        // Redraws only the items already held and does not query TKDbHelper again,
                        // so rows added since setList stay hidden until the view is rebuilt.
                        mManagerAdapter.notifyDataSetChanged()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Requests external storage read and write through Dexter; a rationale request just continues,
     * and an error only shows a toast.
     */
    private fun requestPermission() {
        Dexter.withActivity(activity)
            .withPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(reports: MultiplePermissionsReport?) {
                    if (reports!!.areAllPermissionsGranted()) {
                    }
                    if (reports.isAnyPermissionPermanentlyDenied) {

                    }

                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    token!!.continuePermissionRequest()
                }

            }).withErrorListener {
                Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
            }
            .onSameThread()
            .check()
    }

    /**
     * Each key is cast to a non-null type, so a missing key throws; with no arguments at all, the
     * fields keep their defaults.
     */
    private fun getBundleValue() {
        if (this.arguments != null) {
            mFileType = arguments!!.getString("file_type") as String
            mRecordID = arguments!!.getString("RecordID") as String
            mModule = arguments!!.getSerializable("Module_ID") as Module
            mInternalName = arguments!!.getString("InternalName") as String
            mPassModule = arguments!!.getSerializable("pass_Module") as Module
            mFromID = arguments!!.getString("AssociatedMobileFormID") as String
        }
    }

    private fun setList() {
        val mDataSet = mDBHelper.getImagesVideos(mModule?.moduleID!!, mRecordID, mInternalName)
        val list = java.util.ArrayList<ImagesVideos>()
        val video = java.util.ArrayList<ImagesVideos>()
        // Starts with an empty adapter so the grid still gets one when the chosen list is empty.
        mManagerAdapter = TKManagerAdapter(mContext as FragmentActivity, ArrayList(), mFileType, mModule!!, mPassModule)
        for (iData in 0 until mDataSet.size) {
            val imagesVideos: ImagesVideos = mDataSet.get(iData)
            imagesVideos.moduleName = mDBHelper.getModule("Module", mModule?.moduleID!!).internalName
            // This is a case-insensitive substring test: "clip.MP4" goes to video, "photo.jpg"
            // goes to list, and "a.mp4.jpg" also goes to video. A null fileURL throws.
            if (!imagesVideos.fileURL!!.contains(".mp4", true)) {
                list.add(imagesVideos)
            } else {
                video.add(imagesVideos)
            }
        }

        if (mFileType == "Images") {
            if (list.size > 0) {
                mManagerAdapter =
                    TKManagerAdapter(mContext as FragmentActivity, list, mFileType, mModule!!, mPassModule)
            } else {
                // The empty starting adapter is kept, so the grid shows nothing beside this
                // message.
                textNotFound.setText("No Images Found")
                textNotFound.visibility = View.VISIBLE
            }
        } else {
            if (video.size > 0) {
                mManagerAdapter =
                    TKManagerAdapter(mContext as FragmentActivity, video, mFileType, mModule!!, mPassModule)
            } else {
                textNotFound.setText("No Videos Found")
                textNotFound.visibility = View.VISIBLE
            }
        }
        rvManager.setAdapter(mManagerAdapter)
    }

    // The adapters announce downloads through the local broadcast manager, so the receiver is
    // (re)registered there too.
    override fun onPause() {
        super.onPause()
        mLocalBroadcastManager!!.unregisterReceiver(onComplete)
    }

    override fun onResume() {
        super.onResume()
        mLocalBroadcastManager!!.registerReceiver(onComplete, mIntentFilter)
    }
}
