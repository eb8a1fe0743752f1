/*
 * Renders a chat-style message list in a RecyclerView, picking one of eight row layouts from each
 * ItemMessage's ActionType, FileType and whether CreatedBy equals the current user. Binding fills
 * in the time and sender line, an icon and either rich text or an image, video or document
 * attachment. Attachments live in a dot-prefixed folder named after the application under external
 * storage, with one subfolder per ModuleInternalName. Remote attachments are fetched with
 * PRDownloader. The item's DownloadID marks a download in flight, and notifyItemChanged rebinds
 * the row once the file is on disk.
 */
package com.pelronix.reilcrm.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.os.Environment
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.adprogressbarlib.AdCircleProgress
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ItemMessage
import java.io.File

/**
 * Serves as the RecyclerView adapter and as a PopupMenu listener; the same items list drives
 * getItemViewType, onCreateViewHolder and bindItems, so they must agree on each message's
 * classification.
 */
class ChatAdapter(activity: AppCompatActivity, items: List<ItemMessage>)
    : RecyclerView.Adapter<ChatAdapter.MessageHolder>(),
    PopupMenu.OnMenuItemClickListener {

    /**
     * Swapped wholesale by updateAdapter; positions passed to download callbacks index into
     * whichever list is current when they fire.
     */
    internal var items: List<ItemMessage> = items
    /**
     * The hosting activity; every Glide call, drawable lookup and path build below goes through it
     * with !!.
     */
    internal var mContext: Context?

    internal var mFragmentManager: TKFragmentManager
    /**
     * Looked up per bind to append the creator's login info to the time line.
     */
    var mDBHelper: TKDbHelper

    /**
     * Returned by getItemViewType when no rule matches or classification throws;
     * onCreateViewHolder treats it like any unknown type and inflates the left-hand plain message
     * layout.
     */
    private val noValue = 1111
    /**
     * View type codes 0 to 7; right layouts are for messages whose CreatedBy equals aUserID, left
     * for everyone else, and audit types are left-only.
     */
    private var mSelf = 0
    private val mOther = 1
    private val mSelfImageVideo = 2
    private val mOtherImageVideo = 3
    private val mSelfFile = 4
    private val mOtherFile = 5
    private val mAudit = 6
    private val mCalendarAudit = 7

    /**
     * Filled once in init; a later change of signed-in user is not seen by this adapter instance.
     */
    internal var aUserID = ""

    init {
        this.mContext = activity
        // The cast holds because AppCompatActivity extends FragmentActivity.
        this.mFragmentManager = TKFragmentManager(mContext as FragmentActivity)
        this.mDBHelper = TKDbHelper(activity)
        this.aUserID = TKHelper().getCurrentUser()
    }

    /**
     * Callbacks carry the row position with the message so a host can act on the item and refresh
     * that row.
     */
    interface OnMsgActionClickListener {
        fun onEditClick(position: Int, objMsg: ItemMessage)
        fun onDeleteClick(position: Int, objMsg: ItemMessage)
        fun onActionClick(actionId: Int, position: Int, objMsg: ItemMessage)
        fun onTaskClick(position: Int, objMsg: ItemMessage)
    }

    /**
     * One holder class serves all eight layouts, so views missing from a layout simply stay null.
     */
    inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgViewProfile: ImageView
        private var txtTime: TextView
        private var txtMessage: TextView? = null
        private var aIMWallImage: ImageView? = null
        private var aIMWallImgDownload: ImageView? = null
        var aIMWallCircleProgressbar: AdCircleProgress? = null
        var aImagesVideosCommentsTXT: TextView? = null
        private var aIMWallRel: RelativeLayout? = null
        private var aDocNameTXT: TextView? = null
        // The adapter, for the Open*ClickListener classes that read its context
        val adapter: ChatAdapter get() = this@ChatAdapter

        init {
            // Profile icon and time are hard-cast, so every layout this adapter inflates must
            // contain imgView_Profile and txt_Time or holder creation throws.
            this.imgViewProfile = itemView.findViewById<View>(R.id.imgView_Profile) as ImageView
            // Optional views use as? and are touched only through ?. below, so text-only layouts
            // without them bind without errors.
            this.aIMWallImage = itemView.findViewById<View>(R.id.imwall_image) as? ImageView
            this.aIMWallImgDownload = itemView.findViewById<View>(R.id.imwall_img_download) as? ImageView
            this.aIMWallCircleProgressbar = itemView.findViewById<View>(R.id.pgb_progress) as? AdCircleProgress
            this.aIMWallRel = itemView.findViewById<View>(R.id.imwall_rel_img) as? RelativeLayout
            this.txtMessage = itemView.findViewById<View>(R.id.txt_Message) as? TextView
            this.txtTime = itemView.findViewById<View>(R.id.txt_Time) as TextView
            this.aImagesVideosCommentsTXT = itemView.findViewById<View>(R.id.imwall_image_description) as? TextView
            this.aDocNameTXT = itemView.findViewById<View>(R.id.imwall_doc_name) as? TextView

            // Sets 30000 ms read and connect timeouts; PRDownloader is initialised again each time
            // a holder is created, which happens before any download this holder can start.
            val config = PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000).build()
            PRDownloader.initialize(mContext, config)
        }

        /**
         * Chooses the attachment branch only when FileType and ActionType match as a pair, for
         * example image with 304; a 304 with any other FileType falls through to the text branch.
         * Every path then sets the time line.
         */
        fun bindItems(item: ItemMessage, position: Int, viewHolder: MessageHolder) {

            // Image attachment. Downloaded or local files are shown in full and open on tap;
            // remote files not yet on disk show a blurred placeholder with a download button, or a
            // spinner while DownloadID is non-zero.
            if (item.FileType == "image" && item.ActionType == "304") {
                // Builds externalStorage/.AppName, then the module subfolder; the same path is
                // rebuilt in each click listener so taps resolve the file at click time.
                val mFilePath = Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!)
                val fileOld = File(mFilePath, item.ModuleInternalName!!)
                // Creating the folder first lets fileExists run against a real directory and gives
                // PRDownloader a target to write into.
                if (!fileOld.exists()) { fileOld.mkdirs() }

                loadImageVideoFileComments(item, viewHolder)
                userProfileImageLoadBasedOnType(viewHolder, item)

                // A URL containing http in any case is remote; anything else is taken as already
                // stored in the module folder under the URL's last path segment.
                if (item.FileURL!!.contains("http", true)) {
                    // The on-disk check runs before the DownloadID check, so a finished file is
                    // shown even though completion leaves DownloadID set.
                    if (TKHelper().fileExists(fileOld, File(item.FileURL!!).name)) {
                        viewHolder.aIMWallImgDownload?.visibility = View.GONE
                        viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
                        viewHolder.aIMWallImage?.isEnabled = true
                        viewHolder.aIMWallImage?.isClickable = true

                        // Skipping both caches makes each bind decode the current file rather than
                        // an earlier cached result for the same path.
                        Glide.with(mContext!!).load(File(fileOld, File(item.FileURL!!).name)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.aIMWallImage!!)

                        viewHolder.aIMWallImage?.setOnClickListener {
                            val mFile = File(File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), item.ModuleInternalName!!), File(item.FileURL!!).name)
                            TKHelper().downloadFileToOpen(mContext!!, item.FileURL!!, mFile, mFile.name)
                        }
                    } else {
                        // Non-zero means makeDownload has started a transfer for this item, so a
                        // rebind mid-download keeps the spinner instead of offering a second
                        // download.
                        if (item.DownloadID != 0) {
                            viewHolder.aIMWallImgDownload?.visibility = View.GONE
                            viewHolder.aIMWallCircleProgressbar?.visibility = View.VISIBLE
                        } else {
                            // The image is disabled until the file exists, so taps on the blurred
                            // placeholder do nothing.
                            viewHolder.aIMWallImage?.isEnabled = false
                            viewHolder.aIMWallImage?.isClickable = false
                            viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                            viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE

                            viewHolder.aIMWallImgDownload?.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_img_download))
                            viewHolder.aIMWallImage?.setImageDrawable(mContext!!.getDrawable(R.drawable.blur_img_dark))

                            // Swaps the button for the spinner before starting, then passes both
                            // views so makeDownload can update progress and restore the button on
                            // error.
                            viewHolder.aIMWallImgDownload?.setOnClickListener {
                                viewHolder.aIMWallImgDownload?.visibility = View.GONE
                                viewHolder.aIMWallCircleProgressbar?.visibility = View.VISIBLE
                                makeDownload(item, fileOld.toString(), viewHolder.aIMWallImgDownload, position, viewHolder.aIMWallCircleProgressbar)
                            }

                            // Tapping the spinner cancels: it restores the download button and
                            // cancelDownload clears DownloadID and rebinds the row.
                            viewHolder.aIMWallCircleProgressbar?.setOnClickListener {
                                viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
                                viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                                cancelDownload(item, viewHolder, position)
                            }
                        }
                    }
                } else {
                    // Local path: no download state is shown and the image opens directly.
                    viewHolder.aIMWallImgDownload?.visibility = View.GONE
                    viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
                    viewHolder.aIMWallImage?.isEnabled = true
                    viewHolder.aIMWallImage?.isClickable = true

                    Glide.with(mContext!!).load(File(fileOld, File(item.FileURL!!).name)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.aIMWallImage!!)

                    viewHolder.aIMWallImage?.setOnClickListener {
                        val mFile = File(File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), item.ModuleInternalName!!), File(item.FileURL!!).name)
                        TKHelper().downloadFileToOpen(mContext!!, item.FileURL!!, mFile, mFile.name)
                    }
                }
            } else if (item.FileType == "video" && item.ActionType == "305") {
                val mFilePath = Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!)
                val fileOld = File(mFilePath, item.ModuleInternalName!!)
                if (!fileOld.exists()) { fileOld.mkdirs() }

                loadImageVideoFileComments(item, viewHolder)
                userProfileImageLoadBasedOnType(viewHolder, item)

                if (item.FileURL!!.contains("http", true)) {
                    if (TKHelper().fileExists(fileOld, File(item.FileURL!!).name)) {
                        // The play overlay forwards its tap to the image view, so both share one
                        // open handler.
                        viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                        viewHolder.aIMWallImgDownload?.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_vid_play))
                        viewHolder.aIMWallImgDownload?.setOnClickListener { viewHolder.aIMWallImage?.performClick() }
                        viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
                        viewHolder.aIMWallImage?.isEnabled = true
                        viewHolder.aIMWallImage?.isClickable = true

                        Glide.with(mContext!!).load(File(fileOld, File(item.FileURL!!).name)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.aIMWallImage!!)

                        viewHolder.aIMWallImage?.setOnClickListener {
                            val mFile = File(File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), item.ModuleInternalName!!), File(item.FileURL!!).name)
                            TKHelper().downloadFileToOpen(mContext!!, item.FileURL!!, mFile, mFile.name)
                        }
                    } else {
                        // Same in-flight and not-downloaded handling as the image branch, using
                        // the image download icon and blurred placeholder.
                        if (item.DownloadID != 0) {
                            viewHolder.aIMWallImgDownload?.visibility = View.GONE
                            viewHolder.aIMWallCircleProgressbar?.visibility = View.VISIBLE
                        } else {
                            viewHolder.aIMWallImage?.isEnabled = false
                            viewHolder.aIMWallImage?.isClickable = false
                            viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                            viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE

                            viewHolder.aIMWallImgDownload?.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_img_download))
                            viewHolder.aIMWallImage?.setImageDrawable(mContext!!.getDrawable(R.drawable.blur_img_dark))

                            viewHolder.aIMWallImgDownload?.setOnClickListener {
                                viewHolder.aIMWallImgDownload?.visibility = View.GONE
                                viewHolder.aIMWallCircleProgressbar?.visibility = View.VISIBLE
                                makeDownload(item, fileOld.toString(), viewHolder.aIMWallImgDownload, position, viewHolder.aIMWallCircleProgressbar)
                            }

                            viewHolder.aIMWallCircleProgressbar?.setOnClickListener {
                                viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
                                viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                                cancelDownload(item, viewHolder, position)
                            }
                        }
                    }
                } else {
                    // A local video is treated as ready: play overlay visible, spinner hidden.
                    viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                    viewHolder.aIMWallImgDownload?.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_vid_play))
                    viewHolder.aIMWallImgDownload?.setOnClickListener { viewHolder.aIMWallImage?.performClick() }
                    viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
                    viewHolder.aIMWallImage?.isEnabled = true
                    viewHolder.aIMWallImage?.isClickable = true

                    Glide.with(mContext!!).load(File(fileOld, File(item.FileURL!!).name)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.aIMWallImage!!)

                    viewHolder.aIMWallImage?.setOnClickListener {
                        val mFile = File(File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), item.ModuleInternalName!!), File(item.FileURL!!).name)
                        TKHelper().downloadFileToOpen(mContext!!, item.FileURL!!, mFile, mFile.name)
                    }
                }
            } else if (item.FileType == "document" && item.ActionType == "302") {
                val mFilePath = Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!)
                val fileOld = File(mFilePath, item.ModuleInternalName!!)
                if (!fileOld.exists()) { fileOld.mkdirs() }

                loadImageVideoFileComments(item, viewHolder)
                userProfileImageLoadBasedOnType(viewHolder, item)

                // Display name is the part before the second-to-last "_" segment
                val mFileExtensionName = File(item.FileURL.toString())
                val mFileName = mFileExtensionName.nameWithoutExtension.split("_")
                // Worked example: nameWithoutExtension "site_plan_17_42" splits into [site, plan,
                // 17, 42]. The second-to-last segment is "17", so the name becomes "site_plan". A
                // name with no "_" gives one segment and keeps the whole name.
                val fileExt = mFileExtensionName.nameWithoutExtension.substringBefore("_" + mFileName.getOrElse(mFileName.lastIndex - 1) { "" })
                // Names over 20 characters keep the first 20, then "..." and the extension with no
                // dot, e.g. a 25-letter name with pdf shows 20 letters then "...pdf"; shorter ones
                // show name.extension.
                if (fileExt.length > 20) {
                    viewHolder.aDocNameTXT?.text = fileExt.substring(0, 20) + "..." + mFileExtensionName.extension
                } else {
                    viewHolder.aDocNameTXT?.text = fileExt + "." + mFileExtensionName.extension
                }

                // Remote document: a completed icon when the file is present, otherwise the
                // download or spinner state.
                if (item.FileURL!!.contains("http", true)) {
                    if (TKHelper().fileExists(fileOld, File(item.FileURL!!).name)) {
                        viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                        viewHolder.aIMWallImgDownload?.setImageResource(R.drawable.ic_download_completed)
                        // Clears the white tint the not-downloaded state applies, since a recycled
                        // row may still carry it.
                        viewHolder.aIMWallImgDownload?.setColorFilter(null)
                        viewHolder.aIMWallImgDownload?.setOnClickListener { viewHolder.aIMWallRel?.performClick() }
                        viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE

                        viewHolder.aIMWallRel?.setOnClickListener {
                            val mFile = File(File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), item.ModuleInternalName!!), File(item.FileURL!!).name)
                            TKHelper().downloadFileToOpen(mContext!!, item.FileURL!!, mFile, mFile.name)
                        }
                    } else {
                        // Removes any open handler left by a recycled row, so tapping a document
                        // not yet on disk does nothing.
                        viewHolder.aIMWallRel?.setOnClickListener(null)
                        if (item.DownloadID != 0) {
                            viewHolder.aIMWallImgDownload?.visibility = View.GONE
                            viewHolder.aIMWallCircleProgressbar?.visibility = View.VISIBLE
                        } else {
                            viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                            viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE

                            viewHolder.aIMWallImgDownload?.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_download))
                            // Tints the download icon white with SRC_IN, recolouring every opaque
                            // pixel.
                            viewHolder.aIMWallImgDownload?.setColorFilter(ContextCompat.getColor(mContext!!, R.color.white), PorterDuff.Mode.SRC_IN)

                            viewHolder.aIMWallImgDownload?.setOnClickListener {
                                viewHolder.aIMWallImgDownload?.visibility = View.GONE
                                viewHolder.aIMWallCircleProgressbar?.visibility = View.VISIBLE
                                makeDownload(item, fileOld.toString(), viewHolder.aIMWallImgDownload, position, viewHolder.aIMWallCircleProgressbar)
                            }

                            viewHolder.aIMWallCircleProgressbar?.setOnClickListener {
                                viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
                                viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                                cancelDownload(item, viewHolder, position)
                            }
                        }
                    }
                } else {
                    // A local document is shown as already downloaded and opens on tap.
                    viewHolder.aIMWallImgDownload?.visibility = View.VISIBLE
                    viewHolder.aIMWallImgDownload?.setImageResource(R.drawable.ic_download_completed)
                    viewHolder.aIMWallImgDownload?.setColorFilter(null)
                    viewHolder.aIMWallImgDownload?.setOnClickListener { viewHolder.aIMWallRel?.performClick() }
                    viewHolder.aIMWallCircleProgressbar?.visibility = View.GONE

                    viewHolder.aIMWallRel?.setOnClickListener {
                        val mFile = File(File(Environment.getExternalStorageDirectory().toString() + "/" + "." + TKHelper().getApplicationName(mContext!!), item.ModuleInternalName!!), File(item.FileURL!!).name)
                        TKHelper().downloadFileToOpen(mContext!!, item.FileURL!!, mFile, mFile.name)
                    }
                }
            } else {
                // ActionType must parse as an integer here; toInt throws on anything else, and
                // bindItems has no catch.
                if (item.ActionType!!.toInt() in  101..120) {
                    userProfileImageLoadBasedOnType(viewHolder, item)
                    // For 101..120 the Spanned from fromHtml is flattened to a plain string,
                    // dropping styling; the other ranges below keep the styled text.
                    viewHolder.txtMessage?.text = TKHelper().fromHtml(item.Comments?.trim().toString()).toString()
                } else if (item.ActionType!!.toInt() in  121..140) {
                    userProfileImageLoadBasedOnType(viewHolder, item)
                    viewHolder.txtMessage?.text = item.Comments?.trim()
                    viewHolder.txtMessage?.text = TKHelper().fromHtml(item.Comments?.trim().toString())
            } else if (Integer.parseInt(item.ActionType!!) in 201..205) {
                    userProfileImageLoadBasedOnType(viewHolder, item)
                    viewHolder.txtMessage?.text = TKHelper().fromHtml(item.Comments?.trim().toString())
                } else {
                    // Any other numeric ActionType, including plain 301 messages, shows the styled
                    // HTML comment.
                    userProfileImageLoadBasedOnType(viewHolder, item)
                    viewHolder.txtMessage?.text = TKHelper().fromHtml(item.Comments?.trim().toString())
                }
            }

            //Get login information
            val mLoginsInfo: String
            // A non-empty result is wrapped as " [info]" and appended after the time; an empty one
            // adds nothing.
            if (mDBHelper.getLoginsInfo(item.CreatedBy!!).isNotEmpty()) {
                mLoginsInfo = " [" + mDBHelper.getLoginsInfo(item.CreatedBy!!) + "]"
            } else {
                mLoginsInfo = ""
            }

            //Get Date and Time
            val mDateToCheck = TKHelper().convertDateTime(item.CreatedOn!!, "yyyy-MM-dd HH:mm:ss.SSS", "dd/MM/yyyy hh:mm:ss aa")
            // CreatedOn is read as 24-hour with milliseconds and shown as day/month/year in
            // 12-hour time with an AM/PM marker, followed by the login suffix.
            viewHolder.txtTime.text = mDateToCheck + mLoginsInfo
        }
    }

    /**
     * Maps each view type code to its layout; noValue and any other code fall to the left-hand
     * message layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = if (viewType == mSelf) {
            inflater.inflate(R.layout.imwall_message_right, parent, false)
        } else if (viewType == mOther) {
            inflater.inflate(R.layout.imwall_message_left, parent, false)
        } else if (viewType == mSelfImageVideo) {
            inflater.inflate(R.layout.imwall_imagetype_right, parent, false)
        } else if (viewType == mOtherImageVideo) {
            inflater.inflate(R.layout.imwall_imagetype_left, parent, false)
        } else if (viewType == mSelfFile) {
            inflater.inflate(R.layout.imwall_filetype_right, parent, false)
        } else if (viewType == mOtherFile) {
            inflater.inflate(R.layout.imwall_filetype_left, parent, false)
        } else if (viewType == mAudit) {
            inflater.inflate(R.layout.imwall_audit_left, parent, false)
        } else if (viewType == mCalendarAudit) {
            inflater.inflate(R.layout.imwall_cal_audit_left, parent, false)
        } else {
            inflater.inflate(R.layout.imwall_message_left, parent, false)
        }

        return MessageHolder(view)
    }

    /**
     * Passes the holder to itself as viewHolder, so bindItems' viewHolder and this holder are the
     * same object.
     */
    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        holder.bindItems(items[position], position, holder)
        holder.setIsRecyclable(true)
    }

    override fun getItemCount() = items.size

    /**
     * Tests the rules in order and keeps the first match. For example, ActionType 304 with a
     * non-empty FileURL and CreatedBy equal to aUserID gives mSelfImageVideo (2), so the
     * imagetype_right layout is used.
     */
    override fun getItemViewType(position: Int): Int {
        var mViewType = noValue

        // Exceptions are swallowed and noValue returned: a null FileURL on a 302, 304 or 305
        // throws at !!, and a non-numeric ActionType throws at toInt.
        try {
            val message = items[position]
            when {
                // Plain messages need an empty FileType as well as 301; a 301 with a FileType set
                // reaches the numeric ranges, matches none and stays noValue.
                message.FileType == "" && message.ActionType == "301" && (message.CreatedBy == aUserID) -> { mViewType = mSelf
                }
                message.FileType == "" && message.ActionType == "301" && (message.CreatedBy != aUserID) -> { mViewType = mOther
                }
                (message.ActionType == "304" || message.ActionType == "305") && message.FileURL!!.isNotEmpty() && (message.CreatedBy == aUserID) -> { mViewType = mSelfImageVideo
                }
                (message.ActionType == "304" || message.ActionType == "305") && message.FileURL!!.isNotEmpty() && (message.CreatedBy != aUserID) -> { mViewType = mOtherImageVideo
                }
                // A 302 with an empty FileURL skips these rules, and 302 lies in no numeric range,
                // so it ends up as noValue.
                message.ActionType == "302" && message.FileURL!!.isNotEmpty() && (message.CreatedBy == aUserID) -> { mViewType = mSelfFile
                }
                message.ActionType == "302" && message.FileURL!!.isNotEmpty() && (message.CreatedBy != aUserID) -> { mViewType = mOtherFile
                }
                // Both 101..120 and 121..140 use the same audit layout; only the icon differs.
                message.ActionType!!.toInt() in  101..120 -> { mViewType = mAudit
                }
                message.ActionType!!.toInt() in  121..140 -> { mViewType = mAudit
                }
                message.ActionType!!.toInt() in  201..205 -> { mViewType = mCalendarAudit
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mViewType
    }

    /**
     * Replaces the list reference and redraws every row; no per-item diffing is done.
     */
    fun updateAdapter(aDataItems: List<ItemMessage>) {
        items = aDataItems
        notifyDataSetChanged()
    }

    /**
     * Used by the image, video and document branches for the caption under the attachment.
     */
    fun loadImageVideoFileComments(item: ItemMessage, viewHolder: MessageHolder) {
        if (item.Comments!!.isNotEmpty() && item.Comments!! != "") {
            viewHolder.aImagesVideosCommentsTXT?.visibility = View.VISIBLE
            // Decodes twice: the first pass turns escaped entities into markup, the second renders
            // it. For example, "&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>", then a bold "hi". A
            // null Comments throws on the check above.
            viewHolder.aImagesVideosCommentsTXT?.text = Html.fromHtml(Html.fromHtml(item.Comments?.trim()).toString())
        } else {
            // Hiding it on empty comments stops a recycled row from showing another message's
            // caption.
            viewHolder.aImagesVideosCommentsTXT?.visibility = View.GONE
        }
    }

    /**
     * Sets imgViewProfile from ActionType: a user icon for 301, a per-extension icon for 302,
     * fixed icons for 304 and 305, and range-based icons for numeric audit and calendar codes.
     */
    fun userProfileImageLoadBasedOnType(viewHolder: MessageHolder, aType: ItemMessage) {
        try {
             when(aType.ActionType) {
                "301" -> {
                    viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_user))
                }
                "302" -> {
                    // Prefixes a dot so comparisons below read as extensions; lowercasing makes
                    // ".PDF" and ".pdf" match alike.
                    val aAttachmentsArray = "."  + TKHelper().getFileExt(aType.FileURL!!)
                    when  {
                        // First match wins; word, spreadsheet, slide, text, image, audio and video
                        // extensions share icons per family.
                        aAttachmentsArray.lowercase() == ".pdf" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_pdf)
                        }
                        aAttachmentsArray.lowercase() == ".doc" -> {
                            viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_doc_wrd))
                        }
                        aAttachmentsArray.lowercase() == ".docx" -> {
                            viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_doc_wrd))
                        }
                        aAttachmentsArray.lowercase() == ".dot" -> {
                            viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_doc_wrd))
                        }
                        aAttachmentsArray.lowercase() == ".dotx" -> {
                            viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_doc_wrd))
                        }
                        aAttachmentsArray.lowercase() == ".xls" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_xls)
                        }
                        aAttachmentsArray.lowercase() == ".xlsx" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_xls)
                        }
                        aAttachmentsArray.lowercase() == ".csv" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_xls)
                        }
                        aAttachmentsArray.lowercase() == ".ppt" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_ppt)
                        }
                        aAttachmentsArray.lowercase() == ".pptx" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_ppt)
                        }
                        aAttachmentsArray.lowercase() == ".pps" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_ppt)
                        }
                        aAttachmentsArray.lowercase() == ".txt" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_txt)
                        }
                        aAttachmentsArray.lowercase() == ".rtf" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_rtf)
                        }
                        aAttachmentsArray.lowercase() == ".png" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_img)
                        }
                        aAttachmentsArray.lowercase() == ".jpg" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_img)
                        }
                        aAttachmentsArray.lowercase() == ".jpeg" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_img)
                        }
                        aAttachmentsArray.lowercase() == ".gif" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_img)
                        }
                        aAttachmentsArray.lowercase() == ".tif" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_img)
                        }
                        aAttachmentsArray.lowercase() == ".tiff" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_img)
                        }
                        aAttachmentsArray.lowercase() == ".mp3" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_aud)
                        }
                        aAttachmentsArray.lowercase() == ".mp4" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_vid)
                        }
                        aAttachmentsArray.lowercase() == ".mov" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_vid)
                        }
                        aAttachmentsArray.lowercase() == ".msg" -> {
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_unk)
                        }
                        else -> {
                            // Any unlisted extension, like .msg above, gets the unknown-document
                            // icon.
                            viewHolder.imgViewProfile.setImageResource(R.drawable.ic_doc_unk)
                        }
                    }
                }
                "304" -> {
                    viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_doc_img))
                }
                "305" -> {
                    viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_doc_vid))
                }
                else -> { if (aType.ActionType!!.toInt() in  101..120) {
                        viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_menu_settings))
                    } else if (aType.ActionType!!.toInt() in  121..140) {
                        viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_field_audit))
                    } else if (aType.ActionType!!.toInt() in  201..205) {
                        viewHolder.imgViewProfile.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_calendar_actions))
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here is logged and the icon is left unchanged.
            e.printStackTrace()
        }
    }

    /**
     * Reports the search and more items as handled and lets any other id through to other
     * handlers.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> true
            R.id.action_more -> true
            else -> false
        }
    }

    /**
     * Set through setOnItemClickListener; null until a host registers one.
     */
    private var mActionClickListener: OnMsgActionClickListener? = null

    /**
     * Replaces any previously registered listener.
     */
    fun setOnItemClickListener(mItemClickListener: OnMsgActionClickListener) {
        mActionClickListener = mItemClickListener
    }

    /**
     * Starts an asynchronous download of FileURL into dirPath and stores its id in the item's
     * DownloadID. Completion rebinds the row at position so bindItems finds the file on disk.
     */
    private fun makeDownload(mItem: ItemMessage, dirPath: String, imgDownload: ImageView?, position: Int, circleProgressBar: AdCircleProgress?): Boolean {
        try {
            // The saved file is named after the last "/" segment of FileURL, the same name
            // bindItems checks with File(FileURL).name.
            val fileName = mItem.FileURL!!.split("/")
            // Starts from the item's IsDownload; the cancel and error listeners later set it true,
            // and completion sets it false.
            var mResult = mItem.IsDownload
            val downloadId = PRDownloader.download(mItem.FileURL!!, dirPath, fileName[fileName.size - 1])
                .build()

                .setOnStartOrResumeListener { }
                .setOnPauseListener { }
                .setOnCancelListener { mResult = true }
                .setOnProgressListener { progress ->
                    if (progress.totalBytes > 0) {
                        // Percent done as whole bytes, e.g. 512 of 2048 gives 512*100/2048 = 25,
                        // shown as 25.0; a zero or negative total is skipped, avoiding division by
                        // zero.
                        circleProgressBar?.setProgress((progress.currentBytes * 100 / progress.totalBytes).toFloat())
                    }
                }

                .start(object : OnDownloadListener {
                    // Alerts the user, clears DownloadID so the next bind offers the download
                    // button again, and swaps the spinner back for the button directly.
                    override fun onError(error: com.downloader.Error?) {
                        TKHelper().showAlert(mContext!!, "File not downloaded")
                        mResult = true
                        mItem.DownloadID = 0

                        circleProgressBar!!.visibility = View.GONE
                        imgDownload?.visibility = View.VISIBLE
                    }

                    // DownloadID is not cleared here; the rebind sees the file on disk first, so
                    // the finished state is shown.
                    override fun onDownloadComplete() {
                        mResult = false

                        notifyItemChanged(position)
                    }
                })
            // Stored on the shared ItemMessage, so the in-flight state survives the row being
            // recycled and rebound.
            mItem.DownloadID = downloadId

            // When mResult is true at this point the spinner is hidden at once; the value reflects
            // IsDownload unless a listener has already changed it.
            if (mResult!!) {
                circleProgressBar!!.visibility = View.GONE
            }
            return mResult as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Stops the transfer named by DownloadID, resets and hides the spinner, then clears DownloadID
     * and rebinds so the row shows the download button again.
     */
    private fun cancelDownload(mItem: ItemMessage, aViewHolder: MessageHolder, position: Int) {
        try {
            // Runs before DownloadID is zeroed, since the id is what identifies the transfer to
            // cancel.
            PRDownloader.cancel(mItem.DownloadID)
            aViewHolder.aIMWallCircleProgressbar?.setProgress(0f)
            aViewHolder.aIMWallCircleProgressbar?.visibility = View.GONE
            mItem.DownloadID = 0
            // Rebinding with DownloadID 0 and no file on disk takes bindItems into the
            // not-downloaded state.
            notifyItemChanged(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
