package com.welmerex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server and the contacts server, on a StandInServer. The caller fills its
 * data (accounts that may log in, online states, colleagues, groups); sent messages are kept in
 * {@link #messages} with their files served back at their "remotepath". Read receipts (/im/read),
 * acks (/im/ack) and typing notices (/im/input) are only recorded: see StandInServer.requestsTo.
 * A group's id is "g" and digits; it is both its group_id and im_groupid.
 */
public class ImStandIn {

    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final StandInServer server;
    private final Set<String> accounts = ConcurrentHashMap.newKeySet();
    private final Map<String, Boolean> online = new ConcurrentHashMap<>();
    private final Map<String, String> presence = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> contacts = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> groups = new ConcurrentHashMap<>();

    public ImStandIn(StandInServer server) {
        this.server = server;
        server.handle("/im/send", this::send);
        server.handle("/im/read", request -> StandInServer.ok());
        server.handle("/im/ack", request -> StandInServer.ok());
        server.handle("/im/input", request -> StandInServer.ok());
        server.handle("/im/login", request -> accounts.contains(request.optString("account"))
                ? StandInServer.ok() : StandInServer.fail("unknown account"));
        server.handle("/im/users/state", this::states);
        server.handle("/im/group/detail", request -> group(request.optString("groupid")));
        server.handle("/im/group/notice", request -> {
            JSONObject group = groups.get(request.optString("groupid"));
            if (group != null) {
                group.put("declared", request.optString("notice"));
            }
            return group(request.optString("groupid"));
        });
        server.handle("/im/group/name", request -> {
            JSONObject group = groups.get(request.optString("groupid"));
            if (group != null) {
                group.put("name", request.optString("name"));
            }
            return group(request.optString("groupid"));
        });
        server.handle("/contact/members", request -> {
            JSONArray found = new JSONArray();
            JSONArray wanted = request.getJSONArray("imaccounts");
            for (int i = 0; i < wanted.length(); i++) {
                if (contacts.containsKey(wanted.getString(i))) {
                    found.put(contacts.get(wanted.getString(i)));
                }
            }
            return StandInServer.ok().put("members", found);
        });
    }

    /** An IM account that may log in. */
    public ImStandIn account(String imAccount) {
        accounts.add(imAccount);
        return this;
    }

    /** Whether a user is online, with the presence text shown for them. */
    public ImStandIn state(String imAccount, boolean isOnline, String presenceText) {
        online.put(imAccount, isOnline);
        presence.put(imAccount, presenceText);
        return this;
    }

    public ImStandIn contact(String imAccount, String name, String photo, String shortNamePY) throws Exception {
        contacts.put(imAccount, new JSONObject().put("im_account", imAccount).put("member_id", "m_" + imAccount)
                .put("name", name).put("photo", photo).put("shortnamepy", shortNamePY));
        return this;
    }

    /** A group of colleagues (added with contact first). */
    public ImStandIn group(String groupId, String name, String owner, String notice, String... members) throws Exception {
        groups.put(groupId, new JSONObject().put("group_id", groupId).put("im_groupid", groupId).put("name", name)
                .put("owner", owner).put("declared", notice).put("count", "" + members.length)
                .put("accounts", new JSONArray(members)));
        return this;
    }

    /** A group's to-do: its text and the app it opens. */
    public ImStandIn todo(String groupId, String todo, String appId, String scheme, String type) throws Exception {
        groups.get(groupId).put("todo", todo).put("todo_appid", appId).put("todo_scheme", scheme).put("todo_type", type);
        return this;
    }

    private JSONObject send(JSONObject message) throws Exception {
        JSONObject answer = StandInServer.ok();
        if (message.has("file")) {
            String name = message.getString("messageid") + "_" + message.optString("filename");
            server.putFile(name, Base64.getDecoder().decode((String) message.remove("file")));
            message.put("remotepath", server.url() + "/files/" + name);
            answer.put("remotepath", message.getString("remotepath"));
        }
        messages.add(message);
        return answer;
    }

    private JSONObject states(JSONObject request) throws Exception {
        JSONObject states = new JSONObject();
        JSONObject texts = new JSONObject();
        JSONArray wanted = request.getJSONArray("accounts");
        for (int i = 0; i < wanted.length(); i++) {
            String account = wanted.getString(i);
            if (online.containsKey(account)) {
                states.put(account, online.get(account));
                texts.put(account, presence.get(account));
            }
        }
        return StandInServer.ok().put("states", states).put("presence", texts);
    }

    private JSONObject group(String groupId) throws Exception {
        JSONObject group = groups.get(groupId);
        if (group == null) {
            return StandInServer.fail("no such group");
        }
        JSONObject answer = new JSONObject(group.toString());
        JSONArray members = new JSONArray();
        JSONArray wanted = group.getJSONArray("accounts");
        for (int i = 0; i < wanted.length(); i++) {
            members.put(contacts.get(wanted.getString(i)));
        }
        answer.remove("accounts");
        return StandInServer.ok().put("group", answer.put("members", members));
    }
}
