package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistNotes implements Serializable {
    public String NotesType;
    public String NotesDescription;

    public String getNotesType() {
        return NotesType;
    }

    public void setNotesType(String value) {
        this.NotesType = value;
    }

    public String getNotesDescription() {
        return NotesDescription;
    }

    public void setNotesDescription(String value) {
        this.NotesDescription = value;
    }
}
