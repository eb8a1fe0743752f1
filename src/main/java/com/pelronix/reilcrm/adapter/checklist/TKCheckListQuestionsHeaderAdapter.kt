/*
 * Shows checklist headers as collapsible rows, each holding a nested RecyclerView whose questions
 * come from a TKChecklistQuestionListAdapter. onBindViewHolder builds a fresh question adapter on
 * every bind and records it in aQuestionAdapter at the header's position. notifyChanges later
 * walks the headers, clears each question's isRefresh flag and notifies the recorded question
 * adapter and this adapter of the changed rows. Expansion state is kept in each ChecklistHeader's
 * isExpand, so it survives view recycling. The four-argument constructor must be used, because the
 * empty one leaves the lateinit fields unset and getItemCount would then throw.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.databinding.ChecklistHeaderQuesLayoutBinding
import com.pelronix.reilcrm.pojo.checklist.ChecklistHeader

class TKCheckListQuestionsHeaderAdapter() :
    RecyclerView.Adapter<TKCheckListQuestionsHeaderAdapter.ViewHolder>() {

    /**
     * Set by the constructor, then replaced by the parent's context in each onCreateViewHolder.
     */
    private lateinit var mContext: Context
    private lateinit var mCheckListHeaderList: ArrayList<ChecklistHeader>
    private lateinit var mTKChecklistQuestionListAdapter: TKChecklistQuestionListAdapter
    private lateinit var listener: TKChecklistQuestionListAdapter.OnActionClickedListener
    /**
     * Passed unchanged to every question adapter this class creates.
     */
    private lateinit var mIsCompleted: String
    /**
     * Holds only the binding of the most recently created holder, since each onCreateViewHolder
     * overwrites it.
     */
    var aBinding: ChecklistHeaderQuesLayoutBinding? = null

    /**
     * The question adapter of each bind is stored at its position. notifyChanges reads entry n as the adapter
     * of header n, so this list must line up with header positions.
     */
    var aQuestionAdapter = ArrayList<TKChecklistQuestionListAdapter>()

    constructor(
        mContext: Context,
        aCheckListHeaderList: ArrayList<ChecklistHeader>,
        mIsCompleted: String,
        listener: TKChecklistQuestionListAdapter.OnActionClickedListener
    ) : this() {
        this.mContext = mContext
        this.mCheckListHeaderList = aCheckListHeaderList
        this.listener = listener
        this.mIsCompleted = mIsCompleted
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context

        aBinding = DataBindingUtil.inflate(
            LayoutInflater.from(mContext),
            R.layout.checklist_header_ques_layout, parent, false
        )

        return ViewHolder(aBinding)
    }

    override fun getItemCount(): Int {
        // A list size is never negative, so this returns the size, and 0 for an empty list.
        return if (mCheckListHeaderList.size > 0) {
            mCheckListHeaderList.size
        } else {
            0
        }
    }

    fun getQuestionHeaderList(): ArrayList<ChecklistHeader> {
        return mCheckListHeaderList
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Any exception in this block, such as an out-of-range position, is printed by the
            // catch below, and the holder keeps whatever it showed before.
            val mHeader: ChecklistHeader = mCheckListHeaderList[position]
            holder.tvQuesHeader.text = mHeader.checklistHeaderName
            holder.rvQuestion.visibility = if (mHeader.isExpand) View.VISIBLE else View.GONE
            holder.headerIndicator.setImageResource(
                if (mHeader.isExpand) R.drawable.ic_checklistque_up else R.drawable.ic_checklistque_down
            )
            holder.rvQuestion.setHasFixedSize(true)
            // A new layout manager is assigned on every bind, including binds of recycled holders.
            holder.rvQuestion.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            // A new adapter on each bind makes the nested list show the header's current
            // headerQuestion list.
            val mAdapterQues =
                TKChecklistQuestionListAdapter(
                    mContext, mHeader.headerQuestion, mIsCompleted, listener
                )
            mTKChecklistQuestionListAdapter = mAdapterQues
            holder.rvQuestion.adapter = mAdapterQues
            // Pads the list up to this position: if header 3 is bound first with an empty list,
            // entries 0 to 2 get new adapters for headers 0 to 2 and entry 3 is appended below.
            // Those padding adapters are attached to no RecyclerView until their own header is
            // bound.
            while (aQuestionAdapter.size < position) {
                val mHeaderAt = mCheckListHeaderList[aQuestionAdapter.size]
                aQuestionAdapter.add(
                    TKChecklistQuestionListAdapter(
                        mContext, mHeaderAt.headerQuestion, mIsCompleted, listener
                    )
                )
            }
            // An equal size means this position is next, so the adapter is appended; otherwise the
            // older entry is overwritten.
            if (aQuestionAdapter.size == position) {
                aQuestionAdapter.add(mTKChecklistQuestionListAdapter)
            } else {
                aQuestionAdapter[position] = mTKChecklistQuestionListAdapter
            }
            // The toggle changes the model's isExpand and updates the views directly, without
            // notifying the adapter. It uses the position captured at bind time.
            holder.linExpand.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mCheckListHeaderList[position].isExpand) {
                        holder.rvQuestion.visibility = View.GONE
                        mCheckListHeaderList[position].isExpand = false
                        holder.headerIndicator.setImageResource(R.drawable.ic_checklistque_down)
                    } else {
                        holder.rvQuestion.visibility = View.VISIBLE
                        mCheckListHeaderList[position].isExpand = true
                        holder.headerIndicator.setImageResource(R.drawable.ic_checklistque_up)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example: if header 1's questions have isRefresh false, true, true, then entry 1 gets
     * notifyItemChanged(1) and (2), both flags become false, and header 1 is rebound. That rebind
     * puts a new question adapter into entry 1.
     */
    fun notifyChanges() {
        try {
            for (mPosition in mCheckListHeaderList.indices) {
                if (mCheckListHeaderList[mPosition].headerQuestion.any{ it.isRefresh }) {
                    // getOrNull makes a header that was never bound give null, so its flags are
                    // still cleared but no question adapter is notified.
                    val mListAdapter = aQuestionAdapter.getOrNull(mPosition)
                    for (i in mCheckListHeaderList[mPosition].headerQuestion.indices) {
                        if (mCheckListHeaderList[mPosition].headerQuestion[i].isRefresh) {
                            mCheckListHeaderList[mPosition].headerQuestion[i].isRefresh = false
                            mListAdapter?.notifyItemChanged(i)
                        }
                    }
                    notifyItemChanged(mPosition)
                }
            }
        }catch (e:Exception) {
            // A failure, such as an exception from a question adapter, is printed
            // and ends the loop, leaving the remaining headers unprocessed.
            e.printStackTrace()
        }
    }

    /**
     * A null binding, or a layout without any of the four ids, throws a NullPointerException here
     * or a cast exception below.
     */
    class ViewHolder(aBinding: ChecklistHeaderQuesLayoutBinding?) :
        RecyclerView.ViewHolder(aBinding?.root!!) {

        val aView: View = aBinding?.root!!
        val tvQuesHeader: TextView = this.aView.findViewById<TextView>(R.id.tv_ques_header)!!
        val rvQuestion: RecyclerView = this.aView.findViewById<RecyclerView>(R.id.rv_question)!!
        val headerIndicator: ImageView = aView.findViewById<View>(R.id.im_checklistques_expand) as ImageView
        val linExpand: LinearLayout = aView.findViewById<View>(R.id.lin_expand) as LinearLayout
    }
}
