/*
 * Drives MainActivity and the screens it opens on the test book, checking what is shown and which
 * voices play. openPage opens the book, starts the pager at a given page and lets 100 ms pass.
 * touch converts a point in book-page coordinates into screen pixels with the activity's scale
 * factors and sends a tap. Each test then checks views, toasts, broadcasts and the order of played
 * voices. The idle times are chosen around the 100 ms voice length set by SpotTestSupport.
 */
package com.school.spot.reading.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.school.spot.reading.R;
import com.school.spot.reading.SpotTestSupport;
import com.school.spot.reading.activity.textbook.ChinessExerciseActivity;
import com.school.spot.reading.activity.textbook.EnglishExerciseActivity;
import com.school.spot.reading.activity.textbook.GrammarActivity;
import com.school.spot.reading.activity.textbook.ShowContentActivity;
import com.school.spot.reading.custom.MenuDialog;
import com.school.spot.reading.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends SpotTestSupport {

    /** The pager as the unit list opens it at the given book page. */
    private MainActivity openPage(boolean lock, int index) {
        openBook(lock);
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("index", index);
        MainActivity main = start(MainActivity.class, intent);
        // Letting 100 ms pass gives the pager's posted start-up work time to run.
        idle(100);
        return main;
    }

    /** A tap on the pager at a point of the book page. */
    private static void touch(MainActivity main, float x, float y) {
        View pager = main.findViewById(R.id.viewPager);
        long now = SystemClock.uptimeMillis();
        // Points are given in the book's own coordinates, and scaling maps them to the pager's
        // pixels.
        x *= MainActivity.mScaleWidth;
        y *= MainActivity.mScaleHeight;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms later at the same spot, so the gesture has no movement.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchingAButtonFramesItAndPlaysItAndASecondTouchShowsTheChinese() {
        MainActivity main = openPage(false, 0);
        View frame = main.findViewById(R.id.main_frame);

        // the second button of page 1 sits at 20,120 and is 200 x 50
        touch(main, 100, 140);
        // The point 100,140 lies inside the button's box, x 20..220 and y 120..170. So the frame
        // appears, its width is 200 times the scale, and the button's English voice plays.
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals((int) (200 * MainActivity.mScaleWidth), frame.getLayoutParams().width);
        assertEquals(Arrays.asList(voice("u1_p1_2_en")), played);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.xx).getVisibility());

        // Touching the same button again makes xx visible with its Chinese text and plays the cn
        // voice.
        touch(main, 100, 140);
        assertEquals(View.VISIBLE, main.findViewById(R.id.xx).getVisibility());
        assertEquals("我是汤姆。", text(main, R.id.xx));
        assertEquals(voice("u1_p1_2_cn"), played.get(1));

        // outside every button: the frame goes and nothing plays
        touch(main, 300, 400);
        // 300,400 lies past the button's right edge at 220 and bottom at 170, so the frame is gone
        // and played stays at two.
        touch(main, 300, 400);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(2, played.size());
    }

    @Test
    public void thirdUnitIsLockedUntilUnlocked() {
        MainActivity main = openPage(true, 0);
        View lock = main.findViewById(R.id.main_lock_layout);
        // Page index 0 is not in the third unit, so no lock shows.
        assertEquals(View.GONE, lock.getVisibility());

        // page 4 is the third unit's
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        // Index 3 is the fourth page, the first of the third unit, so the lock cover shows.
        assertEquals(View.VISIBLE, lock.getVisibility());
        touch(main, 100, 60);
        click(main, R.id.tvPlayAll);
        // While locked, neither a touch on the button nor play-all starts any voice.
        assertTrue(played.isEmpty());
        click(main, R.id.main_lock);
        // Tapping the lock sends the action_do_pay broadcast.
        assertEquals("action_do_pay", shadowOf(app).getBroadcastIntents().get(0).getAction());

        app.sendBroadcast(new Intent(Constants.ACTION_UNLOCK));
        // idle(0) lets the unlock broadcast reach the activity before the lock is checked.
        idle(0);
        assertEquals(View.GONE, lock.getVisibility());
        touch(main, 100, 60);
        // The same touch now plays the English voice of page 4's first button.
        assertEquals(Arrays.asList(voice("u3_p4_1_en")), played);
    }

    @Test
    public void playAllPlaysThePageButtonsInTurn() {
        MainActivity main = openPage(false, 1);
        click(main, R.id.tvPlayAll);
        // At 100 ms the first voice ends and the second starts, so by 150 ms both are in played.
        idle(150);
        assertEquals(Arrays.asList(voice("u1_p2_1_en"), voice("u1_p2_2_en")), played);
    }

    @Test
    public void explainShowsTheUnitTextAndPlaysItsVoice() {
        MainActivity main = openPage(false, 2);
        click(main, R.id.tvJiexi);
        JiexiActivity explain = follow(main, JiexiActivity.class);
        // Page index 2 belongs to unit 2, whose explanation text is shown and whose u2_ex voice is
        // played.
        assertEquals("本单元学习动物的名称。", text(explain, R.id.jiexiMSG));
        assertEquals(Arrays.asList(voice("u2_ex")), played);
    }

    @Test
    public void grammarShowsTheTextAndPlaysItsVoicesInTurn() {
        MainActivity main = openPage(false, 0);
        click(main, R.id.tvMainpoint);
        GrammarActivity grammar = follow(main, GrammarActivity.class);
        assertEquals("I'm = I am\nMy name is ... 我的名字是……", text(grammar, R.id.content));
        // Nothing plays at once; the two grammar voices come one after the other within 1150 ms.
        assertTrue(played.isEmpty());
        idle(1150);
        assertEquals(Arrays.asList(voice("u1_gr1"), voice("u1_gr2")), played);
    }

    @Test
    public void reviewPlaysEachRowChineseThenEnglishMarkingTheRowAndCloses() {
        MainActivity main = openPage(false, 0);
        click(main, R.id.tvHuigu);
        ShowContentActivity review = follow(main, ShowContentActivity.class);
        ListView list = (ListView) review.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1's Chinese voice plays as soon as the review opens.
        assertEquals(Arrays.asList(voice("u1_p1_1_cn")), played);
        idle(250);
        // Timeline: cn plays 0-100, en plays 100-200, then row 2's cn starts at 200. So at 250 ms
        // there are three voices, row 2 (index 1) is green and row 1 has no color.
        assertEquals(Arrays.asList(voice("u1_p1_1_cn"), voice("u1_p1_1_en"), voice("u1_p1_2_cn")), played);
        assertEquals(app.getResources().getColor(R.color.green01), background(list, 1));
        assertEquals(0, background(list, 0));
        assertFalse(review.isFinishing());
        idle(200);
        assertEquals(voice("u1_p1_2_en"), played.get(3));
        // Row 2's English plays from 300 to 400, and after the last row the screen finishes.
        assertTrue(review.isFinishing());
    }

    private static int background(ListView list, int row) {
        // A fresh row view from the adapter shows the current marking; a color of 0 means the row
        // is not marked.
        View view = list.getAdapter().getView(row, null, list).findViewById(R.id.layout);
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void wordDrillWalksEveryWordOfTheUnitAndChecksTheTypedOne() {
        MainActivity main = openPage(false, 1);
        click(main, R.id.tvWrite);
        EnglishExerciseActivity drill = follow(main, EnglishExerciseActivity.class);
        // After 1000 ms the first word's voice has played.
        idle(1000);
        assertEquals(Arrays.asList(voice("hello")), played);

        EditText answer = (EditText) drill.findViewById(R.id.exercise_english);
        ImageView result = (ImageView) drill.findViewById(R.id.exercise_result);
        answer.setText("Hello");
        click(drill, R.id.exercise_enter);
        // "Hello" typed against "hello" is marked wrong, because the check is case-sensitive.
        assertEquals(R.drawable.icon_error, shadowOf(result.getDrawable()).getCreatedFromResId());

        String[] words = {"hello", "你好", "goodbye", "再见", "name", "名字", "friend", "朋友"};
        // words holds English and Chinese pairs; each page shows the Chinese, and the typed
        // English is marked right.
        for (int i = 0; i < words.length; i += 2) {
            if (i > 0) click(drill, R.id.exercise_next);
            assertEquals(words[i + 1], text(drill, R.id.exercise_content));
            answer.setText(words[i]);
            click(drill, R.id.exercise_enter);
            assertEquals(R.drawable.icon_right, shadowOf(result.getDrawable()).getCreatedFromResId());
        }
        // No toast appears while the four words are walked through.
        assertNull(ShadowToast.getLatestToast());

        // past the last word: the toast, and the drill stays on it
        click(drill, R.id.exercise_next);
        click(drill, R.id.exercise_next);
        // Both presses past the last word show the toast and leave 朋友 on screen.
        assertEquals("没有下一页了", ShadowToast.getTextOfLatestToast());
        assertEquals("朋友", text(drill, R.id.exercise_content));
        click(drill, R.id.exercise_tip);
        // The tip fills the answer box with the expected English.
        assertEquals("friend", answer.getText().toString());
        click(drill, R.id.exercise_enter);
        assertEquals(R.drawable.icon_right, shadowOf(result.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuOpensTheListeningDrillOnThisPage() {
        MainActivity main = openPage(false, 2);
        click(main, R.id.main_menu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MenuDialog && dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.gridView);
        // The menu has seven items, and the seventh is the listening drill.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("听力练习", grid.getAdapter().getItem(6));
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        // Choosing an item closes the menu.
        assertFalse(dialog.isShowing());

        ChinessExerciseActivity drill = follow(main, ChinessExerciseActivity.class);
        idle(1000);
        assertEquals(1, played.size());
        // the buttons come in random order; the tip gives the Chinese of the one heard
        boolean cat = played.get(0).equals(voice("u2_p3_1_en"));
        // The first voice is one of the page's two button voices, picked in random order.
        assertTrue(cat || played.get(0).equals(voice("u2_p3_2_en")));
        click(drill, R.id.exercise_tip);
        assertEquals(cat ? "我有一只猫。" : "我有一只狗。", text(drill, R.id.exercise_content));
        click(drill, R.id.exercise_next);
        idle(1000);
        // The next voice is the other button's, so each button plays once.
        assertEquals(voice(cat ? "u2_p3_2_en" : "u2_p3_1_en"), played.get(1));

        // the page has two buttons, so the drill ends after the second
        click(drill, R.id.exercise_next);
        // With both heard, one more next ends the drill with a toast and finishes the screen.
        assertEquals("听力练习结束", ShadowToast.getTextOfLatestToast());
        assertTrue(drill.isFinishing());
    }
}
