/*
 * Builds outgoing IM messages and sends them over HttpPoster. Every sendMessage_* starts from
 * message(), adds the columns for its type, and calls file() for anything backed by a local file.
 * It then hands the row to send(), which copies the WIRE columns into a JSON body on
 * HttpPoster.EXECUTOR. request, post and json are shared plumbing that FhimUtils also uses. Login
 * and group calls report back through the static YuntxConstant flags, broadcasts or Handler
 * messages.
 */
package com.welmerex.im.imbase;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import com.welmerex.Logger.L;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Sends through the IM server. A message is stored at once and the chat told
 * (com.fh.send_notice_action); it is then posted with its file's bytes, recorded sent or failed,
 * and the chat told again.
 */
public class ImCoreHelperManger {

    private static final String TAG = "ImCoreHelperManger";
    private static final String SEND_NOTICE = "com.fh.send_notice_action";
    /**
     * These columns go to the server in this order; every other column of the row (localpath,
     * thumbnaillocalpath, sendstatus) stays local. A column the row lacks is skipped, because
     * putOpt ignores null values.
     */
    private static final String[] WIRE = {"messageid", "sessionid", "sender", "privatemsg",
            "messagebodytype", "text", "userdata", "filename", "duration", "timestamp", "remotepath"};
    private static final ImCoreHelperManger instance = new ImCoreHelperManger();
    /**
     * Guarded by the synchronized message(); only its last four digits reach a message id.
     */
    private static int sequence;

    public static ImCoreHelperManger getInstance() {
        return instance;
    }

    public void sendMessage_Txt(String from, String sessionId, String text, String userData, int isPrivate) {
        ContentValues values = message(from, sessionId, 1, isPrivate);
        values.put("text", text);
        values.put("userdata", userData);
        send(values, null, null);
    }

    public void sendMessage_Image(String from, String sessionId, String path, boolean original, int isPrivate) {
        // The original flag travels only as an extra field in the body, never as a stored column.
        send(file(message(from, sessionId, 2, isPrivate), path), path, json("original", original));
    }

    /** resend: true when a stored video is sent again. */
    public void sendMessage_Video(String from, String sessionId, String videoPath, String thumbPath,
            String duration, boolean resend) {
        ContentValues values = file(message(from, sessionId, 15, 0), videoPath);
        values.put("thumbnaillocalpath", thumbPath);
        values.put("duration", duration);
        // A video file named clip.mp4 gets userdata {"bigvideo":"clip.mp4"}. The name comes from
        // the filename that file() just set, so this line must follow file().
        values.put("userdata", json("bigvideo", values.getAsString("filename")).toString());
        send(values, videoPath, null);
    }

    public void sendMessage_ShortVideo(String from, String sessionId, String videoPath, String thumbPath) {
        ContentValues values = file(message(from, sessionId, 13, 0), videoPath);
        values.put("thumbnaillocalpath", thumbPath);
        send(values, videoPath, null);
    }

    /** The duration is kept as seconds followed by one mark, e.g. 4". */
    public void sendMessage_Voice(String from, String sessionId, int seconds, String audioPath, int isPrivate) {
        ContentValues values = file(message(from, sessionId, 4, isPrivate), audioPath);
        values.put("duration", seconds + "\"");
        send(values, audioPath, null);
    }

    public void sendMessage_File(String from, String sessionId, String path, boolean encrypt) {
        // encrypt, like original for pictures, is sent only as an extra field in the body.
        send(file(message(from, sessionId, 3, 0), path), path, json("encrypt", encrypt));
    }

    public void sendMessage_File(String from, String sessionId, String path) {
        sendMessage_File(from, sessionId, path, false);
    }

    /** A GIF emoji; thumbPath is its first frame. */
    public void sendMessage_emoji(String from, String sessionId, String path, String text,
            String thumbPath, int isPrivate) {
        ContentValues values = file(message(from, sessionId, 21, isPrivate), path);
        values.put("text", text);
        values.put("thumbnaillocalpath", thumbPath);
        send(values, path, null);
    }

    /** An emoji by its code; the content (ContentParser.getImage) is kept as the remote path. */
    public void sendMessage_FhEmoji(String from, String sessionId, String emojiCode, int isPrivate) {
        ContentValues values = message(from, sessionId, 22, isPrivate);
        // Code "7" is stored as {"emojicode":"7"}.
        values.put("remotepath", json("emojicode", emojiCode).toString());
        send(values, null, null);
    }

    /** A cloud file; its content (DocumentContent.toString()) is kept as the remote path. */
    public void sendMessage_cloudfile(String from, String sessionId, String content, String userData, int isPrivate) {
        ContentValues values = message(from, sessionId, 16, isPrivate);
        values.put("remotepath", content);
        values.put("userdata", userData);
        send(values, null, null);
    }

    public void sendMessage_Share(String sessionId, String text, String userData) {
        // A share is always sent as the logged-in account and never as a private message.
        ContentValues values = message(GlobalConfig.im_account, sessionId, 17, 0);
        values.put("text", text);
        values.put("userdata", userData);
        send(values, null, null);
    }

    /** Tells the peer that this user is typing. */
    public void sendMessageInput(String from, String to, String text, String userData) {
        // Typing notices are never stored and are sent fire-and-forget.
        post("/im/input", json("from", from, "to", to, "text", text, "userdata", userData));
    }

