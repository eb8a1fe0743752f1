/*
 * Shows ListValue items as checkbox rows in a RecyclerView and lets a search narrow them through
 * Filterable. mPopupList is the full list, and mFilterPopupList is the list currently shown.
 * Filtering builds a new list that holds the same ListValue objects. A tick in a filtered view
 * therefore sets isCheck on the shared object, and getData and getDataName see it because they
 * read mPopupList.
 */
package com.pelronix.reilcrm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.ListValue
import java.util.Locale

class TKMultiSelectionAdapter(val mContext: FragmentActivity, val mPopupList: ArrayList<ListValue>) :
    RecyclerView.Adapter<TKMultiSelectionAdapter.ViewHolder>(), Filterable {

    private var mFilterPopupList = ArrayList<ListValue>()

    init {
        // This is the same list instance, not a copy, until a filter, update or filterList call
        // replaces it.
        mFilterPopupList = mPopupList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.infalte_multi_choice_filter, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.aMultiSelectionCH.text = mFilterPopupList[position].textField + " " + mFilterPopupList[position].surName

        holder.aMultiSelectionCH.isChecked = mFilterPopupList[position].isCheck


        // A click flips isCheck on the item at the bound position in the shown list. Each change
        // here calls notifyDataSetChanged, so the rows are rebound and their positions stay
        // current.
        holder.aMultiSelectionCH.setOnClickListener {

            if (mFilterPopupList[position].isCheck) {
                setSelectedItem(position, false)
            } else {
                setSelectedItem(position, true)
            }

        }

    }


    override fun getItemCount(): Int {
        return mFilterPopupList.size
    }


    /**
     * Only index aPos is changed, and an out-of-range aPos changes nothing. Passing the same list
     * to update redraws every row.
     */
    private fun setSelectedItem(aPos: Int, aBool: Boolean) {
        if (mFilterPopupList.size > 0) {
            for (i in 0 until mFilterPopupList.size) {
                if (aPos == i) {
                    mFilterPopupList[i].isCheck = aBool

                }
            }
            update(mFilterPopupList)
        }
    }


    fun update(
        aList: ArrayList<ListValue>
    ) {

        mFilterPopupList = aList
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores the full list. Otherwise the match is a case-insensitive
             * substring test on textField only, and surName is ignored. For example, the query
             * "AN" matches "Anita" because "anita" contains "an".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                val resultList = if (charString.isEmpty()) {
                    mPopupList
                } else {
                    val filteredList = ArrayList<ListValue>()

                    for (name in mPopupList) {
                        if (name.textField!!.lowercase(Locale.getDefault())
                                .contains(charString.lowercase(Locale.getDefault()))
                        ) {
                            filteredList.add(name)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                try {


                    // If the cast fails, the error is logged and the shown list stays as it was.
                    mFilterPopupList = filterResults.values as ArrayList<ListValue>
                    notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The checked items of the whole list, shown or hidden by a search. Each result is a new
     * ListValue carrying only listValueID.
     */
    fun getData(): ArrayList<ListValue> {
        // The loop reads mPopupList rather than the filtered list, and the IDs come back in the
        // full list's order.
        val aArrayData = ArrayList<ListValue>()
        if (mPopupList.size > 0) {


            for (i in 0 until mPopupList.size) {
                val CP = mPopupList[i]
                val aTempModel = ListValue()

                if (CP.isCheck) {
                    aTempModel.listValueID = CP.listValueID
                    aArrayData.add(aTempModel)
                }
            }


        }
        return aArrayData
    }

    /**
     * Checked names are each followed by a comma, so "A" and "B" give "A,B,". An empty list, or
     * one with nothing checked, gives "".
     */
    fun getDataName(): String {
        try {
            var SB: StringBuilder? = null
            if (mPopupList.size > 0) {
                SB = StringBuilder()

                for (i in 0 until mPopupList.size) {
                    val CP = mPopupList[i]

                    if (CP.isCheck) {
                        SB.append(CP.textField)
                        SB.append(",")
                    }
                }


            }
            return SB?.toString() ?: ""


        } catch (e: Exception) {
            e.printStackTrace()

        }
        return ""
    }


    /**
     * Only the shown list is replaced. mPopupList is untouched, and getData still reports from it.
     */
    fun filterList(filteredNames: ArrayList<ListValue>) {
        try {
            mFilterPopupList = filteredNames
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The checkbox is looked up once per holder and reused on each bind.
         */
        val aMultiSelectionCH: CheckBox = itemView.findViewById(R.id.multi_selection_CH)
    }


}
