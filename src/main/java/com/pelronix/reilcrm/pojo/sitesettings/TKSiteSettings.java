package com.pelronix.reilcrm.pojo.sitesettings;

import java.io.Serializable;

/**
 * Answer of VerifySSOEnabledinOrganization: which sign-ins the site offers ("1" = on).
 */
public class TKSiteSettings implements Serializable {
    public SiteData Data;

    public static class SiteData implements Serializable {
        public String IsSSOEnabled;
        public String IsWindowsADEnabled;
    }
}
