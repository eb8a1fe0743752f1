/*
 * Serializable record of one builder rule. It gathers IDs of the module, the parent, the
 * trigger-on type and the trigger action, eight action value slots, a save-on field and type, a
 * sort order, two status flags, and created and modified stamps. Every member is a public string
 * with a pass-through getter and setter, so the class validates, converts and copies nothing, and
 * an unset member reads as null. No serialVersionUID is declared, so adding, removing or retyping
 * a member changes the computed one and stops older serialized instances from loading.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * An action-builder rule; ParentID is the field, form, module, view tab or view it belongs to.
 */
public class TriggerBuilder implements Serializable {
    public String TriggerBuilderID;
    public String TriggerBuilderName;
    public String ModuleID;
    public String ParentID;
    /**
     * TriggerOnTypeID and TriggerActionID are bare strings; nothing here checks that a matching
     * TriggerOnType or TriggerAction row exists.
     */
    public String TriggerOnTypeID;
    public String TriggerActionID;
    /**
     * The eight action value slots are untyped strings whose meaning this class does not fix.
     * Which slots are filled is not constrained here, and unused ones simply stay null.
     */
    public String ActionValue1;
    public String ActionValue2;
    public String ActionValue3;
    public String ActionValue4;
    public String ActionValue5;
    public String ActionValue6;
    public String ActionValue7;
    public String ActionValue8;
    /**
     * SaveOnFieldID and SaveOnTypeID are set independently; nothing requires one when the other is
     * present or checks for a matching SaveOnType row.
     */
    public String SaveOnFieldID;
    public String SaveOnTypeID;
    /**
     * SortOrder is a string, so comparing it directly puts "10" before "9"; parse it to a number
     * before sorting rules numerically.
     */
    public String SortOrder;
    /**
     * IsActive and IsDeleted are independent strings, so a rule can be marked both active and
     * deleted; callers decide which flag wins.
     */
    public String IsActive;
    public String IsDeleted;
    /**
     * The created and modified stamps are free strings with no date format enforced, so parsing
     * them is up to the reader.
     */
    public String CreatedOn;
    public String CreatedBy;
    public String ModifiedOn;
    public String ModifiedBy;

    public String getTriggerBuilderID() {
        return TriggerBuilderID;
    }

    public void setTriggerBuilderID(String value) {
        this.TriggerBuilderID = value;
    }

    public String getTriggerBuilderName() {
        return TriggerBuilderName;
    }

    public void setTriggerBuilderName(String value) {
        this.TriggerBuilderName = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String value) {
        this.ParentID = value;
    }

    public String getTriggerOnTypeID() {
        return TriggerOnTypeID;
    }

    public void setTriggerOnTypeID(String value) {
        this.TriggerOnTypeID = value;
    }

    public String getTriggerActionID() {
        return TriggerActionID;
    }

    public void setTriggerActionID(String value) {
        this.TriggerActionID = value;
    }

    public String getActionValue1() {
        return ActionValue1;
    }

    public void setActionValue1(String value) {
        this.ActionValue1 = value;
    }

    public String getActionValue2() {
        return ActionValue2;
    }

    public void setActionValue2(String value) {
        this.ActionValue2 = value;
    }

    public String getActionValue3() {
        return ActionValue3;
    }

    public void setActionValue3(String value) {
        this.ActionValue3 = value;
    }

    public String getActionValue4() {
        return ActionValue4;
    }

    public void setActionValue4(String value) {
        this.ActionValue4 = value;
    }

    public String getActionValue5() {
        return ActionValue5;
    }

    public void setActionValue5(String value) {
        this.ActionValue5 = value;
    }

    public String getActionValue6() {
        return ActionValue6;
    }

    public void setActionValue6(String value) {
        this.ActionValue6 = value;
    }

    public String getActionValue7() {
        return ActionValue7;
    }

    public void setActionValue7(String value) {
        this.ActionValue7 = value;
    }

    public String getActionValue8() {
        return ActionValue8;
    }

    public void setActionValue8(String value) {
        this.ActionValue8 = value;
    }

    public String getSaveOnFieldID() {
        return SaveOnFieldID;
    }

    public void setSaveOnFieldID(String value) {
        this.SaveOnFieldID = value;
    }

    public String getSaveOnTypeID() {
        return SaveOnTypeID;
    }

    public void setSaveOnTypeID(String value) {
        this.SaveOnTypeID = value;
    }

    public String getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(String value) {
        this.SortOrder = value;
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

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String value) {
        this.CreatedOn = value;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String value) {
        this.CreatedBy = value;
    }

    public String getModifiedOn() {
        return ModifiedOn;
    }

    public void setModifiedOn(String value) {
        this.ModifiedOn = value;
    }

    public String getModifiedBy() {
        return ModifiedBy;
    }

    public void setModifiedBy(String value) {
        this.ModifiedBy = value;
    }
}
