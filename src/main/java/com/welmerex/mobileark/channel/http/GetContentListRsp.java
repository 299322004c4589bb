/*
 * Parses a page of channel history. Every element of the body's "list" array becomes a ContentInfo
 * through ContentInfo.from, kept in one list that getList returns.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.net.rsp.ResponseMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GetContentListRsp extends ResponseMsg {

    private final ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();

    /** History pages are only shown, so the flag changes nothing here. */
    public void setHistory(boolean history) {
    }

    @Override
    protected void parseBody(JSONObject json) throws JSONException {
        // A missing "list" throws JSONException, so the whole parse fails.
        JSONArray contents = json.getJSONArray("list");
        for (int i = 0; i < contents.length(); i++) {
            // Entries are appended, so parsing twice into one instance accumulates both pages.
            list.add(ContentInfo.from(contents.getJSONObject(i)));
        }
    }

    public ArrayList<ContentInfo> getList() {
        return list;
    }
}
