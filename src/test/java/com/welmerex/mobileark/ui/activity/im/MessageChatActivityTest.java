package com.welmerex.mobileark.ui.activity.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.call.CallActivity;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.OtherMessageInputEvent;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.ui.GalleryActivity;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.standin.AppStandIn;
import com.welmerex.standin.ImStandIn;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.YuntxImUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
// the chat's own clock (System.currentTimeMillis) then runs on the looper's time
@Config(instrumentedPackages = "com.welmerex.mobileark.ui.activity.im")
public class MessageChatActivityTest {

    private StandInServer server;
    private ImStandIn im;
    private YuntxMsgManger store;
    private MessageChatActivity chat;
    private ActivityController<MessageChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().pointAppHere();
        im = new ImStandIn(server).account("me").contact("me", "Me", null, "me").contact("u2", "Bob", null, "bob").contact("u3", "Ann", null, "ann");
        store = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
        GlobalConfig.im_account = "me";
        GlobalConfig.mdatatypeisonline = false;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        server.stop();
        GlobalSet.policy = new GlobalSet.Policy();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(0);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Stores n messages of a chat, ids m000.. (g000.. in a group), oldest first, the first `read` of them read. */
    private void put(String session, int n, int read, String from) {
        for (int i = 0; i < n; i++) {
            ContentValues row = new ContentValues();
            row.put("messageid", String.format("%s%03d", session.substring(0, 1).replace('u', 'm'), i));
            row.put("sessionid", session);
            row.put("sender", from);
            row.put("text", "t" + i);
            row.put("timestamp", i);
            row.put("isread", i < read ? 1 : 0);
            store.saveMessage(row);
        }
    }

    private static GoMessageChatActivityInfo single(String account) {
        return new GoMessageChatActivityInfo(false, "imfragment", account, "Bob", "");
    }

    private GoMessageChatActivityInfo group() throws Exception {
        return group("g100", "Notice");
    }

    /** A group of me, u2 and u3 that I own, known on the device and to the stand-in. */
    private GoMessageChatActivityInfo group(String id, String notice) throws Exception {
        im.group(id, "Team", "me", notice, "me", "u2", "u3");
        ContactFrameworkManager.getContactInstance().saveIMGroup(new JSONObject().put("group_id", id)
                .put("im_groupid", id).put("name", "Team").put("count", "3").put("owner", "me"));
        return new GoMessageChatActivityInfo(true, "imfragment", "", "Team", id);
    }

    private MessageChatActivity open(GoMessageChatActivityInfo info) {
        return open(new Intent().putExtra("msgChatInfo", info));
    }

