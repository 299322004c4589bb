/*
 * Robolectric tests of the photo screens. They cover the chat-pictures grid grouped by day; the
 * PhotoViewActivity pager opened from a web page, a chat row, the grid or a stored message; its
 * long-press menu; and the emoji viewer. Rows go in through saveMessage, and pictures are made
 * with ImageIO, either as cache files or served by the server. start builds a screen and idles the
 * main looper, so posted work has run before views are read. started asserts which screen was
 * launched and returns its intent.
 */
package com.welmerex.mediaselector.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.IMGroupImageActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.IMUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    private StandInServer server;
    private YuntxMsgManger store;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().pointAppHere();
        store = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
        GlobalConfig.im_account = "me";
        GlobalConfig.mdatatypeisonline = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs what the screen posted while starting, before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static byte[] picture(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4×4 RGB image, written in the given format, so PNG and GIF files hold the same
        // picture.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /** A picture the stand-in serves. */
    private String serve(String name) throws Exception {
        // The file is served under the name putFile returns.
        return server.url() + "/files/" + server.putFile(name, picture("png"));
    }

    /** A picture file made here. */
    private String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The format is the name's last three letters: "t0.png" is written as PNG and "e1.gif" as
        // GIF.
        Files.write(file.toPath(), picture(name.substring(name.length() - 3)));
        return file.getPath();
    }

    /** A message (type 2 a picture) stored in a chat; localpath "" when not downloaded. */
    private YuntxBaseMsg put(String id, String session, String localpath, String remotepath, long time, int type) {
        ContentValues values = new ContentValues();
        values.put("messageid", id);
        values.put("sessionid", session);
        values.put("sender", "bob");
        values.put("messagebodytype", type);
        // Type 21 gets a .gif file name and every other type .png; the emoji test below uses 21.
        values.put("filename", id + (type == 21 ? ".gif" : ".png"));
        values.put("localpath", localpath);
        values.put("remotepath", remotepath);
        values.put("timestamp", time);
        // The download status follows the local path: 1 when a file is given, 0 otherwise.
        values.put("mediadownloadstatus", localpath.isEmpty() ? 0 : 1);
        store.saveMessage(values);
        // Returns the row as read back by message id, the same kind of object the screens load.
        return store.getGroupMessagebyMsgId(id);
    }

    /** The viewer a web page starts through startThisWithUrls. */
    private static PhotoViewActivity web(String current, String urls) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // current names the address to open at; urls is the list joined by ";".
        PhotoViewActivity.startThisWithUrls(page, current, urls);
        return start(PhotoViewActivity.class, started(page, PhotoViewActivity.class));
    }

    private static Intent started(Activity screen, Class<?> type) {
        // The component check fails the test if any other screen was started next.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the chat with bob and taps the newest message's row: the viewer the row starts. */
    private static PhotoViewActivity tap() {
        MessageChatActivity chat = start(MessageChatActivity.class, new Intent().putExtra("msgChatInfo",
                new GoMessageChatActivityInfo(false, "imfragment", "bob", "Bob", "")));
        ListView list = chat.findViewById(R.id.msg_chat_list);
        // The adapter's last row is the newest message, and clicking it starts the viewer.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        return start(PhotoViewActivity.class, started(chat, PhotoViewActivity.class));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String counter(Activity screen) {
        return text(screen.findViewById(R.id.imgnum));
    }

    private static ViewPager pager(Activity screen) {
        return screen.findViewById(R.id.vPager);
    }

    /** The page's long-press menu items. */
    private static ViewGroup longPress(Activity screen) {
        // Long-presses the pager's first child and reads the menu rows from the latest dialog's
        // action-sheet container.
        pager(screen).getChildAt(0).performLongClick();
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
    }

    @Test
    public void aChatsPicturesGroupByDayAndATapOpensTheViewer() throws Exception {
        long now = System.currentTimeMillis();
        // A day is 86400000 ms: one picture is 40 days old and one 2 days old, and neither is
        // downloaded.
        put("old", "g100", "", "", now - 40 * 86400000L, 2);
        put("recent", "g100", "", "", now - 2 * 86400000L, 2);
        for (int i = 0; i < 5; i++) {
            put("t" + i, "g100", file("t" + i + ".png"), "", now, 2);
        }
        IMGroupImageActivity screen = start(IMGroupImageActivity.class, new Intent().putExtra("group_id", "g100"));
        assertEquals(screen.getString(R.string.im_chatinfo_image), text(screen.findViewById(R.id.titleText)));
        assertEquals(View.GONE, screen.findViewById(R.id.noimage_view).getVisibility());
        RecyclerView grid = screen.findViewById(R.id.mobark_rv_circle_select_bg);
        // 8 cells: today's date header with five pictures, then a header and the picture from two
        // days ago. The 40-day-old picture gets no cell.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(IMUtil.getImagedate(now), text(grid.getChildAt(0)));
        // Cells 1 to 4 share a row and cell 5 starts the next, so a row holds four pictures.
        assertEquals(grid.getChildAt(1).getTop(), grid.getChildAt(4).getTop());
        assertTrue(grid.getChildAt(5).getTop() > grid.getChildAt(4).getTop());
        // Cell 6 is the header of two days ago, after today's five pictures.
        assertEquals(IMUtil.getImagedate(now - 2 * 86400000L), text(grid.getChildAt(6)));

        grid.getChildAt(2).performClick();
        Intent open = started(screen, PhotoViewActivity.class);
        // fromWhere 2 names the grid as the caller. Cell 2 is t3, so pictures with the same time
        // run newest-stored first.
        assertEquals(2, open.getIntExtra("fromWhere", 0));
        assertEquals("g100", open.getStringExtra("group_id"));
        assertEquals("t3", open.getStringExtra("messageId"));
        PhotoViewActivity viewer = start(PhotoViewActivity.class, open);
        // t3 is the second of the six pictures the viewer pages through.
        assertEquals("2/6", counter(viewer));

        // A picture added while the viewer was open; delivering the viewer's result reloads the
        // grid, now 9 cells.
        put("t5", "g100", file("t5.png"), "", now, 2);
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(9, grid.getAdapter().getItemCount());

        // "bob" is not a group id, so the screen shows the one-to-one title, and with no pictures
        // the empty view is visible.
        IMGroupImageActivity none = start(IMGroupImageActivity.class, new Intent().putExtra("group_id", "bob"));
        assertEquals(none.getString(R.string.im_chato_image), text(none.findViewById(R.id.titleText)));
        assertEquals(View.VISIBLE, none.findViewById(R.id.noimage_view).getVisibility());
    }

    @Test
    public void webAddressesOpenAtTheGivenOneAndPagingCounts() throws Exception {
        String b = serve("b.png");
        // Three served addresses, opened at b, the second of them.
        PhotoViewActivity screen = web(b, serve("a.png") + ";" + b + ";" + serve("c.png"));
        assertEquals("2/3", counter(screen));
        pager(screen).setCurrentItem(2);
        assertEquals("3/3", counter(screen));

        // A single address leaves the counter empty.
        assertEquals("", counter(web(b, b)));
    }

    @Test
    public void aChatPictureNotOnTheDeviceIsFetchedAndShown() throws Exception {
        long now = System.currentTimeMillis();
        // p2 is stored first and exists only on the server. Twenty text rows (type 1) follow, then
        // p1, downloaded, as the newest row.
        put("p2", "bob", "", serve("p2.png"), now, 2);
        for (int i = 0; i < 20; i++) {
            put("x" + i, "bob", "", "", now, 1);
        }
        put("p1", "bob", file("p1.png"), "", now, 2);
        // Tapping p1's row opens the viewer with fromWhere 3. It pages only the chat's two
        // pictures and starts at p1, the last.
        PhotoViewActivity screen = tap();
        assertEquals(3, screen.getIntent().getIntExtra("fromWhere", 0));
        assertEquals("2/2", counter(screen));
        // Moving to p2 makes the viewer fetch it. The loop waits, up to about 2 s, for the screen
        // to set RESULT_OK after the download.
        pager(screen).setCurrentItem(0);
        assertEquals("1/2", counter(screen));
        for (int i = 0; i < 200 && shadowOf(screen).getResultCode() != Activity.RESULT_OK; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The fetched file's path is written to p2's row, and the file holds the served bytes.
        String path = store.getGroupMessagebyMsgId("p2").getLocalpath();
        assertArrayEquals(picture("png"), Files.readAllBytes(new File(path).toPath()));
        boolean shown = false;
        // The pager keeps pages other than the current one as children, so all of them are
        // searched for a bitmap created from that path.
        for (int i = 0; i < pager(screen).getChildCount(); i++) {
            ImageView page = (ImageView) pager(screen).getChildAt(i);
            shown |= page.getDrawable() instanceof BitmapDrawable && path.equals(shadowOf(
                    ((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromPath());
        }
        assertTrue(shown);

        // Without a sw600dp qualifier, the back-menu button opens the picture grid for this chat's
        // session.
        screen.findViewById(R.id.img_backmenu).performClick();
        assertEquals("bob", started(screen, IMGroupImageActivity.class).getStringExtra("group_id"));

        // With a smallest width of 600dp, the same button opens PhotoPreviewActivity instead.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        PhotoViewActivity pad = start(PhotoViewActivity.class, screen.getIntent());
        pad.findViewById(R.id.img_backmenu).performClick();
        Intent preview = started(pad, PhotoPreviewActivity.class);
        PhotoPreviewActivity previewScreen = start(PhotoPreviewActivity.class, preview);
        GridView pictures = (GridView) ((ViewGroup) previewScreen.findViewById(android.R.id.content)).getChildAt(0);
        // Picking the first grid cell sets the preview's result; delivering it to the viewer moves
        // the pager to item 0.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        shadowOf(pad).receiveResult(preview, shadowOf(previewScreen).getResultCode(),
                shadowOf(previewScreen).getResultIntent());
        assertEquals(0, pager(pad).getCurrentItem());
    }

    @Test
    public void theLongPressMenuForwardsSavesAndLocates() throws Exception {
        long now = System.currentTimeMillis();
        // p1 has a file; p2 has neither a file nor an address.
        YuntxBaseMsg local = put("p1", "g100", file("p1.png"), "", now, 2);
        put("p2", "g100", "", "", now, 2);
        // Opening from a stored message (fromWhere 3 with IMINFORM) pages through the chat's
        // pictures.
        PhotoViewActivity screen = start(PhotoViewActivity.class,
                new Intent().putExtra("fromWhere", 3).putExtra("IMINFORM", local));
        ViewGroup items = longPress(screen);
        // A downloaded picture's menu has three items, and the first forwards the message itself.
        assertEquals(3, items.getChildCount());
        items.getChildAt(0).performClick();
        Intent forward = started(screen, StartGroupChatActivity.class);
        assertEquals("forward_to_im", forward.getStringExtra("type"));
        assertEquals("forward_data_im_message", forward.getStringExtra("forward_data_type"));
        assertEquals("p1", ((YuntxBaseMsg) forward.getSerializableExtra("forward_data")).getMessageid());

        // The second item saves a copy under DCIM/Camera whose name ends with p1.png, then
        // broadcasts a media scan of it and toasts.
        longPress(screen).getChildAt(1).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("p1.png"));
        assertArrayEquals(picture("png"), Files.readAllBytes(saved[0].toPath()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals(saved[0].getPath(), sent.get(sent.size() - 1).getData().getPath());
        assertEquals(screen.getString(R.string.contact_photoview_save_ok), ShadowToast.getTextOfLatestToast());

        // p2 has no file, so its menu holds only the locate item, which opens the chat at p2 with
        // Search as the caller.
        pager(screen).setCurrentItem(1);
        items = longPress(screen);
        assertEquals(1, items.getChildCount());
        assertEquals(screen.getString(R.string.mobark_locate_chat), text(items.getChildAt(0)));
        items.getChildAt(0).performClick();
        Intent chat = started(screen, MessageChatActivity.class);
        assertEquals("Search", ((GoMessageChatActivityInfo) chat.getSerializableExtra("msgChatInfo")).getFromWhichActivity());
        assertEquals("p2", ((YuntxBaseMsg) chat.getSerializableExtra("notice")).getMessageid());

        // a one-to-one chat's picture: titled by the contacts' name, else the account
        ContactFrameworkManager.getContactInstance().saveIMGroup(new JSONObject().put("group_id", "g1")
                .put("members", new JSONArray().put(new JSONObject().put("im_account", "ann").put("name", "Ann"))));
        // With no file, the first menu item is locate. ann gets her name from the group saved
        // above; bob has no name stored.
        for (String peer : new String[]{"ann", "bob"}) {
            PhotoViewActivity single = start(PhotoViewActivity.class, new Intent().putExtra("fromWhere", 3)
                    .putExtra("IMINFORM", put("p_" + peer, peer, "", "", now, 2)));
            longPress(single).getChildAt(0).performClick();
            GoMessageChatActivityInfo info = (GoMessageChatActivityInfo) started(single, MessageChatActivity.class)
                    .getSerializableExtra("msgChatInfo");
            assertEquals(peer.equals("ann") ? "Ann" : "bob", info.getUserOrGroupName());
        }

        String url = serve("w.png");
        // For a web picture, the first item forwards the address itself as an image message.
        PhotoViewActivity web = web(url, url);
        longPress(web).getChildAt(0).performClick();
        forward = started(web, StartGroupChatActivity.class);
        assertEquals("forward_data_image_message", forward.getStringExtra("forward_data_type"));
        assertEquals(url, forward.getStringExtra("forward_data"));
    }

    @Test
    public void theEmojiViewerAddsToTheUsersEmojisAndClosesOnATap() throws Exception {
        // A type-21 row opens the emoji viewer when tapped: fromWhere 4 and an empty counter.
        put("e1", "bob", file("e1.gif"), "", System.currentTimeMillis(), 21);
        PhotoViewActivity screen = tap();
        assertEquals(4, screen.getIntent().getIntExtra("fromWhere", 0));
        assertEquals("", counter(screen));
        ViewGroup items = longPress(screen);
        assertEquals(3, items.getChildCount());
        // The second of three items adds the picture to the user's emojis, shows the success
        // toast, sets RESULT_OK and leaves one saved emoji.
        items.getChildAt(1).performClick();
        assertEquals(screen.getString(R.string.emoji_addsuc), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, SelfEmojiManager.getSelfEmojiManager(screen).getSelfEmojis().size());

        // A plain tap on the page closes the viewer.
        pager(screen).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
