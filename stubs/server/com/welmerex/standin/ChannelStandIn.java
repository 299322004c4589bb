package com.welmerex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the channel server: channel search, a channel's content history, contents by
 * menu info and the auto-reply. Contents are JSON {id, author, summary, originalurl, publishtime,
 * type}; answers give them in groups of one publish time ("list": [[...], ...]).
 */
public class ChannelStandIn {

    private final StandInServer server;
    private final List<JSONObject> channels = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> menuContents = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> replies = new ConcurrentHashMap<>();
    /** What the auto-reply was sent, oldest first. */
    public final List<JSONObject> sent = Collections.synchronizedList(new ArrayList<JSONObject>());
    private int replyCount;

    public ChannelStandIn(StandInServer server) {
        this.server = server;
        server.handle("/channel/search", this::search);
        server.handle("/channel/history", this::history);
        server.handle("/channel/contents", r -> StandInServer.ok()
                .put("list", groups(list(menuContents, r.getString("menuinfo")))));
        server.handle("/channel/reply", this::reply);
    }

    public void addChannel(String code, String name, String description, String jianpin) throws Exception {
        channels.add(new JSONObject().put("channelcode", code).put("channelname", name)
                .put("description", description).put("jianpin", jianpin));
    }

    /** A content of the channel's history, of a history type. */
    public void addHistory(String code, String type, JSONObject content) throws Exception {
        list(history, code).add(content.put("histype", type));
    }

    public void addMenuContent(String menuinfo, JSONObject content) {
        list(menuContents, menuinfo).add(content);
    }

    /** A content the channel answers every auto-reply with. */
    public void addReply(String code, JSONObject content) {
        list(replies, code).add(content);
    }

    public static JSONObject content(String id, String summary, String publishtime, String type) throws Exception {
        return new JSONObject().put("id", id).put("author", "server").put("summary", summary)
                .put("publishtime", publishtime).put("type", type);
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> map, String key) {
        return map.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    private JSONObject channel(String code) {
        synchronized (channels) {
            for (JSONObject c : channels) {
                if (c.optString("channelcode").equals(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    private JSONObject search(JSONObject request) throws Exception {
        String keyword = request.optString("keyword", null);
        JSONArray found = new JSONArray();
        synchronized (channels) {
            for (JSONObject c : channels) {
                if (keyword == null || c.getString("channelname").contains(keyword)
                        || c.getString("channelcode").contains(keyword) || c.getString("description").contains(keyword)) {
                    found.put(c);
                }
            }
        }
        return StandInServer.ok().put("channels", found);
    }

    /** Newest first, published before timestamp ("0": no bound), the first limit of them. */
    private JSONObject history(JSONObject request) throws Exception {
        String timestamp = request.getString("timestamp");
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject c : list(history, request.getString("channelcode"))) {
            if (c.getString("histype").equals(request.getString("type"))
                    && ("0".equals(timestamp) || c.getString("publishtime").compareTo(timestamp) < 0)) {
                matching.add(c);
            }
        }
        matching.sort((a, b) -> b.optString("publishtime").compareTo(a.optString("publishtime")));
        int limit = Integer.parseInt(request.getString("limit"));
        return StandInServer.ok().put("list", new JSONArray(matching.subList(0, Math.min(matching.size(), limit))));
    }

    /** Keeps what was sent (an image's file too) and answers with the channel's replies, as new now. */
    private JSONObject reply(JSONObject request) throws Exception {
        String code = request.getString("channelcode");
        if (channel(code) == null) {
            return StandInServer.fail("No such channel: " + code);
        }
        sent.add(request);
        if (request.has("file")) {
            server.putFile(request.getString("filename"), Base64.getDecoder().decode(request.getString("file")));
        }
        String now = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault()).format(new Date());
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject c : list(replies, code)) {
            answer.add(new JSONObject(c.toString()).put("id", "reply_" + (++replyCount)).put("publishtime", now));
        }
        return StandInServer.ok().put("list", groups(answer));
    }

    /** Runs of one publish time, in order. */
    private static JSONArray groups(List<JSONObject> contents) {
        JSONArray groups = new JSONArray();
        JSONArray group = null;
        String time = null;
        for (JSONObject c : new ArrayList<>(contents)) {
            if (group == null || !c.optString("publishtime").equals(time)) {
                group = new JSONArray();
                groups.put(group);
                time = c.optString("publishtime");
            }
            group.put(c);
        }
        return groups;
    }
}
