/*
 * Holds one note of a checklist: its id, checklist id, type and description, as text with plain
 * accessors.
 */
package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistNotes implements Serializable {
    public String ChecklistNotesID;
    public String ChecklistID;
    /**
     * A free String; the set of note types is not fixed by this class.
     */
    public String NotesType;
    public String NotesDescription;

    public String getChecklistNotesID() {
        return ChecklistNotesID;
    }

    public void setChecklistNotesID(String value) {
        this.ChecklistNotesID = value;
    }

    public String getChecklistID() {
        return ChecklistID;
    }

    public void setChecklistID(String value) {
        this.ChecklistID = value;
    }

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
