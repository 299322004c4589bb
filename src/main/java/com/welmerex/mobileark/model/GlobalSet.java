/*
 * Mutable static settings shared across the app: server addresses, the user's name and face path,
 * the gesture rule and the enterprise Policy. Everything starts empty, false or zero, so code that
 * reads these before login sees those defaults.
 */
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

    /** What the enterprise lets the user do; set at login (a fresh install keeps these defaults). */
    public static Policy policy = new Policy();

    /**
     * Most flags keep the server's text form, "1" to offer and "0" to withhold, so checks must
     * compare strings. Every flag starts withheld until login replaces the Policy.
     */
    public static class Policy {
        /** Hides the short-video item. */
        public boolean hideVedio;
        /** "1": private chats are offered. */
        public String privatemsg = "0";
        /** "1": voice calls are offered. */
        public String voicechat = "0";
        /** "1": video calls are offered. */
        public String videochat = "0";
        /** "1": GIFs are sent as such. */
        public String supportgif = "0";
        /** The largest file the user may send, in MB (0: no limit). */
        public int imsendfilesize;
    }

    /** True when users' online states are not shown; no login policy here hides them. */
    public static boolean ImStausGone() {
        // Always returns false, so online states are always shown.
        return false;
    }
}
