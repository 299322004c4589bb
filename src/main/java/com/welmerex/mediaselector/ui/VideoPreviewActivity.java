/*
 * Plays one picked video full screen. startThisForPlayVideo packs the MediaItem into the intent as
 * a Serializable "media" extra, and onCreate reads it back to get the path it plays.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.welmerex.mediaselector.util.MediaItem;

/** Plays a video: the "media" extra's mediaPath. */
public class VideoPreviewActivity extends Activity {

    public static void startThisForPlayVideo(Context context, MediaItem item) {
        // The item crosses the intent as a Serializable, so onCreate gets a copy of it, not this
        // instance.
        context.startActivity(new Intent(context, VideoPreviewActivity.class).putExtra("media", item));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView view = new VideoView(this);
        // The cast needs the "media" extra to hold a MediaItem. Without it, the mediaPath read
        // fails.
        view.setVideoPath(((MediaItem) getIntent().getSerializableExtra("media")).mediaPath);
        setContentView(view);
        // Calling start before the video is prepared is allowed here. VideoView records the
        // request and begins playback once the path has loaded.
        view.start();
    }
}
