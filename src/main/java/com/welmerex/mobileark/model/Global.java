package com.welmerex.mobileark.model;

import android.content.Context;

/**
 * The application-wide state the screens share.
 */
public class Global {

    private static final Global instance = new Global();

    private Context context;
    private final PersonInfo personInfo = new PersonInfo();

    public static Global getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
