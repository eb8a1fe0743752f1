/*
 * Describes one subgrid-to-record field link by six strings: the table, the subgrid's internal
 * name, the subgrid field's and the core field's internal names, the field subtype name and the
 * subgrid field id. Values come in through the single constructor and can later be changed through
 * setters; the fields are private, unlike the public fields of the other data classes here.
 */
package com.pelronix.reilcrm.pojo.subgrid;

import java.io.Serializable;

/**
 * A subgrid field whose value is copied to a field of the record that holds the subgrid.
 */
public class SubgridFieldToCoreField implements Serializable {
    private String tableName;
    private String subgridInternalName;
    private String subgridFieldInternalName;
    private String coreFieldInternalName;
    /**
     * Subtype internal name kept as text; nothing here checks it against known subtypes.
     */
    private String fieldSubTypeInternalName;
    private String subgridFieldID;

    /**
     * The only constructor, so every instance needs all six values; all are Strings, so passing
     * them in the wrong order still compiles and goes unnoticed.
     */
    public SubgridFieldToCoreField(String tableName, String subgridInternalName, String subgridFieldInternalName,
                                   String coreFieldInternalName, String fieldSubTypeInternalName, String subgridFieldID) {
        this.tableName = tableName;
        this.subgridInternalName = subgridInternalName;
        this.subgridFieldInternalName = subgridFieldInternalName;
        this.coreFieldInternalName = coreFieldInternalName;
        this.fieldSubTypeInternalName = fieldSubTypeInternalName;
        this.subgridFieldID = subgridFieldID;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String value) {
        this.tableName = value;
    }

    public String getSubgridInternalName() {
        return subgridInternalName;
    }

    public void setSubgridInternalName(String value) {
        this.subgridInternalName = value;
    }

    public String getSubgridFieldInternalName() {
        return subgridFieldInternalName;
    }

    public void setSubgridFieldInternalName(String value) {
        this.subgridFieldInternalName = value;
    }

    public String getCoreFieldInternalName() {
        return coreFieldInternalName;
    }

    public void setCoreFieldInternalName(String value) {
        this.coreFieldInternalName = value;
    }

    public String getFieldSubTypeInternalName() {
        return fieldSubTypeInternalName;
    }

    public void setFieldSubTypeInternalName(String value) {
        this.fieldSubTypeInternalName = value;
    }

    public String getSubgridFieldID() {
        return subgridFieldID;
    }

    public void setSubgridFieldID(String value) {
        this.subgridFieldID = value;
    }
}
