package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class Symbol implements Serializable {
    public String SymbolText;

    public String getSymbolText() {
        return SymbolText;
    }

    public void setSymbolText(String value) {
        this.SymbolText = value;
    }
}
