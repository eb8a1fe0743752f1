/*
 * Shows a searchable single-choice list of DropDownList items as radio buttons and reads back the
 * choice. mPopupList holds every item, while mFilterPopupList is the subset on screen, set by the
 * filter or by update. Filtering copies references rather than items, so a checked flag set
 * through one list is seen through the other. Clicking a row clears every flag in the full list
 * and checks only that row. getData, getDataName and getDataID read checked items from the
 * displayed list only.
 */
package com.pelronix.reilcrm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.DropDownList
import com.pelronix.reilcrm.pojo.ListValue
import java.util.Locale

class TKDropDownAdapter(val mContext: FragmentActivity,
                        val mPopupList: ArrayList<DropDownList>) :
        RecyclerView.Adapter<TKDropDownAdapter.ViewHolder>(), Filterable {
    /**
     * Starts as the very same list object as mPopupList, so until a filter runs both names refer
     * to one list.
     */
    private var mFilterPopupList: ArrayList<DropDownList>

    init {
        mFilterPopupList = mPopupList
    }

    /**
     * Holds the row's radio button from the single-choice layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val aSingleSelectionRD: RadioButton = itemView.findViewById(R.id.single_selection_RD)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val aView = LayoutInflater.from(parent.context)
                .inflate(R.layout.infalte_single_choice_filter, parent, false)
        return ViewHolder(aView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.aSingleSelectionRD.text = mFilterPopupList[position].mValue
        holder.aSingleSelectionRD.isChecked = mFilterPopupList[position].isChecked
        // Single choice across the whole list: clear all flags, check only the clicked one, then
        // redraw.
        holder.aSingleSelectionRD.setOnClickListener {
            if (mFilterPopupList.size > 0) {
                // The loop runs over the full list rather than the filtered one, so a choice
                // hidden by the current filter is cleared too.
                for (i in 0 until mPopupList.size) {
                    mPopupList[i].isChecked=false
                }
                // position indexes the displayed list, which shares item objects with mPopupList,
                // so the mark shows in both.
                mFilterPopupList[position].isChecked=true
                update(mFilterPopupList)
            }
        }
    }

    override fun getItemCount(): Int {
        return mFilterPopupList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Giving each position its own view type means a row view is only reused for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Replaces the displayed list and redraws every row; any exception is printed and swallowed.
     */
    fun update(aList: ArrayList<DropDownList>) {
        try {
            mFilterPopupList = aList
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun getFilter(): Filter {
        return object :Filter() {
            /**
             * Android runs this off the UI thread. Matching is a case-insensitive substring test
             * on mValue in the default locale, e.g. "ell" keeps "Hello"; an empty constraint
             * returns the full list object itself.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString()
                val aResultList = if (charString.isEmpty()) {
                    mPopupList
                } else {
                    val filtered_list = ArrayList<DropDownList>()
                    for (aItem in mPopupList
                    ) {
                        if (aItem.mValue!!.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))) {
                            filtered_list.add(aItem)
                        }
                    }
                    filtered_list
                }
                val filterResults = FilterResults()
                filterResults.values = aResultList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast holds because performFiltering always stores an ArrayList of
                // DropDownList; this runs on the UI thread.
                mFilterPopupList = filterResults.values as ArrayList<DropDownList>
                notifyDataSetChanged()
            }

        }
    }
    /**
     * Builds one ListValue per checked displayed item, copying only mValue into its text field; a
     * checked item hidden by the filter is left out.
     */
    fun getData(): ArrayList<ListValue>{
        val list=ArrayList<ListValue>()
        if(mFilterPopupList.size>0) {
            for (i in 0 until mFilterPopupList.size) {
                if (mFilterPopupList[i].isChecked) {
                    val aDropDownList = mFilterPopupList[i]
                    val aListValue = ListValue()
                    aListValue.setTextField(aDropDownList.mValue)
                    list.add(aListValue)
                }
            }
        }
        return list
    }
    /**
     * Gives the mValue of the last checked displayed item, or "" when none is checked or an
     * exception occurs.
     */
    fun getDataName(): String{
        return try {
            var name = ""
            if(mFilterPopupList.size>0) {
                for (i in 0 until mFilterPopupList.size) {
                    if (mFilterPopupList[i].isChecked) {
                        val aDropDownList = mFilterPopupList[i]
                        name = aDropDownList.mValue!!
                    }
                }
            }
            name
        }catch (e:Exception){
            e.printStackTrace()
            ""
        }
    }
    /**
     * Maps the checked row's index within the displayed list to an id: index 0 gives "1" and index
     * 1 gives "0". Any other index, no check, or an exception gives "", and a later checked row
     * overrides an earlier one.
     */
    fun getDataID(): String{
        return try {
            var id=""
            if(mFilterPopupList.size>0) {
                for (i in 0 until mFilterPopupList.size) {
                    if (mFilterPopupList[i].isChecked) {
                        if (i == 0) {
                            id = "1"
                        } else if (i == 1) {
                            id = "0"
                        }
                    }
                }
            }
            id
        }catch (e:Exception){
            e.printStackTrace()
            ""
        }
    }
}
