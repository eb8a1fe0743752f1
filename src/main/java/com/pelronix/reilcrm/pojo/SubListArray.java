package com.pelronix.reilcrm.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The rows of one group of a grouped lookup list; isCheck holds the selection of each row.
 */
public class SubListArray implements Serializable {
    private ArrayList<Boolean> isCheck;
    private ArrayList<LinkedHashMap<String,String>> subChild;

    public ArrayList<Boolean> getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(ArrayList<Boolean> value) {
        this.isCheck = value;
    }

    public ArrayList<LinkedHashMap<String,String>> getSubChild() {
        return subChild;
    }

    public void setSubChild(ArrayList<LinkedHashMap<String,String>> value) {
        this.subChild = value;
    }
}
