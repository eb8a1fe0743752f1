/*
 * Holds one action-builder rule as public String fields, each with a getter and a setter, so it
 * can be read directly or through accessors. Because it is Serializable, a rule can be put into a
 * Bundle or a stream as a whole. The class checks no values and ties no fields together.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * One action-builder rule of a form or view: the trigger, the action and its values.
 */
public class ActionBuilderSaveValue implements Serializable {
    /**
     * The trigger and the action are identified by internal-name strings, and each is stored as
     * given, null included.
     */
    public String TriggerOnTypeInternalName;
    public String TriggerActionInternalName;
    /**
     * The target field is carried both by id and by internal name; nothing here keeps the two in
     * step, so setting one leaves the other unchanged.
     */
    public String SaveOnFieldID;
    public String SaveOnFieldInternalName;
    public String ReadOnlyInternalName;
    /**
     * Eight generic value slots. Each is an independent String, and an unset slot stays null
     * because there is no constructor that assigns defaults.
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
     * Each getter and setter reads or writes the same public field, so a change made one way is
     * seen the other way.
     */
    public String getTriggerOnTypeInternalName() {
        return TriggerOnTypeInternalName;
    }

    public void setTriggerOnTypeInternalName(String value) {
        this.TriggerOnTypeInternalName = value;
    }

    public String getTriggerActionInternalName() {
        return TriggerActionInternalName;
    }

    public void setTriggerActionInternalName(String value) {
        this.TriggerActionInternalName = value;
    }

    public String getSaveOnFieldID() {
        return SaveOnFieldID;
    }

    public void setSaveOnFieldID(String value) {
        this.SaveOnFieldID = value;
    }

    public String getSaveOnFieldInternalName() {
        return SaveOnFieldInternalName;
    }

    public void setSaveOnFieldInternalName(String value) {
        this.SaveOnFieldInternalName = value;
    }

    public String getReadOnlyInternalName() {
        return ReadOnlyInternalName;
    }

    public void setReadOnlyInternalName(String value) {
        this.ReadOnlyInternalName = value;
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

    /**
     * This is the last slot, and there is no indexed accessor, so code that walks the slots must
     * name each of the eight in turn.
     */
    public void setActionValue8(String value) {
        this.ActionValue8 = value;
    }
}
