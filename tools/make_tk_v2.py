#!/usr/bin/env python3
"""Writes src/main/res/raw/tk_v2.db (the prebuilt app database TKDbHelper copies on first open).

Run from the repo root after pojo changes: python3 tools/make_tk_v2.py
One table per structure/checklist/local table; columns = the fields of its pojo (read from the Java
or Kotlin source when present) + the columns TKDbHelper's queries name + the system columns.
The key (PRIMARY KEY, so a re-sync replaces rows) is the first name of KEYS or <Table>ID.
"""
import glob, os, re, sqlite3

SYS = ['CreatedOn', 'CreatedBy', 'ModifiedOn', 'ModifiedBy', 'IsDeleted', 'IsActive']
# table -> (pojo class, columns the queries use)
T = {
 'Module': ('Module', 'ModuleID InternalName ModuleName IsSubgrid IsAllowTask AllowActivity AllowIMWall'),
 'Field': ('Field', 'FieldID ModuleID InternalName FieldTypeID FieldSubTypeID DefaultValue'),
 'FieldType': ('FieldType', 'FieldTypeID InternalName'),
 'FieldSubType': ('FieldSubType', 'FieldSubTypeID FieldTypeID InternalName'),
 'FieldOption': ('FieldOption', 'FieldOptionID FieldID Value1 Value2'),
 'FieldList': ('FieldList', 'FieldListID FieldID ListID'),
 'FieldLookup': ('FiledLookUp', 'FieldLookupID FieldID ModuleID'),
 'FieldLookUpFieldAssignment': ('FieldLookUpFieldAssignment', 'FieldLookUpFieldAssignmentID FieldID ModuleFieldID AssignToFieldID'),
 'List': ('ListModel', 'ListID InternalName ListName IsMultiselect'),
 'ListValue': ('ListValue', 'ListValueID ListID TextField IsDefault Weightage'),
 'MobileForm': ('MobileForm', 'MobileFormID ModuleID FormName IsMobileView ShowInContextMenu AllowIMWall'),
 'MobileFormTab': ('MobileFormTab', 'MobileFormTabID MobileFormID TabName SortOrder'),
 'MobileFormSection': ('MobileFormSection', 'MobileFormSectionID MobileFormTabID SortOrder'),
 'MobileFormField': ('MobileFormField', 'MobileFormFieldID MobileFormSectionID FieldID ColumnNo RowNo'),
 'MobileView': ('MobileView', 'MobileViewID ModuleID ViewName AssociatedMobileFormID AssociatedTabletFormID'),
 'MobileViewTab': ('MobileViewTab', 'MobileViewTabID MobileViewID TabName SortOrder'),
 'MobileViewList': ('MobileViewList', 'MobileViewListID MobileViewTabID'),
 'MobileViewListGroup': ('MobileViewListGroup', 'MobileViewListGroupID MobileViewListID'),
 'MobileViewListColumn': ('MobileViewListColumn', 'MobileViewListColumnID MobileViewListID ColumnNumber'),
 'MobileViewListField': ('MobileViewListField', 'MobileViewListFieldID MobileViewListID FieldID RowNo ColumnNo IsAdvancedSearch'),
 'Filter': ('Filter', 'FilterID TriggerBuilderID'),
 'FilterCondition': ('FilterCondition', 'FilterConditionID FilterID'),
 'FilterConditionValue': ('FilterConditionValue', 'FilterConditionValueID'),
 'FilterFunction': ('FilterFunction', 'FilterFunctionID'),
 'FilterFunctionFieldTypeMapping': ('FilterFunctionFieldTypeMapping', 'FilterFunctionFieldTypeMappingID'),
 'Condition': ('Condition', 'ConditionID'),
 'ConditionFieldType': ('ConditionFieldType', 'ConditionFieldTypeID'),
 'Settings': ('Settings', 'SettingsID FieldName FieldValue'),
 'SecurityRole': ('SecurityRole', 'SecurityRoleID SecurityRoleName'),
 'SecurityViewRole': ('SecurityViewRole', 'SecurityViewRoleID SecurityRoleID ModuleID MobileViewID IsViewable'),
 'SecurityFormRole': ('SecurityFormRole', 'SecurityFormRoleID SecurityRoleID ModuleID MobileFormID IsInsertable IsEditable IsDeletable'),
 'SecurityFieldRole': ('SecurityFieldRole', 'SecurityFieldRoleID SecurityRoleID ModuleID'),
 'SecuritySubgridRole': ('SecuritySubgridRole', 'SecuritySubgridRoleID SecurityRoleID MobileSubgridID'),
 'TriggerBuilder': ('TriggerBuilder', 'TriggerBuilderID ParentID TriggerOnTypeID TriggerActionID ActionValue1 ActionValue2 ActionValue3 ActionValue4 ActionValue5 ActionValue6 ActionValue7 ActionValue8 SaveOnFieldID SaveOnTypeID SortOrder'),
 'TriggerBuilderMapping': ('TriggerBuilderMapping', 'TriggerBuilderMappingID'),
 'TriggerAction': ('TriggerAction', 'TriggerActionID InternalName'),
 'TriggerOnType': ('TriggerOnType', 'TriggerOnTypeID InternalName'),
 'MobileSubgrid': ('MobileSubgrid', 'MobileSubgridID ParentFieldID ParentModuleID MobileSubgridModuleID InternalName'),
 'MobileSubgridColumn': ('MobileSubgridColumn', 'MobileSubgridColumnID MobileSubgridID ColumnNo'),
 'MobileSubgridField': ('MobileSubgridField', 'MobileSubgridFieldID MobileSubgridID'),
 'ModuleCustomActivity': ('ModuleCustomActivity', 'ModuleCustomActivityID'),
 'TaskActions': ('TaskActions', 'TaskActionsID'),
 'ModuleTaskAction': ('ModuleTaskAction', 'ModuleTaskActionID'),
 'Symbol': ('Symbol', 'SymbolID SymbolText'),
 'Organisation': ('Organisation', 'OrganisationID'),
 'SaveOnType': ('SaveOnType', 'SaveOnTypeID InternalName'),
 'Logins': ('Logins', 'LoginID UserID'),
 'FileSizeType': ('FileSizeType', 'FileSizeTypeID'),
 'GlobalFileFormat': ('GlobalFileFormat', 'GlobalFileFormatID'),
 'ChecklistFieldType': ('ChecklistFieldType', 'ChecklistFieldTypeID ChecklistFieldTypeName FieldSubTypeID'),
 'ChecklistQuestionType': ('ChecklistQuestionType', 'ChecklistQuestionTypeID'),
 'ChecklistFields': ('ChecklistFields', 'ChecklistFieldID ChecklistID ChecklistFieldTypeID FieldLabelName'),
 'ChecklistFixedList': ('ChecklistFixedList', 'ChecklistFixedListID ChecklistFieldID ListID IsToggleSwitch'),
 'ChecklistHeader': ('ChecklistHeader', 'ChecklistHeaderID'),
 'ChecklistQuestion': ('ChecklistQuestion', 'ChecklistQuestionID ChecklistFixedListID'),
 'ChecklistQuesRules': ('ChecklistQuesRules', 'ChecklistQuesRulesID ChecklistQuestionID Rules'),
 'ChecklistNotes': ('ChecklistNotes', 'ChecklistNotesID ChecklistID'),
 'ModuleCheckLists': ('ModuleCheckLists', 'ModuleCheckListsID ModuleID ChecklistID'),
 'ChecklistEntry': ('ChecklistEntry', 'ChecklistEntryID ModuleID RecordID IsCompleted IsLocal'),
 'ChecklistEntryComments': ('ChecklistEntryComments', 'ChecklistEntryCommentsID ChecklistID ChecklistEntryID IsLocal'),
 'ChecklistEntryCoreMultiple': ('ChecklistEntryCoreMultiple', 'ChecklistEntryCoreMultipleID ChecklistEntryCoreID CoreValue IsLocal'),
 'ChecklistEntryCoreValues': ('ChecklistEntryCoreValues', 'ChecklistEntryCoreID ChecklistID ChecklistEntryID ChecklistFieldID CoreValue IsLocal'),
 'ChecklistEntryQuesAns': ('ChecklistEntryQuesAns', 'ChecklistEntryQuesID ChecklistEntryID PhotoLocation IsLocal'),
 'ChecklistEntryQuesMultiple': ('ChecklistEntryQuesMultiple', 'ChecklistEntryQuesMultipleID ChecklistEntryQuesID ListValueID IsLocal'),
 'ChecklistEntryQuesSignatures': ('ChecklistEntryQuesSignatures', 'ChecklistEntryQuesSignID IsLocal'),
 'ChecklistEntrySignatures': ('ChecklistEntrySignatures', 'ChecklistEntrySignID ChecklistEntryID UserID SignatureImageURL IsLocal'),
 'ChecklistKPIWeightage': ('ChecklistKPIWeightage', 'ChecklistKPIWeightageID IsLocal'),
 'MobileLibraries': ('MobileLibraries', 'MobileLibrariesID ModuleID ModuleInternalName RecordID MobileFormFieldID FileType LocalFilePath'),
 'IMWall': ('ItemMessage', 'IMWallID ModuleID RecordID ModuleInternalName ActionType FileType FileURL Comments IsLocal'),
 'PushNotifications': ('PushNotification', 'NotificationID CreatedOn IsRead IsArchived IsLocalRead IsLocalArchived'),
 'ModuleCopyDataLogs': ('ModuleCopyDataLogs', 'ModuleCopyDataLogsID ModuleID RecordID MobileFormID FilterID CopyToModuleID'),
}

