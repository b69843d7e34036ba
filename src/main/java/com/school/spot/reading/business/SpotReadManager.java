/*
 * Drives a touch-to-read page screen for one book. At construction it takes the book from
 * BookManager, flattens every unit's pages into one list and waits for setCurPager to choose the
 * current page. Touches are hit-tested against each button's rectangle and answered with audio
 * through PlayManager; a highlight frame is scaled to the screen, and English books also show a
 * sliding translation label. Menu labels either play all buttons, finish the activity or open
 * other activities with the current unit's text. A receiver registered in onResume clears the unit
 * lock, and exit unregisters it and stops playback.
 */
package com.school.spot.reading.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.activity.JiexiActivity;
import com.school.spot.reading.activity.UnitActivity;
import com.school.spot.reading.activity.textbook.GrammarActivity;
import com.school.spot.reading.activity.textbook.ShowContentActivity;
import com.school.spot.reading.bean.book.BookBtnInfo;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.bean.book.BookUnitInfo;
import com.school.spot.reading.custom.MenuDialog;
import com.school.spot.reading.utils.Constants;
import com.school.spot.reading.utils.Helpers;
import com.school.spot.reading.utils.ToastUtil;

import java.util.ArrayList;

public class SpotReadManager {

    private Activity mActivity;
    private BookInfo mBookInfo;
    private PlayManager mPlayManager;

    /**
     * Translation label that showPopuwindow shows and mHandler hides after a later touch.
     */
    private TextView tv;

    /**
     * Indexes the flattened mPages list, not the unit list.
     */
    private int mCurPageIndex;
    /**
     * Element of mPages at mCurPageIndex; stays null until setCurPager succeeds.
     */
    private BookPageInfo mCurPage;


    /**
     * Button last hit on the current page, or -1 when none; reset on a page change so the first
     * press on a new page restarts the press counter.
     */
    private int mCurBtnIndex;
    /**
     * statisticsPressCount increments this for repeated hits on the same button and zeroes it
     * otherwise, so its parity picks the language.
     */
    private int mPressSingleCount = 0;
    private ArrayList<BookPageInfo> mPages;

    /**
     * Ratios from page coordinates to screen pixels, used only to place and size the frame;
     * onTouch compares touches with raw page coordinates.
     */
    private float mScaleWidth;
    private float mScaleHeight;
    private AlertDialog.Builder mBuilder;

    private ImageView mFrame;
    private MyReceiver myReceiver;

    /**
     * Indices of units with a non-null page list, added in unit order by loadPage.
     */
    private ArrayList<Integer> mUnitCountList = new ArrayList<>();

    private View mLockLayout;

    /**
     * Matches only Constants.ACTION_UNLOCK, the broadcast that MyReceiver handles.
     */
    IntentFilter intentFilter = new IntentFilter(Constants.ACTION_UNLOCK);

    /**
     * Hides the translation label; onTouch posts message 0 with a 300 ms delay, and showPopuwindow
     * removes pending ones so an older request cannot hide a fresh label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv.clearAnimation();
            tv.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * The activity's layout must already be set, because init looks up views by id.
     */
    public SpotReadManager(Activity activity, float wr, float hr) {
        mActivity = activity;
        mPlayManager = new PlayManager(activity);
        mScaleHeight = hr;
        mScaleWidth = wr;
        init();
    }


    private void init() {
        tv = (TextView) mActivity.findViewById(R.id.xx);
        mFrame = (ImageView) mActivity.findViewById(R.id.main_frame);
        mLockLayout = mActivity.findViewById(R.id.main_lock_layout);
        // Starts on the first flattened page with no button selected.
        mCurPageIndex = 0;
        mCurBtnIndex = -1;
        mBookInfo = BookManager.getInstance().getBooks();
        // loadPage finishes the activity when the book or its units are missing, leaving mPages
        // null.
        loadPage();
    }


    public void setScreenScale(float wr, float hr) {
        mScaleHeight = hr;
        mScaleWidth = wr;
    }

    private void reset() {
        mCurBtnIndex = -1;
        mPlayManager.exit();
    }

