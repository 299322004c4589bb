/*
 * Serializable record of one channel content, built from the server's JSON by from(). mSendSuccess
 * starts true for every content, whether it was built by from() or created directly.
 */
package com.welmerex.mobileark.channel.object;

import org.json.JSONObject;

import java.io.Serializable;

/** One content of a channel. */
public class ContentInfo implements Serializable {

    public String mId;
    public String channelCode;
    public String mAuthor;
    public String mSummary;
    public String mOriginalUrl;
    public String mPublishTime;
    public String type;
    public boolean mSendSuccess = true;

    /** A content as the server sends it. */
    public static ContentInfo from(JSONObject json) {
        ContentInfo info = new ContentInfo();
        // optString with a null fallback leaves a field null when its key is absent, so callers
        // must check each field before use.
        info.mId = json.optString("id", null);
        info.channelCode = json.optString("channelcode", null);
        info.mAuthor = json.optString("author", null);
        info.mSummary = json.optString("summary", null);
        info.mOriginalUrl = json.optString("originalurl", null);
        // The publish time is kept as the server's text and is not parsed into a date.
        info.mPublishTime = json.optString("publishtime", null);
        info.type = json.optString("type", null);
        return info;
    }
}
