package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistEntryQuesSignatures implements Serializable {
}
