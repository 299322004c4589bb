/*
 * Drives MessageChatActivity under Robolectric against a local StandInServer and ImStandIn. setUp
 * seeds the account and contacts and points the app at the server; helpers seed the YuntxMsgManger
 * store, open the chat with a GoMessageChatActivityInfo and work the list, menus, pickers and
 * broadcasts through clicks and synthetic touches. Work that runs on other threads is awaited with
 * waitFor, which runs the main looper between polls, while idle moves the paused looper's clock
 * forward so delayed posts fire. Assertions read what the server received (sent, served,
 * requestsTo), started intents, toasts and dialog views.
 */
package com.welmerex.mobileark.ui.activity.im;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.fegroup.yuandong.R;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.call.CallActivity;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.*;
import com.welmerex.mediaselector.*;
import com.welmerex.mediaselector.ui.GalleryActivity;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.widget.*;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.standin.*;
import com.welmerex.util.YuntxImUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
// the chat's own clock (System.currentTimeMillis) then runs on the looper's time
@Config(instrumentedPackages = "com.welmerex.mobileark.ui.activity.im")
public class MessageChatActivityTest {

    private StandInServer server;
    private ImStandIn im;
    private YuntxMsgManger store;
    /**
     * Each open replaces chat and controller, so both always refer to the most recently opened
     * screen.
     */
    private MessageChatActivity chat;
    private ActivityController<MessageChatActivity> controller;

    /**
     * GlobalConfig fields are static and outlive a test, so every test sets account "me" and
     * offline data mode again before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer().pointAppHere();
        im = new ImStandIn(server).account("me").contact("me", "Me", null, "me").contact("u2", "Bob", null, "bob")
                .contact("u3", "Ann", null, "ann");
        store = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
        GlobalConfig.im_account = "me";
        GlobalConfig.mdatatypeisonline = false;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * GlobalSet.policy is static and some tests switch its flags (GIF, private chat, calls), so it
     * is replaced to keep them from reaching later tests.
     */
    @After
    public void tearDown() {
        server.stop();
        GlobalSet.policy = new GlobalSet.Policy();
    }

    /**
     * Advances the main looper's clock by ms and runs everything that falls due, so timers and
     * countdowns fire without real waiting.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls at most 200 times with a 10 ms sleep, about two seconds of wall time. Each round first
     * runs what is due now on the main looper, so results that other threads post back get
     * delivered. The final assertTrue fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(0);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * The text is the id without its first letter, so id m030 gives text t030, which tests match
     * against the rendered row.
     */
    private ContentValues row(String session, String id, String from) {
        ContentValues row = new ContentValues();
        row.put("messageid", id);
        row.put("sessionid", session);
        row.put("sender", from);
        row.put("text", "t" + id.substring(1));
        return row;
    }

    /** n messages, ids m000.. (g000.. in a group), oldest first; the first `read` are read. */
    private void put(String session, int n, int read, String from) {
        for (int i = 0; i < n; i++) {
            // Example: session u2 with n = 3 gives m000, m001, m002; session g100 gives g000,
            // g001, g002.
            ContentValues row = row(session, String.format("%s%03d", session.startsWith("g") ? "g" : "m", i), from);
            row.put("isread", i < read ? 1 : 0);
            store.saveMessage(row);
        }
    }

    private static GoMessageChatActivityInfo single(String account) {
        return new GoMessageChatActivityInfo(false, "imfragment", account, "Bob", "");
    }

    /** My group with u2 and u3, on the device and at the stand-in. */
    private GoMessageChatActivityInfo group(String id, String notice) throws Exception {
        // The group must exist in two places: on the server, which answers with owner me and
        // members u2 and u3, and in the local contact store.
        im.group(id, "Team", "me", notice, "me", "u2", "u3");
        ContactFrameworkManager.getContactInstance().saveIMGroup(new JSONObject().put("group_id", id)
                .put("im_groupid", id).put("name", "Team").put("count", "3").put("owner", "me"));
        return new GoMessageChatActivityInfo(true, "imfragment", "", "Team", id);
    }

    private GoMessageChatActivityInfo group() throws Exception {
        return group("g100", "Notice");
    }

    private void open(GoMessageChatActivityInfo info) {
        open(new Intent().putExtra("msgChatInfo", info));
    }

