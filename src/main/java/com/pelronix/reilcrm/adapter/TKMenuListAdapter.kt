/*
 * Backs the navigation drawer's ExpandableListView. Each Module in ListTitle is a group, and
 * ListDetail maps that same Module to the strings shown as its children. A group row gets its icon
 * in one of two ways: four internalName values use bundled drawables, and any other value gets a
 * path from TKHelper that Glide loads. Group rows show menuSelect through an icon tint and a
 * background, and a selected row writes its moduleID to TKPrefs while it is drawn. Group and child
 * IDs are plain positions, and hasStableIds is false.
 */
package com.pelronix.reilcrm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import java.util.LinkedHashMap

/**
 * To show all the menu ,We are using this adapter
 * In Slidding Menu / Navigation Drawer
 */
@Suppress("DEPRECATION", "UNREACHABLE_CODE")
class TKMenuListAdapter(
    val mContext: Context,
    private val ListTitle: ArrayList<Module>,
    private val ListDetail: LinkedHashMap<Module, List<String>>
) : BaseExpandableListAdapter() {

    private val mTKHelper = TKHelper()
    /**
     * Positions index ListTitle directly, so the order of ListTitle is the order of groups in the
     * drawer.
     */
    override fun getGroup(groupPosition: Int): Any {
        return ListTitle[groupPosition]
    }

    override fun getGroupCount(): Int {
        return ListTitle.size
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpended: Boolean,
        view: View?,
        parent: ViewGroup?
    ): View {
        val groupTitle = getGroup(groupPosition) as Module
        // The list's recycled row is reused when it passes one; otherwise the layout is inflated
        // with no parent.
        val convertView = view ?: (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.layout_inflate_list_group,
            null
        )
        val tvModuleName = convertView.findViewById<TextView>(R.id.inflate_nav_group_menu_title)
        val ivArrow = convertView.findViewById<ImageView>(R.id.inflate_nav_group_indicator)
        val imgModule = convertView.findViewById<ImageView>(R.id.inflate_nav_group_menu_image)
        val mLayout = convertView.findViewById<RelativeLayout>(R.id.inflate_nav_group_menu_layout)
        val tvAppVersion = convertView.findViewById<TextView>(R.id.tv_app_version)

        // For the module with exactly this ID, the name text is not set here.
        if (groupTitle.moduleID != "15100000-0000-0000-0000-151000000008")
            tvModuleName.text = groupTitle.moduleName

        //Set Image Based on internal Name
        tvAppVersion.visibility = View.GONE
        // Logout, Sync, Profile and Settings map to bundled drawables; any other internalName goes
        // through the module icon lookup.
        when (groupTitle.internalName) {
            "Logout" -> {
                imgModule.setImageResource(R.drawable.ic_logout)
                // Visibility is reset to GONE before this when, so a recycled Logout row does not
                // leave the version text showing on another group.
                tvAppVersion.visibility = View.VISIBLE
            }
            "Sync" -> imgModule.setImageResource(R.drawable.ic_sync)
            "Profile" -> imgModule.setImageResource(R.drawable.ic_doctor)
            "Settings" -> imgModule.setImageResource(R.drawable.ic_settings)
            else -> {
                try {
                    tvAppVersion.visibility = View.GONE
                    // A null iconID or an empty icon path shows the default ic_business icon.
                    val aIconPath = mTKHelper.getModuleIconsFromInternal(groupTitle.iconID ?: "", mContext)
                    // While Glide loads, it draws ic_business. DiskCacheStrategy.ALL keeps both
                    // the source image and the decoded result on disk.
                    if (aIconPath.isNotEmpty()) {

                        Glide.with(mContext)
                            .load(aIconPath)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_business)
                            .into(imgModule!!)

                    } else {
                        // Clearing cancels any Glide load still pending on this recycled
                        // ImageView, so that load cannot later replace the default icon.
                        Glide.with(mContext).clear(imgModule)
                        imgModule.setImageResource(R.drawable.ic_business)
                    }
                } catch (e: Exception) {
                    // A failure in the icon lookup or load is only logged, and the row keeps
                    // whatever image it already had.
                    e.printStackTrace()
                }
            }
        }

        //Arrow Rotation
        if (isExpended) {
            // The indicator is flipped 180 degrees while the group is expanded and reset when it
            // is collapsed.
            ivArrow.rotation = 180f
        } else {
            ivArrow.rotation = 0f
        }

        //region Group Selection set
        if (ListTitle[groupPosition].menuSelect) {
            // The save happens each time a selected row is drawn, so the preference holds the last
            // selected non-Settings moduleID that was drawn. Settings is never stored.
            if (!groupTitle.internalName.equals("Settings")) {

                TKPrefs.putString(
                    "NAVIGATION_SELECTED_MENU",
                    "${ListTitle[groupPosition].moduleID}"
                )
            }
            // The tint also applies to images loaded by Glide, because the color filter belongs to
            // the ImageView.
            imgModule.setColorFilter(ContextCompat.getColor(mContext, R.color.color_highlight))
            mLayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_active))
        } else {
            imgModule.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_font))
            mLayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_white))
        }
        //endregion
        if (ListDetail[groupTitle].isNullOrEmpty()) {
            ivArrow.visibility = View.GONE
        } else {
            ivArrow.visibility = View.VISIBLE
        }

        return convertView
    }



    override fun getChildrenCount(groupPosition: Int): Int {
        // The !! throws if a Module in ListTitle has no key in ListDetail, so every group needs an
        // entry, even if that entry is an empty list.
        return ListDetail[ListTitle[groupPosition]]!!.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return ListDetail[ListTitle[groupPosition]]!![childPosition]
    }



    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        view: View?,
        parent: ViewGroup?
    ): View {

        // Child icons are chosen by the title string itself, not by the parent Module.
        val childTitle = getChild(groupPosition, childPosition) as String
        var convertView = view
        if (convertView == null) {
            val layout = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layout.inflate(R.layout.layout_inflate_list_child, null)
        }
        val tvChildOption = convertView!!.findViewById<TextView>(R.id.inflate_nav_child_menu_title)
        val tvChildOptionImg = convertView.findViewById<ImageView>(R.id.inflate_nav_child_menu_image)
        val tvAppVersion = convertView.findViewById<TextView>(R.id.tv_app_version)
        tvChildOption.text = childTitle

        // Child icons always get the gray tint, because child rows have no selected state.
        tvChildOptionImg.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_font))

        tvAppVersion.visibility = View.GONE
        try {
            // Profile children use ic_contact, while Profile groups use ic_doctor. Any unlisted
            // title falls back to ic_settings.
            when (childTitle) {
                "Logout" -> {
                    tvChildOptionImg.setImageResource(R.drawable.ic_logout)
                    tvAppVersion.visibility = View.VISIBLE
                }
                "Sync" -> tvChildOptionImg.setImageResource(R.drawable.ic_sync)
                "Profile" -> tvChildOptionImg.setImageResource(R.drawable.ic_contact)
                "Settings" -> tvChildOptionImg.setImageResource(R.drawable.ic_settings)
                else -> {
                    tvChildOptionImg.setImageResource(R.drawable.ic_settings)
                    tvAppVersion.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return convertView
    }

    /**
     * Because IDs are positions and hasStableIds is false, the list does not carry expansion or
     * selection across data changes by ID.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row reports itself as selectable, so child clicks reach the list's listener.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }




}
