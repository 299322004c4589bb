/*
 * Parses a channel's contents as groups. The body's "list" is an array of arrays, and each inner
 * array becomes a CMSChannelInfo whose mContentInfos hold its entries. Every ContentInfo is also
 * added to the flat contentList, and both lists share the same objects.
 */
package com.welmerex.mobileark.channel.http.mos.response;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.net.rsp.ResponseMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Contents the server sends for a channel, in groups ("list": [[content, ...], ...]). */
public class ChannelReplyResponse extends ResponseMsg {

    private final String channelCode;
    public ArrayList<CMSChannelInfo> list = new ArrayList<CMSChannelInfo>();
    /**
     * Flat view of every content across all groups, in parse order.
     */
    public ArrayList<ContentInfo> contentList = new ArrayList<ContentInfo>();

    public ChannelReplyResponse(String channelCode) {
        this.channelCode = channelCode;
    }

    @Override
    protected void parseBody(JSONObject json) throws JSONException {
        JSONArray groups = json.getJSONArray("list");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray contents = groups.getJSONArray(i);
            CMSChannelInfo group = new CMSChannelInfo();
            for (int j = 0; j < contents.length(); j++) {
                ContentInfo info = ContentInfo.from(contents.getJSONObject(j));
                // Every content is stamped with the constructor's channel code, overriding any
                // value ContentInfo.from set.
                info.channelCode = channelCode;
                group.mContentInfos.add(info);
                contentList.add(info);
            }
            // Each inner array becomes a group, so an empty inner array gives a group with no
            // contents.
            list.add(group);
        }
    }

    public boolean isOk() {
        // Public aliases for the inherited isOK and getResultmessage.
        return isOK();
    }

    public String getMessage() {
        return getResultmessage();
    }

    public List<CMSChannelInfo> getContentList() {
        // This returns the grouped list, not the flat contentList.
        return list;
    }
}
