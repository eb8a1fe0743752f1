/*
 * Pairs a core-tab field's label with its stored value and the text shown for it, plus a
 * multi-select marker. It is Serializable so that it can travel in a Bundle.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A value read from a field of a checklist's core information tab.
 */
public class AddFormChecklistValue implements Serializable {
    private String fieldLabelName;
    private String value;
    private String displayValue;
    /**
     * Unlike the other three fields, IsMultiSelect is public and can be reached directly. It is
     * kept as a String, not a boolean.
     */
    public String IsMultiSelect;

    public String getFieldLabelName() {
        return fieldLabelName;
    }

    public void setFieldLabelName(String value) {
        this.fieldLabelName = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String value) {
        this.displayValue = value;
    }

    public String getIsMultiSelect() {
        return IsMultiSelect;
    }

    public void setIsMultiSelect(String value) {
        this.IsMultiSelect = value;
    }
}
