/*
 * Holds one rule set for a checklist question: the question id, the rules, their values and a
 * maximum value, all kept as text with direct accessors.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistQuesRules implements Serializable {
    public String ChecklistQuesRulesID;
    public String ChecklistQuestionID;
    /**
     * Stored unparsed; any meaning of the rule text is applied by code that reads it.
     */
    public String Rules;
    public String RulesValues;
    public String MaximumValue;

    public String getChecklistQuesRulesID() {
        return ChecklistQuesRulesID;
    }

    public void setChecklistQuesRulesID(String value) {
        this.ChecklistQuesRulesID = value;
    }

    public String getChecklistQuestionID() {
        return ChecklistQuestionID;
    }

    public void setChecklistQuestionID(String value) {
        this.ChecklistQuestionID = value;
    }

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
