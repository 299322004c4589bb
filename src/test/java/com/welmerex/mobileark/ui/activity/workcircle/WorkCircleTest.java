/*
 * Drives the work-circle screens under Robolectric against a StandInServer, with four circles "a"
 * to "d" registered in the CircleStandIn by setUp. Each test opens activities through start, which
 * records their controllers so tearDown can destroy them before it stops the server. The helpers
 * find the screen's RecyclerView and bind a row by scrolling to it and idling the main looper.
 * They read tab names, row texts and result extras, and list the requests the server received.
 * waitFor polls the main looper until answers from HTTP threads have been applied. The tests cover
 * the circle picker (follow edits, deletes, admin transfer, drag), the person article page
 * (paging, refresh, cover, top bar, menu, row actions) and the video download manager.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static com.welmerex.mobileark.ui.activity.workcircle.CircleSelectListActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.standin.CircleStandIn;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.CircleUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WorkCircleTest {

    /**
     * Relative to the test working directory; its bytes are served as cover images.
     */
    private static final String PNG = "src/main/res/drawable/mobark_navbar_back_normal.png";
    private StandInServer server;
    private CircleStandIn standIn;
    /**
     * Filled by start; tearDown destroys each controller so no activity from one test outlives the
     * server.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * EventBus subscriber that keeps the circle carried by the latest CircleFollowObject; the
     * delete test reads the new administrator from it.
     */
    public static class FollowEvents {
        public WorkGroupinfo changed;

        public void onEvent(CircleFollowObject event) {
            changed = event.info;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().pointAppHere();
        standIn = new CircleStandIn(server);
        // Every follow edit asserted below belongs to account "me", and circles whose
        // administrator is "me" are treated differently on delete.
        Global.getInstance().getPersonInfo().setAccount("me");
        // Splitting on the empty pattern gives one id per letter, so the server knows circles "a"
        // to "d", all type "1" and administered by "boss".
        for (String id : "abcd".split("")) {
            standIn.addCircle(id, "Circle " + id, "1", "boss");
        }
    }

    @After
    public void tearDown() {
        // Destroyed before the server stops, so a screen's teardown work never runs without it.
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        server.stop();
    }

    /**
     * setClassName points the caller's bare Intent at the requested activity class; setup() runs
     * create, start and resume, so the returned screen is already laid out.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClassName("com.fegroup.yuandong", type.getName()));
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * The position extra counts tabs without the header row: New is 0, Hot is 1, and the first
     * followed circle is 2.
     */
    private CircleSelectListActivity picker(List<WorkGroupinfo> followed, List<WorkGroupinfo> recommended, int position) {
        return start(CircleSelectListActivity.class, new Intent()
                .putExtra(CIRCLE_TAB_SELECT_LIST, new ArrayList<>(followed))
                .putExtra(CIRCLE_TAB_RECOMMEND_LIST, new ArrayList<>(recommended))
                .putExtra(CIRCLE_TAB_SELECT_POSITION, position));
    }

    /**
     * memberid is derived from userid so the photo test can check "m-u1". rows counts the header
     * row plus loaded articles; for example, 12 articles give a first page of 10, so person("u1",
     * 11).
     */
    private PersonCircleArticleActivity person(String userid, int rows) throws Exception {
        WorkGroupPersoninfo person = new WorkGroupPersoninfo();
        person.userid = userid;
        person.memberid = "m-" + userid;
        PersonCircleArticleActivity screen = start(PersonCircleArticleActivity.class, new Intent().putExtra("person_user_id", person));
        waitFor(() -> list(screen).getAdapter().getItemCount() == rows);
        return screen;
    }

    private static WorkGroupinfo circle(String id) {
        return circle(id, "1", "boss");
    }

    /**
     * Uses the same "Circle " + id naming as setUp, so tab labels read "Circle a" and so on.
     */
    private static WorkGroupinfo circle(String id, String type, String administrator) {
        WorkGroupinfo circle = new WorkGroupinfo();
        circle.id = id;
        circle.name = "Circle " + id;
        circle.type = type;
        circle.setAdministrator(administrator);
        return circle;
    }

    /**
     * Runs every task already due on the main looper. Clicks, scrolls and layout passes only take
     * effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 200 rounds of idle plus a 10 ms sleep, about two seconds, so HTTP callbacks can be
     * posted and run. The final assert fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The picker and the article page use different RecyclerView ids, so the picker's id is tried
     * first and the article list is the fallback.
     */
    private static RecyclerView list(Activity screen) {
        View list = screen.findViewById(R.id.mobark_tab_select_recyclerview);
        return (RecyclerView) (list != null ? list : screen.findViewById(R.id.mobark_person_circle_article_RecyclerView));
    }

    /**
     * Scrolling and then idling lays the row out. If no holder exists for that position, itemView
     * throws a NullPointerException.
     */
    private static View row(Activity screen, int position) {
        list(screen).scrollToPosition(position);
        idle();
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each event of one gesture reuses the down time and takes the current uptime as its event
     * time.
     */
    private static void touch(View view, long down, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * The cover counts as shown once the header row's cover ImageView holds any drawable.
     */
    private static boolean coverShown(Activity screen) {
        return ((ImageView) row(screen, 0).findViewById(R.id.circle_head_cover)).getDrawable() != null;
    }

    /**
     * Bodies of the page requests in arrival order; each one carries the "ts" paging cursor.
     */
    private List<JSONObject> pages() {
        return server.requestsTo("/workgroup/article/user");
    }

    private static String text(Activity screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    /**
     * Rows without tab_name (header and section dividers) become "-", so a picker reads like [-,
     * New, Hot, followed…, -, recommended…].
     */
    private static List<String> tabs(Activity screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(screen).getAdapter().getItemCount(); i++) {
            View name = row(screen, i).findViewById(R.id.tab_name);
            names.add(name == null ? "-" : ((TextView) name).getText().toString());
        }
        return names;
    }

    private static Object result(Activity screen, String key) {
        return shadowOf(screen).getResultIntent().getExtras().get(key);
    }

    @Test
    public void tappedTabSendsTheFollowEditAndReturnsTheNewList() throws Exception {
        CircleSelectListActivity screen = picker(Arrays.asList(circle("a"), circle("b")),
                Arrays.asList(circle("b"), circle("c")), 3);
        // Circle b is both followed and recommended, but it is listed only once, under the
        // followed section.
        assertEquals(Arrays.asList("-", "New", "Hot", "Circle a", "Circle b", "-", "Circle c"), tabs(screen));

        // The initial position 3 is Circle b. Tapping Circle a at adapter position 3 sends the
        // follow edit and returns position 3 - 1 = 2.
        row(screen, 3).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Arrays.asList("a", "b"), standIn.followed("me"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(circle("a"), circle("b")), result(screen, CIRCLE_TAB_SELECT_LIST));
        assertEquals(Arrays.asList(circle("b"), circle("c")), result(screen, CIRCLE_TAB_RECOMMEND_LIST));
        assertEquals(2, result(screen, CIRCLE_TAB_SELECT_POSITION));

        // Closing without changes still returns RESULT_OK and hands back the unchanged position 3.
        CircleSelectListActivity closed = picker(Arrays.asList(circle("a"), circle("b")), Arrays.asList(), 3);
        closed.findViewById(R.id.mobark_circle_select_close).performClick();
        waitFor(closed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());
        assertEquals(3, result(closed, CIRCLE_TAB_SELECT_POSITION));

        // Circle x is unknown to the server, so the edit fails, the server's message is toasted
        // and the result is RESULT_CANCELED.
        CircleSelectListActivity failed = picker(Arrays.asList(circle("x")), Arrays.asList(), 0);
        row(failed, 3).performClick();
        waitFor(failed::isFinishing);
        assertEquals("No circle x", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    @Test
    public void deleteMarksUnfollowAndRecommendationsFollow() throws Exception {
        // Must be registered before the transfer result, which posts the CircleFollowObject.
        FollowEvents events = new FollowEvents();
        EventBus.getDefault().register(events);
        // c is boss's type "1" circle, a is a type "2" circle run by "me", and b is a type "1"
        // circle run by "me". Position 4 selects Circle b.
        CircleSelectListActivity screen = picker(Arrays.asList(circle("c"), circle("a", "2", "me"), circle("b", "1", "me")),
                Arrays.asList(circle("c"), circle("d")), 4);
        // The header's edit button turns on delete marks for every followed tab.
        row(screen, 0).findViewById(R.id.tab_title_edit).performClick();

        // Deleting c moves it under the recommendations. Circle b stays selected, now at adapter
        // position 4.
        row(screen, 3).findViewById(R.id.tab_delete).performClick();
        assertEquals(Arrays.asList("-", "New", "Hot", "Circle a", "Circle b", "-", "Circle c", "Circle d"), tabs(screen));
        assertTrue(row(screen, 4).findViewById(R.id.tab_name).isSelected());

        // Row 3 is now Circle a, of type "2". Its delete is refused with the default toast and a
        // stays followed.
        row(screen, 3).findViewById(R.id.tab_delete).performClick();
        assertEquals(screen.getString(R.string.work_circle_default_toast), ShadowToast.getTextOfLatestToast());

        // Circle b is administered by "me", so deleting it first opens TransferAdminActivity for
        // b.
        row(screen, 4).findViewById(R.id.tab_delete).performClick();
        Intent transfer = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransferAdminActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("b", transfer.getStringExtra("circle_id"));
        // The CircleFollowObject is delivered during receiveResult, so unregistering before the
        // asserts loses nothing.
        shadowOf(screen).receiveResult(transfer, Activity.RESULT_OK, new Intent().putExtra("trans_id", "u9"));
        EventBus.getDefault().unregister(events);
        assertEquals("b", events.changed.id);
        assertEquals("u9", events.changed.getAdministrator().userid);

        // Row 6 is the recommended Circle d, and tapping it adds d to the followed tabs. b has
        // left both lists, so the selection falls back to New at row 1.
        row(screen, 6).performClick();
        assertEquals(Arrays.asList("-", "New", "Hot", "Circle a", "Circle d", "-", "Circle c"), tabs(screen));
        assertTrue(row(screen, 1).findViewById(R.id.tab_name).isSelected());
        screen.findViewById(R.id.mobark_circle_select_close).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Arrays.asList("a", "d"), standIn.followed("me"));
        // cancelIds lists the removed circles in the order they were deleted, joined by commas.
        assertEquals("c,b", server.requestsTo("/workgroup/follow/edit").get(0).getString("cancelIds"));
    }

    @Test
    public void pushMakesTheUserAdministratorAndDragReorders() throws Exception {
        CircleSelectListActivity screen = picker(Arrays.asList(circle("a"), circle("b")), Arrays.asList(), 3);
        CirclePushEvent push = new CirclePushEvent();
        push.id = "a";
        // The push for Circle a makes "me" its administrator, so the delete below opens the
        // transfer screen instead of unfollowing.
        EventBus.getDefault().post(push);
        row(screen, 0).findViewById(R.id.tab_title_edit).performClick();
        row(screen, 3).findViewById(R.id.tab_delete).performClick();
        assertEquals("a", shadowOf(screen).getNextStartedActivity().getStringExtra("circle_id"));

        // b starts the grid's 2nd line, a ends the 1st: hold b, drag it past a
        View from = row(screen, 4), to = row(screen, 3);
        // The gesture runs from the centre of b's cell to a point 10 px right of and above the
        // centre of a's cell, so b passes a's midpoint.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + to.getWidth() / 2f + 10, toY = to.getTop() + to.getHeight() / 2f - 10;
        long down = SystemClock.uptimeMillis();
        touch(list(screen), down, MotionEvent.ACTION_DOWN, x, y);
        // Holding longer than the long-press timeout lets the delayed long-press check run, which
        // starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Ten moves, each followed by idle, so the drag follows the finger in steps rather than
        // jumping.
        for (int i = 1; i <= 10; i++) {
            touch(list(screen), down, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
            idle();
        }
        touch(list(screen), down, MotionEvent.ACTION_UP, toX, toY);
        // The initially selected b follows its new spot at adapter position 3 and is returned as
        // 2.
        assertEquals(Arrays.asList("-", "New", "Hot", "Circle b", "Circle a", "-"), tabs(screen));
        screen.findViewById(R.id.mobark_circle_select_close).performClick();
        waitFor(screen::isFinishing);
        // selectIds carries the followed circles in their new order.
        assertEquals("b,a", server.requestsTo("/workgroup/follow/edit").get(0).getString("selectIds"));
        assertEquals(2, result(screen, CIRCLE_TAB_SELECT_POSITION));
    }

    @Test
    public void pagesRefreshCoverAndTopBar() throws Exception {
        // Timestamps run from 100 to 1200. The list shows newest first, so row 1 is "Text 12", and
        // the u2 article must never appear.
        for (int i = 1; i <= 12; i++) {
            standIn.addArticle("a" + i, "u1", i * 100).put("content", "Text " + i);
        }
        standIn.addArticle("other", "u2", 5000);
        server.putFile("cover.png", Files.readAllBytes(Paths.get(PNG)));
        standIn.setCover("u1", server.url() + "/files/cover.png");
        PersonCircleArticleActivity screen = person("u1", 11);
        RecyclerView list = list(screen);
        assertEquals("Text 12", text(screen, 1, R.id.circle_item_content));
        waitFor(() -> coverShown(screen));

        View bar = screen.findViewById(R.id.mobark_topbar_layout);
        // At the top of the list the bar is fully transparent.
        assertEquals(0f, bar.getAlpha(), 0f);
        list.scrollBy(0, 100);
        // Alpha ramps linearly from bar height to header height minus bar height. For example, a
        // 50 px bar and a 300 px header give (100 - 50) / (250 - 50) = 0.25 after a 100 px scroll.
        float start = bar.getHeight(), finish = list.getChildAt(0).getHeight() - bar.getHeight();
        assertEquals((100 - start) / (finish - start), bar.getAlpha(), 0.01f);
        assertEquals(R.drawable.mobark_navbar_back, shadowOf(((ImageView) screen.findViewById(R.id.mobark_img_back)).getDrawable()).getCreatedFromResId());

        // Reaching the end loads the next page. Its ts is 300, the timestamp of the oldest article
        // shown (a3), so a2 and a1 follow for 13 items.
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(300, pages().get(1).getLong("ts"));
        // Past the end of the ramp the alpha stays at 1.
        assertEquals(1f, bar.getAlpha(), 0f);

        list.scrollToPosition(0);
        idle();
        ViewGroup refresh = screen.findViewById(R.id.mobark_person_circle_article_RefreshLayout);
        long down = SystemClock.uptimeMillis();
        // A downward pull from y 100 to 400 in 20 px steps, made while the list is at its top.
        for (int y = 100; y <= 400; y += 20) {
            touch(refresh, down, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(refresh, down, MotionEvent.ACTION_UP, 100, 400);
        // Robolectric draws no frames: end the spinner's animation as drawing would
        ReflectionHelpers.callInstanceMethod(refresh.getChildAt(1), "onAnimationEnd");
        // The refresh sends a third request with ts 0 and replaces the loaded rows with the first
        // page again, giving 11 items.
        waitFor(() -> pages().size() == 3 && list.getAdapter().getItemCount() == 11);
        assertEquals(0, pages().get(2).getLong("ts"));

        // u3 has no articles: only the header row is bound, and the no-article text appears.
        PersonCircleArticleActivity empty = person("u3", 1);
        waitFor(() -> empty.findViewById(R.id.mobark_circle_no_article_tv).getVisibility() == View.VISIBLE);

        // With the server stopped, a new screen for u1 still shows the cover, so the cover comes
        // from data kept by the earlier screen.
        server.stop();
        PersonCircleArticleActivity offline = start(PersonCircleArticleActivity.class, screen.getIntent());
        waitFor(() -> coverShown(offline));
    }

    /**
     * Opens the row's "more" action sheet and returns its item labels in display order.
     */
    private static List<String> menu(Activity screen, int position) {
        row(screen, position).findViewById(R.id.circle_item_more).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            texts.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Picks the sheet item by label; an unknown label gives index -1 and a null child. The test
     * confirms by pressing custom_dialog_negative on the follow-up dialog.
     */
    private static void choose(Activity screen, int position, String item, boolean confirm) {
        int index = menu(screen, position).indexOf(item);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(index).performClick();
        if (confirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        }
    }

    @Test
    public void articleMenuChangesTheArticle() throws Exception {
        // u1 owns the articles here, which is why the menu offers Delete.
        Global.getInstance().getPersonInfo().setAccount("u1");
        standIn.addArticle("a1", "u1", 200).put("groupType", "1");
        standIn.addArticle("a2", "u1", 100);
        PersonCircleArticleActivity screen = person("u1", 3);
        // Row 1 is a1, the newer article.
        assertEquals(Arrays.asList("Save", "Close comments", "Delete"), menu(screen, 1));

        // Save sets isfav to "1" and shows the saved mark, and the same menu entry then reads
        // Unsave.
        choose(screen, 1, "Save", false);
        waitFor(() -> row(screen, 1).findViewById(R.id.circle_item_fav).getVisibility() == View.VISIBLE);
        assertEquals("1", standIn.article("a1").getString("isfav"));
        choose(screen, 1, "Unsave", false);
        waitFor(() -> row(screen, 1).findViewById(R.id.circle_item_fav).getVisibility() == View.GONE);
        assertEquals("0", standIn.article("a1").getString("isfav"));

        // Closing comments stores reply_options "1", hides the comment button and drops that entry
        // from the menu.
        choose(screen, 1, "Close comments", true);
        waitFor(() -> row(screen, 1).findViewById(R.id.circle_item_comment).getVisibility() == View.GONE);
        assertEquals("1", standIn.article("a1").getString("reply_options"));
        assertEquals(Arrays.asList("Save", "Delete"), menu(screen, 1));

        // a2 is gone from the server but still shown, so Save fails and the server's message is
        // toasted.
        standIn.removeArticle("a2");
        choose(screen, 2, "Save", false);
        waitFor(() -> "No article a2".equals(ShadowToast.getTextOfLatestToast()));

        // A confirmed delete removes the row, so the item count goes from 3 to 2.
        choose(screen, 1, "Delete", true);
        waitFor(() -> list(screen).getAdapter().getItemCount() == 2);
        assertNull(standIn.article("a1"));
    }

    private static Intent next(Activity screen, int position, int id) {
        row(screen, position).findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rowActionsOpenTheirScreens() throws Exception {
        // Rows in timestamp order: a1 (type 3, with group, video, location, "lat,lng" mars and one
        // attachment), a2 (type 4, link after \n), a3 (type 8, link after \r\n), a4 (type 2, with
        // video and location but no mars).
        standIn.addArticle("a1", "u1", 400).put("type", "3").put("groupId", "g1").put("snapshot", "s.jpg")
                .put("urlslist", new JSONArray().put("v.mp4")).put("location", "Office").put("mars", "31.2,121.5")
                .put("attchlist", new JSONArray().put(new JSONObject().put("documentid", "f1").put("documentname", "plan.pdf").put("size", "12")));
        standIn.addArticle("a2", "u1", 300).put("type", "4").put("content", "Look\nhttp://x/page");
        standIn.addArticle("a3", "u1", 200).put("type", "8").put("content", "Look\r\nhttp://x/inner");
        standIn.addArticle("a4", "u1", 100).put("type", "2").put("snapshot", "s.jpg").put("urlslist", new JSONArray().put("w.mp4")).put("location", "Home");
        PersonCircleArticleActivity screen = person("u1", 5);

        assertEquals("g1", next(screen, 1, R.id.circle_item_from).getStringExtra("circle_id"));
        ((ViewGroup) row(screen, 1).findViewById(R.id.circle_item_files)).getChildAt(0).performClick();
        Intent file = shadowOf(screen).getNextStartedActivity();
        assertEquals("f1 plan.pdf 12", file.getStringExtra("file_id") + " " + file.getStringExtra("file_name") + " " + file.getStringExtra("file_size"));
        // The latitude is the first number of mars.
        assertEquals(31.2, next(screen, 1, R.id.circle_item_location).getDoubleExtra("latitude", 0), 0);
        // a4 starts nothing from its location or video buttons, although it has both.
        assertNull(next(screen, 4, R.id.circle_item_location));
        assertEquals("v.mp4", ((com.welmerex.mediaselector.util.MediaItem) next(screen, 1, R.id.circle_item_video).getSerializableExtra("media")).mediaPath);
        assertNull(next(screen, 4, R.id.circle_item_video));
        // The link URL is the text after the line break, for both \n and \r\n.
        assertEquals("http://x/page", next(screen, 2, R.id.circle_item_link).getStringExtra("url"));
        assertEquals("http://x/inner", next(screen, 3, R.id.circle_item_link).getStringExtra("url"));
        assertEquals("m-u1", next(screen, 0, R.id.circle_head_photo).getStringExtra("memberId"));

        // putFile's return value is the name that goes into the /files/ path.
        String url = server.url() + "/files/" + server.putFile("new.png", Files.readAllBytes(Paths.get(PNG)));
        Intent edit = next(screen, 0, R.id.circle_head_cover);
        assertEquals("type_user_bg", edit.getStringExtra("type_edit_bg"));
        // The returned URL is saved as u1's article cover and shown in the header.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("circle_back_bg_url", url));
        assertEquals(url, CircleUtils.getPersonArticleCover(screen, "u1"));
        waitFor(() -> coverShown(screen));

        row(screen, 1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("a1", detail.getStringExtra("detail_circle_id"));
        // The screen reads the edited article from this static field, applies it to the row and
        // clears the field.
        CircleDetailActivity.requestResultForBack = new WorkGroupArticleinfo();
        CircleDetailActivity.requestResultForBack.content = "Edited";
        shadowOf(screen).receiveResult(detail, Activity.RESULT_OK, new Intent());
        assertEquals("Edited", text(screen, 1, R.id.circle_item_content));
        assertNull(CircleDetailActivity.requestResultForBack);
        // Result code 3 from a2's likes screen removes a2, so a3 moves up to row 2.
        shadowOf(screen).receiveResult(next(screen, 2, R.id.circle_item_likes), 3, new Intent());
        assertEquals(4, list(screen).getAdapter().getItemCount());
        assertEquals("Look\r\nhttp://x/inner", text(screen, 2, R.id.circle_item_content));
    }

    /**
     * Logs each download callback, in call order, into one string.
     */
    public static class Steps extends AjaxCallBack<File> {
        public String heard = "";

        @Override
        public void onStart() {
            heard += "start ";
        }

        @Override
        public void onLoading(long count, long current) {
            heard += count + "/" + current + " ";
        }

        @Override
        public void onSuccess(File file, Header[] headers) {
            heard += "success";
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            heard += "failure";
        }
    }

    @Test
    public void videoDownloadsBesideItsTargetAndRenames() throws Exception {
        // 200000 bytes, all set to 7, are served as the video.
        byte[] video = new byte[200000];
        Arrays.fill(video, (byte) 7);
        server.putFile("v.mp4", video);
        String target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video/v.mp4").getPath();
        CircleVideoDownLoadManager downloads = CircleVideoDownLoadManager.getInstance(RuntimeEnvironment.getApplication());
        Steps first = new Steps(), second = new Steps(), missing = new Steps();
        downloads.downLoadFile(server.url() + "/files/v.mp4", target, first);
        // While the download runs, bytes go to target + "_tmp"; the file is renamed to target when
        // it completes.
        assertTrue(new File(target + "_tmp").exists());
        // A second call for the same target while the first is still running leaves the first
        // callback silent. Only the second one hears start, count/current progress and success.
        downloads.downLoadFile(server.url() + "/files/v.mp4", target, second);
        waitFor(() -> second.heard.endsWith("success"));
        assertArrayEquals(video, Files.readAllBytes(Paths.get(target)));
        assertFalse(new File(target + "_tmp").exists());
        assertEquals("", first.heard);
        assertTrue(second.heard, second.heard.matches("start (200000/\\d+ )*200000/200000 success"));

        // A missing file reports start then failure, and leaves no _tmp file behind.
        downloads.downLoadFile(server.url() + "/files/none.mp4", target + "2", missing);
        waitFor(() -> missing.heard.equals("start failure"));
        assertFalse(new File(target + "2_tmp").exists());
    }
}
