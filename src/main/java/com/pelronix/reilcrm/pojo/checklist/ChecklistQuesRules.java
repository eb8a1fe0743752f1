package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistQuesRules implements Serializable {
    public String Rules;
    public String RulesValues;
    public String MaximumValue;

    public String getRules() {
        return Rules;
    }

    public void setRules(String value) {
        this.Rules = value;
    }

    public String getRulesValues() {
        return RulesValues;
    }

    public void setRulesValues(String value) {
        this.RulesValues = value;
    }

    public String getMaximumValue() {
        return MaximumValue;
    }

    public void setMaximumValue(String value) {
        this.MaximumValue = value;
    }
}
