package com.pelronix.reilcrm.pojo.checklist

import java.io.Serializable

/**
 * Java serialization stores fields by name, so renaming one breaks reading instances stored
 * earlier.
 */
class ChecklistEntryCoreMultiple : Serializable {

    var ChecklistEntryCoreMultipleID: String? = null
    var ChecklistEntryCoreID: String? = null
    var CoreValue: String? = null
    var IsDeleted: String? = null
    var CreatedOn: String? = null
    var CreatedBy: String? = null
    var ModifiedOn: String? = null
    var ModifiedBy: String? = null
    var IsLocal: String? = null


}
