/*
 * Only the launcher is here. It starts recording for a result, with the chat's session id as an
 * extra.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

import android.app.Activity;
import android.content.Intent;

/**
 * Records a short video for a chat ("sessionId"). The chat only starts it: its result
 * (RESULT_OK with VideoPlayFullScreenActivity.videoPath and thumbnailVideoPath set) comes from the host.
 */
public class VideoRecordActivity extends Activity {

    /**
     * The caller chooses requestCode and must check for the same value in its onActivityResult.
     */
    public static void actionStart(Activity activity, String sessionId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VideoRecordActivity.class).putExtra("sessionId", sessionId),
                requestCode);
    }
}
