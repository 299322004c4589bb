/*
 * Turns a message's JSON content into an ImageContent whose emojicode is never null: a missing key
 * gives "" through optString, and content that is not a JSON object gives "" too.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.welmerex.imsdk.network.IMCommNormalMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentParser {

    /** Reads an emoji message's content, {"emojicode": "..."}. */
    public static ImageContent getImage(IMCommNormalMessage msg) {
        ImageContent image = new ImageContent();
        try {
            image.emojicode = new JSONObject(msg.content).optString("emojicode");
        } catch (JSONException e) {
            image.emojicode = "";
        }
        return image;
    }
}
