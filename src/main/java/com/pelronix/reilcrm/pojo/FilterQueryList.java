/*
 * Holds two SQL condition strings as public fields with matching get/set pairs; either can be read
 * or written directly, and both stay null until something fills them.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * The SQL conditions built from a view's filter.
 */
public class FilterQueryList implements Serializable {
    public String AFinalQuery;
    public String ASubquery;

    public String getAFinalQuery() {
        return AFinalQuery;
    }

    public void setAFinalQuery(String value) {
        this.AFinalQuery = value;
    }

    public String getASubquery() {
        return ASubquery;
    }

    public void setASubquery(String value) {
        this.ASubquery = value;
    }
}
