/*
 * Describes one list layout inside a view tab: the tab id, a list type, Columns and Rows values,
 * two row colours, and a sort field and direction. All are Strings with get/set pairs and no
 * logic.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileViewList implements Serializable {
    public String MobileViewListID;
    /**
     * Shares its name with MobileViewTab.MobileViewTabID.
     */
    public String MobileViewTabID;
    public String ListType;
    /**
     * Columns and Rows are Strings, so arithmetic needs Integer.parseInt, which throws
     * NumberFormatException for null or "". For example, "3" parses to 3, but a null Rows throws.
     */
    public String Columns;
    public String Rows;
    public String EvenRowColor;
    public String OddRowColor;
    /**
     * SortByFieldID and SortByAsc are Strings too, so a list without a sort setting reads null for
     * both, not an empty string.
     */
    public String SortByFieldID;
    public String SortByAsc;

    public String getMobileViewListID() {
        return MobileViewListID;
    }

    public void setMobileViewListID(String value) {
        this.MobileViewListID = value;
    }

    public String getMobileViewTabID() {
        return MobileViewTabID;
    }

    public void setMobileViewTabID(String value) {
        this.MobileViewTabID = value;
    }

    public String getListType() {
        return ListType;
    }

    public void setListType(String value) {
        this.ListType = value;
    }

    public String getColumns() {
        return Columns;
    }

    public void setColumns(String value) {
        this.Columns = value;
    }

    public String getRows() {
        return Rows;
    }

    public void setRows(String value) {
        this.Rows = value;
    }

    public String getEvenRowColor() {
        return EvenRowColor;
    }

    public void setEvenRowColor(String value) {
        this.EvenRowColor = value;
    }

    public String getOddRowColor() {
        return OddRowColor;
    }

    public void setOddRowColor(String value) {
        this.OddRowColor = value;
    }

    public String getSortByFieldID() {
        return SortByFieldID;
    }

    public void setSortByFieldID(String value) {
        this.SortByFieldID = value;
    }

    public String getSortByAsc() {
        return SortByAsc;
    }

    public void setSortByAsc(String value) {
        this.SortByAsc = value;
    }
}
