package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.ContextMenu
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.checklist.TKCheckListFragment
import com.pelronix.reilcrm.screens.checklist.TKViewCheckListFragment
import com.pelronix.reilcrm.utils.CategoryDropdownAdapter
import com.pelronix.reilcrm.utils.CategoryDropdownMenu
import com.pelronix.reilcrm.utils.Logger

/**
 * Fragment for editing a record of aObjectModule, identified by mPassId, with mFormID as the form.
 * Its category menu opens related screens through mFragmentManager.
 */
class TkEditFormTabController : Fragment(), videointerface {
    lateinit var aObjectModule: Module
    lateinit var mPassId: String
    private var mFragmentManager: TKFragmentManager? = null
    lateinit var mDBHelper: TKDbHelper
    var mFormID = ""
    private var mAllowDocument = ""
    val mLogger = Logger()


    // Builds the category dropdown from the form, activity, view and module contexts
    // and opens the screen picked from it.
    private fun showCategoryMenu(
        aToolbar: Toolbar,
        aFormContext: ArrayList<ContextMenu>,
        aIsActivityContext: ArrayList<ContextMenu>,
        aViewContext: ArrayList<ContextMenu>
    ) {
        try {
            // Entries appear in the order they are added. Task items from the view context come
            // first, then activity contexts and Checklists, then Documents, then Images & Videos,
            // then IM Wall, and last the other view contexts sorted by formName.
            val list: ArrayList<ContextMenu> = ArrayList()
            val listdocs: MutableList<ContextMenu> = ArrayList()
            // The listener reads these after the menu is built. An empty string means no matching
            // form context was found, so the tapped item's own mobileFormId is used. When several
            // form contexts match, the last one wins.
            var aImageFormId = ""
            var aDocsId = ""
            // The ContextMenu objects passed in are changed in place. displayName, type and
            // diaplayType are overwritten on the caller's instances.
            for (i in 0 until aViewContext.size) {
                val menu = aViewContext[i]
                if ((menu.formName == "Task")) {
                    menu.mobileFormId.toString()
                    menu.displayName = menu.formName
                    menu.type = "1"
                    menu.diaplayType = "1"
                    list.add(menu)
                }
            }
            if ((aObjectModule.allowActivity == "1")) {
                for (i in 0 until aIsActivityContext.size) {
                    val menu = aIsActivityContext[i]
                    // Items with these three internal names, and Task forms, are left out here.
                    // Task entries were already added from the view context.
                    if (!(menu.internalName.equals(
                            ("ImagesVideos")
                        )) && !(menu.internalName.equals(
                            ("Documents")
                        )) && !(menu.internalName.equals(
                            ("IMWallView")
                        )) && menu.formName != ("Task")
                    ) {
                        menu.displayName = menu.formName
                        menu.type = "1"
                        menu.diaplayType = "1"
                        // This flag alone decides whether the EntityContext extras are added when
                        // the item is picked.
                        menu.isActivityContext = true
                        list.add(menu)
                    }
                }
            }
            if ((aObjectModule.allowActivity == "1")) {
                if (aObjectModule.isAllowChecklist == "1") {
                    // For this fixed user type the Checklists entry is added without any
                    // assignment check. For other users it is added only if the record is assigned
                    // to them.
                    if ((TKHelper().getCurrentUserType()
                            .equals(("11100000-0000-0000-0000-111000000002"), ignoreCase = true))
                    ) {
                        val menu = ContextMenu()
                        menu.moduleId = aObjectModule.moduleID
                        menu.formName = (("Checklists"))
                        menu.internalName = aObjectModule.internalName
                        menu.displayName = (("Checklists"))
                        // Type "4" opens TKViewCheckListFragment in the listener below.
                        menu.type = "4"
                        menu.diaplayType = "1"
                        list.add(menu)
                    } else {
                        val aUserID = mDBHelper.checkAssignedToChecklist(
                            aObjectModule.internalName, mPassId
                        )
                        // Compares the user assigned to this record's checklist with the current
                        // login's user id. If they differ, no Checklists entry is shown.
                        if (aUserID == mDBHelper.getCurrentUserIDLogins(TKHelper().getCurrentUser())) {
                            val menu = ContextMenu()
                            menu.moduleId = aObjectModule.moduleID
                            menu.formName = (("Checklists"))
                            menu.internalName = aObjectModule.internalName
                            menu.displayName = (("Checklists"))
                            menu.type = "4"
                            menu.diaplayType = "1"
                            list.add(menu)
                        }
                    }
                }
            }

            // The Documents loop runs before the Images & Videos loop, so Documents is listed
            // above it.
            for (i in 0 until aFormContext.size) {
                val menu = aFormContext[i]
                if ((menu.formName == "Documents")) {
                    aDocsId = if (menu.mobileFormId != null) {
                        menu.mobileFormId.toString()
                    } else {
                        menu.mobileFormId.toString()
                    }
                    menu.displayName = menu.formName
                    menu.type = "1"
                    menu.diaplayType = "1"
                    list.add(menu)
                }
            }
            for (i in 0 until aFormContext.size) {
                val menu = aFormContext[i]
                if ((menu.formName == "Images & Videos")) {
                    aImageFormId = menu.mobileFormId.toString()
                    menu.displayName = menu.formName
                    menu.type = "1"
                    menu.diaplayType = "1"
                    list.add(menu)
                }
            }
            if ((aObjectModule.allowIMWall == "1")) {


                // IM Wall needs both the module flag and a positive check for this form. One type
                // "2" entry is added for each module whose internalName is IMWall.
                if (mDBHelper.checkFormIMWall(aObjectModule.moduleID, mFormID)) {
                    val mModuleList = mDBHelper.getModuleID("Module")
                    for (i in mModuleList.indices) {
                        if (mModuleList[i].internalName == ("IMWall")) {
                            val menu = ContextMenu()
                            menu.moduleId = mModuleList[i].moduleID
                            menu.formName = (("IM Wall"))
                            menu.internalName = mModuleList[i].internalName
                            menu.displayName = (("IM Wall"))
                            menu.type = "2"
                            menu.diaplayType = "1"
                            list.add(menu)
                        }
                    }
                }
            }
            // This is a sorted copy, so aViewContext keeps its order. Task entries are skipped
            // because they were added first, and IMWallView items are never listed.
            val lis = aViewContext.sortedWith(compareBy { it.formName })

            mLogger.e("lis", lis.toString())

            for (i in lis.indices) {
                val menu = lis[i]
                if (menu.formName != "Task") {
                    if (menu.internalName != "IMWallView") {
                        menu.displayName = menu.formName
                        menu.type = "1"
                        menu.diaplayType = "1"
                        list.add(menu)
                    }
                }
            }
            // Initialize the popup menu
            val categoryMenu = CategoryDropdownMenu(activity as Context?, list)
            categoryMenu.height = WindowManager.LayoutParams.WRAP_CONTENT
            categoryMenu.width = WindowManager.LayoutParams.WRAP_CONTENT
            categoryMenu.isOutsideTouchable = true
            categoryMenu.isFocusable = true
            categoryMenu.elevation = 5.0f
            categoryMenu.isClippingEnabled = true
            categoryMenu.setBackgroundDrawable(null)
            // On API 24 and up the popup is placed at window coordinates. Its top edge is the
            // toolbar's bottom: with the toolbar at y 63 and 56 px tall, the popup starts at y
            // 119.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val yOffset: Int
                val location = IntArray(2)
                aToolbar.getLocationInWindow(location)
                yOffset = location[1]
                categoryMenu.showAtLocation(
                    activity!!.window.decorView, Gravity.NO_GRAVITY,
                    yOffset + (aToolbar.width - TKHelper.pxFromDp(activity!!, 150)),
                    location[1] + aToolbar.height
                )
            } else {
                //for lower API versions.
                categoryMenu.showAsDropDown(aToolbar)
            }
            // update() applies these settings to the popup that is already showing.
            categoryMenu.overlapAnchor = true
            categoryMenu.update()

            // Set listener
            categoryMenu.setCategorySelectedListener(object : CategoryDropdownAdapter.CategorySelectedListener {
                override fun onCategorySelected(aPosition: Int, aContextMenu: ContextMenu?) {
                    try {
                        // Dismissed before navigating, so the popup does not stay over the new
                        // screen.
                        categoryMenu.dismiss()

                        val viewModuleObject =
                            mDBHelper.getViewModule("Module", aContextMenu!!.moduleId!!)
                        // Dispatch by type: "0" opens the add form, "1" a library or dynamic tab,
                        // "2" IM Wall, "3" checklist editing, "4" checklist view.
                        if (aContextMenu.type == "0") {
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("SCREEN"), aObjectModule.internalName)
                            bundle.putString(("type"), "2")
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            bundle.putString(
                                ("AssociatedMobileFormID"),
                                aContextMenu.mobileFormId
                            )
                            // These are case-insensitive substring checks, so "Images & Videos"
                            // matches "Images". Images is tested before Documents.
                            if (aContextMenu.displayName!!.contains("Images", ignoreCase = true)) {
                                bundle.putString(("IsLibrary"), "1")
                            } else if (aContextMenu.displayName!!.contains(
                                    "Documents",
                                    ignoreCase = true
                                )
                            ) {
                                bundle.putString(("IsLibrary"), "1")
                            } else {
                                bundle.putString(("IsLibrary"), "0")
                            }
                            mFragmentManager!!.updateContent(
                                TkAddFormTabController(),
                                ("TkAddFormTabController"),
                                bundle
                            )
                        } else if (aContextMenu.type == "1") {
                            // Same name tests as above. Anything that is neither Images nor
                            // Documents falls through to the dynamic tab.
                            if (aContextMenu.displayName!!.contains("Images", ignoreCase = true)) {
                                val bundle = Bundle()
                                bundle.putString(("business_ID"), mPassId)
                                bundle.putSerializable(
                                    ("from_Module"),
                                    aObjectModule
                                )
                                bundle.putString(("InternalName"), aContextMenu.internalName)
                                // Prefers the form id captured while the menu was built over the
                                // tapped item's own id.
                                if (aImageFormId != "") {
                                    bundle.putString(("AssociatedMobileFormID"), aImageFormId)
                                } else {
                                    bundle.putString(
                                        ("AssociatedMobileFormID"),
                                        aContextMenu.mobileFormId
                                    )
                                }
                                bundle.putSerializable(("pass_Module"), viewModuleObject)
                                mFragmentManager!!.updateContent(
                                    TKImageVideoManager(),
                                    ("TKImageVideoManager"), bundle
                                )
                            } else if (aContextMenu.displayName!!.contains(
                                    "Documents",
                                    ignoreCase = true
                                )
                            ) {
                                val bundle = Bundle()
                                bundle.putString(("business_ID"), mPassId)
                                bundle.putSerializable(("from_Module"), aObjectModule)
                                bundle.putString(("InternalName"), aContextMenu.internalName)
                                if (aDocsId != "") {
                                    bundle.putString(("AssociatedMobileFormID"), aDocsId)
                                } else {
                                    bundle.putString(
                                        ("AssociatedMobileFormID"),
                                        aContextMenu.mobileFormId
                                    )
                                }
                                bundle.putSerializable(("pass_Module"), viewModuleObject)
                                mFragmentManager!!.updateContent(
                                    TKDocumentManager(),
                                    ("TKDocumentManager"), bundle
                                )
                            } else {
                                // The edit list is stored under the back-stack count as it is
                                // before the next screen is pushed.
                                mContextBool = true
                                (activity as TKMainActivity).putEditBackStackHashMap(
                                    mFragmentManager!!.mBackStackCount.toString(),
                                    aCommonEditArrayList
                                )
                                val bundle = Bundle()
                                bundle.putString(("business_ID"), mPassId)
                                bundle.putString(("SCREEN"), aObjectModule.internalName)
                                bundle.putString(
                                    ("AssociatedMobileFormID"),
                                    aContextMenu.mobileFormId
                                )
                                bundle.putString(
                                    ("mobile_view"),
                                    aContextMenu.mobileFormId
                                )
                                bundle.putSerializable(("pass_Module"), viewModuleObject)
                                bundle.putString(("type"), "2")
                                bundle.putSerializable(("from_Module"), aObjectModule)
                                // Task extras are added only when the module allows tasks and the
                                // form name is Task, ignoring case.
                                if (aObjectModule.isAllowTask == "1") {
                                    if ((aContextMenu.formName.equals(
                                            "Task",
                                            ignoreCase = true
                                        ))
                                    ) {
                                        bundle.putString(("Task"), "Task")
                                        bundle.putSerializable(("Task Module"), aObjectModule)
                                    }
                                }
                                if (aContextMenu.isActivityContext) {
                                    bundle.putString(("EntityContext"), "EntityContext")
                                    bundle.putSerializable(("EntityModule"), aObjectModule)
                                }
                                mFragmentManager!!.updateContent(
                                    TKDynamicTabController(),
                                    ("TKDynamicTabController"),
                                    bundle
                                )
                            }
                        } else if (aContextMenu.type == "2") {
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("InternalName"), aContextMenu.internalName)
                            bundle.putString(
                                ("AssociatedMobileFormID"),
                                aContextMenu.mobileFormId
                            )
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            mFragmentManager!!.updateContent(
                                TKIMWallFragment(),
                                ("TKIMWallFragment"), bundle
                            )
                        } else if (aContextMenu.type == "3") {
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("InternalName"), aContextMenu.internalName)
                            // Type "3" uses this screen's form id, not the item's mobileFormId.
                            bundle.putString(("AssociatedMobileFormID"), mFormID)
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            mFragmentManager!!.updateContent(
                                TKCheckListFragment(),
                                ("TKCheckListFragment"), bundle
                            )
                        } else if (aContextMenu.type == "4") {
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putString(("pass_record_name"), mPassName)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("InternalName"), aContextMenu.internalName)
                            bundle.putString(
                                ("AssociatedMobileFormID"),
                                aContextMenu.mobileFormId
                            )
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            bundle.putString(("Document"), mAllowDocument)
                            mLogger.e("RecordData", "" + TKEditFormFragment().aListItem)
                            mFragmentManager!!.updateContent(
                                TKViewCheckListFragment(),
                                ("TKViewCheckListFragment"), bundle
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
