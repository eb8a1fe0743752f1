/*
 * Holds the per-view settings of one checklist field: identifiers, label, type names, current
 * value, limits and flags, plus an optional image. Each member is a private field with a plain
 * getter and setter. Nothing is checked and no order of calls is required, so callers read and
 * write it freely. Flags such as mandatory, multi-select and video permission are kept as Strings,
 * so parsing and interpreting them rests with the callers.
 */
package com.pelronix.reilcrm.pojo;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * The tag of a checklist core field's view.
 */
public class ChecklistFormTag implements Serializable {
    private String checklistFieldID;
    private String fieldLabelName;
    private String checklistFieldTypeName;
    private String fieldType;
    private String value;
    private String isMandatory;
    private String maxValue;
    /**
     * Both bounds are Strings, so comparing them as numbers needs parsing by the caller. A null or
     * non-numeric text fails there, not here.
     */
    private String minValue;
    private String multiSelect;
    private String allowedFileTypes;
    private String isAllowVideo;
    /**
     * Marked transient, so Java serialization skips the image. A copy rebuilt from a serialized
     * stream has a null bitmap, and the caller has to set it again.
     */
    private transient Bitmap bitmap;

    public String getChecklistFieldID() {
        return checklistFieldID;
    }

    public void setChecklistFieldID(String value) {
        this.checklistFieldID = value;
    }

    public String getFieldLabelName() {
        return fieldLabelName;
    }

    public void setFieldLabelName(String value) {
        this.fieldLabelName = value;
    }

    public String getChecklistFieldTypeName() {
        return checklistFieldTypeName;
    }

    public void setChecklistFieldTypeName(String value) {
        this.checklistFieldTypeName = value;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String value) {
        this.fieldType = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String value) {
        this.isMandatory = value;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String value) {
        this.maxValue = value;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String value) {
        this.minValue = value;
    }

    public String getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(String value) {
        this.multiSelect = value;
    }

    public String getAllowedFileTypes() {
        return allowedFileTypes;
    }

    public void setAllowedFileTypes(String value) {
        this.allowedFileTypes = value;
    }

    public String getIsAllowVideo() {
        return isAllowVideo;
    }

    public void setIsAllowVideo(String value) {
        this.isAllowVideo = value;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap value) {
        this.bitmap = value;
    }
}