    private MessageChatActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MessageChatActivity.class, intent).setup();
        chat = controller.get();
        idle(10);
        return chat;
    }

    private XListView list() {
        return chat.findViewById(R.id.msg_chat_list);
    }

    @SuppressWarnings("unchecked")
    private CommonBaseAdapter<YuntxBaseMsg> rows() {
        return (CommonBaseAdapter<YuntxBaseMsg>) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private String newest() {
        return rows().getItem(rows().getCount() - 1).getMessageid();
    }

    /** The row showing a message (the list's header is child 0 at the top). */
    private View row(String messageId) {
        return list().getChildAt(rows().getPositionByMessageId(messageId) + 1 - list().getFirstVisiblePosition());
    }

    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Pulls the list down at its top; answers the head's height while it refreshes. */
    private int pull() {
        XListView list = list();
        list.setSelection(0);
        idle(10);
        int dy = (int) (80 * list.getResources().getDisplayMetrics().density);
        touch(list, MotionEvent.ACTION_DOWN, 20);
        touch(list, MotionEvent.ACTION_MOVE, 20 + dy / 2f);
        touch(list, MotionEvent.ACTION_MOVE, 20 + dy);
        touch(list, MotionEvent.ACTION_UP, 20 + dy);
        int head = list.getChildAt(0).getLayoutParams().height;
        idle(500);
        return head;
    }

    private EditText field() {
        return chat.findViewById(R.id.msg_et_input);
    }

    private void send(String text) {
        field().setText(text);
        chat.findViewById(R.id.msg_btn_send).performClick();
        idle(10);
    }

    private JSONObject arrived(int i) throws Exception {
        waitFor(() -> im.messages.size() > i);
        return im.messages.get(i);
    }

    /** The message that reached the stand-in with this value under key. */
    private JSONObject sent(String key, Object value) throws Exception {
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

    /** The file a sent message brought to the stand-in. */
    private byte[] served(JSONObject message) throws Exception {
        String remote = message.getString("remotepath");
        return server.getFile(remote.substring(remote.lastIndexOf('/') + 1));
    }

    /** Opens the more panel and taps its item. */
    private void more(int item) {
        chat.findViewById(R.id.msg_btn_more).performClick();
        ((ViewGroup) chat.findViewById(R.id.msg_more_layout)).getChildAt(item).performClick();
        idle(10);
    }

    private Intent started() {
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private File file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** Gives the picked items' types as their provider would. */
    public static class Picked extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return uri.getPath().substring(1);
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** Picks these content://picked/<type> items in the system picker the chat's picker opened. */
    private void pick(String... types) {
        Robolectric.setupContentProvider(Picked.class, "picked");
        Activity picker = Robolectric.buildActivity(MediaSelector.PickActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        ClipData clip = null;
        for (String type : types) {
            Uri uri = Uri.parse("content://picked/" + type);
            shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(type.getBytes()));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(picker, uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, picked);
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(10);
    }

    @Test
    public void opensOnTheNewestTwentyOldestFirstAndPullsOlderPagesUntilAShortOne() {
        put("u2", 45, 45, "u2");
        open(single("u2"));
        CommonBaseAdapter<YuntxBaseMsg> rows = rows();
        assertEquals(20, rows.getCount());
        assertEquals("m025", rows.getItem(0).getMessageid());
        assertEquals("m044", newest());
        assertEquals(19, rows.getPositionByMessageId("m044"));
        assertEquals(-1, rows.getPositionByMessageId("m000"));
        assertEquals(20, list().getLastVisiblePosition());

        assertTrue(pull() > 0);
        assertEquals(40, rows.getCount());
        assertEquals("m005", rows.getItem(0).getMessageid());
        assertTrue(pull() > 0);
        assertEquals(45, rows.getCount());
        assertEquals(0, pull());

        // from a search hit: the list starts at it
        YuntxBaseMsg hit = store.getPerSionMessageList("u2", 14, 1, 0).get(0);
        open(new Intent().putExtra("msgChatInfo", new GoMessageChatActivityInfo(false, "Search", "u2", "Bob", "u2"))
                .putExtra("notice", hit));
        assertEquals(15, rows().getCount());
        assertEquals("m030", rows().getItem(0).getMessageid());
        assertEquals("t30", ((TextView) row("m030").findViewById(R.id.tv_chat_content)).getText().toString());
    }

    @Test
    public void sendsTextAtOnceRefusesTooLongTextAndNamesWhoIsMentioned() throws Exception {
        open(single("u2"));
        send("hello");
        assertEquals("hello", rows().getItem(0).getText());
        assertEquals("", field().getText().toString());
        assertEquals("hello", arrived(0).getString("text"));
        assertEquals("u2", arrived(0).getString("sessionid"));

        send(new String(new char[2048]).replace('\0', 'a'));
        assertEquals(chat.getString(R.string.im_sendmessage_toolang), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().getCount());
    }

    @Test
    public void sendsEmojisAndOpensTheEmojiManager() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smile.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        open(single("u2"));
        chat.addSelfEmoji(picture.getPath());
        assertEquals(chat.getString(R.string.emoji_addsuc), ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.msg_btn_emoji).performClick();
        ((ViewGroup) chat.findViewById(R.id.msg_fhemoji_items)).getChildAt(0).performClick();
        assertEquals(22, arrived(0).getInt("messagebodytype"));
        assertTrue(arrived(0).getString("remotepath").contains("\uD83D\uDE00"));

        ViewGroup favourites = chat.findViewById(R.id.msg_favorite_items);
        assertEquals(2, favourites.getChildCount());
        favourites.getChildAt(0).performClick();
        assertEquals(21, arrived(1).getInt("messagebodytype"));
        assertArrayEquals(new byte[]{1, 2, 3}, served(arrived(1)));
        favourites.getChildAt(1).performClick();
        assertEquals(SelfEmojiManager.ManageActivity.class.getName(),
                shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theGroupPanelShowsTheNoticeWhoseEditIsSentShownAndToasted() throws Exception {
        open(group("g200", ""));
        chat.findViewById(R.id.mobark_img_second).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_chat_group_lay).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_chat_group_notice_none).getVisibility());

        open(group());
        waitFor(() -> "Notice".equals(YuntxImUtil.getGroupNotice("g100")));
        chat.findViewById(R.id.mobark_img_second).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_chat_group_notice).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.msg_chat_group_notice_none).getVisibility());
        chat.findViewById(R.id.msg_chat_group_notice).performClick();
        Intent editor = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("Notice", editor.getStringExtra("groupNotice"));
        assertTrue(editor.getBooleanExtra("isowner", false));
        Robolectric.buildActivity(IMGroupNoticeActivity.class, editor).setup();

        shadowOf(chat).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("groupNoticeEdit", "Ten o'clock"));
        waitFor(() -> chat.getString(R.string.toast_im_group_change_notice).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ten o'clock", server.requestsTo("/im/group/notice").get(0).getString("notice"));
        assertEquals("Ten o'clock", ((TextView) chat.findViewById(R.id.group_chat_notice_content)).getText().toString());

        // the to-do: its app is checked with the stand-in, downloaded, then opened
        GoMessageChatActivityInfo team = group();
        im.todo("g100", "Sign the form", "com.forms", "forms://sign", "1");
        new AppStandIn(server).app("com.forms", "1", "native", true, new byte[]{7});
        open(team);
        waitFor(() -> "Sign the form".equals(YuntxImUtil.getGroupTodoByGroupId("g100")));
        chat.findViewById(R.id.mobark_img_second).performClick();
        assertEquals("Sign the form", ((TextView) chat.findViewById(R.id.group_chat_todo_content)).getText().toString());
        chat.findViewById(R.id.msg_chat_group_todo).performClick();
        waitFor(() -> chat.getString(R.string.remind_list_finish_install).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("com.forms", server.requestsTo("/app/check").get(0).getString("appid"));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.forms");
        ResolveInfo forms = new ResolveInfo();
        forms.activityInfo = new ActivityInfo();
        forms.activityInfo.packageName = "com.forms";
        forms.activityInfo.name = "com.forms.Main";
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(launch, forms);
        while (shadowOf(chat).getNextStartedActivity() != null) {
            continue;
        }
        chat.findViewById(R.id.msg_chat_group_todo).performClick();
        waitFor(() -> server.requestsTo("/app/check").size() == 2 && shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals("com.forms.Main", shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoScreensRenameTheGroupOrCloseTheChatWithTheirResults() throws Exception {
        open(group());
        assertEquals(1024, shadowOf(chat).getResultCode());
        chat.findViewById(R.id.mobark_img_third).performClick();
        Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(IMGroupInfoActivity.class.getName(), info.getComponent().getClassName());
        Bundle renamed = new Bundle();
        renamed.putSerializable("msgChatInfo", new GoMessageChatActivityInfo(true, "", "", "Team B", "g100"));
        shadowOf(chat).receiveResult(info, Activity.RESULT_OK, new Intent().putExtras(renamed));
        assertEquals("Team B", ((TextView) chat.findViewById(R.id.titleText)).getText().toString());
        shadowOf(chat).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra("todeleteandclose", true));
        assertTrue(chat.isFinishing());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("imgroupdelete", false));

        open(single("u2"));
        chat.findViewById(R.id.mobark_img_third).performClick();
        info = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChatInfoActivity.class.getName(), info.getComponent().getClassName());
        shadowOf(chat).receiveResult(info, Activity.RESULT_OK, null);
        assertTrue(chat.isFinishing());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("todeleteandclose", false));

        open(single("u2"));
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("todeleteandclose", false));
    }

    @Test
    public void mentionsPickedWithAtGoInTheDraftAndWithTheText() throws Exception {
        open(group());
        field().setText("@");
        Intent picker = started();
        assertEquals(IMSelectReplyActivity.class.getName(), picker.getComponent().getClassName());
        EnterDetailInfo ann = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl("u3");
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectReply", ann));
        field().append("hi");
        controller.pause();

        open(group());
        assertEquals("@Ann\u2005hi", field().getText().toString());
        chat.findViewById(R.id.msg_btn_send).performClick();
        assertEquals("@Ann hi", arrived(0).getString("text"));
        assertEquals("u3", new JSONObject(arrived(0).getString("userdata")).getJSONArray("at").getString(0));
    }

    @Test
    public void sendsPicturesAGifAndAVideoFromThePickerAndACameraPictureThroughTheGallery() throws Exception {
        GlobalSet.policy.supportgif = "1";
        open(single("u2"));
        more(0);
        pick("image/jpeg", "image/gif");
        assertEquals("image/jpeg", new String(served(sent("messagebodytype", 2))));
        assertEquals("image/gif", new String(served(sent("messagebodytype", 21))));
        more(0);
        pick("video/mp4");
        assertEquals("5000", sent("messagebodytype", 15).getString("duration"));

        more(1);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(LockTask.cameraFlag);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg.toByteArray());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        Intent preview = started();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, preview).setup().get();
        ViewGroup page = (ViewGroup) shadowOf(gallery).getContentView();
        page.getChildAt(1).performClick();
        page.getChildAt(2).performClick();
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        JSONObject photo = sent("original", true);
        assertEquals(2, photo.getInt("messagebodytype"));
        assertArrayEquals(jpeg.toByteArray(), served(photo));
    }

    @Test
    public void sendsAShortVideoFilesALocationAndOffersNoDocumentsUnlicensed() throws Exception {
        open(single("u2"));
        chat.findViewById(R.id.msg_btn_more).performClick();
        assertEquals(6, ((ViewGroup) chat.findViewById(R.id.msg_more_layout)).getChildCount());
        more(2);
        Intent recorder = started();
        VideoPlayFullScreenActivity.videoPath = file("clip.mp4", new byte[]{5}).getPath();
        VideoPlayFullScreenActivity.thumbnailVideoPath = file("clip.jpg", new byte[]{6}).getPath();
        shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK, null);
        assertArrayEquals(new byte[]{5}, served(sent("messagebodytype", 13)));

        more(3);
        shadowOf(chat).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("file",
                new JSONArray().put(file("a.txt", new byte[]{1}).getPath()).put(file("b.txt", new byte[]{2}).getPath()).toString()));
        idle(1000);
        more(4);
        shadowOf(chat).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("file",
                new JSONArray().put(file("c.txt", new byte[]{3}).getPath()).toString()));
        assertFalse(sent("filename", "a.txt").getBoolean("encrypt"));
        assertArrayEquals(new byte[]{2}, served(sent("filename", "b.txt")));
        assertTrue(sent("filename", "c.txt").getBoolean("encrypt"));
        assertEquals(3, sent("filename", "c.txt").getInt("messagebodytype"));

        more(5);
        Intent map = started();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("lat", 31.2).putExtra("lng", 121.5)
                .putExtra("address", "1 Bund Road"));
        JSONObject place = sent("text", chat.getString(R.string.im_messagetype_location));
        assertEquals("1 Bund Road", new JSONObject(place.getString("userdata")).getString("address"));
    }

    @Test
    public void privateChatsAndCallsAreOfferedByPolicy() throws Exception {
        GlobalSet.policy.privatemsg = "1";
        GlobalSet.policy.voicechat = "1";
        GlobalSet.policy.videochat = "1";
        open(single("u2"));
        more(6);
        Intent secret = shadowOf(chat).getNextStartedActivity();
        GoMessageChatActivityInfo info = (GoMessageChatActivityInfo) secret.getSerializableExtra("msgChatInfo");
        assertEquals(1, info.getIsPrivateMsg());
        assertEquals("u2", info.getImAccount());
        more(7);
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("u2", call.getStringExtra("loginName"));
        assertFalse(call.getBooleanExtra("video", true));
        more(8);
        assertTrue(shadowOf(chat).getNextStartedActivity().getBooleanExtra("video", false));

        open(secret);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.titleImage).getVisibility());
        assertEquals(chat.getString(R.string.im_privatemsg_tip), rows().getItem(0).getText());

        open(single("me"));
        more(6);
        assertEquals(chat.getString(R.string.im_privatemsg_cannottoself), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIncomingMessageReloadsAndItsBadgeScrollsToIt() {
        put("u2", 30, 30, "u2");
        open(single("u2"));
        list().setSelection(0);
        idle(10);
        ContentValues row = new ContentValues();
        row.put("messageid", "m030");
        row.put("sessionid", "u2");
        row.put("sender", "u2");
        row.put("text", "new");
        store.saveMessage(row);
        broadcast(new Intent("com.fh.im.notice"));
        assertEquals("m030", newest());
        View badge = chat.findViewById(R.id.iv_newmessage);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.performClick();
        idle(10);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(21, list().getLastVisiblePosition());
    }

    @Test
    public void recordingShowsTheVolumeDialogCancelsOnSlideUpAndSendsAfterASecond() {
        open(single("u2"));
        chat.findViewById(R.id.msg_btn_voice).performClick();
        View record = chat.findViewById(R.id.msg_btn_record);
        touch(record, MotionEvent.ACTION_DOWN, 300);
        Dialog volume = ShadowDialog.getLatestDialog();
        assertTrue(volume.isShowing());
        TextView label = (TextView) dialogView(R.id.audio_text_record);
        assertEquals(chat.getString(R.string.im_chatmessage_toast_uptocanclesend), label.getText().toString());
        touch(record, MotionEvent.ACTION_MOVE, 150);
        assertEquals(View.VISIBLE, dialogView(R.id.andio_text_cancle).getVisibility());
        assertEquals(View.GONE, label.getVisibility());
        idle(1300);
        touch(record, MotionEvent.ACTION_UP, 150);
        assertFalse(volume.isShowing());
        assertTrue(store.getPerSionMessageList("u2", 0, 20, 0).isEmpty());

        idle(600);
        touch(record, MotionEvent.ACTION_DOWN, 300);
        touch(record, MotionEvent.ACTION_MOVE, 298);
        idle(500);
        touch(record, MotionEvent.ACTION_UP, 298);
        assertTrue(volume.isShowing());
        assertEquals(chat.getString(R.string.im_chatmessage_toast_speaktoshort), label.getText().toString());
        assertTrue(store.getPerSionMessageList("u2", 0, 20, 0).isEmpty());

        idle(600);
        touch(record, MotionEvent.ACTION_DOWN, 300);
        touch(record, MotionEvent.ACTION_MOVE, 298);
        idle(51000);
        assertEquals(String.format(chat.getString(R.string.btn_msg_record_lasttime), "9"), label.getText().toString());
        touch(record, MotionEvent.ACTION_UP, 298);
        YuntxBaseMsg voice = store.getPerSionMessageList("u2", 0, 20, 0).get(0);
        assertEquals(4, voice.getMessagebodytype());
        assertEquals("51\"", voice.getDuration());
        assertEquals("me", voice.getFrom());
    }

    @Test
    public void showsThePeersStateTypingAndAnswersAReadReceiptAtOnce() throws Exception {
        im.state("u2", true, "In a meeting");
        open(single("u2"));
        TextView state = chat.findViewById(R.id.imUserState);
        waitFor(() -> "In a meeting".equals(state.getText().toString()));

        OtherMessageInputEvent typing = new OtherMessageInputEvent();
        typing.userId = "u2";
        EventBus.getDefault().post(typing);
        TextView title = chat.findViewById(R.id.titleText);
        assertEquals(chat.getString(R.string.im_message_other_inputing), title.getText().toString());
        idle(10000);
        assertEquals("Bob", title.getText().toString());

        ReadReplyMessageEvent read = new ReadReplyMessageEvent();
        read.userId = "u2";
        read.needReadly = true;
        read.messagid = "m7";
        EventBus.getDefault().post(read);
        waitFor(() -> {
            for (JSONObject r : server.requestsTo("/im/read")) {
                if ("m7".equals(r.optString("messageid")) && r.optBoolean("now")) {
                    return true;
                }
            }
            return false;
        });

        im.state("u3", false, "");
        open(single("u3"));
        waitFor(() -> server.requestsTo("/im/users/state").size() >= 3);
        idle(10);
        assertEquals(chat.getString(R.string.im_chatmessage_offline),
                ((TextView) chat.findViewById(R.id.imUserState)).getText().toString());
    }

    @Test
    public void deletesResendsAndDeletesSeveralChosenMessages() throws Exception {
        put("u2", 3, 3, "u2");
        ContentValues failed = new ContentValues();
        failed.put("messageid", "f1");
        failed.put("sessionid", "u2");
        failed.put("sender", "me");
        failed.put("text", "again");
        failed.put("sendstatus", YuntxBaseMsg.SEND_FAILED);
        store.saveMessage(failed);
        open(single("u2"));

        row("m000").performLongClick();
        ((ViewGroup) dialogView(R.id.action_sheet_items)).getChildAt(0).performClick();
        idle(10);
        assertEquals(-1, rows().getPositionByMessageId("m000"));
        assertEquals(3, rows().getCount());

        View resend = row("f1").findViewById(R.id.btn_chat_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        idle(10);
        assertEquals(-1, rows().getPositionByMessageId("f1"));
        waitFor(() -> im.messages.size() == 1);
        assertEquals("again", im.messages.get(0).getString("text"));
        assertEquals(1, im.messages.get(0).getInt("messagebodytype"));

        row("m001").performLongClick();
        ((ViewGroup) dialogView(R.id.action_sheet_items)).getChildAt(1).performClick();
        idle(10);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_more_bottom).getVisibility());
        row("m002").findViewById(R.id.cb_chat_chose).performClick();
        assertEquals(2, rows().mMoreChoseMap.size());
        chat.findViewById(R.id.im_moremsg_del).performClick();
        dialogView(R.id.custom_dialog_negative).performClick();
        idle(10);
        assertEquals(View.GONE, chat.findViewById(R.id.msg_more_bottom).getVisibility());
        assertEquals(1, rows().getCount());

        row(newest()).performLongClick();
        ((ViewGroup) dialogView(R.id.action_sheet_items)).getChildAt(1).performClick();
        chat.findViewById(R.id.im_moremsg_zf).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.msg_more_bottom).getVisibility());
        assertTrue(rows().mMoreChoseMap.isEmpty());
    }

    @Test
    public void broadcastsUpdateProgressTheNoteTheNameAndTellOfADissolvedGroup() throws Exception {
        put("g100", 3, 3, "u2");
        open(group());
        broadcast(new Intent(MessageChatActivity.REFRESH_PROGRESS_ACTION).putExtra("messageid", "g001")
                .putExtra("progress", 40f).putExtra("issend", true));
        View row = row("g001");
        assertEquals(40, ((ProgressBar) row.findViewById(R.id.pb_message_loading)).getProgress());
        assertEquals("40.0%", ((TextView) row.findViewById(R.id.tv_message_progress)).getText().toString());
        assertEquals(chat.getString(R.string.im_chatmessage_fileissending),
                ((TextView) row.findViewById(R.id.tv_message_file_state)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_cancel).getVisibility());

        View note = chat.findViewById(R.id.msg_chat_note);
        broadcast(new Intent("im_isnetbroken"));
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.msg_chat_note_btn).getVisibility());
        broadcast(new Intent("im_isnetconnect"));
        assertEquals(View.GONE, note.getVisibility());
        broadcast(new Intent("is_LogedOutByOther"));
        assertEquals(chat.getString(R.string.im_isloginedbyother_reminder),
                ((TextView) chat.findViewById(R.id.msg_chat_note_content)).getText().toString());
        chat.findViewById(R.id.msg_chat_note_btn).performClick();
        waitFor(() -> server.requestsTo("/im/login").size() == 1);
        assertEquals(View.GONE, note.getVisibility());

        broadcast(new Intent("im_groupname_change").putExtra("groupname", "Team B").putExtra("groupid", "g100"));
        assertEquals("Team B", ((TextView) chat.findViewById(R.id.titleText)).getText().toString());
        broadcast(new Intent("im_groupdisdeldis").putExtra("groupid", "g100"));
        assertEquals(chat.getString(R.string.im_group_dissolved),
                ((TextView) dialogView(R.id.custom_dialog_message)).getText().toString());
    }

    @Test
    public void theBadgesJumpToTheFirstUnreadAndToTheMessageThatMentionedMe() throws Exception {
        put("u2", 30, 5, "u2");
        open(single("u2"));
        idle(1000);
        View unread = chat.findViewById(R.id.msg_newmesage_right);
        assertEquals(View.VISIBLE, unread.getVisibility());
        unread.performClick();
        idle(10);
        assertEquals(25, rows().getCount());
        assertEquals("m005", rows().getItem(0).getMessageid());
        assertEquals(View.GONE, unread.getVisibility());

        put("g100", 30, 30, "u3");
        YuntxImUtil.atmeGroupHashmap.put("g100", "g003");
        open(group());
        YuntxImUtil.atmeGroupHashmap.clear();
        View atMe = chat.findViewById(R.id.msg_at_right);
        assertEquals(View.VISIBLE, atMe.getVisibility());
        assertEquals("A", ((TextView) chat.findViewById(R.id.tv_userhead_at)).getText().toString());
        atMe.performClick();
        idle(10);
        assertEquals("g003", rows().getItem(0).getMessageid());
        assertEquals(View.GONE, atMe.getVisibility());
    }

    @Test
    public void theGroupPictureKeepsTheMembersAvatarsAndInitials() throws Exception {
        GlobalConfig.mdatatypeisonline = true;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        im.contact("u2", "Bob", server.url() + "/files/" + server.putFile("bob.png", png.toByteArray()), "bob");
        GoMessageChatActivityInfo info = group();
        IMGroupInfoActivity.groupHeaderHashMap.remove("g100");
        open(info);
        waitFor(() -> IMGroupInfoActivity.groupHeaderHashMap.containsKey("g100"));
        List<Bitmap> pictures = IMGroupInfoActivity.groupHeaderHashMap.get("g100");
        assertEquals(3, pictures.size());
        assertEquals(8, pictures.get(1).getWidth());
        assertEquals(3, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "im_group_puzzle", "groupid=?",
                new String[]{"g100"}));
    }
}
