/*
 * Drives MainActivity with a signed-out user. Each home button is clicked in turn, and the test
 * checks the class of the activity it starts. The intents are then inspected for their extras, and
 * the about screen is opened from its own intent. Further tests check that a destroyed home screen
 * ignores the action_do_pay broadcast and that the title bar's right button can be made visible.
 */
package lannelix.en.jj3q.three.down.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.school.spot.reading.MyWebview;
import com.school.spot.reading.activity.SpotSplashActivity;
import com.school.spot.reading.activity.read.CrazyReadActivity;
import com.school.spot.reading.activity.word.WordListActivity;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.my.AboutActivity;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.custom.ActivityTitle;
import lannelix.en.jj3q.three.down.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachHomeButtonOpensItsScreen() throws Exception {
        // Put the singleton into the signed-out state so the clicks below behave the same whatever
        // it held before.
        UserManager.getInstance().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons and screens are paired by index, and the same index is used in opened below. For
        // example, opened[3] is main_crazy_read and opened[6] is home_about, so the three arrays
        // must keep one order.
        int[] buttons = {R.id.home_enter, R.id.home_icon, R.id.main_my, R.id.main_crazy_read,
                R.id.main_home, R.id.main_word, R.id.home_about};
        Class<?>[] screens = {SpotSplashActivity.class, SpotSplashActivity.class, MyFragment.class,
                CrazyReadActivity.class, MyWebview.class, WordListActivity.class, AboutActivity.class};
        Intent[] opened = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // exactly once; a click that starts nothing fails the next line with a null.
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        // the textbook opens on the book's path, locked until paid
        assertEquals(Constants.PATH_FILE, opened[0].getStringExtra("path"));
        assertTrue(opened[0].getBooleanExtra("lock", false));
        assertEquals(Constants.PATH_FILE, opened[3].getStringExtra("path"));
        // Shares the MyFragmentTest helper: main_home opens the asset dd.html, whose title must be
        // 主页.
        MyFragmentTest.assertPageLoads(opened[4], "dd.html", "主页");

        // about shows the version under its title bar, whose back closes it
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened[6]).setup().get();
        assertEquals("版本号：3.1.0", ((TextView) about.findViewById(R.id.tvVer)).getText().toString());
        assertEquals("关于", ((TextView) about.findViewById(R.id.tv_TitleName)).getText().toString());
        about.findViewById(R.id.iBtn_Back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void destroyedHomeScreenNoLongerAnswersThePayRequest() {
        UserManager.getInstance().logout();
        // The screen is set up and destroyed at once; the broadcast sent afterwards must find no
        // live receiver.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_do_pay"));
        // Delivers the queued broadcast on the main looper before the check.
        shadowOf(getMainLooper()).idle();
        // Checked on the application shadow because the destroyed activity can no longer start
        // anything itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void titleBarWithoutRightButtonAttributesShowsItsRightButton() {
        // The about screen's title view ait_back must show iBtnTitleRight once
        // setVisibilityRightBtn sets it VISIBLE.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ((ActivityTitle) about.findViewById(R.id.ait_back)).setVisibilityRightBtn(View.VISIBLE);
        assertEquals(View.VISIBLE, about.findViewById(R.id.iBtnTitleRight).getVisibility());
    }
}
