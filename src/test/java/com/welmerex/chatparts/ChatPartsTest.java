/*
 * Robolectric tests for two chat parts: the media picker's compression and the group info screen's
 * rename. pick drives MediaSelector from a bare activity into its PickActivity, answers the system
 * pick with a registered content uri, and returns the item that the callback stored in the shared
 * field. The rename test starts a server, seeds a group through ImStandIn, and polls the main
 * looper until the screen sets its result.
 */
package com.welmerex.chatparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoSetNameActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.standin.ImStandIn;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ChatPartsTest {

    /**
     * Set only by the rename test. JUnit makes a new instance per test, so the field is null in
     * the picker test and tearDown skips it.
     */
    private StandInServer server;
    /**
     * Written by the onFinish callback and read back by pick; it holds the first item of the
     * latest finished pick.
     */
    private MediaItem item;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private MediaItem pick(byte[] data) {
        // The data length goes into the uri, so the two picks in one test register their streams
        // under different uris.
        Uri uri = Uri.parse("content://picked/" + data.length);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // With a compress size of 1, the test expects a 1-byte file to pass through uncompressed
        // and a picture over 1024 bytes to get a thumbnail of at most 1024 bytes.
        MediaSelector.create(chat).setCompressSize(1).setCallBack(new MediaSelector.MediaSelectCallback() {
            public void onCompressStart() {
            }

            public void onFinish(boolean isVideo, List<MediaItem> items) {
                item = items.get(0);
            }

            public void onCancel() {
            }
        }).show();
        // show started PickActivity from chat; building it from that captured intent gives it the
        // extras the selector set.
        Activity picker = Robolectric.buildActivity(MediaSelector.PickActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // PickActivity asks the system picker for a result; the request is captured here rather
        // than run.
        IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        // The stream must be registered before the result arrives, because the picked bytes are
        // read through this content resolver.
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
        // pick returns item right after this call, so the test relies on onFinish having run by
        // then.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return item;
    }

    @Test
    public void pickerCompressesOnlyPicturesOverTheSize() {
        assertNull(pick(new byte[1]).thumbnailPath);
        Bitmap noise = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same colored noise on every run, and noise compresses poorly, so
        // the 40×40 PNG stays well over 1024 bytes.
        Random random = new Random(1);
        for (int i = 0; i < 1600; i++) {
            // i walks the 1600 pixels row by row (x = i % 40, y = i / 40); OR-ing 0xff000000 makes
            // each pixel opaque.
            noise.setPixel(i % 40, i / 40, random.nextInt(0xffffff) | 0xff000000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.PNG, 100, png);
        MediaItem big = pick(png.toByteArray());
        long small = new File(big.thumbnailPath).length();
        assertTrue(png.size() > 1024 && small > 0 && small <= 1024);
        // The media path keeps the original untouched, byte for byte the size of the PNG.
        assertEquals(png.size(), new File(big.mediaPath).length());
    }

    @Test
    public void groupInfoRenamesTheGroupAtTheServerAndReturnsTheName() throws Exception {
        server = new StandInServer().pointAppHere();
        // Seeds one contact and the group g1, named Team, that the screen opens on.
        new ImStandIn(server).contact("bob", "Bob", null, "bob").group("g1", "Team", "me", "", "bob");
        Bundle extras = new Bundle();
        extras.putSerializable("msgChatInfo", new GoMessageChatActivityInfo(true, "imfragment", "", "Team", "g1"));
        Activity screen = Robolectric.buildActivity(IMGroupInfoActivity.class, new Intent().putExtras(extras)).setup().get();
        // The content view itself is the name's TextView, so clicking it opens the name editor.
        TextView name = (TextView) shadowOf(screen).getContentView();
        name.performClick();
        IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(IMGroupInfoSetNameActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals("Team", editor.intent.getStringExtra("imgroupname"));

        // The new name comes back under imgroupnewname. The rename finishes asynchronously, so the
        // loop idles the looper in 10 ms steps, up to about 2 s, until a result intent appears.
        shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("imgroupnewname", "Crew"));
        for (int i = 0; i < 200 && shadowOf(screen).getResultIntent() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The new name shows on screen, comes back in the result's chat info and is stored in the
        // contact database's group row.
        assertEquals("Crew", name.getText().toString());
        assertEquals("Crew", ((GoMessageChatActivityInfo) shadowOf(screen).getResultIntent()
                .getSerializableExtra("msgChatInfo")).getUserOrGroupName());
        assertEquals("Crew", ContactFrameworkManager.getContactInstance().getIMGroupValue("g1", "name"));
    }
}
