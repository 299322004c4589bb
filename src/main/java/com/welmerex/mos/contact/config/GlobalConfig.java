/*
 * Process-wide statics with no storage of their own: set elsewhere, lost when the process ends.
 */
package com.welmerex.mos.contact.config;

/**
 * Contact settings: the user's own IM account, and whether contacts are read from the server
 * (true) or from the local store (false).
 */
public class GlobalConfig {

    public static String im_account;
    public static boolean mdatatypeisonline = false;
}
