package com.pelronix.reilcrm.screens

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.ContextMenu
import com.pelronix.reilcrm.utils.ExportDB
import com.pelronix.reilcrm.utils.TKSecurityRole

class TkEditFormTabController : Fragment(), videointerface {
    private var mContext : Context? = null
    private var mFragmentManager: TKFragmentManager? = null
    lateinit var mView : View
    private var aNotificationFrom : Boolean = false

    private fun clickListener() {
        mView.findViewById<ImageView>(R.id.common_nav_save_img).setOnClickListener {
            //Copy the app database to external storage
            ExportDB.copyAppDbToExternalStorage(activity as Context)
            val aHelper = TKHelper()
            aHelper.hideKeyboard(mContext!!)
            mView.findViewById<ImageView>(R.id.common_nav_save_img).invalidate()
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = false
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = false
            insertFormDetail()

        }

        mView.findViewById<ImageView>(R.id.common_nav_more_img).setOnClickListener {
            var aContextmenu: ArrayList<ContextMenu>
            var aViewContextmenu: ArrayList<ContextMenu>
            val aCategoryList = mDBHelper.getContextMobileForm("FieldLookup", aObjectModule.moduleID!!)
            val aSecurityRole = TKSecurityRole(activity!!).securityRole
            val aSecurityRoleID = aSecurityRole?.securityRoleID
            aContextmenu = ArrayList<ContextMenu>()
            val aActivityContextMenu = ArrayList<ContextMenu>()
            aViewContextmenu = ArrayList<ContextMenu>()

            var aFormContext: ArrayList<ContextMenu>?
            var aViewContext: ArrayList<ContextMenu>?
            val aStr = StringBuilder()

            val includeTabs = resources.getBoolean(R.bool.isTablet)
            if(TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                for (aForm in aCategoryList) {
                    if(includeTabs) {
                        aFormContext = mDBHelper.getAdminFormContextMenu("MobileForm", aForm, "0")
                    }else{
                        aFormContext = mDBHelper.getAdminFormContextMenu("MobileForm", aForm, "1")
                        aContextmenu.addAll(aFormContext)
                    }
                    if(includeTabs && aFormContext.isEmpty()){
                        aFormContext = mDBHelper.getAdminFormContextMenu("MobileForm", aForm, "1")
                        aContextmenu.addAll(aFormContext)
                    }else if(includeTabs && aFormContext.size > 0){
                        aContextmenu.addAll(aFormContext)
                    }
                    aViewContext = mDBHelper.getViewContextMenu("MobileView",aForm)
                    aViewContextmenu.addAll(aViewContext)
                }
            } else {
                if(aCategoryList.isNotEmpty() && aCategoryList.size > 0) {
                    for (i in 0 until aCategoryList.size) {
                        aStr.append("'" + aCategoryList[i] + "'")
                        aStr.append(",")
                    }
                    val listSelection = TKHelper().removeLastChar(aStr.toString())

                    if (listSelection.isNotEmpty()) {
                        if(includeTabs) {
                            aContextmenu.addAll(mDBHelper.getTabFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                            if(aContextmenu.isEmpty() && aContextmenu.size == 0){
                                aContextmenu.addAll(mDBHelper.getFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                            }
                        }else{
                            aContextmenu.addAll(mDBHelper.getFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                        }
                        aViewContextmenu.addAll(mDBHelper.getCurrentViewContextMenu("MobileView",listSelection, aSecurityRoleID))
                    }
                }
            }
            if (aObjectModule.allowImage == "1") {
                // Add Image option in more menu
                val aLibraryModuleList = mDBHelper.getLibraryModules("Module", "ImagesVideos")
                if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                    for (i in 0 until aLibraryModuleList.size) {
                        var aTempContext: ArrayList<ContextMenu>
                        if(includeTabs) {
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("0", "ImagesVideos")
                        }else{
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "ImagesVideos")
                        }
                        if(includeTabs && aTempContext.isEmpty()){
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "ImagesVideos")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        var aLibModuleLayouts = aTempContext
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout
                        }
                        aLibModuleLayouts = mDBHelper.getAdminViewLibContextMenu("ImagesVideos")
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        if (!aContextmenu.containsAll(aTempContext)) {
                            aContextmenu.addAll(aTempContext)
                        }
                    }
                } else {
                    for (i in 0 until aLibraryModuleList.size) {
                        var aModuleLayouts: java.util.ArrayList<ContextMenu>
                        if(includeTabs) {
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "0")
                        }else{
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        if(includeTabs && aModuleLayouts.isEmpty()){
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        for ((j, aObj) in aModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aModuleLayouts[j] = aLibModuleLayout

                        }
                        var aLibModuleLayouts: java.util.ArrayList<ContextMenu> = mDBHelper.getSecViewLibContextMenu("MobileView",aLibraryModuleList[i].moduleID!!)
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        if (!aContextmenu.containsAll(aModuleLayouts)) {
                            aContextmenu.addAll(aModuleLayouts)
                        }
                    }
                }
            }

            if (aObjectModule.isAllowTask == "1") {
                //Task context menu add to view context menu
                val aTaskModuleID = mDBHelper.getModuleTaskID("Module")
                for (taskModule in aTaskModuleID) {
                    aViewContextmenu.addAll(mDBHelper.getAdminTaskContextMenu2("MobileView",taskModule.moduleID!!))
                }

            }
            if (aObjectModule.allowDocument == "1") {
                // Add Document option in more menu
                val aLibraryModuleList = mDBHelper.getLibraryModules("Module", "Documents")
                if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                    for (i in 0 until aLibraryModuleList.size) {
                        var aTempContext: ArrayList<ContextMenu>
                        if(includeTabs) {
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("0", "Documents")
                        }else{
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "Documents")
                        }
                        if(includeTabs && aTempContext.isEmpty()){
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "Documents")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        var aLibModuleLayouts = aTempContext
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        aLibModuleLayouts = mDBHelper.getAdminViewLibContextMenu("Documents")
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        if (!aContextmenu.containsAll(aTempContext)) {
                            aContextmenu.addAll(aTempContext)
                        }
                    }
                } else {
                    for (i in 0 until aLibraryModuleList.size) {
                        var aModuleLayouts: ArrayList<ContextMenu>
                        if(includeTabs) {
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "0")
                        }else{
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        if(includeTabs && aModuleLayouts.isEmpty()){
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        for ((j, aObj) in aModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aModuleLayouts[j] = aLibModuleLayout
                        }
                        val aLibModuleLayouts = mDBHelper.getSecViewLibContextMenu("MobileView",aLibraryModuleList[i].moduleID!!)
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        if (!aContextmenu.containsAll(aModuleLayouts)) {
                            aContextmenu.addAll(aModuleLayouts)
                        }
                    }
                }
            }
            if (aObjectModule.allowActivity == "1") {
                //Lay out adding in activity
                try {
                    val aModuleShowInContext = mDBHelper.getModuleShowInContext("Module",aObjectModule.moduleID!!)
                    for (i in 0 until aModuleShowInContext.size) {
                        aStr.append("'" + aModuleShowInContext[i].moduleID + "'")
                        aStr.append(",")
                    }
                    var listSelection = TKHelper().removeLastChar(aStr.toString())
                    if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                        for(i in 0 until aModuleShowInContext.size){
                            val aModuleActivityContext =  mDBHelper.getIsActivityContextMenu("MobileView", aModuleShowInContext[i].moduleID!!)
                            aActivityContextMenu.addAll(aModuleActivityContext)
                        }
                    } else if(listSelection.length > 0){
                        val activityModuleIDS = TKHelper().stringToArray(listSelection,",")
                        if(includeTabs) {
                            for(i in 0 until activityModuleIDS.size) {
                                aActivityContextMenu.addAll(mDBHelper.getTabIsActivityFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                            }
                            if(aActivityContextMenu.isEmpty() && aActivityContextMenu.size == 0){
                                for(i in 0 until activityModuleIDS.size) {
                                    aActivityContextMenu.addAll(mDBHelper.getIsActivityFormContextMenuSecurity("MobileForm", activityModuleIDS[i], aSecurityRoleID))
                                }
                            }
                        } else {
                            for(i in 0 until activityModuleIDS.size) {
                                aActivityContextMenu.addAll(mDBHelper.getIsActivityFormContextMenuSecurity("MobileForm", activityModuleIDS[i], aSecurityRoleID))
                            }
                        }
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            showCategoryMenu(mView.findViewById<Toolbar>(R.id.common_toolbar_nav),aContextmenu,aActivityContextMenu, aViewContextmenu)
        }

        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
            if(aNotificationFrom){
                mFragmentManager!!.onBackPress()
            } else {
                mFragmentManager!!.onBackPress()
            }
        }
    }
}
