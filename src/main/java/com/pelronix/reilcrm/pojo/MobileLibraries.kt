/*
 * Data class pairing module, record and form-field IDs with a local file path; only isSubgrid may
 * be omitted, defaulting false.
 */
package com.pelronix.reilcrm.pojo

data class MobileLibraries(
        var MobileLibrariesID: String,
        var ModuleID: String,
        var ModuleInternalName: String,
        var RecordID: String,
        var MobileFormFieldID: String,
        var FileType: String,
        var LocalFilePath: String,
        var IsDeleted: String,
        var isSubgrid: Boolean = false)
