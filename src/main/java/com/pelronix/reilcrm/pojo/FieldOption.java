package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FieldOption implements Serializable {
    public String Value1;
    public String Value2;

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
