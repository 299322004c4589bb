/*
 * Requests the contents behind a channel menu. It posts to "/channel/contents" with the menu's
 * menuinfo string as the only body field.
 */
package com.welmerex.mobileark.channel.http;

import android.content.Context;

import com.welmerex.mobileark.net.event.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the contents a menu stands for. */
public class GetContentByIdEvent extends RequestMsg {

    private final String menuinfo;

    /**
     * The context is accepted and ignored. Only menuinfo goes into the request.
     */
    public GetContentByIdEvent(Context context, String menuinfo) {
        super("/channel/contents");
        this.menuinfo = menuinfo;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("menuinfo", menuinfo);
    }
}