    private void open(Intent intent) {
        // setup() runs the lifecycle up to visible; the short idle then runs what the screen
        // posted to the main looper while starting.
        controller = Robolectric.buildActivity(MessageChatActivity.class, intent).setup();
        chat = controller.get();
        idle(10);
    }

    private <T extends View> T view(int id) {
        return chat.findViewById(id);
    }

    private String text(int id) {
        return text(chat.findViewById(android.R.id.content), id);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void result(Intent request, Intent data) {
        // Delivers RESULT_OK to the chat's onActivityResult. request must be an intent the chat
        // started for result, so callers pass the intent returned by started().
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, data);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String s(int id) {
        return chat.getString(id);
    }

    private XListView list() {
        return view(R.id.msg_chat_list);
    }

    @SuppressWarnings("unchecked")
    private CommonBaseAdapter<YuntxBaseMsg> rows() {
        // The list wraps its adapter in a HeaderViewListAdapter because of its header row, so the
        // message adapter is unwrapped to look items up by message id.
        return (CommonBaseAdapter<YuntxBaseMsg>) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private String first() {
        return rows().getItem(0).getMessageid();
    }

    /** The row showing a message (the list's header is child 0 at the top). */
    private View row(String messageId) {
        // Adapter position plus one for the header gives the list position, and subtracting the
        // first visible position gives the child index. Example: adapter position 3 with first
        // visible 0 is child 4. A row off screen gives null.
        return list().getChildAt(rows().getPositionByMessageId(messageId) + 1 - list().getFirstVisiblePosition());
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Long-press menu: 0 delete, 1 choose several. */
    private void menu(String messageId, int item) {
        // The long press opens an action sheet, and the item is clicked in the latest dialog, so
        // no other dialog may open in between.
        row(messageId).performLongClick();
        ((ViewGroup) dialog().findViewById(R.id.action_sheet_items)).getChildAt(item).performClick();
        idle(10);
    }

    private static void touch(View v, int action, float y) {
        // x stays at 50; only y matters to the list pull and to the record button's slide-up.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Pulls down at the top; answers the head's height. */
    private int pull() {
        XListView list = list();
        list.setSelection(0);
        idle(10);
        // The drag is 80 dp in pixels at the current density, applied in two moves before the
        // finger lifts.
        int dy = (int) (80 * list.getResources().getDisplayMetrics().density);
        touch(list, ACTION_DOWN, 20);
        touch(list, ACTION_MOVE, 20 + dy / 2f);
        touch(list, ACTION_MOVE, 20 + dy);
        touch(list, ACTION_UP, 20 + dy);
        // The header height is read right after release, before the 500 ms idle lets the load
        // finish; 0 means the pull started no load.
        int head = list.getChildAt(0).getLayoutParams().height;
        idle(500);
        return head;
    }

    private EditText field() {
        return view(R.id.msg_et_input);
    }

    /** The (last) message at the stand-in with key = value. */
    private JSONObject sent(String key, Object value) throws Exception {
        // A one-element array lets the lambda keep its match, and later matches overwrite earlier
        // ones. String.valueOf lets numbers and booleans match by their text, so
        // sent("messagebodytype", 2) finds a field whose string form is "2".
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            synchronized (im.messages) {
                for (JSONObject m : im.messages) {
                    found[0] = String.valueOf(value).equals(m.optString(key)) ? m : found[0];
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private byte[] served(JSONObject message) throws Exception {
        String remote = message.getString("remotepath");
        // The server keeps files under the last path segment of the message's remote path.
        return server.getFile(remote.substring(remote.lastIndexOf('/') + 1));
    }

    /**
     * Opens the more panel and clicks an item by child index. The tests use 0 pick media, 1
     * camera, 2 short video, 3 and 4 files, 5 location, 6 private chat, 7 voice call and 8 video
     * call.
     */
    private void more(int item) {
        click(R.id.msg_btn_more);
        ((ViewGroup) view(R.id.msg_more_layout)).getChildAt(item).performClick();
        idle(10);
    }

    private Intent started() {
        // Removes the next intent started for result, so calls in a row return successive
        // launches.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private static File file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(10);
    }

    /** The picked items' provider: content://picked/type. */
    public static class Picked extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return uri.getPath().substring(1); }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks items of these types in the system picker the chat's picker opened. */
    private void pick(String... types) {
        // The chat's picker activity is built from the intent the chat started. It starts the
        // system picker for result, which is answered with a ClipData holding one content URI per
        // type.
        Robolectric.setupContentProvider(Picked.class, "picked");
        Activity picker = Robolectric.buildActivity(MediaSelector.PickActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        Intent picked = new Intent();
        for (String type : types) {
            Uri uri = Uri.parse("content://picked/" + type);
            // The stream of each URI yields the type string's bytes, so the served image can be
            // compared with "image/jpeg". Each URI also gets a 5000 ms duration for the media
            // metadata reader, which the video message reports.
            shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(type.getBytes()));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(picker, uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            // The first URI creates the ClipData and later ones are added as items, so several
            // picks arrive in one result.
            if (picked.getClipData() == null) {
                picked.setClipData(ClipData.newRawUri("", uri));
            } else {
                picked.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void opensOnTheNewestPageAndPullsOlderOnesUntilAShortOne() {
        // 45 read messages m000 to m044. The first page holds the newest 20, m025 to m044, with
        // m044 at adapter position 19 and at list position 20 because of the header.
        put("u2", 45, 45, "u2");
        open(single("u2"));
        var rows = rows();
        assertEquals(20, rows.getCount());
        assertEquals("m025", first());
        assertEquals(19, rows.getPositionByMessageId("m044"));
        assertEquals(-1, rows.getPositionByMessageId("m000"));
        assertEquals(20, list().getLastVisiblePosition());

        // Each pull loads up to 20 older messages. The second page reaches m005 (40 rows); the
        // third brings only the remaining 5; after that short page a further pull shows no header
        // at all.
        assertTrue(pull() > 0);
        assertEquals(40, rows.getCount());
        assertEquals("m005", first());
        assertTrue(pull() > 0);
        assertEquals(45, rows.getCount());
        assertEquals(0, pull());
        assertEquals(0, list().getChildAt(0).getHeight());

        // from a search hit: the list starts at it
        YuntxBaseMsg hit = store.getPerSionMessageList("u2", 14, 1, 0).get(0);
        open(new Intent().putExtra("msgChatInfo", new GoMessageChatActivityInfo(false, "Search", "u2", "Bob", "u2"))
                .putExtra("notice", hit));
        assertEquals(15, rows().getCount());
        assertEquals("t030", text(row("m030"), R.id.tv_chat_content));
        assertEquals(0, list().getFirstVisiblePosition());
    }

    @Test
    public void sendsTextAndKeepsMentionsInTheDraft() throws Exception {
        open(single("u2"));
        field().setText("hello");
        click(R.id.msg_btn_send);
        idle(10);
        // The chat was empty, so the sent message is item 0; the field is cleared and the server
        // sees it under session u2.
        assertEquals("hello", rows().getItem(0).getText());
        assertEquals("", text(R.id.msg_et_input));
        assertEquals("u2", sent("text", "hello").getString("sessionid"));

        // 2048 characters are refused with the too-long toast, and the count stays 1, so nothing
        // was added.
        field().setText(new String(new char[2048]).replace('\0', 'a'));
        click(R.id.msg_btn_send);
        assertEquals(s(R.string.im_sendmessage_toolang), toast());
        assertEquals(1, rows().getCount());

        open(group());
        // Typing @ in a group starts IMSelectReplyActivity for result; the member it returns is
        // inserted as a mention.
        field().setText("@");
        Intent picker = started();
        assertEquals(IMSelectReplyActivity.class.getName(), picker.getComponent().getClassName());
        // The member handed back must be the stored one, so the test waits until the contact store
        // has u3.
        waitFor(() -> ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl("u3") != null);
        result(picker, new Intent().putExtra("selectReply",
                ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl("u3")));
        field().append("hi");
        // Pausing keeps the draft, and opening the same group again restores it.
        controller.pause();

        open(group());
        assertEquals("@Ann\u2005hi", text(R.id.msg_et_input));
        click(R.id.msg_btn_send);
        JSONObject at = sent("text", "@Ann hi");
        assertEquals("u3", new JSONObject(at.getString("userdata")).getJSONArray("at").getString(0));
    }

    @Test
    public void sendsPickedMediaAndACameraPicture() throws Exception {
        // With supportgif set to "1", the JPEG goes out as body type 2 and the GIF as body type
        // 21.
        GlobalSet.policy.supportgif = "1";
        open(single("u2"));
        more(0);
        pick("image/jpeg", "image/gif");
        assertEquals("image/jpeg", new String(served(sent("messagebodytype", 2))));
        assertEquals("image/gif", new String(served(sent("messagebodytype", 21))));
        more(0);
        pick("video/mp4");
        assertEquals("5000", sent("messagebodytype", 15).getString("duration"));
        // the sending threads end once they have sent
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(MessageChatActivity.class.getName() + "$"))));

        more(1);
        // The camera intent carries an EXTRA_OUTPUT file URI. The test writes an 8x8 JPEG there
        // and returns no data, and the chat then starts GalleryActivity for a preview.
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(LockTask.cameraFlag);
        var jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg.toByteArray());
        result(camera, null);
        Intent preview = started();
        // Children 1 and 2 of the gallery page are clicked in turn. The result passed back yields
        // a message with original true, body type 2 and exactly the written JPEG bytes.
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, preview).setup().get();
        ViewGroup page = (ViewGroup) shadowOf(gallery).getContentView();
        page.getChildAt(1).performClick();
        page.getChildAt(2).performClick();
        result(preview, shadowOf(gallery).getResultIntent());
        JSONObject photo = sent("original", true);
        assertEquals(2, photo.getInt("messagebodytype"));
        assertArrayEquals(jpeg.toByteArray(), served(photo));
    }

    @Test
    public void sendsAShortVideoFilesAndALocation() throws Exception {
        open(single("u2"));
        click(R.id.msg_btn_more);
        // With no policy flags set the panel holds six items, indexes 0 to 5.
        assertEquals(6, ((ViewGroup) view(R.id.msg_more_layout)).getChildCount());
        more(2);
        Intent recorder = started();
        // The recorder's paths travel through static fields of VideoPlayFullScreenActivity, so
        // they are set before its result arrives. The clip is sent as body type 13 with its bytes.
        VideoPlayFullScreenActivity.videoPath = file("clip.mp4", new byte[]{5}).getPath();
        VideoPlayFullScreenActivity.thumbnailVideoPath = file("clip.jpg", new byte[]{6}).getPath();
        result(recorder, null);
        assertArrayEquals(new byte[]{5}, served(sent("messagebodytype", 13)));

        more(3);
        result(started(), new Intent().putExtra("file", new JSONArray()
                .put(file("a.txt", new byte[]{1}).getPath()).put(file("b.txt", new byte[]{2}).getPath()).toString()));
        // Item 3 sends a.txt and b.txt; after a 1000 ms idle, item 4 sends c.txt. The assertions
        // show a.txt going out unencrypted and c.txt encrypted as body type 3.
        idle(1000);
        more(4);
        result(started(), new Intent().putExtra("file",
                new JSONArray().put(file("c.txt", new byte[]{3}).getPath()).toString()));
        assertFalse(sent("filename", "a.txt").getBoolean("encrypt"));
        assertArrayEquals(new byte[]{2}, served(sent("filename", "b.txt")));
        assertTrue(sent("filename", "c.txt").getBoolean("encrypt"));
        assertEquals(3, sent("filename", "c.txt").getInt("messagebodytype"));

        more(5);
        // The location result carries lat, lng and address. The message text is the location label
        // string, and the address travels in userdata.
        result(started(), new Intent().putExtra("lat", 31.2)
                .putExtra("lng", 121.5).putExtra("address", "1 Bund Road"));
        JSONObject place = sent("text", s(R.string.im_messagetype_location));
        assertEquals("1 Bund Road", new JSONObject(place.getString("userdata")).getString("address"));
    }

    @Test
    public void sendsEmojisAndOpensTheManager() throws Exception {
        open(single("u2"));
        // The added favourite joins the favourites grid, which then holds two children: the emoji,
        // and an item that starts SelfEmojiManager.ManageActivity.
        chat.addSelfEmoji(file("smile.png", new byte[]{1, 2, 3}).getPath());
        assertEquals(s(R.string.emoji_addsuc), toast());
        click(R.id.msg_btn_emoji);
        ((ViewGroup) view(R.id.msg_fhemoji_items)).getChildAt(0).performClick();
        // A built-in emoji goes out as body type 22 with the emoji in remotepath; the favourite
        // goes out as type 21 with the file's bytes.
        assertTrue(sent("messagebodytype", 22).getString("remotepath").contains("\uD83D\uDE00"));

        ViewGroup favourites = view(R.id.msg_favorite_items);
        assertEquals(2, favourites.getChildCount());
        favourites.getChildAt(0).performClick();
        assertArrayEquals(new byte[]{1, 2, 3}, served(sent("messagebodytype", 21)));
        favourites.getChildAt(1).performClick();
        assertEquals(SelfEmojiManager.ManageActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void recordsVoiceCancelsOnSlideUpAndCountsDown() {
        open(single("u2"));
        click(R.id.msg_btn_voice);
        View record = view(R.id.msg_btn_record);
        // Pressing at y 300 shows the volume dialog. Sliding up to 150 shows the cancel label, and
        // releasing there after 1300 ms closes the dialog; the empty store checked below shows
        // nothing was saved.
        touch(record, ACTION_DOWN, 300);
        Dialog volume = ShadowDialog.getLatestDialog();
        assertTrue(volume.isShowing());
        TextView label = dialog().findViewById(R.id.audio_text_record);
        assertEquals(s(R.string.im_chatmessage_toast_uptocanclesend), label.getText().toString());
        touch(record, ACTION_MOVE, 150);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.andio_text_cancle).getVisibility());
        idle(1300);
        touch(record, ACTION_UP, 150);
        assertFalse(volume.isShowing());

        // a finger moves a little while it holds
        idle(600);
        touch(record, ACTION_DOWN, 300);
        // A 2 px move still counts as holding. Releasing after 500 ms is too short: the dialog
        // stays up with the too-short label and nothing is stored.
        touch(record, ACTION_MOVE, 298);
        idle(500);
        touch(record, ACTION_UP, 298);
        assertTrue(volume.isShowing());
        assertEquals(s(R.string.im_chatmessage_toast_speaktoshort), label.getText().toString());
        assertTrue(store.getPerSionMessageList("u2", 0, 20, 0).isEmpty());

        idle(600);
        touch(record, ACTION_DOWN, 300);
        touch(record, ACTION_MOVE, 298);
        // After 51 s the label shows the remaining-time text with 9. Releasing then stores a type
        // 4 voice message lasting 51 seconds.
        idle(51000);
        assertEquals(String.format(s(R.string.btn_msg_record_lasttime), "9"), label.getText().toString());
        touch(record, ACTION_UP, 298);
        YuntxBaseMsg voice = store.getPerSionMessageList("u2", 0, 20, 0).get(0);
        assertEquals(4, voice.getMessagebodytype());
        assertEquals("51\"", voice.getDuration());
    }

    @Test
    public void incomingMessageReloadsAndItsBadgeScrolls() {
        put("u2", 30, 30, "u2");
        open(single("u2"));
        list().setSelection(0);
        idle(10);
        store.saveMessage(row("u2", "m030", "u2"));
        broadcast(new Intent("com.fh.im.notice"));
        assertEquals(20, rows().getPositionByMessageId("m030"));
        assertTrue(shown(R.id.iv_newmessage));
        click(R.id.iv_newmessage);
        idle(10);
        assertFalse(shown(R.id.iv_newmessage));
        assertEquals(21, list().getLastVisiblePosition());
    }

    @Test
    public void showsPeerStateTypingAndAnswersReadReceipts() throws Exception {
        im.state("u2", true, "In a meeting").state("u3", false, "");
        open(single("u2"));
        // The peer's state text comes from the server. A typing event swaps the title for the
        // inputting text, and 10 s of looper time brings the name back.
        waitFor(() -> "In a meeting".equals(text(R.id.imUserState)));

        var typing = new OtherMessageInputEvent();
        typing.userId = "u2";
        EventBus.getDefault().post(typing);
        assertEquals(s(R.string.im_message_other_inputing), text(R.id.titleText));
        idle(10000);
        assertEquals("Bob", text(R.id.titleText));

        var read = new ReadReplyMessageEvent();
        read.userId = "u2";
        read.needReadly = true;
        read.messagid = "m7";
        EventBus.getDefault().post(read);
        // A read-reply event with needReadly set makes the chat post that message id to /im/read
        // with now true.
        waitFor(() -> server.requestsTo("/im/read").stream().anyMatch(r -> "m7".equals(r.optString("messageid"))
                && r.optBoolean("now")));

        open(single("u3"));
        waitFor(() -> server.requestsTo("/im/users/state").size() == 3);
        idle(10);
        assertEquals(s(R.string.im_chatmessage_offline), text(R.id.imUserState));
    }

    @Test
    public void privateChatAndCallsByPolicy() throws Exception {
        GlobalSet.policy.privatemsg = "1";
        GlobalSet.policy.voicechat = "1";
        GlobalSet.policy.videochat = "1";
        open(single("u2"));
        var first = controller;
        more(6);
        // Item 6 starts a new chat intent whose GoMessageChatActivityInfo has the private flag 1.
        // Items 7 and 8 start CallActivity for u2, voice first and then video.
        Intent secret = shadowOf(chat).getNextStartedActivity();
        var info = (GoMessageChatActivityInfo) secret.getSerializableExtra("msgChatInfo");
        assertEquals(1, info.getIsPrivateMsg());
        more(7);
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("u2", call.getStringExtra("loginName"));
        assertFalse(call.getBooleanExtra("video", true));
        more(8);
        assertTrue(shadowOf(chat).getNextStartedActivity().getBooleanExtra("video", false));

        // The first screen is paused and the private chat opened from the same intent. It shows
        // the title image and has the private tip as its first row.
        first.pause();
        open(secret);
        assertTrue(shown(R.id.titleImage));
        assertEquals(s(R.string.im_privatemsg_tip), rows().getItem(0).getText());

        // back in the single chat, its typing title is put back by its own handler
        first.stop();
        // The calls follow the order of going back: the private screen pauses, the first restarts
        // and resumes, then the private one stops and is destroyed. chat is pointed back at the
        // first screen before the event is posted.
        controller.pause();
        first.restart().resume();
        controller.stop().destroy();
        chat = first.get();
        var typing = new OtherMessageInputEvent();
        typing.userId = "u2";
        EventBus.getDefault().post(typing);
        idle(10000);
        assertEquals("Bob", text(R.id.titleText));

        // A private chat with oneself is refused with a toast.
        open(single("me"));
        more(6);
        assertEquals(s(R.string.im_privatemsg_cannottoself), toast());
    }

    @Test
    public void groupPanelEditsTheNoticeAndRunsTheToDo() throws Exception {
        // A group with an empty notice shows the no-notice view once the panel opens.
        open(group("g200", ""));
        click(R.id.mobark_img_second);
        assertTrue(shown(R.id.msg_chat_group_lay));
        assertTrue(shown(R.id.msg_chat_group_notice_none));

        var team = group();
        // The to-do is set on the server before opening, and the chat stores it where
        // YuntxImUtil.getGroupTodoByGroupId reads it.
        im.todo("g100", "Sign the form", "com.forms", "forms://sign", "1");
        open(team);
        waitFor(() -> "Sign the form".equals(YuntxImUtil.getGroupTodoByGroupId("g100")));
        // the members' pictures are stored after the screen has taken in the fetched group
        waitFor(() -> DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "im_group_puzzle", "groupid=?",
                new String[]{"g100"}) == 3);
        click(R.id.mobark_img_second);
        assertFalse(shown(R.id.msg_chat_group_notice_none));
        assertEquals("Sign the form", text(R.id.group_chat_todo_content));
        click(R.id.msg_chat_group_notice);
        Intent editor = started();
        assertEquals("Notice", editor.getStringExtra("groupNotice"));
        assertTrue(editor.getBooleanExtra("isowner", false));
        // An edited notice coming back is posted to /im/group/notice; the chat then shows the
        // success toast and the new text.
        result(editor, new Intent().putExtra("groupNoticeEdit", "At ten"));
        waitFor(() -> s(R.string.toast_im_group_change_notice).equals(toast()));
        assertEquals("At ten", server.requestsTo("/im/group/notice").get(0).getString("notice"));
        assertEquals("At ten", text(R.id.group_chat_notice_content));

        // the to-do's app is checked with the stand-in and downloaded, then opened
        new AppStandIn(server).app("com.forms", "1", "native", true, new byte[]{7});
        click(R.id.msg_chat_group_todo);
        // First click: the app is checked at /app/check and downloaded, ending with the
        // install-finished toast. The launcher ResolveInfo is added only afterwards, so that the
        // second click finds the app.
        waitFor(() -> s(R.string.remind_list_finish_install).equals(toast()));
        assertEquals("com.forms", server.requestsTo("/app/check").get(0).getString("appid"));
        ResolveInfo forms = new ResolveInfo();
        forms.activityInfo = new ActivityInfo();
        forms.activityInfo.packageName = "com.forms";
        forms.activityInfo.name = "com.forms.Main";
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.forms"), forms);
        // Drains everything started so far, so that the intent read after the second click is the
        // launch of com.forms.Main.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            continue;
        }
        click(R.id.msg_chat_group_todo);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals("com.forms.Main", shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // With the server stopped, the next notice edit fails and shows the error toast.
        server.stop();
        result(editor, new Intent().putExtra("groupNoticeEdit", "At noon"));
        waitFor(() -> s(R.string.toast_im_group_change_notice_error).equals(toast()));
    }

    @Test
    public void infoScreensRenameOrCloseTheChat() throws Exception {
        open(group());
        assertEquals(1024, shadowOf(chat).getResultCode());
        click(R.id.mobark_img_third);
        Intent info = started();
        assertEquals(IMGroupInfoActivity.class.getName(), info.getComponent().getClassName());
        Bundle renamed = new Bundle();
        renamed.putSerializable("msgChatInfo", new GoMessageChatActivityInfo(true, "", "", "Team B", "g100"));
        // A returned GoMessageChatActivityInfo changes the title; todeleteandclose finishes the
        // chat with imgroupdelete true in its result.
        result(info, new Intent().putExtras(renamed));
        assertEquals("Team B", text(R.id.titleText));
        result(info, new Intent().putExtra("todeleteandclose", true));
        assertTrue(chat.isFinishing());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("imgroupdelete", false));

        open(single("u2"));
        click(R.id.mobark_img_third);
        info = started();
        assertEquals(ChatInfoActivity.class.getName(), info.getComponent().getClassName());
        // In a single chat, ChatInfoActivity returning with no data still finishes the chat with
        // todeleteandclose true, and the back key does the same.
        result(info, null);
        assertTrue(chat.isFinishing());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("todeleteandclose", false));

        open(single("u2"));
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("todeleteandclose", false));
    }

    @Test
    public void deletesResendsAndChoosesSeveral() throws Exception {
        put("u2", 3, 3, "u2");
        // f1 is a stored image message from me that failed to send and has a local file, so its
        // row offers a resend button; resending uploads that file's bytes.
        ContentValues failed = row("u2", "f1", "me");
        failed.put("sendstatus", YuntxBaseMsg.SEND_FAILED);
        failed.put("messagebodytype", 2);
        failed.put("localpath", file("f.jpg", new byte[]{4}).getPath());
        store.saveMessage(failed);
        open(single("u2"));

        menu("m000", 0);
        assertEquals(-1, rows().getPositionByMessageId("m000"));

        row("f1").findViewById(R.id.btn_chat_resend).performClick();
        idle(10);
        assertArrayEquals(new byte[]{4}, served(sent("messagebodytype", 2)));

        // Menu item 1 starts multi-select with m001 chosen, and choosing m002 makes two. Deleting
        // is confirmed through the dialog's negative button, which leaves multi-select and one
        // row.
        menu("m001", 1);
        assertTrue(shown(R.id.msg_more_bottom));
        row("m002").findViewById(R.id.cb_chat_chose).performClick();
        assertEquals(2, rows().mMoreChoseMap.size());
        click(R.id.im_moremsg_del);
        dialog().findViewById(R.id.custom_dialog_negative).performClick();
        idle(10);
        assertFalse(shown(R.id.msg_more_bottom));
        assertEquals(1, rows().getCount());

        // Forwarding from multi-select also leaves it and clears the chosen map.
        menu(first(), 1);
        click(R.id.im_moremsg_zf);
        assertFalse(shown(R.id.msg_more_bottom));
        assertTrue(rows().mMoreChoseMap.isEmpty());
    }

    @Test
    public void broadcastsUpdateProgressNoteAndGroup() throws Exception {
        put("g100", 3, 3, "u2");
        open(group());
        // A progress broadcast for g001 with issend true shows 40 in the bar, the text 40.0%, the
        // sending label and the cancel icon.
        broadcast(new Intent(MessageChatActivity.REFRESH_PROGRESS_ACTION).putExtra("messageid", "g001")
                .putExtra("progress", 40f).putExtra("issend", true));
        View row = row("g001");
        assertEquals(40, ((ProgressBar) row.findViewById(R.id.pb_message_loading)).getProgress());
        assertEquals("40.0%", text(row, R.id.tv_message_progress));
        assertEquals(s(R.string.im_chatmessage_fileissending), text(row, R.id.tv_message_file_state));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_cancel).getVisibility());

