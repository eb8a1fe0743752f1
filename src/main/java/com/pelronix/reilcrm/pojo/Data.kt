package com.pelronix.reilcrm.pojo

import com.pelronix.reilcrm.pojo.GlobalSettings.Globalsetting
import com.pelronix.reilcrm.pojo.autotask.ModuleTaskAction
import com.pelronix.reilcrm.pojo.autotask.TaskActions
import com.google.gson.annotations.SerializedName
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridColumn
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.io.Serializable

class Data : Serializable {
    @SerializedName("Organisation")
    var Organisation: MutableList<Organisation>? = null

    /**
     * The JSON key is "User", while the property is UserList.
     */
    @SerializedName("User")
    var UserList: MutableList<Users>? = null

    var Module: MutableList<Module>? = null

    /**
     * Reads the plural key "Symbols" into a property named in the singular.
     */
    @SerializedName("Symbols")
    var Symbol: MutableList<Symbol>? = null

    var FieldType: MutableList<FieldType>? = null

    var MobileForm: MutableList<MobileForm>? = null

    var MobileSubgrid: MutableList<MobileSubgrid>? = null

    var Field: MutableList<Field>? = null

    @SerializedName("GlobalSettings")
    var GlobalSettings: MutableList<Globalsetting>? = null

    var MobileFormSection: MutableList<MobileFormSection>? = null

    var MobileFormTab: MutableList<MobileFormTab>? = null

    var MobileFormField: MutableList<MobileFormField>? = null

    @SerializedName("SaveOnType")
    var SaveOnType: MutableList<SaveOnType>? = null

    var Settings: MutableList<Settings>? = null

    var Filter: MutableList<Filter>? = null

    var FilterFunctionFieldTypeMapping: MutableList<FilterFunctionFieldTypeMapping>? = null

    var FilterFunction: MutableList<FilterFunction>? = null

    var ConditionFieldType: MutableList<ConditionFieldType>? = null

    var FilterCondition: MutableList<FilterCondition>? = null

    var Condition: MutableList<Condition>? = null

    @SerializedName("List")
    var List: MutableList<ListModel>? = null

    var ListValue: MutableList<ListValue>? = null

    var MobileView: MutableList<MobileView>? = null

    var MobileViewList: MutableList<MobileViewList>? = null

    var MobileViewListGroup: MutableList<MobileViewListGroup>? = null

    var MobileViewTab: MutableList<MobileViewTab>? = null

    var MobileViewListField: MutableList<MobileViewListField>? = null

    var MobileViewListColumn: MutableList<MobileViewListColumn>? = null

    var MobileSubgridField: MutableList<MobileSubgridField>? = null

    var MobileSubgridColumn: MutableList<MobileSubgridColumn>? = null

    var FileSizeType: MutableList<FileSizeType>? = null

    var GlobalFileFormat: MutableList<GlobalFileFormat>? = null

    /**
     * The key "FieldLookup" is spelled differently from the element type FiledLookUp. Gson matches
     * on the key only.
     */
    @SerializedName("FieldLookup")
    var FieldLookUpList: MutableList<FiledLookUp>? = null

    /**
     * The key keeps "FieldLookUpFieldAssignment", while the property drops "Field" from its name.
     */
    @SerializedName("FieldLookUpFieldAssignment")
    var FieldLookUpAssignmentList: MutableList<FieldLookUpFieldAssignment>? = null

    var FilterConditionValue: MutableList<FilterConditionValue>? = null

    var SecurityRole: MutableList<SecurityRole>? = null
    var SecurityViewRole: MutableList<SecurityViewRole>? = null
    var SecurityFormRole: MutableList<SecurityFormRole>? = null
    var SecurityFieldRole: MutableList<SecurityFieldRole>? = null
    var SecuritySubgridRole: MutableList<SecuritySubgridRole>? = null

    var Logins: MutableList<Logins>? = null
    var TaskActions: MutableList<TaskActions>? = null

    var TriggerAction: MutableList<TriggerAction>? = null
    var TriggerActionOnType: MutableList<TriggerActionOnType>? = null
    var TriggerBuilder: MutableList<TriggerBuilder>? = null
    var TriggerBuilderMapping: MutableList<TriggerBuilderMapping>? = null
    var TriggerOnType: MutableList<TriggerOnType>? = null

    var ModuleTaskAction:MutableList<ModuleTaskAction>?=null

    var FieldList: MutableList<FieldList>? = null
    var FieldOption: MutableList<FieldOption>? = null
    var FieldSubType: MutableList<FieldSubType>? = null
    var ModuleCustomActivity: MutableList<ModuleCustomActivity>? = null
}
