/*
 * Handles the enterprise's apps. doCheckAppBiz launches the installed app by its package id.
 * downloadApp fetches the package on HttpPoster's shared executor and writes it to the app's files
 * directory. It then marks the app installed through AppManager and sends the refresh broadcast so
 * listening screens reload.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;
import android.content.Intent;

import com.welmerex.Logger.L;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Opens and downloads the enterprise's apps. App installs are not rebuilt: a downloaded package
 * is kept in the app's files and the app recorded as installed (AppManager).
 */
public class AppBiz {

    private static final String TAG = "AppBiz";

    /** Opens the installed app (its package's launch screen); rsp is the server's check of it. */
    public static void doCheckAppBiz(Context context, CheckAppInfoRsp rsp, AppDataInfo app) {
        // The launch intent is null when the package is absent or has no launcher screen. In that
        // case nothing happens. rsp is not consulted.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.appid_);
        if (launch != null) {
            context.startActivity(launch);
        }
    }

    /**
     * Downloads the app's package (downloadurl) off the main thread, records the app installed and
     * broadcasts com.fh.refresh.action. The first argument and the flags are not used here.
     */
    public static void downloadApp(Object owner, final AppDataInfo app, Context context, boolean b1, boolean b2,
            boolean b3, boolean b4) {
        // The background task holds the application context, not the caller's, so it keeps no
        // screen alive while downloading.
        final Context appContext = context.getApplicationContext();
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The file is named after appid_, so downloading the same app again overwrites it.
                // try-with-resources closes the stream on both success and failure.
                try (OutputStream out = new FileOutputStream(new File(appContext.getFilesDir(), app.appid_ + ".apk"))) {
                    out.write(HttpPoster.readAll(new URL(app.downloadurl).openStream()));
                    // The app is marked installed, saved and broadcast only after the whole body
                    // was written. On an IOException nothing is recorded, and the error is only
                    // logged.
                    app.installState = 1;
                    AppManager.getInstance().saveApp(app);
                    appContext.sendBroadcast(new Intent("com.fh.refresh.action"));
                } catch (IOException e) {
                    L.e(TAG, "download " + app.downloadurl + ": " + e);
                }
            }
        });
    }
}
