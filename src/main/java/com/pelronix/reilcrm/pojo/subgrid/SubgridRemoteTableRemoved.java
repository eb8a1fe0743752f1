/*
 * Holds a status code and the list of RemovedTable entries from one server answer; each entry
 * names a table by its module id and internal name pair.
 */
package com.pelronix.reilcrm.pojo.subgrid;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of GetDroppedItemsUpdate: the subgrid tables removed on the server.
 */
public class SubgridRemoteTableRemoved implements Serializable {
    public Integer statusCode;
    public ArrayList<RemovedTable> TableList;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public ArrayList<RemovedTable> getTableList() {
        return TableList;
    }

    public void setTableList(ArrayList<RemovedTable> value) {
        this.TableList = value;
    }

    /**
     * Static nested class, so entries are created without an outer instance; it is serializable on
     * its own so the list can be serialized along with its parent.
     */
    public static class RemovedTable implements Serializable {
        public String ModuleID;
        public String InternalName;

        public String getModuleID() {
            return ModuleID;
        }

        public void setModuleID(String value) {
            this.ModuleID = value;
        }

        public String getInternalName() {
            return InternalName;
        }

        public void setInternalName(String value) {
            this.InternalName = value;
        }
    }
}
