/*
 * Bundles one form field's settings and its current value, so a form can read them back from the
 * view that carries the tag. Each setting is a private String with a get/set pair. Two extra
 * readers cover the comma and multi-select flags. The bitmap stays only in memory because
 * serialization skips it.
 */
package com.pelronix.reilcrm.pojo;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * The tag of a form field's view: what the form needs to know about the field when it reads or fills it.
 */
public class FormTag implements Serializable {
    private String fieldID;
    private String fieldName;
    private String internalName;
    private String mFieldType;
    private String mFieldFormat;
    private String fieldLength;
    private String decimalPlace;
    private String commaSeparate;
    private String mReadOnly;
    private String formType;
    private String multiSelect;
    private String columnSection;
    private String mValue;
    private String isIncludeVideos;
    private String mFieldAllowFileType;
    private String mDisplaySizeType;
    /**
     * Marked transient because Bitmap does not implement Serializable, so serializing a tag that
     * holds a bitmap would otherwise throw NotSerializableException. A tag read back from its
     * serialized form has a null bitmap.
     */
    private transient Bitmap bitmap;

    public String getFieldID() {
        return fieldID;
    }

    public void setFieldID(String value) {
        this.fieldID = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String value) {
        this.fieldName = value;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String value) {
        this.internalName = value;
    }

    public String getMFieldType() {
        return mFieldType;
    }

    public void setMFieldType(String value) {
        this.mFieldType = value;
    }

    public String getMFieldFormat() {
        return mFieldFormat;
    }

    public void setMFieldFormat(String value) {
        this.mFieldFormat = value;
    }

    public String getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(String value) {
        this.fieldLength = value;
    }

    public String getDecimalPlace() {
        return decimalPlace;
    }

    public void setDecimalPlace(String value) {
        this.decimalPlace = value;
    }

    public String getCommaSeparate() {
        return commaSeparate;
    }

    public void setCommaSeparate(String value) {
        this.commaSeparate = value;
    }

    /**
     * Differs from getCommaSeparate only when the flag is null: this reader gives "" where
     * getCommaSeparate gives null. Code that calls a method on the result should use this reader.
     */
    public String isCommaSeparate() {
        // Callers compare it with "1" through .equals; a field without the flag is not comma separated.
        return commaSeparate == null ? "" : commaSeparate;
    }

    public String getMReadOnly() {
        return mReadOnly;
    }

    public void setMReadOnly(String value) {
        this.mReadOnly = value;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String value) {
        this.formType = value;
    }

    public String getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(String value) {
        this.multiSelect = value;
    }

    /**
     * Returns the same raw field as getMultiSelect, so unlike isCommaSeparate it can return null.
     * Compare with the constant on the left rather than calling equals on the result.
     */
    public String isMultiSelect() {
        return multiSelect;
    }

    public String getColumnSection() {
        return columnSection;
    }

    public void setColumnSection(String value) {
        this.columnSection = value;
    }

    public String getMValue() {
        return mValue;
    }

    public void setMValue(String value) {
        this.mValue = value;
    }

    /**
     * getIsIncludeVideos/setIsIncludeVideos and getIncludeVideos/setIncludeVideos all read and
     * write the one isIncludeVideos field, so a value set through either pair is seen through
     * both.
     */
    public String getIsIncludeVideos() {
        return isIncludeVideos;
    }

    public void setIsIncludeVideos(String value) {
        this.isIncludeVideos = value;
    }

    public String getIncludeVideos() {
        return isIncludeVideos;
    }

    public void setIncludeVideos(String value) {
        this.isIncludeVideos = value;
    }

    public String getMFieldAllowFileType() {
        return mFieldAllowFileType;
    }

    public void setMFieldAllowFileType(String value) {
        this.mFieldAllowFileType = value;
    }

    public String getMDisplaySizeType() {
        return mDisplaySizeType;
    }

    public void setMDisplaySizeType(String value) {
        this.mDisplaySizeType = value;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap value) {
        this.bitmap = value;
    }
}
