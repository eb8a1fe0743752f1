/*
 * Holds one module's settings as public String fields, each with a get/set pair, plus one boolean
 * that only the client sets. This class does no parsing or defaulting of the String flags, so each
 * reader decides how to treat null. The boolean starts false and, since it is not transient, is
 * kept when the object is serialized.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the Module table. Flags are held as "0"/"1" Strings. menuSelect marks the module that is open in
 * the navigation menu; it is not a server value.
 */
public class Module implements Serializable {
    public String ModuleID;
    public String InternalName;
    public String ModuleName;
    public String IconID;
    /**
     * The flags from IsSubgrid through IsAllowChecklist are null until set. A null-safe test such
     * as "1".equals(module.IsActive) reads a missing flag as off, while
     * module.IsActive.equals("1") throws NullPointerException.
     */
    public String IsSubgrid;
    public String IsSecure;
    public String IsActive;
    public String IsDeleted;
    public String AllowAuditing;
    public String AllowActivity;
    public String AllowIMWall;
    public String AllowImage;
    public String AllowDocument;
    public String IsAllowTask;
    public String IsAllowTaskAutoCreate;
    public String IsAllowChecklist;
    /**
     * A primitive boolean, so every new Module starts unselected. Because it is not transient, a
     * deserialized copy keeps the selection state it had when written.
     */
    private boolean menuSelect;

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

    public String getModuleName() {
        return ModuleName;
    }

    public void setModuleName(String value) {
        this.ModuleName = value;
    }

    public String getIconID() {
        return IconID;
    }

    public void setIconID(String value) {
        this.IconID = value;
    }

    public String getIsSubgrid() {
        return IsSubgrid;
    }

    public void setIsSubgrid(String value) {
        this.IsSubgrid = value;
    }

    public String getIsSecure() {
        return IsSecure;
    }

    public void setIsSecure(String value) {
        this.IsSecure = value;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String value) {
        this.IsActive = value;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String value) {
        this.IsDeleted = value;
    }

    public String getAllowAuditing() {
        return AllowAuditing;
    }

    public void setAllowAuditing(String value) {
        this.AllowAuditing = value;
    }

    public String getAllowActivity() {
        return AllowActivity;
    }

    public void setAllowActivity(String value) {
        this.AllowActivity = value;
    }

    public String getAllowIMWall() {
        return AllowIMWall;
    }

    public void setAllowIMWall(String value) {
        this.AllowIMWall = value;
    }

    public String getAllowImage() {
        return AllowImage;
    }

    public void setAllowImage(String value) {
        this.AllowImage = value;
    }

    public String getAllowDocument() {
        return AllowDocument;
    }

    public void setAllowDocument(String value) {
        this.AllowDocument = value;
    }

    public String getIsAllowTask() {
        return IsAllowTask;
    }

    public void setIsAllowTask(String value) {
        this.IsAllowTask = value;
    }

    public String getIsAllowTaskAutoCreate() {
        return IsAllowTaskAutoCreate;
    }

    public void setIsAllowTaskAutoCreate(String value) {
        this.IsAllowTaskAutoCreate = value;
    }

    public String getIsAllowChecklist() {
        return IsAllowChecklist;
    }

    public void setIsAllowChecklist(String value) {
        this.IsAllowChecklist = value;
    }

    /**
     * Named getMenuSelect, not isMenuSelect, so code that looks for an is-prefixed boolean getter
     * won't find one here.
     */
    public boolean getMenuSelect() {
        return menuSelect;
    }

    public void setMenuSelect(boolean value) {
        this.menuSelect = value;
    }
}
