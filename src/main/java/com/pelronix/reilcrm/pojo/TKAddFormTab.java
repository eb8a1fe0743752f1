/*
 * Serializable holder of a tab's ID and name. Both are kept in private fields and reached only
 * through the four accessors, which store and return values unchanged.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A tab of a mobile form.
 */
public class TKAddFormTab implements Serializable {
    private String mTabId;
    private String mTabName;

    public String getMTabId() {
        return mTabId;
    }

    public void setMTabId(String value) {
        this.mTabId = value;
    }

    public String getMTabName() {
        return mTabName;
    }

    public void setMTabName(String value) {
        this.mTabName = value;
    }
}
