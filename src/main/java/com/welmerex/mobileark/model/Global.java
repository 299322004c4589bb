/*
 * Process-wide singleton that holds the application Context, the signed-in user's PersonInfo and
 * Settinfo, and the gesture pattern hash. getContext returns null until setContext has run, so
 * setContext must come first. Image addresses are built on GlobalSet.SERVER_URL.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.mos.connect.util.StringUtils;

/**
 * The application-wide state the screens share.
 */
public class Global {

    private static final Global instance = new Global();

    private Context context;
    private final PersonInfo personInfo = new PersonInfo();
    private final Settinfo settinfo = new Settinfo();
    private String gesturesPassword;

    public static Global getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public Settinfo getSettinfo() {
        return settinfo;
    }

    public void setContext(Context context) {
        // Keeps the application Context rather than the one passed in, so a screen handed in is
        // not retained beyond its life.
        this.context = context.getApplicationContext();
    }

    /** The address of an image the server keeps under the given path ("" for none). */
    public String getImageUrl(String path) {
        // For example, server "S" and path "a/b.png" give "S/files/a/b.png".
        return StringUtils.isEmpty(path) ? "" : GlobalSet.SERVER_URL + "/files/" + path;
    }

    /** Keeps the MD5 of the user's new gesture pattern with the session. */
    public void changeGesturesPassword(String md5) {
        // Replaces any earlier value, and the value lives only in memory for the life of the
        // process.
        gesturesPassword = md5;
    }
}
