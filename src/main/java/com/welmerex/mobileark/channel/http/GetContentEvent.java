/*
 * Builds a request for one page of a channel's history at "/channel/history". Callers set the
 * code, type, timestamp and limit before the request is sent. toJson then puts all four as
 * strings.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.net.event.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for a page of a channel's content history. */
public class GetContentEvent extends RequestMsg {

    private String channelCode;
    private String type;
    private String timestamp;
    private String limit;

    public GetContentEvent() {
        super("/channel/history");
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Android's JSONObject.put with a null value removes the key. Any field never set is
        // therefore left out of the body instead of being sent as null.
        return new JSONObject().put("channelcode", channelCode).put("type", type)
                .put("timestamp", timestamp).put("limit", limit);
    }
}
