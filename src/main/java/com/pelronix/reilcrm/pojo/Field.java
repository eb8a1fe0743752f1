/*
 * Mirrors one field definition as plain public String members with getters and setters. It covers
 * identity and module, type and sub type ids, format, length and decimal places, and the
 * read-only, required and audit flags. It also holds default and bound values, file and video
 * rules, display and symbol settings, and the sub-grid, manual-entry, auto-grow and active flags.
 * Numbers and flags alike are text, so each caller parses and interprets them, and nothing here
 * converts or validates. Because the members are public, callers can bypass the setters, which do
 * nothing but assign.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the Field table. field_moduleInternalName is filled by queries that join the field with its
 * Module (the module's InternalName); it is not a server value.
 */
public class Field implements Serializable {
    public String FieldID;
    public String ModuleID;
    public String FieldName;
    public String InternalName;
    /**
     * FieldTypeID and FieldSubTypeID are separate keys, and nothing here checks that the sub type
     * belongs to the type.
     */
    public String FieldTypeID;
    public String FieldSubTypeID;
    public String FieldFormat;
    /**
     * FieldLength and DecimalPlace are text. A caller that needs numbers must parse them and cope
     * with null, since a fresh object leaves them unset.
     */
    public String FieldLength;
    public String DecimalPlace;
    /**
     * The spelling IsCommaSeperated is carried into the getter and setter names.
     */
    public String IsCommaSeperated;
    /**
     * IsReadOnly, IsRequired and IsAuditRequired hold text, not booleans. A null flag is just an
     * unset field, and this class gives it no default.
     */
    public String IsReadOnly;
    public String IsRequired;
    public String IsAuditRequired;
    public String DefaultValue;
    /**
     * MinValue and MaxValue are text as well, so comparing them as strings orders "10" before "9".
     * Numeric checks need parsing first.
     */
    public String MinValue;
    public String MaxValue;
    public String HtmlTextDescription;
    public String IsIncludeVideos;
    /**
     * The file rules are each kept as a single string; this class does not split AllowedFileTypes
     * or convert AllowedFileSize.
     */
    public String AllowedFileTypes;
    public String AllowedFileSize;
    public String FileSizeTypeID;
    public String DisplayOption;
    public String SymbolID;
    /**
     * This is the only member with an initial value. It starts as "" rather than null, so a caller
     * can call methods on it without a null check until a setter stores null.
     */
    public String IsFieldEnabledSubGrid = "";
    public String IsAllowManualEntry;
    public String IsAllowAutoGrow;
    public String IsActive;
    public String field_moduleInternalName;

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getFieldName() {
        return FieldName;
    }

    public void setFieldName(String value) {
        this.FieldName = value;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }

    public String getFieldTypeID() {
        return FieldTypeID;
    }

    public void setFieldTypeID(String value) {
        this.FieldTypeID = value;
    }

    public String getFieldSubTypeID() {
        return FieldSubTypeID;
    }

    public void setFieldSubTypeID(String value) {
        this.FieldSubTypeID = value;
    }

    public String getFieldFormat() {
        return FieldFormat;
    }

    public void setFieldFormat(String value) {
        this.FieldFormat = value;
    }

    public String getFieldLength() {
        return FieldLength;
    }

    public void setFieldLength(String value) {
        this.FieldLength = value;
    }

    public String getDecimalPlace() {
        return DecimalPlace;
    }

    public void setDecimalPlace(String value) {
        this.DecimalPlace = value;
    }

    public String getIsCommaSeperated() {
        return IsCommaSeperated;
    }

    public void setIsCommaSeperated(String value) {
        this.IsCommaSeperated = value;
    }

    public String getIsReadOnly() {
        return IsReadOnly;
    }

    public void setIsReadOnly(String value) {
        this.IsReadOnly = value;
    }

    public String getIsRequired() {
        return IsRequired;
    }

    public void setIsRequired(String value) {
        this.IsRequired = value;
    }

    public String getIsAuditRequired() {
        return IsAuditRequired;
    }

    public void setIsAuditRequired(String value) {
        this.IsAuditRequired = value;
    }

    public String getDefaultValue() {
        return DefaultValue;
    }

    public void setDefaultValue(String value) {
        this.DefaultValue = value;
    }

    public String getMinValue() {
        return MinValue;
    }

    public void setMinValue(String value) {
        this.MinValue = value;
    }

    public String getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(String value) {
        this.MaxValue = value;
    }

    public String getHtmlTextDescription() {
        return HtmlTextDescription;
    }

    public void setHtmlTextDescription(String value) {
        this.HtmlTextDescription = value;
    }

    public String getIsIncludeVideos() {
        return IsIncludeVideos;
    }

    public void setIsIncludeVideos(String value) {
        this.IsIncludeVideos = value;
    }

    public String getAllowedFileTypes() {
        return AllowedFileTypes;
    }

    public void setAllowedFileTypes(String value) {
        this.AllowedFileTypes = value;
    }

    public String getAllowedFileSize() {
        return AllowedFileSize;
    }

    public void setAllowedFileSize(String value) {
        this.AllowedFileSize = value;
    }

    public String getFileSizeTypeID() {
        return FileSizeTypeID;
    }

    public void setFileSizeTypeID(String value) {
        this.FileSizeTypeID = value;
    }

    public String getDisplayOption() {
        return DisplayOption;
    }

    public void setDisplayOption(String value) {
        this.DisplayOption = value;
    }

    public String getSymbolID() {
        return SymbolID;
    }

    public void setSymbolID(String value) {
        this.SymbolID = value;
    }

    public String getIsFieldEnabledSubGrid() {
        return IsFieldEnabledSubGrid;
    }

    /**
     * Accepts null, which replaces the empty-string default set on the field.
     */
    public void setIsFieldEnabledSubGrid(String value) {
        this.IsFieldEnabledSubGrid = value;
    }

    public String getIsAllowManualEntry() {
        return IsAllowManualEntry;
    }

    public void setIsAllowManualEntry(String value) {
        this.IsAllowManualEntry = value;
    }

    public String getIsAllowAutoGrow() {
        return IsAllowAutoGrow;
    }

    public void setIsAllowAutoGrow(String value) {
        this.IsAllowAutoGrow = value;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String value) {
        this.IsActive = value;
    }

    public String getField_moduleInternalName() {
        return field_moduleInternalName;
    }

    public void setField_moduleInternalName(String value) {
        this.field_moduleInternalName = value;
    }
}
