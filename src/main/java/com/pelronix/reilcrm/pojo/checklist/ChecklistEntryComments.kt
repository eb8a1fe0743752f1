package com.pelronix.reilcrm.pojo.checklist

import java.io.Serializable

class ChecklistEntryComments : Serializable {
    var ChecklistEntryCommentsID: String? = null
    var ChecklistEntryID: String? = null
    var ChecklistID: String? = null
    var Comments: String? = null
    var IsDeleted: String? = null
    var CreatedBy: String? = null
    var CreatedOn: String? = null
    var ModifiedOn: String? = null
    var ModifiedBy: String? = null
    var DeletedOn: String? = null
    var DeletedBy: String? = null
    /**
     * IsLocal is a String, not a Boolean, so any test on it is a text comparison that must allow
     * for null.
     */
    var IsLocal: String? = null

}
