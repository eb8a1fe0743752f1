/*
 * Carries a lookup selection back to the form field that asked for it: the field and module it
 * belongs to, two lists for the picked ids and values, and view and subgrid names. Every member
 * except SelectedId is private behind a get/set pair. The Module field is itself Serializable, so
 * the whole object can go through Java serialization.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pick a lookup list hands back to the form that opened it: ids and names of the picked records.
 */
public class LookUpPassData implements Serializable {
    private String internalName;
    /**
     * Public, unlike the other members, and null until set, as selectedValue is. The setters store
     * the list passed in, so later changes to that list show through here.
     */
    public ArrayList<String> SelectedId;
    private ArrayList<String> selectedValue;
    private String moduleName;
    private Module module;
    private String fieldID;
    private String multiSelect;
    private String aSubgridName;
    private String moduleViewID;

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String value) {
        this.internalName = value;
    }

    public ArrayList<String> getSelectedId() {
        return SelectedId;
    }

    public void setSelectedId(ArrayList<String> value) {
        this.SelectedId = value;
    }

    public ArrayList<String> getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(ArrayList<String> value) {
        this.selectedValue = value;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module value) {
        this.module = value;
    }

    public String getFieldID() {
        return fieldID;
    }

    public void setFieldID(String value) {
        this.fieldID = value;
    }

    public String getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(String value) {
        this.multiSelect = value;
    }

    /**
     * Returns the same raw String as getMultiSelect, null included.
     */
    public String isMultiSelect() {
        return multiSelect;
    }

    public String getASubgridName() {
        return aSubgridName;
    }

    public void setASubgridName(String value) {
        this.aSubgridName = value;
    }

    public String getModuleViewID() {
        return moduleViewID;
    }

    public void setModuleViewID(String value) {
        this.moduleViewID = value;
    }
}
