/*
 * Shows one row per user in a RecyclerView, each with that user's signature for a single checklist
 * entry. For each row the adapter looks up the stored signature record for the user and entry in
 * mDBHelperChecklist. It then fills in the record's fields and picks where the image comes from: a
 * cached copy of a remote file, a download handed to the listener, a local file path, or a
 * placeholder. The same listener gets the record again when the user taps the row, so that screen
 * always receives the record as this adapter last prepared it.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.ChecklistOnItemClickInterface
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.Users
import com.google.android.material.textfield.TextInputEditText

import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * Every lateinit field is set only by the secondary constructor, so the adapter must be built
 * through it before RecyclerView calls getItemCount or onBindViewHolder.
 */
class TKChecklistEntrySignaturesAdapter : RecyclerView.Adapter<TKChecklistEntrySignaturesAdapter.ViewHolder> {

    private lateinit var mContext: Context
    private lateinit var aUserDetailList: ArrayList<Users>
    private lateinit var checklistEntryID: String
    private lateinit var mModule: Module
    private lateinit var mIsCompleted: String
    private lateinit var mDBHelper: TKDbHelper
    private lateinit var mDBHelperChecklist: TKDbHelperChecklist
    private lateinit var onItemClickSignatureInterface: ChecklistOnItemClickInterface.OnItemClickSignatureInterface

    constructor()

