package com.pelronix.reilcrm.adapter.subgrid

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.subgrid.subTotal

/**
 * The totals row of a subgrid: one line per summed column, its field name and the sum, shown with
 * the field's decimal places for decimal and money fields and grouped when the field is comma
 * separated.
 */
class TKSubGridTotalAdapter(private val mContext: Context, aList: ArrayList<subTotal>?) :
    RecyclerView.Adapter<TKSubGridTotalAdapter.ViewHolder>() {

    private val mList = ArrayList<subTotal>()

    init {
        if (aList != null) mList.addAll(aList)
    }

    /** Shows these totals instead of the earlier ones. */
    fun update(aList: ArrayList<subTotal>) {
        mList.clear()
        mList.addAll(aList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.inflate_subgrid_total_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val aTotal = mList[position]
        val aField = aTotal.aField
        val aHelper = TKHelper()
        var aValue = if (aTotal.aFieldSubType?.internalName in listOf("Decimal", "SmallMoney", "BigMoney")) {
            aHelper.convertDecimalValue(aTotal.aFieldValue.toString(), aField?.decimalPlace)
        } else {
            aHelper.doubleConverTOString(aTotal.aFieldValue.toString())
        }
        if (aField?.isCommaSeperated == "1") aValue = aHelper.getIndianCurrencyFormat(aValue)
        holder.tvName.text = aTotal.aFieldName ?: ""
        holder.tvValue.text = aValue
    }

    override fun getItemCount(): Int = mList.size

    class ViewHolder(aView: View) : RecyclerView.ViewHolder(aView) {
        val tvName: TextView = aView.findViewById(R.id.tv_total_name)
        val tvValue: TextView = aView.findViewById(R.id.tv_total_value)
    }
}