    public void setCurPager(int pageIndex) {
        try {
            // Playback stops and the selection clears only on a real page change, so choosing the
            // same page again keeps the press counter.
            if (mCurPageIndex != pageIndex) {
                reset();
            }
            mCurPageIndex = pageIndex;
            mCurPage = mPages.get(pageIndex);
            // The lock overlay covers the page whenever isLock holds for the new index.
            mLockLayout.setVisibility(isLock() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Locked only while the global UnitActivity.isLock flag is set and mBookInfo.getUnit maps the
     * page to a value above 1; a result of 1 stays open and 2 locks.
     */
    public boolean isLock() {
        if (UnitActivity.isLock) {
            return mBookInfo.getUnit(mCurPageIndex) > 1;
        }
        return false;
    }

    public void showMenu() {

        // Reads the book from BookManager again instead of using mBookInfo; a null book shows a
        // toast and no menu.
        BookInfo book = BookManager.getInstance().getBooks();
        if (book == null) {
            ToastUtil.showAppToast(mActivity, "课本读取失败");
            return;
        }
        String[] strings = book.getMenuString();
        int[] resIds = book.getMenuImage();

        MenuDialog menu = new MenuDialog(mActivity);
        // Labels and images come from the book, and the callback dispatches on label text, not on
        // position.
        menu.setItems(strings, resIds, new MenuDialog.IDialogListenter() {
            @Override
            public void onCallback(View v, String msg, int postionIndex) {
                // While locked, only "目录" is acted on, and it finishes the activity.
                if (isLock() && !"目录".equals(msg)) {
                    return;
                }
                if ("目录".equals(msg)) {
                    mActivity.finish();
                } else if ("播放全部".equals(msg)) {
                    playAll();
                } else if ("讲解".equals(msg)) {
                    exvoice();
                } else if ("学习要点".equals(msg)) {
                    yaodian();
                } else if ("语法".equals(msg)) {
                    grvoice();
                } else if ("复习".equals(msg)) {
                    Intent intent = new Intent(mActivity, ShowContentActivity.class);
                    intent.putExtra("page", getCurPage());
                    mActivity.startActivity(intent);
                } else if ("词语解释".equals(msg)) {
                    expression();
                } else if ("单词训练".equals(msg)) {
                    Helpers.doEnglishExercisePage(mActivity, mCurPageIndex);
                } else if ("听力练习".equals(msg)) {
                    Helpers.doChinessExercisePage(mActivity, getCurPage());
                }
            }
        });
        menu.show();
    }

    /**
     * Same dispatch as the showMenu callback, for callers that pass the label directly.
     */
    public void menu(String name) {

        if (isLock() && !"目录".equals(name)) {
            return;
        }
        if ("目录".equals(name)) {
            mActivity.finish();
        } else if ("播放全部".equals(name)) {
            playAll();
        } else if ("讲解".equals(name)) {
            exvoice();
        } else if ("学习要点".equals(name)) {
            yaodian();
        } else if ("语法".equals(name)) {
            grvoice();
        } else if ("复习".equals(name)) {
            Intent intent = new Intent(mActivity, ShowContentActivity.class);
            intent.putExtra("page", getCurPage());
            mActivity.startActivity(intent);
        } else if ("词语解释".equals(name)) {
            expression();
        } else if ("单词训练".equals(name)) {
            Helpers.doEnglishExercisePage(mActivity, mCurPageIndex);
        } else if ("听力练习".equals(name)) {
            Helpers.doChinessExercisePage(mActivity, getCurPage());
        }
    }

    public void hideFrame() {
        if (mFrame != null) {
            mFrame.clearAnimation();
            mFrame.setVisibility(View.GONE);
        }
    }


    public void showFrame(float x, float y, float w, float h) {
        try {
            mFrame.setVisibility(View.VISIBLE);
            mFrame.clearAnimation();
            // Zero-duration animations with fillAfter move the frame instantly and keep it there;
            // x = 100 with mScaleWidth 1.5 shifts it 150 px right.
            TranslateAnimation trans = new TranslateAnimation(0, x * mScaleWidth, 0, y * mScaleHeight);
            trans.setDuration(0);
            trans.setFillAfter(true);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(trans);
            animationSet.addAnimation(alpha);
            animationSet.setFillAfter(true);

            ViewGroup.LayoutParams params = mFrame.getLayoutParams();
            // Casting truncates: w = 33 with a ratio of 1.5 gives 49 px.
            params.width = (int) (w * mScaleWidth);
            params.height = (int) (h * mScaleHeight);
            mFrame.setLayoutParams(params);
            mFrame.startAnimation(animationSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void yaodian() {
        // These helpers resolve the unit from the flattened page index; a null unit does nothing,
        // and empty text shows a toast instead of opening a screen.
        BookUnitInfo unitInfo = BookManager.getInstance().getUnitInfo(mCurPageIndex);
        if (unitInfo != null) {
            if (TextUtils.isEmpty(unitInfo.unit_key)) {
                ToastUtil.showAppToast(mActivity, "没有要点");
                return;
            }
            showDialog("学习要点", unitInfo.unit_key);
        }
    }

    private void exvoice() {
        BookUnitInfo info = BookManager.getInstance().getUnitInfo(mCurPageIndex);
        if (info != null) {
            if (TextUtils.isEmpty(info.unit_explain)) {
                ToastUtil.showAppToast(mActivity, "本模块没有内容");
                return;
            }
            // The explanation audio goes to JiexiActivity as "paths".
            showDialog("讲解", info.unit_explain, info.unit_exvoice);
        }
    }

    private void expression() {
        BookUnitInfo info = BookManager.getInstance().getUnitInfo(mCurPageIndex);

        if (info != null) {
            if (TextUtils.isEmpty(info.unit_expression)) {
                ToastUtil.showAppToast(mActivity, "本模块没有内容");
                return;
            }
            showDialog("词语解释", info.unit_expression);
        }

    }

    private void grvoice() {
        BookUnitInfo info = BookManager.getInstance().getUnitInfo(mCurPageIndex);
        if (info != null) {

            if (TextUtils.isEmpty(info.unit_grammar)) {
                ToastUtil.showAppToast(mActivity, "本模块没有内容");
                return;
            }
            // Grammar opens GrammarActivity directly instead of going through showDialog.
            Intent intent = new Intent(mActivity, GrammarActivity.class);
            intent.putExtra("content", info.unit_grammar);
            intent.putExtra("paths", info.unit_grvoice);
            mActivity.startActivity(intent);
        }
    }

    public BookPageInfo getCurPage() {
        return mCurPage;
    }


    /**
     * 播放
     */
    public void playAll() {
        try {
            // One voice per button in button order, envoice for English books and voice otherwise;
            // a null mCurPage throws here and is printed.
            int size = mCurPage.buttons.size();
            String[] voices = new String[size];
            for (int i = 0; i < size; i++) {
                if (mBookInfo.isEnglish()) {
                    voices[i] = mCurPage.buttons.get(i).envoice;
                } else {
                    voices[i] = mCurPage.buttons.get(i).voice;
                }
            }
            mPlayManager.playAssets(voices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        // One receiver is created and reused across resumes.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
        }
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            // On TIRAMISU and later the not-exported flag is passed, so only broadcasts from this
            // app reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(myReceiver, intentFilter);
            }
        }
    }


    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            {
                // Clears the lock flag for every reader, so the isLock check that follows is false
                // and the overlay is hidden.
                UnitActivity.isLock = false;
                mLockLayout.setVisibility(isLock() ? View.VISIBLE : View.GONE);

            }
        }
    }

    private void loadPage() {

        if (mBookInfo != null && mBookInfo.units != null) {
            // The capacity of 2 is only a starting size; the list grows as pages are added.
            mPages = new ArrayList<BookPageInfo>(2);
            for (int i = 0; i < mBookInfo.units.size(); i++) {
                BookUnitInfo info = mBookInfo.units.get(i);
                // Units with null pages are skipped: if only units 0 and 2 have pages,
                // mUnitCountList becomes [0, 2] and mPages holds their pages back to back.
                if (info != null && info.pages != null) {
                    mUnitCountList.add(i);
                    for (BookPageInfo page : info.pages) {
                        mPages.add(page);
                    }
                }
            }
        } else {
            ToastUtil.showAppToast(mActivity, "教程文件缺失，请确认教材完整性");
            mActivity.finish();
        }
    }

    public ArrayList<BookPageInfo> getPages() {
        return mPages;
    }

    public void onTouch(View v, int x, int y) {
        try {
            // Touches do nothing while the page is locked.
            if (isLock()) {
                return;
            }
            // Every touch first removes the previous highlight.
            hideFrame();
            // While a translation label shows, a touch only schedules its hiding 300 ms later and
            // plays nothing; the next touch after that is hit-tested.
            if (tv.getVisibility() == View.VISIBLE) {
                mHandler.sendEmptyMessageDelayed(0, 300);
                return;
            }
            if (mCurPage == null || mCurPage.buttons == null) {
                return;
            }
            for (int i = 0; i < mCurPage.buttons.size(); i++) {
                BookBtnInfo btn = mCurPage.buttons.get(i);
                try {
                    // location holds "x,y,width,height" in page coordinates; "10,20,30,40" gives
                    // Rect(10, 20, 40, 60), which contains the touch (25, 50). A malformed entry
                    // throws, is printed, and the loop goes on to the next button.
                    String[] pos = btn.location.split(",");
                    float pos_x = Float.valueOf(pos[0]);
                    float pos_y = Float.valueOf(pos[1]);
                    float width = Float.valueOf(pos[2]);
                    float height = Float.valueOf(pos[3]);
                    Rect rect = new Rect((int) pos_x, (int) pos_y, (int) (pos_x + width), (int) (pos_y + height));
                    // The first button whose rectangle contains the touch wins; later overlapping
                    // buttons are never checked.
                    if (rect.contains(x, y)) {
                        // The counter is updated before mCurBtnIndex changes, so it compares
                        // against the previous hit.
                        statisticsPressCount(i);
                        showFrame(pos_x, pos_y, width, height);
                        mCurBtnIndex = i;
                        if (mBookInfo.isEnglish()) {
                            // Repeated presses on the same button alternate between English and the Chinese translation
                            if (mPressSingleCount % 2 != 0) {
                                // Count 0 plays English, count 1 shows the Chinese label and plays
                                // cnvoice, count 2 is English again.
                                showPopuwindow(pos_x, pos_y, btn.cnword);
                                mPlayManager.playAssets(btn.cnvoice);
                            } else {
                                mPlayManager.playAssets(btn.envoice);

                            }
                        } else {
                            mPlayManager.playAssets(btn.voice);

                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showDialog(String title, String content) {
        showDialog(title, content, null);
    }

    /**
     * paths is null for dialogs that have no audio.
     */
    private void showDialog(String title, String content, String paths) {
        Intent intent = new Intent(mActivity, JiexiActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("paths", paths);
        mActivity.startActivity(intent);
    }

    private void showNormalDialog(String msg) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(mActivity);
        normalDialog.setMessage(msg);
        normalDialog.create().show();
    }


    /**
     * Looks up the platform "status_bar_height" dimension and returns 0 when no such resource is
     * found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void showPopuwindow(float x, float y, String cnword) {
        // Drops any pending hide so it cannot cut off this label.
        mHandler.removeMessages(0);
        tv.setText(cnword);
        tv.setVisibility(View.VISIBLE);
        // The label starts offset upward by its own Y plus the status bar height, so it slides in
        // from the top of the screen over 600 ms and stays at its layout position.
        TranslateAnimation anime = new TranslateAnimation(0, 0, -(tv.getY() + getStatusBarHeight()), 0);
        anime.setDuration(600);
        anime.setFillAfter(true);
        tv.startAnimation(anime);
    }


    private void statisticsPressCount(int index) {
        if (mCurBtnIndex == index) {
            mPressSingleCount++;
        } else {
            mPressSingleCount = 0;
        }
    }

    /**
     * Unregisters the receiver if one was created and stops playback; exceptions are printed
     * rather than thrown.
     */
    public void exit() {
        try {

            if (myReceiver != null) {
                mActivity.unregisterReceiver(myReceiver);
            }
            mPlayManager.exit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
