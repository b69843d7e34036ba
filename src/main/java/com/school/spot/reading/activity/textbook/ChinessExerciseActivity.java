/*
 * Runs a listening drill: it plays a word's English audio, the learner types the word, and a tip
 * can reveal the Chinese. The page arrives as a serialized "page" extra, and its buttons are
 * copied into mList and shuffled. Each updatePage hides the Chinese text and posts playback of the
 * current entry after one second through mHandler. next clears the input and moves on until the
 * drill limit, and entries without English audio are skipped automatically. onDestroy drops
 * pending posts and stops the player.
 */
package com.school.spot.reading.activity.textbook;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.bean.book.BookBtnInfo;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.business.PlayManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listening drill over one page's buttons in random order. It ends once mIndex reaches MAX or
 * the page's button count.
 */
public class ChinessExerciseActivity extends BaseActivity {
    private BookPageInfo mCurPage;
    /**
     * Shuffled copy of the page's buttons; shuffling the copy leaves the page's own list in its
     * original order.
     */
    private List<BookBtnInfo> mList;
    private int mIndex = 0;
    private TextView tvCNContent;
    private EditText etENContent;
    PlayManager mPlayManager;
    /**
     * Posts the delayed playback; onDestroy removes anything still pending.
     */
    private Handler mHandler = new Handler();

    /**
     * The drill length is at most 5 items, fewer on a page with fewer buttons.
     */
    private static final int MAX = 5;

    @Override
    public int getLayoutID() {
        return R.layout.activity_chiness_exercise;
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        mPlayManager = new PlayManager(this);

        mCurPage = (BookPageInfo) getIntent().getSerializableExtra("page");
        // On this early exit mList stays null, and every later use of mList checks for null first.
        if (mCurPage == null || mCurPage.buttons == null || mCurPage.buttons.size() <= 0) {
            ToastUtil.showAppToast(this, "本页无朗读");
            finish();
            return;
        }

        mList = new ArrayList<>(2);
        mList.addAll(mCurPage.buttons);
        // Items come in a fresh random order on every launch.
        Collections.shuffle(mList);
    }

    private void play() {
        if (mList != null && mIndex < mList.size()) {
            if (!TextUtils.isEmpty(mList.get(mIndex).envoice)) {
                // Entries without English audio are skipped through next, which can also end the
                // drill if the limit is reached.
                mPlayManager.playAssets(mList.get(mIndex).envoice);
            } else {
                next();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending posts stops a queued play from starting after the screen is gone, and
        // exit then stops any audio already playing.
        mHandler.removeCallbacksAndMessages(null);
        mPlayManager.exit();
    }

    private void updatePage() {
        if (mList != null) {
            // The one-second delay comes before each item's audio.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 1000);

            // The Chinese hint is hidden again for each new item until the tip button is tapped.
            tvCNContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvCNContent = (TextView) findViewById(R.id.exercise_content);
        etENContent = (EditText) findViewById(R.id.exercise_english);
        updatePage();
        setViewsListener(R.id.exercise_close, R.id.exercise_reListener, R.id.exercise_next, R.id.exercise_tip);
    }

    private void next() {
        mIndex++;
        // Example: a page with 3 buttons ends when mIndex reaches 3, and a page with 8 ends when
        // it reaches 5.
        if (mIndex >= MAX || (mList != null && mIndex >= mList.size())) {
            ToastUtil.showAppToast(this, "听力练习结束");
            finish();
            return;
        }
        // The previous answer is cleared before the next item plays.
        etENContent.setText("");
        updatePage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();

        if (viewId == R.id.exercise_next) {
            next();
        } else if (viewId == R.id.exercise_close) {
            finish();
        } else if (viewId == R.id.exercise_reListener) {
            play();
        } else if (viewId == R.id.exercise_tip) {
            tvCNContent.setVisibility(View.VISIBLE);
            // The tip shows the Chinese word of the item currently playing.
            if (mList != null && mIndex < mList.size()) {
                tvCNContent.setText(mList.get(mIndex).cnword);
            }
        }
    }
}
