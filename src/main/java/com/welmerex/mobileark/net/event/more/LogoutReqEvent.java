/*
 * Request to /logout whose body is an empty JSON object, so only the path carries meaning.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.RequestMsg;

import org.json.JSONObject;

/** Ends the user's session on the server. */
public class LogoutReqEvent extends RequestMsg {

    public LogoutReqEvent() {
        super("/logout");
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }
}
