package com.welmerex.mobileark.model;

/**
 * The app's settings.
 */
public class GlobalSet {

    /** The address of the app's server; set at login (tests point it at the stand-in). */
    public static String SERVER_URL = "";

    /** The signed-in user's name. */
    public static String USERNAME = "";

    /** The path of the user's face image on the server. */
    public static String FACE_IMG_URL = "";

    /** True when the user must set a gesture pattern (no skipping it). */
    public static boolean ISPWDFORCED;

    /** The channel server's address; its files are under CHANNEL_URL + "/files/". */
    public static String CHANNEL_URL = "";
}
