package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.helper.TKDbHelper

/**
 * Creates the record tables after the structure pull: one table per Module, named after its
 * InternalName and keyed by <InternalName>ID, with one TEXT column per Field of the module and the
 * system columns CreatedOn, CreatedBy, ModifiedOn, ModifiedBy, IsDeleted, IsLocal, IsActive.
 * A subgrid table also gets the key column of its parent module (<ParentInternalName>ID). Tables
 * that exist only gain the columns of fields added since.
 */
class TKCreateTable(private val mContext: Context) {

    fun createDynamicTables() {
        val aHelper = TKDbHelper(mContext)
        val db = aHelper.writableDatabase
        db.beginTransaction()
        try {
            val aModules = ArrayList<Pair<String, String>>()
            db.rawQuery("SELECT ModuleID, InternalName FROM Module WHERE IFNULL(InternalName,'') != ''", null).use { c ->
                while (c.moveToNext()) aModules.add(Pair(c.getString(0) ?: "", c.getString(1)))
            }
            for ((aModuleID, aName) in aModules) {
                aHelper.createTable(db, aName, aName + "ID", fields(db, aModuleID))
            }
            db.rawQuery(
                "SELECT s.InternalName, s.MobileSubgridModuleID, m.InternalName FROM MobileSubgrid s " +
                        "LEFT JOIN Module m ON m.ModuleID = s.ParentModuleID WHERE IFNULL(s.InternalName,'') != ''", null
            ).use { c ->
                val aSubgrids = ArrayList<Triple<String, String, String?>>()
                while (c.moveToNext()) aSubgrids.add(Triple(c.getString(0), c.getString(1) ?: "", c.getString(2)))
                aSubgrids
            }.forEach { (aName, aModuleID, aParent) ->
                aHelper.createTable(db, aName, aName + "ID", fields(db, aModuleID) + listOfNotNull(aParent?.let { it + "ID" }))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun fields(db: android.database.sqlite.SQLiteDatabase, moduleID: String): List<String> {
        val aList = ArrayList<String>()
        db.rawQuery("SELECT InternalName FROM Field WHERE ModuleID = ? AND IFNULL(InternalName,'') != ''", arrayOf(moduleID)).use { c ->
            while (c.moveToNext()) aList.add(c.getString(0))
        }
        return aList
    }
}