        // Losing the network shows the note without its button, and reconnecting hides it. Being
        // logged out by another login shows the note with a button that logs in again at /im/login
        // and hides the note.
        broadcast(new Intent("im_isnetbroken"));
        assertTrue(shown(R.id.msg_chat_note));
        assertFalse(shown(R.id.msg_chat_note_btn));
        broadcast(new Intent("im_isnetconnect"));
        assertFalse(shown(R.id.msg_chat_note));
        broadcast(new Intent("is_LogedOutByOther"));
        assertEquals(s(R.string.im_isloginedbyother_reminder), text(R.id.msg_chat_note_content));
        click(R.id.msg_chat_note_btn);
        waitFor(() -> server.requestsTo("/im/login").size() == 1);
        assertFalse(shown(R.id.msg_chat_note));

        // A rename broadcast for g100 changes the title, and a dissolve broadcast opens a dialog
        // with the dissolved message.
        broadcast(new Intent("im_groupname_change").putExtra("groupname", "Team B").putExtra("groupid", "g100"));
        assertEquals("Team B", text(R.id.titleText));
        broadcast(new Intent("im_groupdisdeldis").putExtra("groupid", "g100"));
        assertEquals(s(R.string.im_group_dissolved), text(dialog(), R.id.custom_dialog_message));
    }

    @Test
    public void badgesJumpToFirstUnreadAndToTheMention() throws Exception {
        // 30 messages with the first 5 read: the unread badge jumps back to the first unread one,
        // m005, so the list then holds m005 to m029, 25 rows.
        put("u2", 30, 5, "u2");
        open(single("u2"));
        idle(1000);
        View unread = view(R.id.msg_newmesage_right);
        assertEquals(View.VISIBLE, unread.getVisibility());
        unread.performClick();
        idle(10);
        assertEquals(25, rows().getCount());
        assertEquals("m005", first());
        assertEquals(View.GONE, unread.getVisibility());

        put("g100", 30, 30, "u3");
        var team = group();
        open(team);
        waitFor(() -> ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl("u3") != null);
        // The map marks g003 as the mention in g100 while the screen opens, and is cleared right
        // after so later opens don't see it. The badge shows a letter for the sender and jumps to
        // g003.
        YuntxImUtil.atmeGroupHashmap.put("g100", "g003");
        open(team);
        YuntxImUtil.atmeGroupHashmap.clear();
        View atMe = view(R.id.msg_at_right);
        assertEquals(View.VISIBLE, atMe.getVisibility());
        assertEquals("A", text(R.id.tv_userhead_at));
        atMe.performClick();
        idle(10);
        assertEquals("g003", first());
        assertEquals(View.GONE, atMe.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupPictureKeepsAvatarsAndInitials() throws Exception {
        GlobalConfig.mdatatypeisonline = true;
        var png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // u2's avatar is an 8x8 PNG held on the server.
        im.contact("u2", "Bob", server.url() + "/files/" + server.putFile("bob.png", png.toByteArray()), "bob");
        var team = group();
        // Removing the cached entry forces the group picture to be built again. The test waits for
        // three member bitmaps, the second being u2's 8-pixel avatar, then checks a pixel near the
        // top of the first and that im_group_puzzle holds three rows for g100.
        IMGroupInfoActivity.groupHeaderHashMap.remove("g100");
        open(team);
        waitFor(() -> IMGroupInfoActivity.groupHeaderHashMap.containsKey("g100"));
        List<Bitmap> pictures = IMGroupInfoActivity.groupHeaderHashMap.get("g100");
        assertEquals(3, pictures.size());
        assertEquals(8, pictures.get(1).getWidth());
        // initials: a white letter on a solid circle
        assertEquals(0xFF00897B, pictures.get(0).getPixel(pictures.get(0).getWidth() / 2, 3));
        assertEquals(3, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "im_group_puzzle", "groupid=?",
                new String[]{"g100"}));
    }
}
