/*
 * Holds one mobile subgrid's configuration as a flat record of nullable strings. Ids, names, row
 * and column sizes, audit stamps and yes/no flags are all kept as text, and the code does no
 * parsing or validation.
 */
package com.zaldetia.teamkonnectv2.pojo.subgrid

import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy cover every constructor property, and
 * Serializable allows Java object serialization. Some flags, such as IsLinkedModule and
 * IsEnableRowReOrder, default to "0", while the rest default to an empty string, so callers should
 * check for both values and for null.
 */
data class MobileSubgrid(
        var MobileSubgridID:String? = "",
        var ParentModuleID:String? = "",
        var ParentFieldID:String? = "",
        var MobileSubgridModuleID:String? = "",
        var FieldSubTypeID:String? = "",
        var LinkedModuleID:String? = "",
        var LinkedModuleViewID:String? = "",
        var MobileSubgridName:String? = "",
        var InternalName:String? = "",
        var Description:String? = "",
        var Rows:String? = "",
        var Columns:String? = "",
        var IsActive:String? = "",
        var IsSystem:String? = "",
        var IsMultiselect:String? = "",
        var IsAdd:String? = "",
        var IsEdit:String? = "",
        var IsShowSerialNo:String? = "",
        var IsAllowPaging:String? = "",
        var CreatedOn:String? = "",
        var CreatedBy:String? = "",
        var ModifiedOn:String? = "",
        var ModifiedBy:String? = "",
        var IsDeleted:String? = "",
        var DeletedOn:String? = "",
        var DeletedBy:String? = "",
        var IsLinkedModule:String? = "0",
        var LinkedMobileSubgridIDs:String? = "0",
        var IsEditOnIconClick:String? = "0",
        var IsShowEditIcon:String? = "0",
        var IsFieldEnabled:String? = "",
        var IsShowCommonItems:String? = "0",
        var IsUpdateCorefield:String? = "0",
        var SubgridFieldID:String? = "",
        var CoreFieldID:String? = "",
        var IsEnableRowReOrder:String? = "0",
        var MaximumRowsLimit:String? = "",
): Serializable
