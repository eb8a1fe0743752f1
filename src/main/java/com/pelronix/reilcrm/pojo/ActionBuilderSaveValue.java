package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * One action-builder rule of a form or view: the trigger, the action and its values.
 */
public class ActionBuilderSaveValue implements Serializable {
    private String triggerOnTypeInternalName;
    private String triggerActionInternalName;
    private String saveOnFieldID;
    private String saveOnFieldInternalName;
    private String readOnlyInternalName;
    private String actionValue1;
    private String actionValue2;
    private String actionValue3;
    private String actionValue4;
    private String actionValue5;
    private String actionValue6;
    private String actionValue7;
    private String actionValue8;

    public String getTriggerOnTypeInternalName() {
        return triggerOnTypeInternalName;
    }

    public void setTriggerOnTypeInternalName(String value) {
        this.triggerOnTypeInternalName = value;
    }

    public String getTriggerActionInternalName() {
        return triggerActionInternalName;
    }

    public void setTriggerActionInternalName(String value) {
        this.triggerActionInternalName = value;
    }

    public String getSaveOnFieldID() {
        return saveOnFieldID;
    }

    public void setSaveOnFieldID(String value) {
        this.saveOnFieldID = value;
    }

    public String getSaveOnFieldInternalName() {
        return saveOnFieldInternalName;
    }

    public void setSaveOnFieldInternalName(String value) {
        this.saveOnFieldInternalName = value;
    }

    public String getReadOnlyInternalName() {
        return readOnlyInternalName;
    }

    public void setReadOnlyInternalName(String value) {
        this.readOnlyInternalName = value;
    }

    public String getActionValue1() {
        return actionValue1;
    }

    public void setActionValue1(String value) {
        this.actionValue1 = value;
    }

    public String getActionValue2() {
        return actionValue2;
    }

    public void setActionValue2(String value) {
        this.actionValue2 = value;
    }

    public String getActionValue3() {
        return actionValue3;
    }

    public void setActionValue3(String value) {
        this.actionValue3 = value;
    }

    public String getActionValue4() {
        return actionValue4;
    }

    public void setActionValue4(String value) {
        this.actionValue4 = value;
    }

    public String getActionValue5() {
        return actionValue5;
    }

    public void setActionValue5(String value) {
        this.actionValue5 = value;
    }

    public String getActionValue6() {
        return actionValue6;
    }

    public void setActionValue6(String value) {
        this.actionValue6 = value;
    }

    public String getActionValue7() {
        return actionValue7;
    }

    public void setActionValue7(String value) {
        this.actionValue7 = value;
    }

    public String getActionValue8() {
        return actionValue8;
    }

    public void setActionValue8(String value) {
        this.actionValue8 = value;
    }
}
