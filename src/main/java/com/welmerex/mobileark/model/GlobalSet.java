package com.welmerex.mobileark.model;

/**
 * The app's settings.
 */
public class GlobalSet {

    /** The address of the app's server; set at login (tests point it at the stand-in). */
    public static String SERVER_URL = "";

    /** The signed-in user's name. */
    public static String USERNAME = "";
}
