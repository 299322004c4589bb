/*
 * Starts each group editor screen through Robolectric with the extras it reads, edits its field,
 * presses the third title-bar button and checks the result code and result extra the screen
 * finishes with. The name editor answers RESULT_OK with "imgroupnewname" only when the text
 * changed, and RESULT_CANCELED with no result intent otherwise. The notice editor does the same
 * with "groupNoticeEdit", refuses an over-long text with a toast, and becomes read-only when
 * "isowner" is absent.
 */
package com.welmerex.mobileark.ui.activity.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fegroup.yuandong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IMGroupEditorsTest {

    /**
     * Each call builds a new activity and runs create, start and resume through setup(), so one
     * test can hold several independent screens. The component is set on the intent so the
     * activity resolves under the app's package.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClassName(
                "com.fegroup.yuandong", type.getName()));
        return controller.setup().get();
    }

    @Test
    public void groupNameEditorReturnsOnlyAChangedName() {
        IMGroupInfoSetNameActivity screen = start(IMGroupInfoSetNameActivity.class,
                new Intent().putExtra("imgroupname", "Team A"));
        EditText field = screen.findViewById(R.id.mobileark_imgroupnameset);
        assertEquals("Team A", field.getText().toString());
        // A selection start of 6 is the length of "Team A", so the cursor is expected after the
        // prefilled name.
        assertEquals(6, field.getSelectionStart());

        field.setText("Team B");
        screen.findViewById(R.id.mobark_img_third).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Team B", shadowOf(screen).getResultIntent().getStringExtra("imgroupnewname"));

        // A fresh screen with the name left as given: save must cancel and return no intent rather
        // than echo the same name.
        IMGroupInfoSetNameActivity unchanged = start(IMGroupInfoSetNameActivity.class,
                new Intent().putExtra("imgroupname", "Team A"));
        unchanged.findViewById(R.id.mobark_img_third).performClick();
        assertTrue(unchanged.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
        assertNull(shadowOf(unchanged).getResultIntent());
    }

    @Test
    public void groupNoticeEditorSavesForTheOwnerOnly() {
        IMGroupNoticeActivity owner = start(IMGroupNoticeActivity.class,
                new Intent().putExtra("groupNotice", "Old").putExtra("isowner", true));
        View save = owner.findViewById(R.id.mobark_img_third);
        EditText notice = owner.findViewById(R.id.im_group_notice_edit);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals("Old", notice.getText().toString());
        assertTrue(notice.isEnabled());

        // 501 characters is expected to exceed the limit, so save is refused, the screen stays
        // open and the max-length toast is the latest one.
        char[] tooLong = new char[501];
        Arrays.fill(tooLong, 'x');
        notice.setText(new String(tooLong));
        save.performClick();
        assertFalse(owner.isFinishing());
        assertEquals(owner.getString(R.string.im_group_declared_max), ShadowToast.getTextOfLatestToast());

        notice.setText("New");
        save.performClick();
        assertTrue(owner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
        assertEquals("New", shadowOf(owner).getResultIntent().getStringExtra("groupNoticeEdit"));

        // The notice is left unchanged, so even the owner's save cancels.
        IMGroupNoticeActivity same = start(IMGroupNoticeActivity.class,
                new Intent().putExtra("groupNotice", "Old").putExtra("isowner", true));
        same.findViewById(R.id.mobark_img_third).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        // Without the "isowner" extra the save button is gone and the field is disabled.
        IMGroupNoticeActivity member = start(IMGroupNoticeActivity.class,
                new Intent().putExtra("groupNotice", "Old"));
        assertEquals(View.GONE, member.findViewById(R.id.mobark_img_third).getVisibility());
        assertFalse(member.<EditText>findViewById(R.id.im_group_notice_edit).isEnabled());
    }
}
