package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * The tag of a checklist question's date field.
 */
public class ChecklistQueFormTag implements Serializable {
}
