package com.welmerex.mobileark.channel.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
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
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager.ChannelNewMessageAction;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.standin.ChannelStandIn;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {

    /**
     * Created fresh before each test and stopped after it, so channels, replies and recorded
     * requests never leak between tests.
     */
    private StandInServer server;
    private ChannelStandIn standIn;
    /**
     * These three fields stay null until open() runs; rows(), send() and scrollToEnd() depend on
     * them.
     */
    private ActivityController<ContentListActivity> controller;
    private ContentListActivity screen;
    private ListView list;

    @Before
    public void startStandIn() throws Exception {
        server = new StandInServer().pointAppHere();
        standIn = new ChannelStandIn(server);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /**
     * Gives the intent an explicit component for the activity type, then runs it through create,
     * start and resume so its views can be queried at once.
     */
    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClassName("com.fegroup.yuandong", type.getName())).setup();
    }

    /**
     * Pads the hour to two digits, so 9 gives "09" in the hour slot of a fixed day; the strings
     * therefore sort in the same order as their hours.
     */
    static String time(int hour) {
        return String.format("2024年01月01日 %02d时00分00秒", hour);
    }

    static void sql(String sql, Object... args) {
        ChannelDB.getInstance().getWritableDatabase().execSQL(sql, args);
    }

    /**
     * The logo column is derived as "logo_" plus the code, so channel b1 gets "logo_b1", which
     * channelList later expects as the channelhead extra.
     */
    static void channel(String code, String name, String description, String jianpin, String type) {
        sql("INSERT INTO channel VALUES (?, ?, ?, ?, ?, ?)", code, name, description, jianpin, "logo_" + code, type);
    }

    static void content(String id, String code, String time, String summary, boolean latest) {
        // The literals 'server', NULL, '4' and 1 fill the content columns that the tests never
        // vary.
        sql("INSERT INTO content VALUES (?, ?, 'server', ?, NULL, ?, '4', 1)", id, code, summary, time);
        if (latest) {
            // Also gives the channel a latest row with a trailing 1, which channelIndex expects to
            // become "0" after the channel is tapped.
            sql("INSERT OR REPLACE INTO latest VALUES (?, ?, 1)", code, id);
        }
    }

    /**
     * Returns the first column of the first row, or null when the query matches nothing; the
     * cursor is closed in both cases.
     */
    static String one(String sql, String... args) {
        Cursor c = ChannelDB.getInstance().getReadableDatabase().rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    static void settle() {
        // Runs every main-looper task that falls due within the next 20 ms of simulated time,
        // including posted UI updates and delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(ListView list, int position) {
        // Child views are indexed from the first visible row, so the position is shifted before
        // the lookup; the position is also passed as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** A row's visible texts, each followed by "|". */
    static String row(ListView list, int position) {
        // Asks the adapter for a new view with no view to recycle, so rows that are not laid out
        // on screen can be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    static String texts(View v) {
        // Walks the views depth first and keeps only visible TextViews, so hidden labels are
        // skipped, while an empty visible label still adds a lone "|", as in "Channel a||".
        String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    @Test
    public void channelList() throws Exception {
        ChannelListActivity screen = build(ChannelListActivity.class, new Intent()).get();
        ListView list = screen.findViewById(R.id.channel_list);
        // note_view is shown while the list is still empty and is expected to be hidden once the
        // service has loaded data.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.note_view).getVisibility());

        channel("a1", "Alpha", "", "alpha", "0");
        channel("b1", "Beta", "", "beta", "0");
        channel("g1", "Gamma", "", "gamma", "1");
        content("x1", "a1", time(9), "Old news", true);
        content("x2", "b1", time(10), "New news", true);
        Bundle task = new Bundle();
        task.putBoolean("needupdate", true);
        // doTask only records a service start; the captured intent is then run by hand through
        // create and startCommand, since Robolectric does not run started services itself.
        MainService.doTask(screen, "200", task);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.note_view).getVisibility());
        // Three channels are stored, but only the two type "0" channels are expected here, and
        // Beta (content at hour 10) comes before Alpha (hour 9).
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Beta|New news|", row(list, 0));
        assertEquals("Alpha|Old news|", row(list, 1));

        tap(list, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("b1 Beta logo_b1 true", open.getStringExtra("channelcode") + " " + open.getStringExtra("channelname")
                + " " + open.getStringExtra("channelhead") + " " + open.getBooleanExtra("isAttended", false));

        // The first header button is expected to open a local search and the second a server
        // search, as shown by the FROMLOCAL extra.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mobark_img_first).getVisibility());
        screen.findViewById(R.id.mobark_img_first).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("FROMLOCAL", false));
        screen.findViewById(R.id.mobark_img_second).performClick();
        assertFalse(shadowOf(screen).getNextStartedActivity().getBooleanExtra("FROMLOCAL", true));
    }

    @Test
    public void channelIndex() throws Exception {
        // Channels are inserted from o down to a, so the alphabetical order checked below cannot
        // come from insertion order.
        for (char c = 'o'; c >= 'a'; c--) {
            channel("c" + c, "Channel " + c, "", c + "name", "0");
        }
        content("x1", "cb", time(9), "Hi", true);
        ActivityController<ChannelListIndexActivity> host = build(ChannelListIndexActivity.class, new Intent());
        ChannelListIndexActivity screen = host.get();
        ListView list = screen.findViewById(R.id.channel_list);
        assertEquals(15, list.getAdapter().getCount());
        // Channel a has no content, so its summary label is empty and the row ends in "||".
        assertEquals("Channel a||", row(list, 0));
        assertEquals("Channel b|Hi|", row(list, 1));

        tap(list, 1);
        assertEquals("cb", shadowOf(screen).getNextStartedActivity().getStringExtra("channelcode"));
        // Opening a channel from the index is expected to clear the unread flag that content() set
        // to 1.
        assertEquals("0", one("SELECT unread FROM latest WHERE channelcode = ?", "cb"));

        View index = screen.findViewById(R.id.rightListView);
        TextView alpha = screen.findViewById(R.id.alpha_effect);
        // Band 2 is expected to scroll the list to row 2 (Channel c) and to show "C" in the alpha
        // popup.
        touchLetter(index, 2);
        settle();
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("C", alpha.getText().toString());
        touchLetter(index, 16);
        // Band 16 matches none of the inserted channels, so the popup shows the contact_index_null
        // text instead.
        assertEquals(screen.getString(R.string.contact_index_null), alpha.getText().toString());

        screen.findViewById(R.id.mobark_img_third).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertFalse(add.intent.getBooleanExtra("FROMLOCAL", true));
        assertEquals(0, add.requestCode);

        channel("z0", "Zed", "", "zed", "0");
        // A pause and resume must re-read the database, since the sixteenth channel was inserted
        // after the screen was built.
        host.pause().resume();
        assertEquals(16, list.getAdapter().getCount());
    }

    private static void touchLetter(View index, int letter) {
        // Aims at the vertical centre of band `letter` when the index view is split into 27 equal
        // bands; with a height of 270, letter 2 gives y = 270 × 2.5 / 27 = 25. Only an ACTION_DOWN
        // is sent.
        float y = index.getHeight() * (letter + 0.5f) / 27;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
    }

    @Test
    public void localSearch() throws Exception {
        // "news" is in the name of a1, the code of news9 and the description of c1, but nowhere in
        // d1, so three results are expected.
        channel("a1", "Daily news", "x", "d", "0");
        channel("news9", "Beta", "y", "b", "0");
        channel("c1", "Gamma", "all the news", "g", "0");
        channel("d1", "Delta", "z", "dd", "0");
        ChannelSearchActivity screen = build(ChannelSearchActivity.class, new Intent().putExtra("FROMLOCAL", true)).get();
        View search = screen.findViewById(R.id.searchbar_cancel_txt);
        search.performClick();
        // Searching with an empty input shows only the empty-input toast.
        assertEquals(screen.getString(R.string.channal_search_error_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.searchbar_input_txt)).setText("news");
        search.performClick();
        settle();
        ListView list = screen.findViewById(R.id.appresult_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Beta|y|", row(list, 1));

        tap(list, 1);
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChannelDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        CMSChannelInfo info = (CMSChannelInfo) detail.intent.getSerializableExtra("channelinfo");
        // A channel found locally is expected to reach the detail screen with isAttention set to
        // 1.
        assertEquals("news9 1", info.channelCode + " " + info.isAttention);
        // Handing RESULT_OK back from the detail screen is expected to finish the search screen
        // with that same result.
        shadowOf(screen).receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void serverSearch() throws Exception {
        standIn.addChannel("a1", "Alpha", "first", "alpha");
        standIn.addChannel("b1", "Beta", "second", "beta");
        ChannelSearchActivity screen = build(ChannelSearchActivity.class, new Intent()).get();
        ListView list = screen.findViewById(R.id.appresult_listview);
        // Without FROMLOCAL the screen searches the server as soon as it opens, and that first
        // request carries no keyword.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(server.requestsTo("/channel/search").get(0).has("keyword"));

        ((EditText) screen.findViewById(R.id.searchbar_input_txt)).setText("sec");
        screen.findViewById(R.id.searchbar_cancel_txt).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Beta|second|", row(list, 0));
        assertEquals("sec", server.requestsTo("/channel/search").get(1).getString("keyword"));

        server.stop();
        // The toast count is read before the click, so waitFor can tell when a new toast appears
        // after the request to the stopped server fails.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.searchbar_cancel_txt).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
    }

    /**
     * The ISHISTORY flag chooses between local content and pages loaded from the server's history
     * endpoint; the other extras are fixed.
     */
    private void open(String code, boolean history) {
        controller = build(ContentListActivity.class, new Intent().putExtra("channelcode", code)
                .putExtra("channelname", "Chan").putExtra("channelhead", "logo").putExtra("isAttended", true)
                .putExtra("ISHISTORY", history));
        screen = controller.get();
        list = screen.findViewById(R.id.emp_channel_list);
    }

    /**
     * Always writes the local channel row; with atStandIn false the server does not know c1, which
     * failedSendAndResend relies on to make sending fail.
     */
    private void chan(boolean atStandIn) throws Exception {
        channel("c1", "Chan", "", "chan", "0");
        if (atStandIn) {
            standIn.addChannel("c1", "Chan", "", "chan");
        }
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

    /**
     * Looks only at direct children and clicks every TextView whose text matches exactly, so a
     * duplicate label would be clicked twice.
     */
    private static void click(ViewGroup items, String text) {
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof TextView && ((TextView) items.getChildAt(i)).getText().equals(text)) {
                items.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void sendText() throws Exception {
        chan(true);
        content("x1", "c1", time(8), "Morning", false);
        content("x2", "c1", time(8), "Second", false);
        content("x3", "c1", time(9), "Later", false);
        standIn.addReply("c1", ChannelStandIn.content("r", "Thanks", null, "4"));
        open("c1", false);
        // x1 and x2 share the same time and are grouped under one time header in a single row,
        // while x3 gets its own row, so three items give two rows.
        assertEquals(2, rows());
        assertEquals(time(8) + "|Chan: Morning|Chan: Second|", row(list, 0));
        assertEquals(time(9) + "|Chan: Later|", row(list, 1));

        send("hello");
        // The sent text is shown and stored as a row with author "self" straight away, before the
        // server replies.
        assertEquals(3, rows());
        assertTrue(row(list, 2).endsWith("|hello|"));
        assertEquals("hello", one("SELECT summary FROM content WHERE author = ?", "self"));
        // The reply comes back on a worker thread, so the fourth row has to be awaited; it is
        // stored under the id "reply_1".
        waitFor(() -> rows() == 4);
        assertTrue(row(list, 3).endsWith("|Chan: Thanks|"));
        assertEquals("hello", standIn.sent.get(0).getString("content"));
        assertEquals("Thanks", one("SELECT summary FROM content WHERE id = ?", "reply_1"));

        // Destroying the screen is expected to start a MainService task for this channel with
        // needupdate set.
        controller.destroy();
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("200 c1 true", task.getStringExtra("taskid") + " " + task.getStringExtra("channelcode")
                + " " + task.getBooleanExtra("needupdate", false));
    }

    @Test
    public void failedSendAndResend() throws Exception {
        chan(false);
        open("c1", false);
        send("hi");
        waitFor(() -> row(list, 0).endsWith("|hi|Not sent|"));
        assertEquals("No such channel: c1", ShadowToast.getTextOfLatestToast());
        assertEquals("0", one("SELECT sendsuccess FROM content WHERE summary = ?", "hi"));

        standIn.addChannel("c1", "Chan", "", "chan");
        standIn.addReply("c1", ChannelStandIn.content("r", "Welcome", null, "4"));
        settle();
        list.getChildAt(0).performLongClick();
        // Child 2 of the long-press popup is expected to be visible only for a message that failed
        // to send.
        assertEquals(View.VISIBLE, popup().getChildAt(2).getVisibility());
        click(popup(), "Resend");
        // After a resend the failed row loses its "Not sent" mark and the reply adds a second row;
        // sendsuccess becomes "1".
        waitFor(() -> rows() == 2);
        assertTrue(row(list, 0).endsWith("|hi|"));
        assertTrue(row(list, 1).endsWith("|Chan: Welcome|"));
        assertEquals("1", one("SELECT sendsuccess FROM content WHERE summary = ?", "hi"));
    }

    @Test
    public void sendPicture() throws Exception {
        chan(true);
        open("c1", false);
        screen.findViewById(R.id.channel_input_pic).performClick();
        // The picture button opens MediaSelector's pick activity, which in turn starts its own
        // activity for a result; the test answers that request with a content Uri.
        MediaSelector.PickActivity picker = Robolectric.buildActivity(MediaSelector.PickActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] image = {1, 2, 3, 4};
        // Registers the four bytes as the content behind the Uri, so reading the picked image
        // returns exactly these bytes.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The picture row appears at once, with type "6" instead of the "4" that content() writes,
        // and the upload finishes on a worker thread.
        assertEquals(1, rows());
        assertEquals("6", one("SELECT type FROM content WHERE channelcode = ?", "c1"));
        waitFor(() -> standIn.sent.size() == 1);
        String file = GlobalSet.CHANNEL_URL + "/files/" + standIn.sent.get(0).getString("filename");
        assertArrayEquals(image, HttpPoster.readAll(new URL(file).openStream()));
    }

    @Test
    public void popupDeleteRefreshAndDetail() throws Exception {
        chan(false);
        content("x1", "c1", time(8), "Morning", false);
        content("x2", "c1", time(9), "Later", false);
        content("x3", "c1", time(10), "Evening", false);
        channel("c2", "Other", "", "other", "0");
        content("y1", "c2", time(8), "Elsewhere", false);
        open("c1", false);
        list.getChildAt(0).performLongClick();
        // "Delete" removes only the long-pressed row, so Later moves up to child 0 and two rows
        // remain.
        click(popup(), "Delete");
        settle();
        assertEquals(time(9) + "|Chan: Later|", texts(list.getChildAt(0)));
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performLongClick();
        // "Delete all" empties the list and removes every c1 row from the database, while content
        // for c2 is kept for the refresh below.
        click(popup(), "Delete all");
        settle();
        assertEquals(0, list.getChildCount());
        assertEquals("0", one("SELECT count(*) FROM content WHERE channelcode = ?", "c1"));

        // refresh switches the open screen to another channel, updating the title and reloading
        // its rows.
        screen.refresh("c2");
        settle();
        assertEquals("Other", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        assertEquals(time(8) + "|Other: Elsewhere|", row(list, 0));
        screen.findViewById(R.id.mobark_img_third).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("c2", ((CMSChannelInfo) detail.getSerializableExtra("channelinfo")).channelCode);

        // Once the channel row is deleted, the detail button shows the need-attention toast
        // instead of opening the detail screen.
        sql("DELETE FROM channel WHERE code = ?", "c2");
        screen.findViewById(R.id.mobark_img_third).performClick();
        assertEquals(screen.getString(R.string.channel_comment_need_attention), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menus() throws Exception {
        chan(false);
        String menu = "INSERT INTO menu VALUES ('c1', ?, ?, ?, ?, ?, ?, ?)";
        // m2 is inserted before m1, yet "More" is expected before "Site", so the buttons are not
        // laid out in insertion order; s1 and s2 hang under m1.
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

        menus.getChildAt(1).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://example.com/page", page.getStringExtra("url"));
        assertEquals("Chan", page.getStringExtra("title"));
    }

    private void scrollToEnd() {
        // Selects the last row first so the drag below pulls the list past its end.
        list.setSelection(rows() - 1);
        settle();
        long t = SystemClock.uptimeMillis();
        // Each entry holds an action, a time offset in ms and a y value: a drag from y 300 to 200
        // over one second at x 100.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 0, 300}, {MotionEvent.ACTION_MOVE, 500, 200}, {MotionEvent.ACTION_UP, 1000, 200}};
        for (int[] e : drag) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 100, e[2], 0));
        }
        settle();
    }

    @Test
    public void historyPages() throws Exception {
        // Item i is dated on day i, so Item 45 is the newest and is expected first.
        for (int i = 1; i <= 45; i++) {
            standIn.addHistory("c1", "1", ChannelStandIn.content("h" + i, "Item " + i,
                    String.format("2024年01月%02d日 10时00分00秒", i), "4"));
        }
        open("c1", true);
        waitFor(() -> rows() == 20);
        assertTrue(row(list, 0).endsWith("|Chan: Item 45|"));
        assertEquals("20", server.requestsTo("/channel/history").get(0).getString("limit"));

        // each answer holds the newest `limit` items; only those not shown yet are added
        scrollToEnd();
        waitFor(() -> rows() == 40);
        // Each scroll asks for 20 more than before; the answer to limit 40 holds Items 45 to 6, of
        // which only the 20 not shown yet are added, so row 20 is Item 45 − 20 = 25.
        assertEquals("40", server.requestsTo("/channel/history").get(1).getString("limit"));
        assertTrue(row(list, 20).endsWith("|Chan: Item 25|"));
        scrollToEnd();
        waitFor(() -> rows() == 45);
        // Limit 60 returns all 45 items, so only 5 new rows are added and row 44 is Item 1.
        assertEquals("60", server.requestsTo("/channel/history").get(2).getString("limit"));
        assertTrue(row(list, 44).endsWith("|Chan: Item 1|"));
        scrollToEnd();
        // Scrolling again shows the no-more toast and sends no fourth history request.
        assertEquals(screen.getString(R.string.channal_content_has_no_more), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.requestsTo("/channel/history").size());
    }

    private static CMSChannelInfo group(String code, String id, String summary) throws Exception {
        CMSChannelInfo group = new CMSChannelInfo();
        group.mContentInfos.add(ContentInfo.from(ChannelStandIn.content(id, summary, time(11), "4").put("channelcode", code)));
        return group;
    }

    @Test
    public void newContentsBroadcast() throws Exception {
        chan(false);
        content("x1", "c1", time(8), "Old", true);
        open("c1", false);
        sql("UPDATE latest SET unread = 1");
        // Of the two groups only the c1 one belongs to the open channel, so one row is added, and
        // the channel's unread flag is reset to "0".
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
