/*
 * Describes one field placed on a view list: which list and field it belongs to, its label, a grid
 * position with spans, font settings and an alignment. Each value is a public String with a
 * get/set pair and no logic, so the code that reads it does any parsing and picks any defaults.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileViewListField implements Serializable {
    public String MobileViewListFieldID;
    /**
     * Shares its name with MobileViewList.MobileViewListID and
     * MobileViewListColumn.MobileViewListID.
     */
    public String MobileViewListID;
    public String IsAdvancedSearch;
    public String FieldID;
    public String FieldTypeID;
    public String InternalName;
    public String Label;
    /**
     * RowNo, ColumnNo, RowSpan and ColSpan are Strings, so placing or sizing a cell means parsing
     * them, and Integer.parseInt throws NumberFormatException on null or "". Compared as text,
     * RowNo "10" sorts before "9".
     */
    public String RowNo;
    public String ColumnNo;
    public String RowSpan;
    public String ColSpan;
    /**
     * FontColor, FontName, FontSize and Alignment are kept exactly as set. FontSize, being a
     * String, also needs parsing before it can be used as a number.
     */
    public String FontColor;
    public String FontName;
    public String FontSize;
    public String Alignment;

    public String getMobileViewListFieldID() {
        return MobileViewListFieldID;
    }

    public void setMobileViewListFieldID(String value) {
        this.MobileViewListFieldID = value;
    }

    public String getMobileViewListID() {
        return MobileViewListID;
    }

    public void setMobileViewListID(String value) {
        this.MobileViewListID = value;
    }

    public String getIsAdvancedSearch() {
        return IsAdvancedSearch;
    }

    public void setIsAdvancedSearch(String value) {
        this.IsAdvancedSearch = value;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getFieldTypeID() {
        return FieldTypeID;
    }

    public void setFieldTypeID(String value) {
        this.FieldTypeID = value;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String value) {
        this.InternalName = value;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String value) {
        this.Label = value;
    }

    public String getRowNo() {
        return RowNo;
    }

    public void setRowNo(String value) {
        this.RowNo = value;
    }

    public String getColumnNo() {
        return ColumnNo;
    }

    public void setColumnNo(String value) {
        this.ColumnNo = value;
    }

    public String getRowSpan() {
        return RowSpan;
    }

    public void setRowSpan(String value) {
        this.RowSpan = value;
    }

    public String getColSpan() {
        return ColSpan;
    }

    public void setColSpan(String value) {
        this.ColSpan = value;
    }

    public String getFontColor() {
        return FontColor;
    }

    public void setFontColor(String value) {
        this.FontColor = value;
    }

    public String getFontName() {
        return FontName;
    }

    public void setFontName(String value) {
        this.FontName = value;
    }

    public String getFontSize() {
        return FontSize;
    }

    public void setFontSize(String value) {
        this.FontSize = value;
    }

    public String getAlignment() {
        return Alignment;
    }

    public void setAlignment(String value) {
        this.Alignment = value;
    }
}
