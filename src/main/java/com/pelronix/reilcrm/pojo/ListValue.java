package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the ListValue table, also used for the items of the choice dialogs. check is the dialog's
 * selection state (read as check or isCheck); it is not a server value.
 */
public class ListValue implements Serializable {
    public String ListValueID;
    public String ListID;
    public String TextField;
    public String SurName;
    public String IsDefault;
    public String Weightage;
    private boolean check;

    public String getListValueID() {
        return ListValueID;
    }

    public void setListValueID(String value) {
        this.ListValueID = value;
    }

    public String getListID() {
        return ListID;
    }

    public void setListID(String value) {
        this.ListID = value;
    }

    public String getTextField() {
        return TextField;
    }

    public void setTextField(String value) {
        this.TextField = value;
    }

    public String getSurName() {
        return SurName;
    }

    public void setSurName(String value) {
        this.SurName = value;
    }

    public String getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(String value) {
        this.IsDefault = value;
    }

    public String getWeightage() {
        return Weightage;
    }

    public void setWeightage(String value) {
        this.Weightage = value;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean value) {
        this.check = value;
    }

    public boolean isCheck() {
        return check;
    }
}
