/*
 * Drives paging for TKDynamicList. When the endless-scroll base class asks for more items, it
 * compares the page limit it was given with the list's current offset. It then either shows the
 * progress row and requests the next page, or hides that row. It reads and changes the list's
 * adapter and fields directly.
 */
package com.pelronix.reilcrm.screens

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.listener.EndlessRecyclerViewScrollListener
import com.pelronix.reilcrm.pojo.view.SubgridView

class TKDynamicListScrollListener(
    private val dynamicList: TKDynamicList,
    private val aTotalPage: Int,
    private val aSubgridFieldList: ArrayList<SubgridView>?,
    private val myLayoutManager: LinearLayoutManager,
    layoutManager: LinearLayoutManager
) : EndlessRecyclerViewScrollListener(layoutManager)
{
    public override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
    {
        try
        {
            // When the total count is zero or less, nothing happens: no progress row appears and
            // no page is requested.
            if (dynamicList.aSimpleListTotalCount > 0)
            {
                // Next pages are fetched while the offset has not passed aTotalPage. After that only
                // the progress row is hidden.
                if (aTotalPage >= dynamicList.getOffSet())
                {
                    dynamicList.mSimpleListAdapter!!.setProgressBarVisibility(true)
                    // The refresh is posted to the list view so that it runs after the current
                    // scroll callback rather than during it.
                    dynamicList.mContactList!!.post(Runnable {
                        dynamicList.mSimpleListAdapter!!.notifyDataSetChanged()
                    })

                    // Only when a filter is active are these two calls made, before the next page
                    // is requested.
                    if(dynamicList.mFilterID != "")
                    {
                        dynamicList.GetActionColorView()
                        dynamicList.CheckFilterCondtion_View()
                    }
                    dynamicList.loadNextDataFromApi(aSubgridFieldList!!)
                }
                else
                {
                    // For example, with aTotalPage 3, an offset of 2 fetches another page, while
                    // an offset of 4 only clears the progress row.
                    dynamicList.mSimpleListAdapter!!.setProgressBarVisibility(false)
                    dynamicList.mContactList!!.post(Runnable {
                        dynamicList.mSimpleListAdapter!!.notifyDataSetChanged()
                    })
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }


}
