/*
 * Static flags shared by the app's screens and kept in memory only, so a restarted process starts
 * with all three false.
 */
package com.welmerex.mobileark.watchdog.service;

/** The gesture lock's state while the app runs (see LockService). */
public class LockTask {

    /** Set when the app's screens all stopped: the next screen to resume asks for the pattern. */
    public static boolean verifyFlag;
    public static boolean isFirstLogin;
    /** Set when the camera is opened: the app's screens stopping for it does not lock the app. */
    public static boolean cameraFlag;
}
