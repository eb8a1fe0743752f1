/*
 * Maps one JSON payload onto a set of tables: Gson matches each @SerializedName key to a nullable
 * mutable list of row objects, covering organisations, users, modules, forms, views, filters,
 * lists, security roles, triggers and field metadata. A key missing from the JSON, or sent as
 * null, leaves its list null, while an empty array yields an empty list, so readers must
 * null-check before iterating. The class holds no logic and does not relate the lists to one
 * another. Implementing Serializable lets the whole object go through Java serialization, which
 * succeeds only if every element type is Serializable too.
 */
package com.pelronix.reilcrm.pojo

import com.pelronix.reilcrm.pojo.GlobalSettings.Globalsetting
import com.pelronix.reilcrm.pojo.autotask.ModuleTaskAction
import com.pelronix.reilcrm.pojo.autotask.TaskActions
import com.google.gson.annotations.SerializedName
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridColumn
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.io.Serializable

/**
 * A plain class with a no-argument constructor, so Gson can create it and then set each field by
 * reflection.
 */
class Data : Serializable {
    /**
     * Keys are case-sensitive: a payload sending "organisation" in lowercase would leave this list
     * null.
     */
    @SerializedName("Organisation")
    var organisation: MutableList<Organisation>? = null

    /**
     * The JSON key is "User", while the property is userList.
     */
    @SerializedName("User")
    var userList: MutableList<Users>? = null

    @SerializedName("Module") var module: MutableList<Module>? = null

    /**
     * The JSON key is plural, "Symbols", while the property is singular.
     */
    @SerializedName("Symbols")
    var symbol: MutableList<Symbol>? = null

    @SerializedName("FieldType") var fieldType: MutableList<FieldType>? = null

    @SerializedName("MobileForm") var mobileForm: MutableList<MobileForm>? = null

    /**
     * MobileSubgrid comes from a separate subgrid package, as do MobileSubgridField and
     * MobileSubgridColumn further down.
     */
    @SerializedName("MobileSubgrid") var mobileSubgrid: MutableList<MobileSubgrid>? = null

    @SerializedName("Field") var field: MutableList<Field>? = null

    /**
     * Rows are Globalsetting, the type nested inside GlobalSettings.
     */
    @SerializedName("GlobalSettings")
    var globalSettings: MutableList<Globalsetting>? = null

    @SerializedName("MobileFormSection") var mobileFormSection: MutableList<MobileFormSection>? = null

    @SerializedName("MobileFormTab") var mobileFormTab: MutableList<MobileFormTab>? = null

    @SerializedName("MobileFormField") var mobileFormField: MutableList<MobileFormField>? = null

    @SerializedName("SaveOnType")
    var saveOnType: MutableList<SaveOnType>? = null

    @SerializedName("Settings") var settings: MutableList<Settings>? = null

    @SerializedName("Filter") var filter: MutableList<Filter>? = null

    @SerializedName("FilterFunctionFieldTypeMapping") var filterFunctionFieldTypeMapping: MutableList<FilterFunctionFieldTypeMapping>? = null

    @SerializedName("FilterFunction") var filterFunction: MutableList<FilterFunction>? = null

    @SerializedName("ConditionFieldType") var conditionFieldType: MutableList<ConditionFieldType>? = null

    @SerializedName("FilterCondition") var filterCondition: MutableList<FilterCondition>? = null

    @SerializedName("Condition") var condition: MutableList<Condition>? = null

    /**
     * The key "List" is read into ListModel rows.
     */
    @SerializedName("List")
    var list: MutableList<ListModel>? = null

    @SerializedName("ListValue") var listValue: MutableList<ListValue>? = null

    @SerializedName("MobileView") var mobileView: MutableList<MobileView>? = null

    @SerializedName("MobileViewList") var mobileViewList: MutableList<MobileViewList>? = null

    @SerializedName("MobileViewListGroup") var mobileViewListGroup: MutableList<MobileViewListGroup>? = null

    @SerializedName("MobileViewTab") var mobileViewTab: MutableList<MobileViewTab>? = null

    @SerializedName("MobileViewListField") var mobileViewListField: MutableList<MobileViewListField>? = null

    @SerializedName("MobileViewListColumn") var mobileViewListColumn: MutableList<MobileViewListColumn>? = null

    @SerializedName("MobileSubgridField") var mobileSubgridField: MutableList<MobileSubgridField>? = null

    @SerializedName("MobileSubgridColumn") var mobileSubgridColumn: MutableList<MobileSubgridColumn>? = null

    @SerializedName("FileSizeType") var fileSizeType: MutableList<FileSizeType>? = null

    @SerializedName("GlobalFileFormat") var globalFileFormat: MutableList<GlobalFileFormat>? = null

    /**
     * Gson uses only the annotation key, so this property and its element type FiledLookUp can be
     * renamed freely, but changing the string "FieldLookup" makes the list come back null.
     */
    @SerializedName("FieldLookup")
    var fieldLookUpList: MutableList<FiledLookUp>? = null

    /**
     * This key spells "LookUp" with a capital U, unlike "FieldLookup" above; each string must
     * match the payload exactly.
     */
    @SerializedName("FieldLookUpFieldAssignment")
    var fieldLookUpAssignmentList: MutableList<FieldLookUpFieldAssignment>? = null

    @SerializedName("FilterConditionValue") var filterConditionValue: MutableList<FilterConditionValue>? = null

    /**
     * Security role lists, one for each level: role, view, form, field and subgrid.
     */
    @SerializedName("SecurityRole") var securityRole: MutableList<SecurityRole>? = null
    @SerializedName("SecurityViewRole") var securityViewRole: MutableList<SecurityViewRole>? = null
    @SerializedName("SecurityFormRole") var securityFormRole: MutableList<SecurityFormRole>? = null
    @SerializedName("SecurityFieldRole") var securityFieldRole: MutableList<SecurityFieldRole>? = null
    @SerializedName("SecuritySubgridRole") var securitySubgridRole: MutableList<SecuritySubgridRole>? = null

    @SerializedName("Logins") var logins: MutableList<Logins>? = null
    /**
     * TaskActions and ModuleTaskAction come from the autotask package.
     */
    @SerializedName("TaskActions") var taskActions: MutableList<TaskActions>? = null

    /**
     * Trigger tables: actions, action on-types, builders, builder mappings and trigger on-types.
     */
    @SerializedName("TriggerAction") var triggerAction: MutableList<TriggerAction>? = null
    @SerializedName("TriggerActionOnType") var triggerActionOnType: MutableList<TriggerActionOnType>? = null
    @SerializedName("TriggerBuilder") var triggerBuilder: MutableList<TriggerBuilder>? = null
    @SerializedName("TriggerBuilderMapping") var triggerBuilderMapping: MutableList<TriggerBuilderMapping>? = null
    @SerializedName("TriggerOnType") var triggerOnType: MutableList<TriggerOnType>? = null

    @SerializedName("ModuleTaskAction") var moduleTaskAction:MutableList<ModuleTaskAction>?=null

    @SerializedName("FieldList") var fieldList: MutableList<FieldList>? = null
    @SerializedName("FieldOption") var fieldOption: MutableList<FieldOption>? = null
    @SerializedName("FieldSubType") var fieldSubType: MutableList<FieldSubType>? = null
    @SerializedName("ModuleCustomActivity") var moduleCustomActivity: MutableList<ModuleCustomActivity>? = null
}
