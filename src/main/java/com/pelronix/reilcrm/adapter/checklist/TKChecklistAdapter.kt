/*
 * Lists module checklists. Each row reads its checklist name and number from TKDbHelperChecklist
 * by checklistID while it is bound. A row is hidden when the lookup returns neither key or throws.
 * Visible rows get alternating background colours, and a click reports the row's ModuleCheckLists
 * to the listener. The three-argument constructor must be used, because it is the one that sets
 * the list and listener and creates the database helper.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.listener.ChecklistOnItemClickInterface
import com.pelronix.reilcrm.pojo.checklist.ModuleCheckLists

class TKChecklistAdapter() :
    RecyclerView.Adapter<TKChecklistAdapter.ViewHolder>() {

    private lateinit var mContext: Context
    private lateinit var mModuleCheckList: ArrayList<ModuleCheckLists>
    private lateinit var listener: ChecklistOnItemClickInterface.OnItemClickInterfaceModuleChecklist
    /**
     * Created once, in init, from the constructor's context.
     */
    private lateinit var mDBHelperChecklist :TKDbHelperChecklist

    constructor(
        mContext: Context, aModuleCheckList: ArrayList<ModuleCheckLists>,
        listener: ChecklistOnItemClickInterface.OnItemClickInterfaceModuleChecklist
    ) : this() {
        this.mContext = mContext
        this.mModuleCheckList = aModuleCheckList
        this.listener = listener
        init()
    }

    private fun init() {
        mDBHelperChecklist = TKDbHelperChecklist(mContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Replacing the context here does not affect the database helper, which keeps the
        // constructor's context.
        mContext = parent.context
        val inflater = LayoutInflater.from(mContext)
        return ViewHolder(inflater.inflate(R.layout.infalte_checklist, parent, false))
    }

    override fun getItemCount(): Int = if (mModuleCheckList.size > 0) {
        mModuleCheckList.size
    } else {
        0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The database is queried on every bind, so scrolling repeats the lookup for each row
            // that reappears.
            val aModuleChecklistData: ModuleCheckLists = mModuleCheckList[position]
            // A null checklistID throws here. The catch below then hides the row.
            var aQuestionDetails = mDBHelperChecklist.getChecklistDetails(
                "Checklist", aModuleChecklistData.checklistID!!)
            // An empty result hides the row but still leaves its position in the list.
            if(aQuestionDetails.size>0){
                // One of the two keys is enough to show the row. A missing value is blanked so
                // that a recycled holder does not keep the previous row's text.
                if(aQuestionDetails.containsKey("ChecklistName") || aQuestionDetails.containsKey("ListNumber")){
                    holder.rlChecklist.visibility = View.VISIBLE
                    if (aQuestionDetails.containsKey("ChecklistName")){
                        holder.atvChecklistName.text = aQuestionDetails["ChecklistName"]
                    } else {
                        holder.atvChecklistName.text = ""
                    }
                    if (aQuestionDetails.containsKey("ListNumber")){
                        holder.atvChecklistNumber.text = aQuestionDetails["ListNumber"]
                    } else {
                        holder.atvChecklistNumber.text = ""
                    }
                    //set the background based on the position, alternating light and blue rows.
                    if (position%2==0){
                        // Hidden rows count toward this parity, so two visible neighbours can
                        // share a colour when a hidden row sits between them.
                        holder.rlChecklist.setBackgroundColor(Color.parseColor("#FAFBFC"))
                    }else{
                        holder.rlChecklist.setBackgroundColor(Color.parseColor("#E7F1F9"))
                    }

                    //pass the clicked item to the listener.
                    holder.rlChecklist.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Looks up the list at the position captured when the row was bound.
                            listener.onItemClickModuleChecklist(mModuleCheckList[position])
                        }
                    })
                }else{
                    holder.rlChecklist.visibility = View.GONE
                }
            }else{
                //hide the item
                holder.rlChecklist.visibility = View.GONE
            }
            holder.setIsRecyclable(true)
        } catch (e: Exception) {
            // Any failure in this block, including the database lookup or a null checklistID,
            // hides the row.
            holder.rlChecklist.visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * Each lookup uses !!, so a layout without one of these ids throws when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlChecklist: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_view_checklist)!!
        val atvChecklistName: TextView = itemView.findViewById<TextView>(R.id.tv_checklist_name)!!
        val atvChecklistNumber: TextView = itemView.findViewById<TextView>(R.id.tv_checklist_number)!!
    }
}
