/*
 * Holds only a static offline flag, which is false until some code sets it.
 */
package com.welmerex.mobileark.ui.activity.app;

/** Only its offline flag is used here: true while the app works without the server. */
public class WsActivity {

    public static boolean offLine;
}
