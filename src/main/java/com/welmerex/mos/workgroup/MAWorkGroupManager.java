/*
 * Each public method hands call() a server path, an optional Body parser and alternating key/value
 * pairs. call() builds the JSON request on HttpPoster.EXECUTOR, posts it, and either parses the
 * answer with the Body and sends the result to ok, or sends a String to err. Parsing relies on
 * fill(), which copies same-named String fields by reflection; article() and person() then add the
 * nested people, links and attachments that fill() leaves alone. No state is shared between calls.
 */
package com.welmerex.mos.workgroup;

import android.os.Handler;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupAttachinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GroupFollowEditResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The work-circle server calls. Each posts off the main thread and answers the first Handler
 * with the response object (null when the call has none), or the second with the message.
 */
public class MAWorkGroupManager {

    /**
     * Turns a successful answer into the ok message's obj; it runs on the executor thread, and
     * anything it throws reaches err instead.
     */
    private interface Body {
        Object read(JSONObject answer) throws Exception;
    }

    /** Follows the circles in selectIds, in that order, and no longer those in cancelIds. */
    public static void groupFollowEditfromnet(Handler ok, Handler err, String selectIds, String cancelIds) {
        call(ok, err, "/workgroup/follow/edit", new Body() {
            @Override
            public Object read(JSONObject answer) throws Exception {
                ArrayList<WorkGroupinfo> circles = new ArrayList<WorkGroupinfo>();
                // myfollow is the whole followed list after the edit; getJSONArray throws when it
                // is missing, so the caller gets err rather than an empty list.
                JSONArray list = answer.getJSONArray("myfollow");
                for (int i = 0; i < list.length(); i++) {
                    WorkGroupinfo circle = fill(new WorkGroupinfo(), list.getJSONObject(i));
                    // fill() copies only String fields, so the nested administrator is read
                    // separately; a missing one becomes an empty person, never null.
                    circle.administrator = person(list.getJSONObject(i).optJSONObject("administrator"));
                    circles.add(circle);
                }
                return new GroupFollowEditResponse(circles);
            }
        }, "account", Global.getInstance().getPersonInfo().getAccount(), "selectIds", selectIds, "cancelIds", cancelIds);
    }

    /** A page of a user's articles, newest first, older than ts (0: the first page). */
    public static void getGroupArticleUserListfromnet(Handler ok, Handler err, String type, String userid, int limit, long ts, int replysLimit) {
        call(ok, err, "/workgroup/article/user", new Body() {
            @Override
            public Object read(JSONObject answer) throws Exception {
                WorkGroupArticlesinfo page = new WorkGroupArticlesinfo();
                page.userBgImg = answer.optString("userBgImg", null);
                // getLong makes ts required: without it the whole page goes to err. Passing this
                // ts back fetches the next page.
                page.ts = answer.getLong("ts");
                JSONArray list = answer.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    page.workGroupArticleinfos.add(article(list.getJSONObject(i)));
                }
                return page;
            }
        }, "type", type, "userid", userid, "limit", limit, "ts", ts, "replysLimit", replysLimit);
    }

    public static void groupArticleFavfornet(Handler ok, Handler err, String articleId) {
        // A null Body: on success ok gets obj null.
        call(ok, err, "/workgroup/article/fav", null, "id", articleId);
    }

    public static void groupArticleUNFavfornet(Handler ok, Handler err, String articleId) {
        call(ok, err, "/workgroup/article/unfav", null, "id", articleId);
    }

    public static void groupArticleDelfromnet(Handler ok, Handler err, String articleId) {
        call(ok, err, "/workgroup/article/del", null, "id", articleId);
    }

    public static void groupArticleTopfromnet(Handler ok, Handler err, String articleId) {
        call(ok, err, "/workgroup/article/top", null, "id", articleId);
    }

    public static void groupArticleUNTopfromnet(Handler ok, Handler err, String articleId) {
        call(ok, err, "/workgroup/article/untop", null, "id", articleId);
    }

    /** The article menu's "forbid comments": closes the article's comments. */
    public static void groupBackgroundSetfornet(Handler ok, Handler err, String articleId) {
        call(ok, err, "/workgroup/article/forbidcomment", null, "id", articleId);
    }

    /**
     * keyValues must alternate a String key and its value; an odd count or a non-String key throws
     * inside the try and reaches err. ("id", "42", "limit", 20) gives {"id":"42","limit":20}.
     */
    private static void call(final Handler ok, final Handler err, final String path, final Body body, final Object... keyValues) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject();
                    for (int i = 0; i < keyValues.length; i += 2) {
                        // JSONObject.put drops a key whose value is null, so a null String
                        // argument is simply left out of the request.
                        request.put((String) keyValues[i], keyValues[i + 1]);
                    }
                    JSONObject answer = HttpPoster.post(path, request);
                    // optBoolean is false when "ok" is missing or not a boolean, and optString
                    // gives "" when "message" is missing. The Body runs before anything is sent,
                    // so ok never gets a half-parsed object.
                    if (answer.optBoolean("ok")) {
                        ok.obtainMessage(0, body == null ? null : body.read(answer)).sendToTarget();
                    } else {
                        err.obtainMessage(0, answer.optString("message")).sendToTarget();
                    }
                } catch (Exception e) {
                    // Network, JSON and parsing failures all arrive here, so err's obj is always a
                    // String.
                    err.obtainMessage(0, e.toString()).sendToTarget();
                }
            }
        });
    }

    private static WorkGroupArticleinfo article(JSONObject json) throws Exception {
        WorkGroupArticleinfo article = fill(new WorkGroupArticleinfo(), json);
        article.administrator = person(json.optJSONObject("administrator"));
        article.author_id = person(json.optJSONObject("author_id"));
        JSONArray urls = json.optJSONArray("urlslist");
        // An absent urlslist or attchlist leaves that list empty.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            article.urlslist.add(urls.getString(i));
        }
        JSONArray files = json.optJSONArray("attchlist");
        for (int i = 0; files != null && i < files.length(); i++) {
            article.attchlist.add(fill(new WorkGroupAttachinfo(), files.getJSONObject(i)));
        }
        return article;
    }

    private static WorkGroupPersoninfo person(JSONObject json) throws Exception {
        // A missing object gives a person whose fields all stay null, so callers never get a null
        // person.
        return fill(new WorkGroupPersoninfo(), json == null ? new JSONObject() : json);
    }

    /** Sets each public String field from the JSON value of the same name. */
    private static <T> T fill(T item, JSONObject json) throws Exception {
        // getFields sees public fields, inherited ones too; only String ones are set, so booleans,
        // lists and person fields keep their values. getString turns numbers into text, e.g.
        // {"likes": 3} gives "3"; keys absent from the JSON leave the field as it was.
        for (Field field : item.getClass().getFields()) {
            if (field.getType() == String.class && json.has(field.getName())) {
                field.set(item, json.getString(field.getName()));
            }
        }
        return item;
    }
}
