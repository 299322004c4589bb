/*
 * Models one stored IM message, built either empty or from a cursor row of the message table. Most
 * fields are read-only after construction, while the session name, local path and download status
 * can be updated later. Being Serializable lets a message travel in intent extras, as
 * PhotoPreviewActivity's "IMINFORM" does.
 */
package com.welmerex.im.iminfo;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One IM message as YuntxMsgManger stores it. messagebodytype: 1 text (a location is text with
 * its JSON in userdata), 2 picture, 3 file, 4 voice, 13 short video, 15 video, 16 cloud file,
 * 17 share, 21 GIF emoji, 22 emoji by code, 30 the private chat tip.
 */
public class YuntxBaseMsg implements Serializable {

    /**
     * Send states kept in the sendstatus column; the private chat tip is saved with 0, which is
     * none of them.
     */
    public static final int SEND_SENDING = 1;
    public static final int SEND_SUCCESS = 2;
    public static final int SEND_FAILED = 3;

    private int _id;
    private String messageid;
    private String sessionid;
    private String sessionname;
    private String from;
    private int privatemsg;
    private int messagebodytype;
    private String text;
    private String userdata;
    private String localpath;
    private String remotepath;
    private String thumbnaillocalpath;
    private String filename;
    /**
     * Kept as the string the cursor returns, not as a number.
     */
    private String duration;
    private long timestamp;
    private int mediadownloadstatus;
    private int sendstatus;

    /**
     * Leaves every field at its default: null strings and zero numbers.
     */
    public YuntxBaseMsg() {
    }

    /** Reads a row of YuntxMsgManger's message table. */
    public YuntxBaseMsg(Cursor c) {
        // getColumnIndexOrThrow makes a schema mismatch fail here with IllegalArgumentException
        // instead of reading a wrong column; the cursor must already be positioned on a row.
        _id = c.getInt(c.getColumnIndexOrThrow("_id"));
        messageid = c.getString(c.getColumnIndexOrThrow("messageid"));
        sessionid = c.getString(c.getColumnIndexOrThrow("sessionid"));
        // The session name starts as the raw session id until setSessionname replaces it with a
        // display name.
        sessionname = sessionid;
        // The sender is read from the "sender" column, not a "from" column.
        from = c.getString(c.getColumnIndexOrThrow("sender"));
        privatemsg = c.getInt(c.getColumnIndexOrThrow("privatemsg"));
        messagebodytype = c.getInt(c.getColumnIndexOrThrow("messagebodytype"));
        text = c.getString(c.getColumnIndexOrThrow("text"));
        userdata = c.getString(c.getColumnIndexOrThrow("userdata"));
        localpath = c.getString(c.getColumnIndexOrThrow("localpath"));
        remotepath = c.getString(c.getColumnIndexOrThrow("remotepath"));
        thumbnaillocalpath = c.getString(c.getColumnIndexOrThrow("thumbnaillocalpath"));
        filename = c.getString(c.getColumnIndexOrThrow("filename"));
        duration = c.getString(c.getColumnIndexOrThrow("duration"));
        timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
        mediadownloadstatus = c.getInt(c.getColumnIndexOrThrow("mediadownloadstatus"));
        sendstatus = c.getInt(c.getColumnIndexOrThrow("sendstatus"));
    }

    public int get_id() {
        return _id;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getSessionname() {
        return sessionname;
    }

    public void setSessionname(String sessionname) {
        this.sessionname = sessionname;
    }

    public String getFrom() {
        return from;
    }

    public int getPrivatemsg() {
        return privatemsg;
    }

    public int getMessagebodytype() {
        return messagebodytype;
    }

    public String getText() {
        return text;
    }

    public String getUserdata() {
        return userdata;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getRemotepath() {
        return remotepath;
    }

    public String getThumbnaillocalpath() {
        return thumbnaillocalpath;
    }

    public String getFilename() {
        return filename;
    }

    public String getDuration() {
        return duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** 1 downloaded, 0 not yet, -1 failed. */
    public int getMediadownloadstatus() {
        return mediadownloadstatus;
    }

    public void setMediadownloadstatus(int mediadownloadstatus) {
        this.mediadownloadstatus = mediadownloadstatus;
    }

    /** SEND_SENDING, SEND_SUCCESS or SEND_FAILED for this user's messages. */
    public int getSendstatus() {
        return sendstatus;
    }
}
