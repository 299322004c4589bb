package com.welmerex.mos.contact.config;

public class GlobalConfig {

    /** Whether contacts are read from the server (true) or from the local store. */
    public static boolean mdatatypeisonline = false;
}
