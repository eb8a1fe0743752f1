package com.pelronix.reilcrm.webservice;

/**
 * Values shared by the screens and the database helpers for the life of the process.
 */
public class DBCommonValues {

    /**
     * "1" while a manual sync started by "clear data" runs; the sync result handler resets it to "0".
     */
    public static String IS_CLEAR_DATA = "0";

    /**
     * Row colour chosen by a view's action-builder rule; empty when no rule applies.
     */
    public static String mActionColor_Code = "";

    /**
     * Rows of the independent subgrid being edited; lowered when a row is deleted.
     */
    public static int independentSubgridItemCount = 0;

    /**
     * Set when a subgrid row was deleted.
     */
    public static boolean deletedflag = false;

    /**
     * Set by the database helper when it had to upgrade the database to a newer version
     * (CommonValues.DBVERSION): the stored data no longer fits, so the main screen logs the user out.
     */
    private static boolean DBVersionChanged = false;

    public static boolean getDBVersion() {
        return DBVersionChanged;
    }

    public static void setDBVersion(boolean changed) {
        DBVersionChanged = changed;
    }

    public static void setMActionColor_Code(String colorCode) {
        mActionColor_Code = colorCode;
    }

    public static void setIndependentSubgridItemCount(int count) {
        independentSubgridItemCount = count;
    }
}
