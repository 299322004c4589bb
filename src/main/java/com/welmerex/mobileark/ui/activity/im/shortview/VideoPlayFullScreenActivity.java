/*
 * Two static path fields let one screen hand paths to another without an Intent.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

import android.app.Activity;

/** Plays a short video full screen; the recorder leaves the video it made and its first frame here. */
public class VideoPlayFullScreenActivity extends Activity {

    /**
     * Being static, these hold one value for the whole process.
     */
    public static String videoPath;
    public static String thumbnailVideoPath;
}
