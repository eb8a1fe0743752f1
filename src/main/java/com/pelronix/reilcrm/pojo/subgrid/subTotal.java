/*
 * Holds one column total: the field's name, its numeric value, and the Field and FieldSubType
 * objects describing that column.
 */
package com.pelronix.reilcrm.pojo.subgrid;

import com.pelronix.reilcrm.pojo.Field;
import com.pelronix.reilcrm.pojo.FieldSubType;
import java.io.Serializable;

/**
 * The total of one subgrid column.
 */
public class subTotal implements Serializable {
    private String aFieldName;
    /**
     * A primitive double, so an instance never given a value reads 0.0 rather than null.
     */
    private double aFieldValue;
    private Field aField;
    private FieldSubType aFieldSubType;

    /**
     * Accessor names keep the a prefix as AFieldName, which is the property name a bean tool would
     * see.
     */
    public String getAFieldName() {
        return aFieldName;
    }

    public void setAFieldName(String value) {
        this.aFieldName = value;
    }

    public double getAFieldValue() {
        return aFieldValue;
    }

    public void setAFieldValue(double value) {
        this.aFieldValue = value;
    }

    public Field getAField() {
        return aField;
    }

    public void setAField(Field value) {
        this.aField = value;
    }

    public FieldSubType getAFieldSubType() {
        return aFieldSubType;
    }

    public void setAFieldSubType(FieldSubType value) {
        this.aFieldSubType = value;
    }
}
