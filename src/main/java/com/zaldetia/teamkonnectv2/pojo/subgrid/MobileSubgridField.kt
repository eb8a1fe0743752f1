/*
 * Holds one subgrid field's placement, flags and audit values; as a Serializable data class,
 * instances can pass through Java serialization and compare by value.
 */
package com.zaldetia.teamkonnectv2.pojo.subgrid

import java.io.Serializable

/**
 * Every property except showTotalView is a nullable String defaulting to empty, so flags and grid
 * positions such as RowNo or ColumnSpan arrive as text and must be parsed before use.
 */
data class MobileSubgridField(

        var MobileSubgridID: String? = "",
        var MobileSubgridFieldID: String? = "",
        var MobileSubgridColumnID: String? = "",
        var FieldID: String? = "",

        var SourceFieldID: String? = "",
        var AssignToFieldID: String? = "",
        var IsAutoCreate: String? = "",
        var IsReadOnly: String? = "",
        var IsReferenced: String? = "",
        var RowNo: String? = "",
        var ColumnNo: String? = "",
        var RowSpan: String? = "",
        var ColumnSpan: String? = "",
        var Alignment: String? = "",
        var CreatedOn: String? = "",
        var CreatedBy: String? = "",
        var ModifiedOn: String? = "",
        var ModifiedBy: String? = "",
        var IsDeleted: String? = "",

        var DeletedOn: String? = "",

        var DeletedBy: String? = "",
        var IsAllowSubTotal: String? = "",
        var showTotalView: Boolean = false,

        ) : Serializable
