// Stand-in for MultiType-FilePicker's API as this app calls it; not the library.
package com.vincent.filepicker;

/** Intent keys of NormalFilePickActivity. */
public final class Constant {
    public static final String MAX_NUMBER = "MaxNumber";
    public static final String SUFFIX = "Suffix";
    public static final String RESULT_PICK_FILE = "ResultPickFILE";

    private Constant() {
    }
}
