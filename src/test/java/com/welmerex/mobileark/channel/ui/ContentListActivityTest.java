package com.welmerex.mobileark.channel.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mobileark.channel.adapter.ContentListAdapter;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager.ChannelNewMessageAction;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.standin.ChannelStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class ContentListActivityTest extends ChannelTestBase {

    private ActivityController<ContentListActivity> controller;
    private ContentListActivity screen;
    private ListView list;

    private void open(String code, boolean history) {
        controller = build(ContentListActivity.class, new Intent().putExtra("channelcode", code)
                .putExtra("channelname", "Chan").putExtra("channelhead", "logo").putExtra("isAttended", true)
                .putExtra("ISHISTORY", history));
        screen = controller.get();
        list = screen.findViewById(R.id.emp_channel_list);
    }

    private int rows() {
        return list.getAdapter().getCount();
    }

    private void send(String text) {
        ((EditText) screen.findViewById(R.id.channel_input_edit)).setText(text);
        screen.findViewById(R.id.channel_input_send).performClick();
    }

    private ViewGroup popup() {
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void click(ViewGroup items, String text) {
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof TextView && ((TextView) items.getChildAt(i)).getText().equals(text)) {
                items.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void aSentTextShowsAtOnceIsStoredAndPostedAndTheReplyIsAppended() throws Exception {
        channel("c1", "Chan", "", "chan", "0");
        content("x1", "c1", time(8), "Morning", false);
        content("x2", "c1", time(8), "Second", false);
        content("x3", "c1", time(9), "Later", false);
        standIn.addChannel("c1", "Chan", "", "chan");
        standIn.addReply("c1", ChannelStandIn.content("r", "Thanks", null, "4"));
        open("c1", false);
        assertEquals(2, rows());
        assertEquals(time(8) + "|Chan: Morning|Chan: Second|", row(list, 0));
        assertEquals(time(9) + "|Chan: Later|", row(list, 1));

        send("hello");
        assertEquals(3, rows());
        assertTrue(row(list, 2).endsWith("|hello|"));
        assertEquals("hello", one("SELECT summary FROM content WHERE author = ?", "self"));
        waitFor(() -> rows() == 4);
        assertTrue(row(list, 3).endsWith("|Chan: Thanks|"));
        assertEquals("hello", standIn.sent.get(0).getString("content"));
        assertEquals("txt", standIn.sent.get(0).getString("type"));
        assertEquals("Thanks", one("SELECT summary FROM content WHERE id = ?", "reply_1"));

        controller.destroy();
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("200", task.getStringExtra("taskid"));
        assertEquals("c1", task.getStringExtra("channelcode"));
        assertTrue(task.getBooleanExtra("needupdate", false));
    }

    @Test
    public void aFailedSendIsMarkedAndThePopupResendsIt() throws Exception {
        channel("c1", "Chan", "", "chan", "0");
        open("c1", false);
        send("hi");
        waitFor(() -> row(list, 0).endsWith("|hi|Not sent|"));
        assertEquals("No such channel: c1", ShadowToast.getTextOfLatestToast());
        assertEquals("0", one("SELECT sendsuccess FROM content WHERE summary = ?", "hi"));

        standIn.addChannel("c1", "Chan", "", "chan");
        standIn.addReply("c1", ChannelStandIn.content("r", "Welcome", null, "4"));
        settle();
        list.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, popup().getChildAt(2).getVisibility());
        click(popup(), "Resend");
        waitFor(() -> rows() == 2);
        assertTrue(row(list, 0).endsWith("|hi|"));
        assertTrue(row(list, 1).endsWith("|Chan: Welcome|"));
        assertEquals("1", one("SELECT sendsuccess FROM content WHERE summary = ?", "hi"));
        assertEquals("hi", standIn.sent.get(0).getString("content"));
    }

    @Test
    public void aPickedImageIsStoredAndPostedAsAFile() throws Exception {
        channel("c1", "Chan", "", "chan", "0");
        standIn.addChannel("c1", "Chan", "", "chan");
        open("c1", false);
        screen.findViewById(R.id.channel_input_pic).performClick();
        MediaSelector.PickActivity picker = Robolectric.buildActivity(MediaSelector.PickActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] image = {1, 2, 3, 4};
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(1, rows());
        assertEquals("6", one("SELECT type FROM content WHERE channelcode = ?", "c1"));
        waitFor(() -> standIn.sent.size() == 1);
        JSONObject sent = standIn.sent.get(0);
        assertEquals("image", sent.getString("type"));
        URL served = new URL(GlobalSet.CHANNEL_URL + "/files/" + sent.getString("filename"));
        assertArrayEquals(image, HttpPoster.readAll(served.openStream()));
    }

    @Test
    public void thePopupDeletesAGroupOrAllRefreshSwitchesAndDetailOpens() throws Exception {
        channel("c1", "Chan", "", "chan", "0");
        content("x1", "c1", time(8), "Morning", false);
        content("x2", "c1", time(9), "Later", false);
        content("x3", "c1", time(10), "Evening", false);
        channel("c2", "Other", "", "other", "0");
        content("y1", "c2", time(8), "Elsewhere", false);
        open("c1", false);
        list.getChildAt(0).performLongClick();
        assertEquals(View.GONE, popup().getChildAt(2).getVisibility());
        click(popup(), "Delete");
        assertEquals(2, rows());
        assertEquals(null, one("SELECT id FROM content WHERE id = ?", "x1"));
        list.getChildAt(0).performLongClick();
        click(popup(), "Delete all");
        assertEquals(0, rows());
        assertEquals("0", one("SELECT count(*) FROM content WHERE channelcode = ?", "c1"));

        screen.refresh("c2");
        settle();
        assertEquals("Other", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        assertEquals(time(8) + "|Other: Elsewhere|", row(list, 0));
        screen.findViewById(R.id.mobark_img_third).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c2", ((CMSChannelInfo) detail.getSerializableExtra("channelinfo")).channelCode);

        sql("DELETE FROM channel WHERE code = ?", "c2");
        screen.findViewById(R.id.mobark_img_third).performClick();
        assertEquals(screen.getString(R.string.channel_comment_need_attention), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menusOpenSubMenusFetchContentsAddPushItemsAndOpenPages() throws Exception {
        channel("c1", "Chan", "", "chan", "0");
        String menu = "INSERT INTO menu VALUES ('c1', ?, ?, ?, ?, ?, ?, ?)";
        sql(menu, "m2", "-1", "Site", "3", "1", "example.com/page", null);
        sql(menu, "m1", "-1", "More", "0", "0", null, null);
        sql(menu, "s1", "m1", "News", "1", "0", "news", null);
        sql(menu, "s2", "m1", "Poster", "2", "1", "poster.png", "poster_page");
        standIn.addMenuContent("news", ChannelStandIn.content("n1", "Headline", time(7), "4"));
        open("c1", false);
        ViewGroup menus = screen.findViewById(R.id.channel_input_menus);
        assertEquals("More|Site|", texts(menus));

        menus.getChildAt(0).performClick();
        click(popup(), "News");
        waitFor(() -> rows() == 1);
        assertEquals(time(7) + "|Chan: Headline|", row(list, 0));
        assertEquals("c1", one("SELECT channelcode FROM content WHERE id = ?", "n1"));

        menus.getChildAt(0).performClick();
        click(popup(), "Poster");
        assertEquals(2, rows());
        assertTrue(row(list, 1).endsWith("|" + GlobalSet.CHANNEL_URL + "/files/poster.png|"));
        assertEquals("2", one("SELECT type FROM content WHERE summary = ?", GlobalSet.CHANNEL_URL + "/files/poster.png"));

        menus.getChildAt(1).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://example.com/page", page.getStringExtra("url"));
        assertEquals("Chan", page.getStringExtra("title"));
    }

    private void scrollToEnd() {
        list.setSelection(rows() - 1);
        settle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 200, 0));
        settle();
    }

    @Test
    public void historyAsksForPagesOf20UntilAPageComesBackShort() throws Exception {
        for (int i = 1; i <= 25; i++) {
            standIn.addHistory("c1", "1", ChannelStandIn.content("h" + i, "Item " + i,
                    String.format("2024年01月%02d日 10时00分00秒", i), "4"));
        }
        open("c1", true);
        waitFor(() -> rows() == 20);
        assertTrue(row(list, 0).endsWith("|Chan: Item 25|"));
        JSONObject first = server.requestsTo("/channel/history").get(0);
        assertEquals("c1 1 0 20", first.getString("channelcode") + " " + first.getString("type") + " "
                + first.getString("timestamp") + " " + first.getString("limit"));

        scrollToEnd();
        waitFor(() -> rows() == 25);
        assertTrue(row(list, 24).endsWith("|Chan: Item 1|"));
        assertEquals("40", server.requestsTo("/channel/history").get(1).getString("limit"));
        scrollToEnd();
        assertEquals(screen.getString(R.string.channal_content_has_no_more), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.requestsTo("/channel/history").size());
    }

    private static CMSChannelInfo group(String code, String id, String summary) {
        ContentInfo info = new ContentInfo();
        info.channelCode = code;
        info.mId = id;
        info.mSummary = summary;
        info.mPublishTime = time(11);
        CMSChannelInfo group = new CMSChannelInfo();
        group.mContentInfos.add(info);
        return group;
    }

    @Test
    public void aNewContentsBroadcastAddsThisChannelsInfosAndRefreshRedraws() throws Exception {
        channel("c1", "Chan", "", "chan", "0");
        content("x1", "c1", time(8), "Old", true);
        open("c1", false);
        sql("UPDATE latest SET unread = 1");
        screen.sendBroadcast(new Intent("").putExtra("action", ChannelNewMessageAction.ADD).putExtra("infos",
                new ArrayList<>(Arrays.asList(group("c1", "n1", "Fresh"), group("c2", "n2", "Elsewhere")))));
        settle();
        assertEquals(2, rows());
        assertEquals(time(11) + "|Chan: Fresh|", texts(list.getChildAt(1)));
        assertEquals("0", one("SELECT unread FROM latest WHERE channelcode = ?", "c1"));

        ((ContentListAdapter) list.getAdapter()).getItem(0).mContentInfos.get(0).mSummary = "Edited";
        screen.sendBroadcast(new Intent("").putExtra("action", ChannelNewMessageAction.REFRESH));
        settle();
        assertEquals(time(8) + "|Chan: Edited|", texts(list.getChildAt(0)));
    }
}
