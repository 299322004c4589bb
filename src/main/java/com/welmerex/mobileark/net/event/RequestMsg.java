/*
 * Base of every request: the subclass fixes its path in the constructor and builds its body in
 * toJson. BaseActivity.sendHttpMsg passes both to HttpPoster.post.
 */
package com.welmerex.mobileark.net.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the server: posted as JSON to its own path under {@code GlobalSet.SERVER_URL}.
 */
public abstract class RequestMsg {

    private final String path;

    protected RequestMsg(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The request's body. */
    public abstract JSONObject toJson() throws JSONException;
}
