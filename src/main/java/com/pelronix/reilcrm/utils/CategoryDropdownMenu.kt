package com.pelronix.reilcrm.utils

import android.content.Context
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.pojo.ContextMenu

/**
 * Drop-down menu of views or context actions: a popup listing [aCategories]; the caller sizes,
 * places and shows it and hears the picked item through setCategorySelectedListener.
 */
class CategoryDropdownMenu(aContext: Context?, aCategories: ArrayList<ContextMenu>) : PopupWindow(aContext) {

    private val mAdapter = CategoryDropdownAdapter(aContext!!, aCategories)

    init {
        val aList = RecyclerView(aContext!!)
        aList.layoutManager = LinearLayoutManager(aContext)
        aList.adapter = mAdapter
        aList.setBackgroundColor(ContextCompat.getColor(aContext, R.color.white))
        contentView = aList
    }

    fun setCategorySelectedListener(aListener: CategoryDropdownAdapter.CategorySelectedListener) {
        mAdapter.setCategorySelectedListener(aListener)
    }
}
