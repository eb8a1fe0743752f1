package com.pelronix.reilcrm.pojo.checklist

import java.io.Serializable

class ChecklistEntry : Serializable {

    var ChecklistEntryID: String? = null
    var ChecklistID: String? = null
    var ModuleID: String? = null
    var RecordID: String? = null
    /**
     * The KPI total is text and starts null. Parse it before adding, because "2" + "3" gives "23".
     */
    var ChecklistKPITotal: String? = null
    var IsDeleted: String? = null
    var CreatedOn: String? = null
    var CreatedBy: String? = null
    var ModifiedOn: String? = null
    var ModifiedBy: String? = null
    var DeletedOn: String? = null
    var DeletedBy: String? = null
    var IsCompleted: String? = null
    var CompletedBy: String? = null
    var CompletedOn: String? = null
    var IsNotesAccepted: String? = null
    var NotesAcceptedBy: String? = null
    var NotesAcceptedOn: String? = null
    var IsLocal: String?  = null


}
