/*
 * Shows one row per KPI weightage entry, with a tinted colour dot, a title and a from-to value
 * range. The adapter reads the list it was given at construction and keeps a reference to it, not
 * a copy. The context passed in is replaced by the parent's context when rows are created. Each
 * bind reads four getters from the entry at that position and writes them straight into the row's
 * views.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.checklist.ChecklistKPIWeightage

import java.util.ArrayList

class TKChecklistKpiStatusAdapter() : RecyclerView.Adapter<TKChecklistKpiStatusAdapter.ViewHolder>() {

    private lateinit var mChecklistKPIWeightage: ArrayList<ChecklistKPIWeightage>
    private lateinit var mContext: Context


    /**
     * The context must be non-null: the !! throws NullPointerException before the list is stored.
     */
    constructor(aContext: Context?, aChecklistKPIWeightage: ArrayList<ChecklistKPIWeightage>) : this() {
        mContext = aContext!!
        mChecklistKPIWeightage = aChecklistKPIWeightage
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val lInflatengr = LayoutInflater.from(mContext).inflate(R.layout.checklist_kpi_status_type, parent, false);
        return ViewHolder(lInflatengr)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCircleColor: ImageView = itemView.findViewById(R.id.img_circle_color)
        val tvStatusName: TextView = itemView.findViewById(R.id.tv_status_name)
        val tvFromValue: TextView = itemView.findViewById(R.id.tv_status_fromvalue)
        val tvToValue: TextView = itemView.findViewById(R.id.tv_status_tovalue)
    }

    /**
     * Gives the list size, so an empty list reports 0 rows; reading the lateinit list before a
     * constructor has set it throws.
     */
    override fun getItemCount(): Int {
        return if (mChecklistKPIWeightage.size > 0) {
            mChecklistKPIWeightage.size;
        } else {
            0;
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse,
            // so the title and range for that row are never set and keep whatever a recycled
            // holder showed before.
            holder.imgCircleColor.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mChecklistKPIWeightage[position].getKPIColour())))
            holder.tvStatusName.text = mChecklistKPIWeightage[position].getKPITitle();
            holder.tvFromValue.text = mChecklistKPIWeightage[position].getFromValue();
            holder.tvToValue.text = mChecklistKPIWeightage[position].getToValue();
        } catch (ex: Exception) {
            ex.printStackTrace();
        }
    }

}
