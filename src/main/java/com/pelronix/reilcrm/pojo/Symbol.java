/*
 * Serializable pairing of a symbol ID with its text; both are strings, exposed as public fields
 * and via pass-through accessors.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class Symbol implements Serializable {
    public String SymbolID;
    public String SymbolText;

    public String getSymbolID() {
        return SymbolID;
    }

    public void setSymbolID(String value) {
        this.SymbolID = value;
    }

    public String getSymbolText() {
        return SymbolText;
    }

    public void setSymbolText(String value) {
        this.SymbolText = value;
    }
}
