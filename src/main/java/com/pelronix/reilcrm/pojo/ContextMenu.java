/*
 * Describes one menu entry: its id, type, category, display name and display type, form and
 * internal names, module and mobile form ids, an icon resource and a flag. Each value sits in a
 * private field with a plain getter and setter and no checks. An entry is built by setting only
 * the members a given menu needs, and the rest stay null, 0 or false.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * An entry of a drop-down menu (views of a module, forms and libraries of a record, IM wall actions).
 */
public class ContextMenu implements Serializable {
    private String id;
    private String type;
    private String category;
    private String displayName;
    /**
     * The name is spelled diaplayType, and its accessors use the same spelling, so renaming the
     * field also means renaming its getter and setter.
     */
    private String diaplayType;
    private String formName;
    private String internalName;
    private String moduleId;
    private String mobileFormId;
    /**
     * An int, so an entry that is never given an icon reports 0.
     */
    private int iconRes;
    /**
     * Defaults to false, and its reader is isActivityContext rather than a get method.
     */
    private boolean activityContext;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getDiaplayType() {
        return diaplayType;
    }

    public void setDiaplayType(String value) {
        this.diaplayType = value;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String value) {
        this.formName = value;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String value) {
        this.internalName = value;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String value) {
        this.moduleId = value;
    }

    public String getMobileFormId() {
        return mobileFormId;
    }

    public void setMobileFormId(String value) {
        this.mobileFormId = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int value) {
        this.iconRes = value;
    }

    public boolean isActivityContext() {
        return activityContext;
    }

    public void setActivityContext(boolean value) {
        this.activityContext = value;
    }
}
