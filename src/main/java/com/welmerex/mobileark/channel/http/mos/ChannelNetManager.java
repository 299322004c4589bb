/*
 * Sends a user's message to a channel's auto-reply endpoint on HttpPoster's shared executor. Text
 * or a Base64-encoded image goes into one JSON body. The parsed reply, or null on any failure, is
 * posted back to the caller's Handler as message 0.
 */
package com.welmerex.mobileark.channel.http.mos;

import android.os.Handler;
import android.util.Base64;

import com.welmerex.mobileark.channel.http.mos.response.ChannelReplyResponse;
import com.welmerex.mobileark.net.HttpPoster;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

public class ChannelNetManager {

    /**
     * Posts a text ("txt") or an image file ("image") to the channel's auto-reply and answers the
     * handler with a ChannelReplyResponse, or with a null obj when the call fails.
     */
    public static void doChannelAutoReply(final String channelCode, final String type, final String input,
                                          final String filePath, final Handler callback) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ChannelReplyResponse rsp = new ChannelReplyResponse(channelCode);
                try {
                    JSONObject json = new JSONObject().put("channelcode", channelCode)
                            .put("type", type).put("content", input);
                    // Only an image reads filePath, so text replies may pass null for it.
                    if ("image".equals(type)) {
                        File file = new File(filePath);
                        // NO_WRAP keeps the encoded file on one line inside the JSON string.
                        json.put("filename", file.getName()).put("file", Base64.encodeToString(
                                HttpPoster.readAll(new FileInputStream(file)), Base64.NO_WRAP));
                    }
                    rsp.parse(HttpPoster.post("/channel/reply", json));
                } catch (Exception e) {
                    rsp = null;
                }
                // The message is handled on the Handler's own thread, so the callback can touch
                // views if that Handler belongs to the main thread.
                callback.obtainMessage(0, rsp).sendToTarget();
            }
        });
    }
}
