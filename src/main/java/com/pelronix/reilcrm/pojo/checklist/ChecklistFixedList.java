package com.pelronix.reilcrm.pojo.checklist;

import java.io.Serializable;

public class ChecklistFixedList implements Serializable {
}
