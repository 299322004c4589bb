/*
 * Parses channel search results. Each element of the body's "channels" array becomes a
 * CMSChannelInfo with code, name, description, jianpin and logo, gathered into the list that
 * getChannelList returns.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.net.rsp.ResponseMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class QueryChannelRsp extends ResponseMsg {

    private final ArrayList<CMSChannelInfo> channelList = new ArrayList<CMSChannelInfo>();

    @Override
    protected void parseBody(JSONObject json) throws JSONException {
        JSONArray channels = json.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            CMSChannelInfo info = new CMSChannelInfo();
            // channelcode and channelname are required, and a missing one throws JSONException and
            // ends parsing.
            info.channelCode = c.getString("channelcode");
            info.channelName = c.getString("channelname");
            // The remaining fields are optional, so a missing one takes optString's default
            // instead of failing.
            info.description = c.optString("description");
            info.jianpin = c.optString("jianpin");
            info.logoUrl = c.optString("logo");
            channelList.add(info);
        }
    }

    public ArrayList<CMSChannelInfo> getChannelList() {
        // This returns the parsed list itself, not a copy.
        return channelList;
    }
}
