/*
 * Describes a file attached to a module record, with its URL, name, notes and download ID.
 */
package com.pelronix.reilcrm.pojo

import java.io.Serializable

class Documents : Serializable {

    var DownloadID :Int =0
    var ModuleID: String? = null
    var ModuleName: String? = null
    var ModuleInternalName: String? = null
    var RecordID: String? = null
    var ImagesVideosID: String? = null
    var FileURL: String? = null
    var FileName: String? = null
    /**
     * Starts as an empty list, not null.
     */
    var FileURLlist = ArrayList<String>()
    var Notes: String? = null
    var ParentModuleName: String? = null

}
