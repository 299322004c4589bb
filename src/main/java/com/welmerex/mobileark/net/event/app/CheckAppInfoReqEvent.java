/*
 * Request to /app/check whose public fields the caller sets before sending.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server whether the user may use an app, and where its package is. */
public class CheckAppInfoReqEvent extends RequestMsg {

    public String appid_;
    public String scheme;
    public String apptype;
    public String appVersion;

    public CheckAppInfoReqEvent() {
        super("/app/check");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // put with a null value removes the key instead of storing null, so unset fields are left
        // out of the body. appid_ goes out as "appid" and appVersion as "version".
        return new JSONObject().put("appid", appid_).put("scheme", scheme).put("apptype", apptype)
                .put("version", appVersion);
    }
}
