/*
 * Serializable holder of one organisation ID string, exposed both as a public field and through
 * accessors.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class Organisation implements Serializable {
    public String OrganisationID;

    public String getOrganisationID() {
        return OrganisationID;
    }

    public void setOrganisationID(String value) {
        this.OrganisationID = value;
    }
}
