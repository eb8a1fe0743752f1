/*
 * Groups a checklist's header id, name and sort order with the questions under it. The question
 * list is a Serializable ArrayList of Serializable ChecklistQuestion objects, so a header
 * serializes together with its questions and their answers.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A header of a checklist with its questions; expand is the list's display state.
 */
public class ChecklistHeader implements Serializable {
    public String ChecklistHeaderID;
    public String ChecklistID;
    /**
     * Text, so sorting headers with String comparison puts "10" before "9"; parse it first for
     * numeric order.
     */
    public String SortOrder;
    public String ChecklistHeaderName;
    /**
     * Starts as an empty list, so the getter returns non-null unless setHeaderQuestion is given
     * null.
     */
    private ArrayList<ChecklistQuestion> headerQuestion = new ArrayList<>();
    private boolean expand;

    public String getChecklistHeaderID() {
        return ChecklistHeaderID;
    }

    public void setChecklistHeaderID(String value) {
        this.ChecklistHeaderID = value;
    }

    public String getChecklistHeaderName() {
        return ChecklistHeaderName;
    }

    public void setChecklistHeaderName(String value) {
        this.ChecklistHeaderName = value;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this header.
     */
    public ArrayList<ChecklistQuestion> getHeaderQuestion() {
        return headerQuestion;
    }

    /**
     * Keeps the passed list itself; the caller and this header then share one list.
     */
    public void setHeaderQuestion(ArrayList<ChecklistQuestion> value) {
        this.headerQuestion = value;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean value) {
        this.expand = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }

    public String getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(String value) {
        this.SortOrder = value;
    }
}
