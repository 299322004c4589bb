/*
 * Runs once per process before any screen starts. It stores the application context in Global,
 * which ChannelDB.getInstance reads, and initializes the shared ImageLoader.
 */
package com.welmerex.mobileark;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welmerex.mobileark.model.Global;

/**
 * Sets up what the screens use before any of them runs.
 */
public class MobileArkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before any ChannelDB use, because getInstance builds its helper from this
        // context.
        Global.getInstance().setContext(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
