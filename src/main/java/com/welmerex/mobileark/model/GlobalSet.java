package com.welmerex.mobileark.model;

/**
 * The app's settings.
 */
public class GlobalSet {

    /** The address of the app's server; set at login (tests point it at the stand-in). */
    public static String SERVER_URL = "";

    /** The channel server's address; its files are under CHANNEL_URL + "/files/". */
    public static String CHANNEL_URL = "";
}
