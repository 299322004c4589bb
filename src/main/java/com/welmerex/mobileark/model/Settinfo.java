/*
 * Holds only ecid, which starts as empty text and has no setter here, so getEcid returns empty
 * text.
 */
package com.welmerex.mobileark.model;

/** The signed-in user's settings: the enterprise id (set at login, which this app does not have). */
public class Settinfo {

    private String ecid = "";

    public String getEcid() {
        return ecid;
    }
}
