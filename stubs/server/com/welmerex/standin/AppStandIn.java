package com.welmerex.standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the enterprise server's app store: /app/check answers, for an app the caller
 * added, whether this user may use it ("permit") and where its package is served.
 */
public class AppStandIn {

    private final StandInServer server;
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();

    public AppStandIn(StandInServer server) {
        this.server = server;
        server.handle("/app/check", this::check);
    }

    /** An app (id = its Android package); permit: whether this user may use it. */
    public AppStandIn app(String appid, String apptype, String enginetype, boolean permit, byte[] pkg) throws Exception {
        String name = server.putFile(appid + ".apk", pkg);
        apps.put(appid, new JSONObject().put("apptype", apptype).put("enginetype", enginetype).put("permit", permit)
                .put("filesize", "" + pkg.length).put("downloadurl", server.url() + "/files/" + name));
        return this;
    }

    private JSONObject check(JSONObject request) throws Exception {
        JSONObject app = apps.get(request.optString("appid"));
        if (app == null) {
            return StandInServer.fail("No such app");
        }
        JSONObject answer = new JSONObject(app.toString()).put("ok", true);
        return app.getBoolean("permit") ? answer : answer.put("message", "You may not use this app");
    }
}
