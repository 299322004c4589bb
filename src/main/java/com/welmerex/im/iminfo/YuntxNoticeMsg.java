/*
 * Holds one session's unsent draft text, read and replaced through a getter and a setter.
 */
package com.welmerex.im.iminfo;

/**
 * A chat session as YuntxMsgManger keeps it: its unsent draft.
 */
public class YuntxNoticeMsg {

    private String draft;

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
