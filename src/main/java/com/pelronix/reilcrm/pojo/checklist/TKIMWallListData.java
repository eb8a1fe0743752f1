/*
 * Holds a status code and a list of ItemMessage entries from one server answer.
 */
package com.pelronix.reilcrm.pojo.checklist;

import com.pelronix.reilcrm.pojo.ItemMessage;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of ListIMWallDataOnlineByModuleRecord.
 */
public class TKIMWallListData implements Serializable {
    public Integer statusCode;
    public ArrayList<ItemMessage> Data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this object.
     */
    public ArrayList<ItemMessage> getData() {
        return Data;
    }

    public void setData(ArrayList<ItemMessage> value) {
        this.Data = value;
    }
}