def pojo_fields(cls):
    out = []
    for f in glob.glob(f'src/main/java/**/{cls}.java', recursive=True):
        out += re.findall(r'public\s+(?:String|int|Integer|boolean|Boolean|long|Long|double|Double)\s+(\w+)\s*[;=]', open(f).read())
    for f in glob.glob(f'src/main/java/**/{cls}.kt', recursive=True):
        out += re.findall(r'\bva[rl]\s+(\w+)\s*:\s*(?:String|Int|Boolean|Long|Double)\b', open(f).read())
    return out

path = 'src/main/res/raw/tk_v2.db'
os.makedirs(os.path.dirname(path), exist_ok=True)
if os.path.exists(path): os.remove(path)
db = sqlite3.connect(path)
db.execute('PRAGMA page_size = 1024')
for table, (cls, cols) in T.items():
    names = []
    for c in cols.split() + pojo_fields(cls) + SYS:
        if c.lower() not in [n.lower() for n in names]: names.append(c)
    key = names[0]
    db.execute(f'CREATE TABLE [{table}] (' + ', '.join(f'[{c}] TEXT' + (' PRIMARY KEY' if c == key else '') for c in names) + ')')
db.execute(f'PRAGMA user_version = 1')
db.commit(); db.execute('VACUUM'); db.close()
print(path, os.path.getsize(path))
