package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileViewListColumn implements Serializable {
    public String ColumnNumber;
    public String Width;

    public String getColumnNumber() {
        return ColumnNumber;
    }

    public void setColumnNumber(String value) {
        this.ColumnNumber = value;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String value) {
        this.Width = value;
    }
}
