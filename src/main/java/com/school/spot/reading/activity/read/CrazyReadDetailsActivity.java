/*
 * Steps through every word button of one unit, showing its English and Chinese text and playing
 * its audio on request. loadData gathers all buttons from all pages of the chosen unit into mList.
 * mIndex picks the current entry, and updateData copies that entry into btnInfo and the two text
 * views. Last and next wrap around the ends of the list and stop any playing audio first. Playback
 * uses mPlayManager from BasePlayActivity, and slow playback runs only on Android M and later.
 */
package com.school.spot.reading.activity.read;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.bean.book.BookBtnInfo;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.bean.book.BookUnitInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.custom.BasePlayActivity;
import com.school.spot.reading.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CrazyReadDetailsActivity extends BasePlayActivity {

    private TextView tvContentEN;
    private TextView tvContentCN;

    /**
     * Entry currently on screen, set by updateData and read by play and playslow; it stays null
     * until the first update.
     */
    private BookBtnInfo btnInfo;

    private static String TAG = "CrazyReadDetailsActivity";
    /**
     * Unit to show, taken from the grid's "index" extra; it defaults to 0 when the extra is
     * absent.
     */
    private int mCrazyIndex = 0;
    private List<BookBtnInfo> mList = new ArrayList<>(2);

    /**
     * Position in mList of the entry on screen.
     */
    private int mIndex = 0;

    @Override
    public int getLayoutID() {
        return R.layout.activity_crazy_read_details;
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        mCrazyIndex = getIntent().getIntExtra("index", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setViewsListener(R.id.ait_back);
        tvContentEN = (TextView) findViewById(R.id.word_content_en);
        tvContentCN = (TextView) findViewById(R.id.word_content_cn);

        setViewsListener(R.id.word_play, R.id.word_play_slow, R.id.word_last, R.id.word_next);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int viewId = v.getId();
        if (viewId == R.id.ait_back) {
            finish();
        }

        // After finish on back, this chain still runs, but the back id matches none of its
        // branches.
        if (viewId == R.id.word_last) {
            last();
        } else if (viewId == R.id.word_next) {
            next();
        } else if (viewId == R.id.word_play) {
            play();
        } else if (viewId == R.id.word_play_slow) {
            playslow();
        }
    }

    private void last() {
        // Playback is stopped before moving so the previous clip does not keep playing over the
        // new entry.
        mPlayManager.exit();
        mIndex--;
        if (mIndex < 0) {
            // Wraps backward: with 4 entries, moving back from 0 lands on 3.
            mIndex = mList.size() - 1;
        }
        updateData();
    }

    private void next() {
        mPlayManager.exit();
        mIndex++;
        if (mIndex >= mList.size()) {
            // Wraps forward: with 4 entries, moving on from 3 lands on 0.
            mIndex = 0;
        }
        updateData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        BookInfo bookInfo = BookManager.getInstance().getBooks();
        if (bookInfo == null) {
            ToastUtil.showAppToast(CrazyReadDetailsActivity.this, "教材读取失败");
            finish();
            return;
        }

        mList.clear();
        // An index beyond the unit count leaves mList empty, which leads to the "empty" toast
        // below.
        if (bookInfo.units != null && bookInfo.units.size() > mCrazyIndex) {
            BookUnitInfo unitInfo = bookInfo.units.get(mCrazyIndex);
            if (unitInfo != null && unitInfo.pages != null && unitInfo.pages.size() != 0) {
                // Buttons are flattened in page order, then button order, and null pages or button
                // lists are skipped. Example: pages with 2 and 3 buttons give 5 entries, and entry
                // 2 is the first button of the second page.
                for (BookPageInfo pageInfo : unitInfo.pages) {
                    if (pageInfo != null && pageInfo.buttons != null && pageInfo.buttons.size() != 0) {
                        for (BookBtnInfo btnInfo : pageInfo.buttons) {
                            mList.add(btnInfo);
                        }
                    }
                }
            }
        }

        if (mList.size() == 0) {
            ToastUtil.showAppToast(CrazyReadDetailsActivity.this, "数据为空");
            finish();
        }

        updateData();
    }

    private void play() {
        if (btnInfo != null) {
            // Both the English and the Chinese voice of the current entry go to the play manager
            // in one call.
            mPlayManager.playAssets(btnInfo.envoice, btnInfo.cnvoice);
        }
    }

    private void playslow() {
        // Below API level 23 the slow-play button does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (btnInfo != null) {
                mPlayManager.playAssetsSlow(btnInfo.envoice);
            }
        }
    }

    private void updateData() {
        // When mIndex is out of range, btnInfo and the text views keep their previous values.
        if (mIndex < mList.size()) {
            btnInfo = mList.get(mIndex);

            if (btnInfo != null) {
                tvContentCN.setText(btnInfo.cnword);
                tvContentEN.setText(btnInfo.enword);
            }
        }

    }
}
