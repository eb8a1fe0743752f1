package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistQuestionType implements Serializable {
    public String QuestionTypeName;

    public String getQuestionTypeName() {
        return QuestionTypeName;
    }

    public void setQuestionTypeName(String value) {
        this.QuestionTypeName = value;
    }
}
