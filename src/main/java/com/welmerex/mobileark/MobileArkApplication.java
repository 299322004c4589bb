package com.welmerex.mobileark;

import android.app.Application;

import com.welmerex.mobileark.model.Global;

/**
 * Sets up what the screens use before any of them runs.
 */
public class MobileArkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.getInstance().setContext(this);
    }
}
