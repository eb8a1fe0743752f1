/*
 * Pairs a checklist question type id with its type name, both as text with plain getter and setter
 * pairs.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistQuestionType implements Serializable {
    public String ChecklistQuestionTypeID;
    public String QuestionTypeName;

    public String getChecklistQuestionTypeID() {
        return ChecklistQuestionTypeID;
    }

    public void setChecklistQuestionTypeID(String value) {
        this.ChecklistQuestionTypeID = value;
    }

    public String getQuestionTypeName() {
        return QuestionTypeName;
    }

    public void setQuestionTypeName(String value) {
        this.QuestionTypeName = value;
    }
}
