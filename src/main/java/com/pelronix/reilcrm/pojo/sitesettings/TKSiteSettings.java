package com.pelronix.reilcrm.pojo.sitesettings;

import java.io.Serializable;

/**
 * Answer of VerifySSOEnabledinOrganization.
 */
public class TKSiteSettings implements Serializable {
}
