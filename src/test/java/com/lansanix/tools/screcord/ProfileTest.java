package com.lansanix.tools.screcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lansanix.tools.screcord.ui.MainActivity;
import com.lansanix.tools.screcord.ui.MyJyActivity;
import com.lansanix.tools.screcord.ui.ShowYsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the profile page, the documents it opens and the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileShowsTheVersionAndOpensDocumentsAndFeedback() {
        // This class has no @Before, so the test grants permissions and binds the service itself.
        MainScreenTest.grantPermissions();
        TestApp.bindRecordService();
        MainActivity main = MainScreenTest.openPage(R.id.navigation_my);
        assertEquals("版本:V1.0.1", ((TextView) main.findViewById(R.id.my_ver_show)).getText().toString());
        // The row ids and the keys they send differ: my_info_yszc sends "ysxy" and my_info_ysxy
        // sends "fwxy".
        assertEquals("ysxy", opened(main, R.id.my_info_yszc, ShowYsActivity.class).getStringExtra("tostr"));
        assertEquals("fwxy", opened(main, R.id.my_info_ysxy, ShowYsActivity.class).getStringExtra("tostr"));
        opened(main, R.id.my_info_jy, MyJyActivity.class);
    }

    /**
     * Taps a row and checks which screen was started next.
     */
    private static Intent opened(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachDocumentOpensWithItsOwnText() {
        // "ysxy" opens the privacy policy text and "fwxy" opens the user agreement.
        assertTrue(document("ysxy").startsWith("屏幕录制 隐私政策"));
        assertTrue(document("fwxy").startsWith("屏幕录制 用户协议"));
    }

    private static String document(String tostr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowYsActivity.class).putExtra("tostr", tostr);
        ShowYsActivity screen = Robolectric.buildActivity(ShowYsActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.ys_text_tv)).getText().toString();
    }

    @Test
    public void feedbackClosesOnlyWithText() {
        MyJyActivity feedback = Robolectric.buildActivity(MyJyActivity.class).setup().get();
        // An empty box gives a hint toast and keeps the screen open.
        feedback.findViewById(R.id.adjest_button).performClick();
        assertEquals("请输入您的建议，或返回!", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.adjest_your_data)).setText("更多画质");
        feedback.findViewById(R.id.adjest_button).performClick();
        // With text, the result toast shows and the screen finishes.
        assertEquals(feedback.getString(R.string.adjest_result), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
