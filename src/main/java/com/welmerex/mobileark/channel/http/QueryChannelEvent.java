/*
 * Builds the channel search request for "/channel/search". The keyword is its only field.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.net.event.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

/** Searches the server's channels by keyword; a null keyword lists them all. */
public class QueryChannelEvent extends RequestMsg {

    private final String keyword;

    public QueryChannelEvent(String keyword) {
        super("/channel/search");
        this.keyword = keyword;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // putOpt skips a null keyword, so listing everything sends an empty object.
        return new JSONObject().putOpt("keyword", keyword);
    }
}