    constructor(
        mContext: Context, aUserDetailList: ArrayList<Users>, onItemClickSignatureInterface: ChecklistOnItemClickInterface.OnItemClickSignatureInterface,
        checklistEntryID: String, mDBHelper: TKDbHelper, aDBHelperChecklist: TKDbHelperChecklist, mModule: Module, mIsCompleted: String
    ) : this() {
        this.mContext = mContext
        this.aUserDetailList = aUserDetailList
        this.onItemClickSignatureInterface = onItemClickSignatureInterface
        this.checklistEntryID = checklistEntryID
        this.mModule = mModule
        this.mIsCompleted = mIsCompleted
        this.mDBHelper = mDBHelper
        this.mDBHelperChecklist = aDBHelperChecklist
        this.mDBHelper = TKDbHelper(mContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The context is replaced with the parent's context, and Glide and the external-path
        // lookup in onBindViewHolder then use that one.
        mContext = parent.context
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.signaturedata_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty list gives zero rows, which is the same result as returning the size directly.
        return if (aUserDetailList.size > 0)
            aUserDetailList.size
        else
            0
    }

    /**
     * The suppression covers the concatenated name passed to setText below.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: ViewHolder, position: Int
    ) {

        try {
            // Holders are reused, so each bind first puts the row back to its default look:
            // preview shown, download layout hidden and date hidden, before any branch changes it.
            Glide.with(mContext).load(R.drawable.download_signature).into(holder.downloadImage);
            holder.icImgDownload.visibility = View.GONE;
            holder.imgSignaturePreview.visibility = View.VISIBLE
            holder.checklistImageLAY.visibility = View.GONE
            holder.txtSignedBy.setText("" + aUserDetailList[position].firstName + " " + aUserDetailList[position].surName)
            holder.tvAttachmentName.text = "Signature"
            holder.txtSignedDate.visibility = View.GONE;
            // Stored signature of the user at this position
            val checklistEntrySignDetail = mDBHelperChecklist.getgetEntrySignatureDetail(
                aUserDetailList.get(position).userID,
                checklistEntryID
            )

            if (checklistEntrySignDetail.signatureImageURL != null && !(checklistEntrySignDetail.signatureImageURL ?: "").isEmpty()) { // File in table

                // These values are read from the record and written back to it unchanged; what
                // really changes is userID, signatureByName and the modified time and user, which
                // mark the record as touched on this bind.
                val mChecklistEntrySignID = checklistEntrySignDetail.checklistEntrySignID
                val mSignatureImageURL = checklistEntrySignDetail.signatureImageURL
                val mCreatedOn = checklistEntrySignDetail.createdOn
                val mCreatedBy = checklistEntrySignDetail.createdBy
                val mUserId = aUserDetailList.get(position).userID
                val mSignatureByName = holder.txtSignedBy.text.toString()
                val mModifiedOn = TKHelper().getUTCTime()
                val mModifiedBy = TKHelper().getCurrentUser()
                checklistEntrySignDetail.checklistEntrySignID = mChecklistEntrySignID
                checklistEntrySignDetail.signatureImageURL = mSignatureImageURL
                checklistEntrySignDetail.createdOn = mCreatedOn
                checklistEntrySignDetail.createdBy = mCreatedBy
                checklistEntrySignDetail.userID = mUserId
                checklistEntrySignDetail.signatureByName = mSignatureByName
                checklistEntrySignDetail.modifiedOn = mModifiedOn
                checklistEntrySignDetail.modifiedBy = mModifiedBy

                // A URL starting with "http" is a server copy that may need to be cached locally;
                // any other non-empty value is used as a local file path.
                if (checklistEntrySignDetail.signatureImageURL!!.startsWith("http")) {

                    // The filename is the text after the last slash, so a URL ending in
                    // /signs/abc.png gives abc.png as the name to look for in the local folder.
                    val filename = mSignatureImageURL?.substring(mSignatureImageURL!!.lastIndexOf('/') + 1)
                    val mPath = TKHelper().getExternalPathDirectory(mContext)
                    // Cached signatures are kept per module in Checklist/<internalName> under the
                    // external path, and the folder is created on first use.
                    val folder = File(mPath, "Checklist/" + mModule.internalName)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }

                    // On a cache hit the local file is shown, with no download and no listener
                    // call.
                    if (TKHelper().fileExists(folder, filename!!)) {   // Image exists in folder

                        Glide.with(mContext)
                            .load(File("" + folder + "/" + filename))
                            .fitCenter().placeholder(R.drawable.ic_signature_placeholder)
                            .error(R.drawable.ic_signature_not_found)
                            .fallback(R.drawable.ic_signature_placeholder)
                            .into(holder.imgSignaturePreview)
                    } else {        // To download image

                        // On a cache miss the listener is given the record and both views so it
                        // can download the file; the row then shows the checklistImageLAY layout
                        // in place of the preview until that work updates the views.
                        onItemClickSignatureInterface.onItemClickSignature(
                            checklistEntrySignDetail,
                            holder.imgSignaturePreview, holder.checklistImageLAY
                        )
                        holder.checklistImageLAY.visibility = View.VISIBLE
                        holder.imgSignaturePreview.visibility = View.GONE
                    }
                } else {
                    // For a local path the record gets a new upper-cased unique ID and fresh
                    // created time and user on every bind, and its stored path is kept.
                    val mChecklistEntrySignID = TKHelper().createUniqueId().uppercase(Locale.getDefault())
                    val mSignatureImageURL = checklistEntrySignDetail.signatureImageURL
                    val mCreatedOn = TKHelper().getUTCTime()
                    val mCreatedBy = TKHelper().getCurrentUser()
                    val mUserId = aUserDetailList.get(position).userID
                    val mSignatureByName = holder.txtSignedBy.text.toString()
                    checklistEntrySignDetail.checklistEntrySignID = mChecklistEntrySignID
                    checklistEntrySignDetail.signatureImageURL = mSignatureImageURL
                    checklistEntrySignDetail.createdOn = mCreatedOn
                    checklistEntrySignDetail.createdBy = mCreatedBy
                    checklistEntrySignDetail.userID = mUserId
                    checklistEntrySignDetail.signatureByName = mSignatureByName

                    Glide.with(mContext)
                        .load(File(checklistEntrySignDetail.signatureImageURL!!))
                        .fitCenter().placeholder(R.drawable.ic_signature_placeholder)
                        .error(R.drawable.ic_signature_not_found)
                        .fallback(R.drawable.ic_signature_placeholder)
                        .into(holder.imgSignaturePreview)
                }
            } else { // File not exists in table
                // No stored image, so a new blank record is built with an empty URL, a new ID and
                // created fields. The Glide load below then shows the placeholder for both error
                // and fallback.
                val mChecklistEntrySignID = TKHelper().createUniqueId().uppercase(Locale.getDefault())
                val mSignatureImageURL = ""
                val mCreatedOn = TKHelper().getUTCTime()
                val mCreatedBy = TKHelper().getCurrentUser()
                val mUserId = aUserDetailList.get(position).userID
                val mSignatureByName = holder.txtSignedBy.text.toString()
                checklistEntrySignDetail.checklistEntrySignID = mChecklistEntrySignID
                checklistEntrySignDetail.signatureImageURL = mSignatureImageURL
                checklistEntrySignDetail.createdOn = mCreatedOn
                checklistEntrySignDetail.createdBy = mCreatedBy
                checklistEntrySignDetail.userID = mUserId
                checklistEntrySignDetail.signatureByName = mSignatureByName

                Glide.with(mContext)
                    .load(File(checklistEntrySignDetail.signatureImageURL!!))
                    .fitCenter().placeholder(R.drawable.ic_signature_placeholder)
                    .error(R.drawable.ic_signature_placeholder)
                    .fallback(R.drawable.ic_signature_placeholder)
                    .into(holder.imgSignaturePreview)
            }
            // A tap passes the prepared record and the row's views to the same callback that is
            // used for downloads, for example a record for a user who has not signed yet with an
            // empty URL.
            holder.rlAttachmentPick.setOnClickListener {
                onItemClickSignatureInterface.onItemClickSignature(
                    checklistEntrySignDetail,
                    holder.imgSignaturePreview, holder.checklistImageLAY
                )
            }
            // Marking the holder recyclable again means it can be reused after any earlier call
            // that had locked it.
            holder.setIsRecyclable(true)
        } catch (e: Exception) {
            // Any failure during binding is only printed, so a row may be left partly filled, for
            // example with the name set but no image loaded.
            e.printStackTrace()
        }
    }

    /**
     * Looks up every view in signaturedata_layout once per holder, so binding never searches the
     * view tree again.
     */
    class ViewHolder
        (itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtSignedBy: TextInputEditText = itemView.findViewById(R.id.txt_signed_by)
        val txtSignedDate: TextInputEditText = itemView.findViewById(R.id.txt_signed_date)
        val tvAttachmentName: TextView = itemView.findViewById(R.id.tv_attachment_name)
        val rlAttachmentPick: RelativeLayout = itemView.findViewById(R.id.rl_attachment_pick)
        val imgSignaturePreview: ImageView = itemView.findViewById(R.id.img_attached_preview)
        // This view gets the download_signature drawable on each bind, while the icon below is
        // always hidden.
        val downloadImage: ImageView = itemView.findViewById(R.id.imwall_image)
        val icImgDownload: ImageView = itemView.findViewById(R.id.imwall_img_download)
        val checklistImageLAY: FrameLayout = itemView.findViewById(R.id.checklist_image_LAY)
    }
}
