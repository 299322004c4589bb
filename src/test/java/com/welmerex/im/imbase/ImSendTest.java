/*
 * Robolectric tests of sending and downloading through the IM core against a local server. A send
 * is stored at once, then its sendstatus in im_message moves to sent or failed, with a broadcast
 * per change; a downloaded picture's path and status are written back to its row. setUp starts the
 * server, wraps it in ImStandIn to read arrived messages and sets the account to me. waitFor,
 * status and sendNotices poll the store and the broadcasts.
 */
package com.welmerex.im.imbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.standin.ImStandIn;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.IMUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImSendTest {

    private StandInServer server;
    private ImStandIn im;
    private Context context;
    private YuntxMsgManger store;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().pointAppHere();
        im = new ImStandIn(server);
        context = RuntimeEnvironment.getApplication();
        store = YuntxMsgManger.getInstance(context);
        GlobalConfig.im_account = "me";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 10 ms up to 200 times (about 2 s), stopping once done
     * holds; the final assert fails the test if it never did.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private int status(String messageId) {
        // Expects the row to exist already: with no row, getInt on the empty cursor fails.
        try (Cursor c = store.getReadableDatabase().rawQuery(
                "SELECT sendstatus FROM im_message WHERE messageid=?", new String[]{messageId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private int sendNotices() {
        int n = 0;
        // Counts over a copy, since sends on other threads can add broadcasts while the loop runs.
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            // Every send notice in the test is counted, so the expected values below are running
            // totals.
            n += "com.fh.send_notice_action".equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aSendIsStoredAtOnceThenMarkedSentOrFailed() throws Exception {
        File picture = new File(context.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ImCoreHelperManger.getInstance().sendMessage_Image("me", "bob", picture.getPath(), false, 0);
        // Read straight after the call, before any upload: the new message is stored already, and
        // it is newest, so it is first.
        final YuntxBaseMsg sent = store.getPerSionMessageList("bob", 0, 20, 0).get(0);
        // Body type 2 is a picture, and the local path is the file that was given.
        assertEquals(2, sent.getMessagebodytype());
        assertEquals(picture.getPath(), sent.getLocalpath());
        // Two notices by now: one when the message was stored as sending and one when it was
        // marked sent.
        waitFor(() -> status(sent.getMessageid()) == YuntxBaseMsg.SEND_SUCCESS && sendNotices() == 2);
        JSONObject arrived = im.messages.get(0);
        assertEquals("bob", arrived.getString("sessionid"));
        // The remote path saved on the message equals what the server received. Its last segment
        // names the uploaded file, whose bytes must be the picture's four.
        String remote = store.getGroupMessagebyMsgId(sent.getMessageid()).getRemotepath();
        assertEquals(arrived.getString("remotepath"), remote);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.getFile(remote.substring(remote.lastIndexOf('/') + 1)));

        // a server that takes the request but never answers, then goes down
        final YuntxBaseMsg failed;
        // Backlog 1 and no accept: the connection is queued but nothing reads or replies, so the
        // send stays in sending. Closing the socket at the end of the try makes the request fail.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // SERVER_URL is static, so every later request in this test goes to the silent port.
            GlobalSet.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort();
            ImCoreHelperManger.getInstance().sendMessage_Txt("me", "bob", "hello", "", 0);
            failed = store.getPerSionMessageList("bob", 0, 20, 0).get(0);
            assertEquals("hello", failed.getText());
            // Still sending while the socket is open; the third notice is this message's
            // stored-as-sending one.
            assertEquals(YuntxBaseMsg.SEND_SENDING, status(failed.getMessageid()));
            assertEquals(3, sendNotices());
        }
        // Once the socket has closed, the send fails and gives the fourth notice.
        waitFor(() -> status(failed.getMessageid()) == YuntxBaseMsg.SEND_FAILED && sendNotices() == 4);
    }

    @Test
    public void aDownloadedPictureIsRecordedOnItsMessage() throws Exception {
        // The server holds p1.jpg, and a picture row pointing at it is inserted directly, with no
        // local path.
        server.putFile("p1.jpg", new byte[]{9, 8, 7});
        ContentValues values = new ContentValues();
        values.put("messageid", "m1");
        values.put("sessionid", "g100");
        values.put("messagebodytype", 2);
        values.put("filename", "p1.jpg");
        values.put("remotepath", server.url() + "/files/p1.jpg");
        store.getWritableDatabase().insert(YuntxMsgManger.MESSAGE, null, values);

        List<YuntxBaseMsg> pictures = store.getChatImgList(true, "g100", 0);
        final YuntxBaseMsg msg = pictures.get(0);
        // A one-element array lets the lambda record the code that the download callback reports.
        final int[] result = {0};
        FhimUtils.downloadImage(msg, false, msg.getRemotepath(), "m1", "g100",
                IMUtil.getImageSavePath("g100"), (code, err) -> result[0] = code);
        // 200 is the code the callback reports for a completed download.
        waitFor(() -> result[0] == 200);

        byte[] kept = new byte[3];
        // The download sets the local path on msg itself, and the file there holds the three
        // served bytes.
        try (FileInputStream in = new FileInputStream(msg.getLocalpath())) {
            assertEquals(3, in.read(kept));
        }
        assertArrayEquals(new byte[]{9, 8, 7}, kept);
        // Reading the row again shows the same path and mediadownloadstatus 1, the value the photo
        // tests also give downloaded pictures.
        YuntxBaseMsg stored = store.getChatImgList(true, "g100", 0).get(0);
        assertEquals(msg.getLocalpath(), stored.getLocalpath());
        assertEquals(1, stored.getMediadownloadstatus());
    }
}
