/*
 * Helpers that join the IM server and the local message store. Read receipts and acks are
 * fire-and-forget posts through ImCoreHelperManger.post. Picture fetching runs on
 * HttpPoster.EXECUTOR, writes the bytes to disk, stores localpath and mediadownloadstatus on the
 * message row through YuntxMsgManger, and then calls the listener on the main thread. downloadFile
 * and downLoadListImage build on that fetch and broadcast a reload when a file arrives.
 */
package com.welmerex.im.imManger;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.IMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Read receipts and acks to the IM server, and fetching messages' pictures.
 */
public class FhimUtils {

    public interface DownLoadImageListener {
        /** result 200 when the file is in (msg.getLocalpath() names it), else the failure's code. */
        void onFinished(int result, String err);
    }

    /** Tells loginName that this user has read the chat. */
    public static void sendOtherMessageread(String loginName, String messageId, int isPrivate) {
        readReceipt(loginName, messageId, isPrivate, false);
    }

    /** Answers a message of loginName that asked for a read receipt at once. */
    public static void sendOtherMessagereadNow(String loginName, String messageId, int isPrivate) {
        readReceipt(loginName, messageId, isPrivate, true);
    }

    /**
     * Both kinds of receipt share one /im/read post and differ only in the now flag; the caller
     * never learns whether the server accepted it.
     */
    private static void readReceipt(String loginName, String messageId, int isPrivate, boolean now) {
        ImCoreHelperManger.post("/im/read", ImCoreHelperManger.json("from", GlobalConfig.im_account,
                "to", loginName, "messageid", messageId, "privatemsg", isPrivate, "now", now));
    }

    /** Marks a chat read and, when something was unread, acknowledges it to the IM server. */
    public static void setMsgReadandFhimAck(String sessionId, int isPrivate) {
        // setRead answers how many rows it changed, so a chat that is already read sends no ack,
        // and two calls in a row ack only once.
        if (YuntxMsgManger.getInstance(Global.getInstance().getContext()).setRead(sessionId, isPrivate) > 0) {
            ImCoreHelperManger.post("/im/ack", ImCoreHelperManger.json("account", GlobalConfig.im_account,
                    "sessionid", sessionId, "privatemsg", isPrivate));
        }
    }

    /** Fetches remotePath into savePath, records the file on the message, then tells listener on the main thread. */
    public static void downloadImage(final YuntxBaseMsg msg, boolean original, final String remotePath,
            final String messageId, String sessionId, final String savePath,
            final DownLoadImageListener listener) {
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // -1 means the fetch failed before or while talking to the server. Any HTTP status
                // other than 200, such as 404, reaches the listener unchanged, with err null.
                int result = -1;
                String err = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(remotePath).openConnection();
                    result = connection.getResponseCode();
                    if (result == HttpURLConnection.HTTP_OK) {
                        // Without a stored filename the file is named after the message, so
                        // message id 42 becomes 42.jpg inside savePath.
                        String name = msg.getFilename() == null || msg.getFilename().isEmpty()
                                ? messageId + ".jpg" : msg.getFilename();
                        File file = new File(savePath, name);
                        // Creates savePath when it is missing; the whole body is read into memory
                        // before it is written.
                        file.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(HttpPoster.readAll(connection.getInputStream()));
                        }
                        msg.setLocalpath(file.getPath());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    result = -1;
                    err = e.toString();
                }
                // The row is updated on failure too: the status becomes -1 and localpath keeps
                // whatever the message held before. A null or malformed remotePath also ends here,
                // because new URL throws MalformedURLException, which is an IOException.
                msg.setMediadownloadstatus(result == HttpURLConnection.HTTP_OK ? 1 : -1);
                ContentValues values = new ContentValues();
                values.put("localpath", msg.getLocalpath());
                values.put("mediadownloadstatus", msg.getMediadownloadstatus());
                YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMessage(messageId, values);
                final int code = result;
                final String error = err;
                // The listener always runs on the main thread, so it may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(code, error);
                    }
                });
            }
        });
    }

    /** Fetches the pictures of these messages that are not on the device yet. */
    public static void downLoadListImage(List<YuntxBaseMsg> list) {
        for (YuntxBaseMsg msg : list) {
            // Only pictures (body type 2) that have a remote path and no existing local file
            // qualify, and each one starts its own background fetch.
            if (msg.getMessagebodytype() == 2 && msg.getRemotepath() != null
                    && (msg.getLocalpath() == null || !new File(msg.getLocalpath()).exists())) {
                downloadFile(msg);
            }
        }
    }

    /** Fetches a message's file; once it is in, the chat reloads (com.fh.file_notice_action). */
    public static void downloadFile(final YuntxBaseMsg msg) {
        downloadImage(msg, false, msg.getRemotepath(), msg.getMessageid(), msg.getSessionid(),
                IMUtil.getImageSavePath(msg.getSessionid()), new DownLoadImageListener() {
                    @Override
                    public void onFinished(int result, String err) {
                        // Failures are silent here; only a 200 sends the reload broadcast, which
                        // carries the message id.
                        if (result == HttpURLConnection.HTTP_OK) {
                            Global.getInstance().getContext().sendBroadcast(new Intent("com.fh.file_notice_action")
                                    .putExtra("messageid", msg.getMessageid()));
                        }
                    }
                });
    }

    public static String getGroupNameFromDB(String groupId) {
        return ContactFrameworkManager.getContactInstance().getIMGroupValue(groupId, "name");
    }
}
