/*
 * Lists the comments on a checklist entry, each in an editable field with a label showing its
 * creation date and the creator's login name. Every text change is handed to
 * OnActionClickedCommentsListener with the row position, the list item, the full new text and the
 * field; the adapter itself never writes the edit back into the list. When the entry is completed
 * (flag 1), every field is disabled. The creator name is read from a fresh TKDbHelper on each
 * bind.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryComments
import com.google.android.material.textfield.TextInputEditText

class TKChecklistEntryCommentsAdapter(): RecyclerView.Adapter<TKChecklistEntryCommentsAdapter.ViewHolder>() {

    private lateinit var checkListEntryCommentsList: ArrayList<ChecklistEntryComments>
    private lateinit var mContext:Context
    /**
     * Receives each text change; the adapter keeps no copy of the edited text.
     */
    private lateinit var listener: OnActionClickedCommentsListener
    /**
     * Adapter-wide flag: only the exact value 1 locks editing, and it does so for every row.
     */
    private lateinit var mIsCompleted: String

    interface OnActionClickedCommentsListener {
        fun onTextChangeEditText(childPos: Int, objCls: ChecklistEntryComments, newString: String, aEdit: TextInputEditText)
    }

    /**
     * Must be used instead of the no-argument constructor, which leaves the lateinit fields unset.
     */
    constructor(mContext:Context, checkListEntryCommentsList: ArrayList<ChecklistEntryComments>, aIsCompleted: String, listener: OnActionClickedCommentsListener) : this() {
        this.mContext = mContext
        this.checkListEntryCommentsList = checkListEntryCommentsList
        mIsCompleted = aIsCompleted
        this.listener = listener
    }

    class ViewHolder : RecyclerView.ViewHolder {
        /**
         * The row layout must contain both ids; a missing one makes the holder constructor throw.
         */
        val aEdtComments = itemView.findViewById<TextInputEditText>(R.id.edt_comments)!!
        val txtCommentsCreatedDate = itemView.findViewById<TextView>(R.id.txt_comments_created_date)!!
        /**
         * The watcher currently attached to aEdtComments, kept so the next bind can detach it.
         */
        var aWatcher: TextWatcher? = null
        constructor(itemView: View) : super(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Replaces the constructor's context with the parent's; this context is what opens
        // TKDbHelper on each bind.
        mContext = parent.context
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.commentsdata_layout,parent, false)
        return ViewHolder(viewHolder)
    }

    override fun getItemCount(): Int {
        return if(checkListEntryCommentsList.size > 0)
            checkListEntryCommentsList.size
        else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val objAddComments = checkListEntryCommentsList[position]
            // Detaching first stops setText from firing the previous position's watcher and
            // reporting the loaded text as a user edit. For the same reason, the new watcher is
            // attached only after the text is set.
            holder.aWatcher?.let { holder.aEdtComments.removeTextChangedListener(it) }
            holder.aEdtComments.setText(objAddComments.comments)
            // Converts a 1–24 hour stored timestamp ("kk") to day/month/year with 0–23 hours. A
            // null createdOn shows no date.
            var aConvertedDateValue = objAddComments.createdOn?.let { TKHelper().convertDateTime(it, "yyyy-MM-dd kk:mm:ss","dd/MM/yyyy HH:mm" ) } ?: ""

            // Opens a TKDbHelper on every bind. An empty login name adds nothing to the label;
            // otherwise the name is wrapped in brackets.
            val aCreatedBy = TKDbHelper(mContext).getLoginsInfo(objAddComments.createdBy)
            val aCreatedName = if(aCreatedBy.isEmpty()) {
                ""
            } else {
                "(${aCreatedBy})"
            }

            if(mIsCompleted == "1") {
                // Never re-enabled here, so a field once disabled stays disabled on later binds.
                holder.aEdtComments.isEnabled = false
            }

            // Fires on every keystroke with the full current text. The position is the one
            // captured at bind time; a recycled row drops the watcher of its previous position.
            holder.aWatcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val objComments = checkListEntryCommentsList[position]
                    listener.onTextChangeEditText(position, objComments, s.toString(), holder.aEdtComments)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                }
            }
            holder.aEdtComments.addTextChangedListener(holder.aWatcher)

            // Joins the date and the bracketed name with no space between them; with no date and
            // no name the label is empty.
            holder.txtCommentsCreatedDate.text = "$aConvertedDateValue$aCreatedName"
            
            holder.setIsRecyclable(true)
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
