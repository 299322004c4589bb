package com.welmerex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the work-circle server: circles, the circles each user follows, articles and the
 * users' cover images, in memory and filled by the caller through these methods. A video is a
 * file put on the StandInServer (putFile) and downloaded from its /files/ address.
 */
public class CircleStandIn {

    private final Map<String, JSONObject> circles = new HashMap<>();
    private final Map<String, List<String>> follows = new HashMap<>();
    private final List<JSONObject> articles = new ArrayList<>();
    private final Map<String, String> covers = new HashMap<>();

    public CircleStandIn(StandInServer server) {
        server.handle("/workgroup/follow/edit", this::followEdit);
        server.handle("/workgroup/article/user", this::userArticles);
        server.handle("/workgroup/article/fav", request -> change(request, "isfav", "1"));
        server.handle("/workgroup/article/unfav", request -> change(request, "isfav", "0"));
        server.handle("/workgroup/article/top", request -> change(request, "top", "1"));
        server.handle("/workgroup/article/untop", request -> change(request, "top", "0"));
        server.handle("/workgroup/article/forbidcomment", request -> change(request, "reply_options", "1"));
        server.handle("/workgroup/article/del", request -> change(request, null, null));
    }

    public synchronized JSONObject addCircle(String id, String name, String type, String administrator) throws Exception {
        JSONObject circle = new JSONObject().put("id", id).put("name", name).put("type", type)
                .put("administrator", new JSONObject().put("userid", administrator));
        circles.put(id, circle);
        return circle;
    }

    public synchronized List<String> followed(String account) {
        return follows.get(account);
    }

    /** A new article by userid at time ts, open for comments; the caller may put more fields. */
    public synchronized JSONObject addArticle(String id, String userid, long ts) throws Exception {
        JSONObject article = new JSONObject().put("id", id).put("ts", ts).put("isfav", "0").put("top", "0")
                .put("reply_options", "0").put("reply", "0").put("likes", "0")
                .put("author_id", new JSONObject().put("userid", userid).put("name", userid))
                .put("administrator", new JSONObject().put("userid", userid));
        articles.add(article);
        return article;
    }

    public synchronized JSONObject article(String id) {
        for (JSONObject article : articles) {
            if (article.optString("id").equals(id)) {
                return article;
            }
        }
        return null;
    }

    public synchronized void removeArticle(String id) {
        articles.remove(article(id));
    }

    public synchronized void setCover(String userid, String url) {
        covers.put(userid, url);
    }

    /** The account now follows the circles of selectIds, in that order; cancelIds are left. */
    private synchronized JSONObject followEdit(JSONObject request) throws Exception {
        List<String> followed = new ArrayList<>();
        List<String> cancelled = Arrays.asList(request.getString("cancelIds").split(","));
        JSONArray answer = new JSONArray();
        for (String id : request.getString("selectIds").split(",")) {
            if (id.isEmpty() || cancelled.contains(id)) {
                continue;
            }
            if (!circles.containsKey(id)) {
                return StandInServer.fail("No circle " + id);
            }
            followed.add(id);
            answer.put(circles.get(id));
        }
        follows.put(request.getString("account"), followed);
        return StandInServer.ok().put("myfollow", answer);
    }

    /** The user's articles, newest first, older than ts (0: from the newest), at most limit. */
    private synchronized JSONObject userArticles(JSONObject request) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject article : articles) {
            long ts = article.getLong("ts");
            if (article.getJSONObject("author_id").getString("userid").equals(request.getString("userid"))
                    && (request.getLong("ts") == 0 || ts < request.getLong("ts"))) {
                found.add(article);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("ts"), a.optLong("ts")));
        List<JSONObject> page = found.subList(0, Math.min(found.size(), request.getInt("limit")));
        long next = page.isEmpty() ? request.getLong("ts") : page.get(page.size() - 1).getLong("ts");
        return StandInServer.ok().put("list", new JSONArray(page)).put("ts", next)
                .put("userBgImg", covers.get(request.getString("userid")));
    }

    /** Sets a field of the article with the request's id; with no field, deletes the article. */
    private synchronized JSONObject change(JSONObject request, String field, String value) throws Exception {
        JSONObject article = article(request.getString("id"));
        if (article == null) {
            return StandInServer.fail("No article " + request.getString("id"));
        }
        if (field == null) {
            articles.remove(article);
        } else {
            article.put(field, value);
        }
        return StandInServer.ok();
    }
}
