/*
 * Holds the user's account, which starts as empty text rather than null; setAccount also accepts
 * null.
 */
package com.welmerex.mobileark.model;

/** The signed-in user. */
public class PersonInfo {

    private String account = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
