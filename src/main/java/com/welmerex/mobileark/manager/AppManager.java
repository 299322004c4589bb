/*
 * Keeps one Java-serialized AppDataInfo per app in the app's private files. saveApp writes a
 * record and getApp reads it back, and both find the file through record(), so a record is keyed
 * only by the appid_ and apptype pair.
 */
package com.welmerex.mobileark.manager;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The apps downloaded on this device: each is recorded as a file in the app's "apps" folder. */
public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /** The recorded app of this id and type, or null when it was never downloaded. */
    public AppDataInfo getApp(String appId, String appType) {
        // Any read failure gives null, whether the file is missing or the record no longer matches
        // the class. A caller therefore cannot tell a never-downloaded app from an unreadable
        // record.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(record(appId, appType)))) {
            return (AppDataInfo) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void saveApp(AppDataInfo app) throws IOException {
        // Replaces any earlier record for the same id and type, and an IOException is passed on to
        // the caller.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(record(app.appid_, app.apptype)))) {
            out.writeObject(app);
        }
    }

    private static File record(String appId, String appType) {
        File folder = new File(Global.getInstance().getContext().getFilesDir(), "apps");
        // The folder may already exist, so the boolean that mkdirs returns is not checked.
        folder.mkdirs();
        // For example, id "com.a.b" and type "1" give the file apps/com.a.b_1.
        return new File(folder, appId + "_" + appType);
    }
}
