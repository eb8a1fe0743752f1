/*
 * Holds one mobile subgrid column record as plain string fields that Java serialization can write
 * and read whole.
 */
package com.zaldetia.teamkonnectv2.pojo.subgrid

import java.io.Serializable

/**
 * Every field is a String that defaults to empty, so Kotlin also generates a no-argument
 * constructor.
 */
data class MobileSubgridColumn(
var MobileSubgridColumnID : String = "",
var MobileSubgridID : String = "",
var ColumnNo : String = "",
var Width : String = "",
var CreatedOn : String = "",
var CreatedBy : String = "",
var ModifiedOn : String = "",
var ModifiedBy : String = "",
var IsDeleted : String = "",
var DeletedOn : String = "",
var DeletedBy : String = ""
) : Serializable