    /** Logs in to IM again; sets the YuntxConstant flags and broadcasts the outcome. */
    public void imreLogin() {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Only an IOException marks the network as broken; a bad reply or ok false counts
                // as a failed login with the network up.
                boolean ok = false;
                boolean netBroken = false;
                try {
                    ok = HttpPoster.post("/im/login", json("account", GlobalConfig.im_account)).optBoolean("ok");
                } catch (IOException e) {
                    netBroken = true;
                } catch (JSONException e) {
                    L.e(TAG, "login: " + e);
                }
                YuntxConstant.isnetbroken = netBroken;
                YuntxConstant.isLoinedFailed = !ok;
                if (ok) {
                    // The logged-out-by-other flag is cleared only on success, so a failed retry
                    // leaves it as it was.
                    YuntxConstant.isLogedOutByOther = false;
                }
                broadcast(ok ? "im_isloginsuccessed" : "im_isloginedfailed");
            }
        });
    }

    /** Fetches a group with its members into the contacts store; handler then gets what 1081. */
    public void getGroupDetail(final String groupId, final Handler handler, String imGroupId) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // On any failure the handler gets no message at all.
                JSONObject answer = request("/im/group/detail", json("groupid", groupId));
                if (answer != null) {
                    ContactFrameworkManager.getContactInstance().saveIMGroup(answer.optJSONObject("group"));
                    handler.sendEmptyMessage(1081);
                }
            }
        });
    }

    /** Changes a group's notice; handler then gets what 10007, or the chat's handler 10008 when it failed. */
    public void changeGroupNotice(Context context, final String groupId, final String notice,
            GetIMGroupResponse.IMGroupInfo info, final Handler handler) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = request("/im/group/notice", json("groupid", groupId, "notice", notice));
                if (answer != null) {
                    ContactFrameworkManager.getContactInstance().saveIMGroup(answer.optJSONObject("group"));
                    handler.sendEmptyMessage(10007);
                } else {
                    // A failed change is reported to the chat screen's audio UI handler, not to
                    // the handler passed in.
                    MessageChatActivity.getAudioUiHandler().sendEmptyMessage(10008);
                }
            }
        });
    }

    /** A new message of this user, stored as being sent. */
    public static synchronized ContentValues message(String from, String sessionId, int type, int isPrivate) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        // The id is the time in milliseconds followed by a four-digit sequence, so time 123456
        // with sequence 42 gives 1234560042. Ids stay distinct while fewer than 10000 messages are
        // made in one millisecond; the UNIQUE messageid column would reject a repeat.
        values.put("messageid", String.format(Locale.US, "%d%04d", now, sequence++ % 10000));
        values.put("sessionid", sessionId);
        values.put("sender", from);
        values.put("privatemsg", isPrivate);
        values.put("messagebodytype", type);
        values.put("timestamp", now);
        // The user's own messages are stored as downloaded and read, so setRead and
        // getFirstUnreadMsg never count them as unread.
        values.put("mediadownloadstatus", 1);
        values.put("isread", 1);
        values.put("sendstatus", YuntxBaseMsg.SEND_SENDING);
        return values;
    }

    private static ContentValues file(ContentValues values, String path) {
        values.put("localpath", path);
        // Only the last path element is stored as filename, so a/b/c.amr gives c.amr.
        values.put("filename", new File(path).getName());
        return values;
    }

    private static void send(final ContentValues values, final String path, final JSONObject extra) {
        final YuntxMsgManger store = YuntxMsgManger.getInstance(Global.getInstance().getContext());
        // Storing and broadcasting happen on the caller's thread before any network work, so the
        // chat shows the message as sending at once.
        store.saveMessage(values);
        broadcast(SEND_NOTICE);
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The extra object is filled in place; every caller builds a fresh one with json()
                // for each send.
                JSONObject body = extra == null ? new JSONObject() : extra;
                JSONObject answer = null;
                try {
                    for (String key : WIRE) {
                        body.putOpt(key, values.get(key));
                    }
                    if (path != null) {
                        // The whole file is read into memory and Base64-encoded on one line. A
                        // missing or unreadable file goes to the catch, and the message is marked
                        // failed.
                        body.put("file", Base64.encodeToString(
                                HttpPoster.readAll(new FileInputStream(path)), Base64.NO_WRAP));
                    }
                    answer = request("/im/send", body);
                } catch (IOException | JSONException e) {
                    L.e(TAG, "send: " + e);
                }
                ContentValues result = new ContentValues();
                result.put("sendstatus", answer != null ? YuntxBaseMsg.SEND_SUCCESS : YuntxBaseMsg.SEND_FAILED);
                // The server may answer with a remote path for the uploaded file, and that path
                // replaces the stored one only when it is present.
                if (answer != null && answer.has("remotepath")) {
                    result.put("remotepath", answer.optString("remotepath"));
                }
                // The update is keyed by the id made in message(); the second broadcast lets the
                // chat redraw the final status.
                store.updateMessage(values.getAsString("messageid"), result);
                broadcast(SEND_NOTICE);
            }
        });
    }

    private static void broadcast(String action) {
        Global.getInstance().getContext().sendBroadcast(new Intent(action));
    }

    /** Posts body to the IM server; answers its reply when it said ok, else null. Blocks. */
    public static JSONObject request(String path, JSONObject body) {
        try {
            JSONObject answer = HttpPoster.post(path, body);
            // A reply without an ok field counts as a failure, since optBoolean defaults to false.
            return answer.optBoolean("ok") ? answer : null;
        } catch (IOException | JSONException e) {
            L.e(TAG, path + ": " + e);
            return null;
        }
    }

    /** Posts body to the IM server off the main thread, not waiting for the answer. */
    public static void post(final String path, final JSONObject body) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(path, body);
            }
        });
    }

    /** A JSON object of key, value pairs. */
    public static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // pairs alternate key and value, so json("a", 1, "b", true) gives
                // {"a":1,"b":true}. An odd count throws ArrayIndexOutOfBoundsException and a key
                // that is not a String throws ClassCastException. A null key or a non-finite
                // number throws IllegalArgumentException.
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
