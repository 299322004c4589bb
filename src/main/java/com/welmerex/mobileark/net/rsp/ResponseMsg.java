/*
 * Base answer filled by parse from the server's JSON. ok and message are always read, while
 * parseBody, which subclasses override, runs only when ok is true. setFailed covers transport
 * errors, and msgno routes the filled response to the screen's Handler.
 */
package com.welmerex.mobileark.net.rsp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server's answer. The server answers {"ok": true|false, "message": "...", ...}; each response
 * reads its own fields in {@link #parseBody(JSONObject)}. msgno is the Handler's what on delivery.
 */
public class ResponseMsg {

    private int msgno;
    private boolean ok;
    private String resultmessage;

    public ResponseMsg() {
    }

    /**
     * Subclasses pass their fixed number here, so each response type arrives under its own what.
     */
    public ResponseMsg(int msgno) {
        this.msgno = msgno;
    }

    public int getMsgno() {
        return msgno;
    }

    public void setMsgno(int msgno) {
        this.msgno = msgno;
    }

    public boolean isOK() {
        return ok;
    }

    public String getResultmessage() {
        return resultmessage;
    }

    public void parse(JSONObject json) throws JSONException {
        // A missing "ok" reads as false, so such an answer counts as failed and its body is
        // skipped.
        ok = json.optBoolean("ok");
        // Null when "message" is absent.
        resultmessage = json.optString("message", null);
        // Failed answers never reach parseBody, so subclass fields keep their defaults: false, or
        // null.
        if (ok) {
            parseBody(json);
        }
    }

    /** Marks the call failed, e.g. when the server can't be reached. */
    public void setFailed(String message) {
        // Overwrites whatever an earlier parse stored.
        ok = false;
        resultmessage = message;
    }

    protected void parseBody(JSONObject json) throws JSONException {
    }
}
