/*
 * Holds one option of a field as two free-form strings, Value1 and Value2. The option is keyed by
 * FieldOptionID and tied to its field by FieldID.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldOption implements Serializable {
    public String FieldOptionID;
    public String FieldID;
    /**
     * Nothing here says what each value means; both are stored and returned exactly as given.
     */
    public String Value1;
    public String Value2;

    public String getFieldOptionID() {
        return FieldOptionID;
    }

    public void setFieldOptionID(String value) {
        this.FieldOptionID = value;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getValue1() {
        return Value1;
    }

    public void setValue1(String value) {
        this.Value1 = value;
    }

    public String getValue2() {
        return Value2;
    }

    public void setValue2(String value) {
        this.Value2 = value;
    }
}
