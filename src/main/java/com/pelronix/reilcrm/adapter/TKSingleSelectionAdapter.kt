package com.pelronix.reilcrm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.ListValue

/**
 * Single choice over list values with RadioButtons. The chosen row carries isCheck; rows the caller
 * pre-marks start chosen. Filtered lists hold the same ListValue objects, so the choice survives a
 * search.
 */
class TKSingleSelectionAdapter(val mContext: FragmentActivity, val mPopupList: ArrayList<ListValue>) :
    RecyclerView.Adapter<TKSingleSelectionAdapter.ViewHolder>() {

    private var mFilterPopupList = mPopupList

    /** Set false by the paged lookup when no further page comes (the row layout has no progress bar). */
    var isSpinnerVisible = true

    /** The chosen row's text ("" when none), also read as the property dataName. */
    @get:JvmName("dataNameValue")
    val dataName: String
        get() = getDataName()

    /** The chosen row's ListValueID ("" when none), also read as the property dataID. */
    @get:JvmName("dataIDValue")
    val dataID: String
        get() = getDataID()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.infalte_single_choice_filter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val aListValue = mFilterPopupList[position]
        holder.aSingleSelectionRD.text =
            if (aListValue.surName.isNullOrEmpty()) aListValue.textField else aListValue.textField + " " + aListValue.surName
        holder.aSingleSelectionRD.isChecked = aListValue.isCheck
        holder.aSingleSelectionRD.setOnClickListener {
            // One choice in the whole list, shown or filtered out.
            for (aItem in mPopupList) aItem.isCheck = false
            for (aItem in mFilterPopupList) aItem.isCheck = false
            aListValue.isCheck = true
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mFilterPopupList.size
    }

    fun getDataName(): String {
        return mPopupList.firstOrNull { it.isCheck }?.textField ?: ""
    }

    fun getDataID(): String {
        return mPopupList.firstOrNull { it.isCheck }?.listValueID ?: ""
    }

    /** Shows only these rows; the full list stays for the choice. */
    fun filterList(filteredNames: ArrayList<ListValue>) {
        mFilterPopupList = filteredNames
        notifyDataSetChanged()
    }

    /** Appends the next page of rows. */
    fun update(aList: ArrayList<ListValue>) {
        mPopupList.addAll(aList)
        mFilterPopupList = mPopupList
        notifyDataSetChanged()
    }

    fun setProgressBarVisibility(visibility: Boolean) {
        isSpinnerVisible = visibility
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val aSingleSelectionRD: RadioButton = itemView.findViewById(R.id.single_selection_RD)
    }
}
