/*
 * Describes one column of a view list: its own id, the list id, a column number and a width, all
 * Strings with get/set pairs.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileViewListColumn implements Serializable {
    public String MobileViewListColumnID;
    public String MobileViewListID;
    /**
     * ColumnNumber is text, so sorting columns by it as Strings puts "10" before "2"; parse it to
     * an int first for numeric order.
     */
    public String ColumnNumber;
    public String Width;

    public String getMobileViewListColumnID() {
        return MobileViewListColumnID;
    }

    public void setMobileViewListColumnID(String value) {
        this.MobileViewListColumnID = value;
    }

    public String getMobileViewListID() {
        return MobileViewListID;
    }

    public void setMobileViewListID(String value) {
        this.MobileViewListID = value;
    }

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
