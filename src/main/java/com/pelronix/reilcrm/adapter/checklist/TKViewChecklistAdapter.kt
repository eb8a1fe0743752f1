/*
 * Lists checklist entries as rows, each filled from a per-row database lookup of that checklist's
 * details and the creator's login info. Setup order matters: the secondary constructor stores the
 * context, then init builds both database helpers from it. A row whose checklist has no details is
 * collapsed; otherwise it shows name, creator, completion status and date, an alternating
 * background, and forwards taps to the listener with that row's entry.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.ChecklistOnItemClickInterface
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry

import java.util.ArrayList

class TKViewChecklistAdapter() : RecyclerView.Adapter<TKViewChecklistAdapter.ViewHolder>() {

    private lateinit var mViewCheckList: ArrayList<ChecklistEntry>
    private lateinit var mContext: Context
    private lateinit var listener: ChecklistOnItemClickInterface.OnItemClickInterfaceChecklistEntry
    private lateinit var mDBHelper:TKDbHelper;
    private lateinit var mDBHelperChecklist:TKDbHelperChecklist;

    /**
     * init must run after mContext is assigned, since both helpers are built from it.
     */
    constructor(mContext: Context, mViewCheckList: ArrayList<ChecklistEntry>, listener: ChecklistOnItemClickInterface.OnItemClickInterfaceChecklistEntry) : this() {
        this.mContext = mContext
        this.mViewCheckList = mViewCheckList
        this.listener = listener
        init();
    }

    private fun init() {
        mDBHelper = TKDbHelper(mContext)
        mDBHelperChecklist = TKDbHelperChecklist(mContext)
    }

    /**
     * Replaces the stored context with the parent's; the database helpers keep the one from the
     * constructor.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val lInflatengr = LayoutInflater.from(mContext).inflate(R.layout.infalte_checklistview, parent, false)
        return ViewHolder(lInflatengr)
    }


    /**
     * Each !! throws when the inflated layout lacks that id, failing row creation rather than
     * binding.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChecklistViewName = itemView.findViewById<TextView>(R.id.tv_checklist_view_name)!!;
        val tvCompletedOn = itemView.findViewById<TextView>(R.id.tv_completed_on)!!;
        val tvChecklistStatus = itemView.findViewById<TextView>(R.id.tv_checklist_status)!!;
        val tvCheckListCreatedBy = itemView.findViewById<TextView>(R.id.tv_checklist_created_by)!!;
        val linRootLayout = itemView.findViewById<LinearLayout>(R.id.root_layout)!!;
        val rlViewChecklist = itemView.findViewById<RelativeLayout>(R.id.rl_view_checklist)!!;
    }

    /**
     * Gives the list size, so an empty list reports 0 rows.
     */
    override fun getItemCount(): Int {
        return if (mViewCheckList.size > 0) {
            mViewCheckList.size;
        } else {
            0
        }
    }

    /**
     * Runs two database lookups on every bind, so scrolling repeats them for rows already seen.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val lObjChecklsitViewName = mViewCheckList[position] as ChecklistEntry;
            // The checklist id must be non-null or the !! throws, which the outer catch prints and
            // leaves the row unbound.
            var mChecklistDetails = mDBHelperChecklist.getChecklistDetails("Checklist", lObjChecklsitViewName.getChecklistID()!!);
            // No details found means the row is hidden with GONE instead of showing empty fields.
            if(mChecklistDetails.size>0){
                holder.rlViewChecklist.visibility = View.VISIBLE
                var lObjCreatedBy = lObjChecklsitViewName.getCreatedBy()!!;
                // The created-by value is passed straight to the login lookup and its result shown
                // as the creator text.
                var mCheckListCreatedBy = mDBHelper.getLoginsInfo(lObjCreatedBy);
                holder.tvCheckListCreatedBy.text = mCheckListCreatedBy;
                if (mChecklistDetails.containsKey("ChecklistName")) {
                    holder.tvChecklistViewName.text = mChecklistDetails.get("ChecklistName");
                } else {
                    holder.tvChecklistViewName.text = ""
                }
                // Even positions such as 0 and 2 get the first shade, odd ones such as 1 and 3 the
                // second, giving striped rows.
                if (position % 2 == 0) {
                    holder.linRootLayout.setBackgroundColor(Color.parseColor("#FAFBFC"));
                } else {
                    holder.linRootLayout.setBackgroundColor(Color.parseColor("#E7F1F9"));
                }

                // Only the exact string "1" counts as completed; null, empty or any other value
                // shows Pending with a cleared date.
                if (!lObjChecklsitViewName.getIsCompleted().isNullOrEmpty() && lObjChecklsitViewName.getIsCompleted() == "1") {

                    holder.tvChecklistStatus.text = "Completed"
                    try {
                        // Reformats the stored timestamp from the "yyyy-MM-dd HH:mm:ss" pattern
                        // into "dd/MM/yyyy"; if this throws, the date view keeps any text left
                        // from a recycled row.
                        var mCompletedOn = TKHelper().convertDateTime(lObjChecklsitViewName.getCompletedOn(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        holder.tvCompletedOn.text = mCompletedOn;
                    } catch (ex: Exception) {
                        ex.printStackTrace();
                    }
                } else {

                    holder.tvChecklistStatus.text = "Pending"
                    holder.tvCompletedOn.text = ""
                }

                    // The tap sends the entry at the position captured when this row was bound.
                    holder.linRootLayout.setOnClickListener {
                        listener.onItemClick(mViewCheckList[position] as ChecklistEntry);

                    }
            }else{
                holder.rlViewChecklist.visibility = View.GONE
            }
            // Marks the holder recyclable again so RecyclerView can reuse it.
            holder.setIsRecyclable(true);

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
