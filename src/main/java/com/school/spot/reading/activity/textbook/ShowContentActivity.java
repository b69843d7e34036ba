/*
 * Shows a page's buttons as rows of Chinese and English words and plays each button's Chinese
 * clip, then its English clip, in turn. The row being played is highlighted and scrolled into
 * view. loadData takes the page from a serialized intent extra, fills the adapter and starts
 * playback. Each completion advances mPlayAllIndex and calls play again until the last English
 * clip ends and the activity finishes. mPlayAllIndex is shared by playback, scrolling and the
 * adapter's highlight.
 */
package com.school.spot.reading.activity.textbook;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.school.spot.reading.R;
import com.school.spot.reading.bean.book.BookBtnInfo;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.custom.CommonAdapter;
import com.school.spot.reading.custom.ViewHolder;
import com.school.spot.reading.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

public class ShowContentActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {


    private MyAdapter myAdapter;
    private ListView mListView;
    private MediaPlayer mPlayer;
    private BookPageInfo mCurPage;
    /**
     * Playback cursor with two clips per button: even values are the Chinese clip and odd values
     * the English clip of button index/2, so for 3 buttons it runs from 0 to 5.
     */
    private int mPlayAllIndex = 0;

    @Override
    public int getLayoutID() {
        return R.layout.activity_show_content;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setViewsListener(R.id.ait_back);

        mListView = (ListView) findViewById(R.id.listView);
        // The adapter starts with no data; loadData supplies the button list.
        myAdapter = new MyAdapter(this, null, R.layout.layout_show_content_item);
        mListView.setAdapter(myAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ait_back:
                finish();
                break;
        }
    }

    /**
     * Plays one clip from the book asset folder. With isAll true, this activity is registered as
     * the completion listener so the next clip follows; otherwise the clip plays alone. An empty
     * path returns before the player is touched.
     */
    private void play(String path, boolean isAll) {
        if (TextUtils.isEmpty(path)) return;

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }

        if (!isAll) {
            mPlayAllIndex = 0;
        }
        // Refreshes the highlight and scroll before loading the clip, so the row moves even if
        // loading then fails.
        updateCurItem();
        try {
            // Stop and reset put a reused player back into the idle state that setDataSource
            // needs.
            mPlayer.stop();
            mPlayer.reset();
            String asset_path = "book" + "/" + path;
            AssetFileDescriptor afdescripter = getAssets().openFd(asset_path);
            mPlayer.setDataSource(afdescripter.getFileDescriptor(),
                    afdescripter.getStartOffset(),
                    afdescripter.getLength());
            afdescripter.close();
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(isAll ? this : null);
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateCurItem() {
        myAdapter.notifyDataSetChanged();
        // There are two cursor steps per row, so cursor 5 scrolls to row 2.
        setListViewPos(mPlayAllIndex / 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mCurPage = null;
    }

    @Override
    protected void loadData() {
        super.loadData();

        mCurPage = (BookPageInfo) getIntent().getSerializableExtra("page");
        // A missing page or an empty button list shows a toast and closes the screen.
        if (mCurPage == null || mCurPage.buttons == null || mCurPage.buttons.size() <= 0) {
            finish();
            ToastUtil.showAppToast(this, "本模块没有内容");
            return;
        }

        myAdapter.setData(mCurPage.buttons);
        try {
            // mPlayAllIndex is still 0 here, so playback begins with the first button's Chinese
            // clip.
            String path = mCurPage.buttons.get(mPlayAllIndex).cnvoice;
            play(path, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //跳到ListView的某一个位置
    private void setListViewPos(int pos) {
        // smoothScrollToPosition exists from API 8; older versions jump to the row with
        // setSelection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mListView.smoothScrollToPosition(pos);
        } else {
            mListView.setSelection(pos);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // The player is released on each completion, and play creates a fresh one for the next
            // clip.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
            // The last clip is index size*2-1; for 3 buttons, finishing index 5 gives 5 <= 5 and
            // the activity closes.
            if (mCurPage == null || mCurPage.buttons == null || mCurPage.buttons.size() * 2 - 1 <= mPlayAllIndex) {
                //如果播放到最后一个播放按钮
                finish();
                return;
            }
            mPlayAllIndex++;
            // For example, a cursor of 4 after the increment selects button 2 and its Chinese
            // clip.
            BookBtnInfo btnInfo = mCurPage.buttons.get(mPlayAllIndex / 2);
            //偶数播放中文，奇数播放英文
            play(mPlayAllIndex % 2 == 0 ? btnInfo.cnvoice : btnInfo.envoice, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    class MyAdapter extends CommonAdapter<BookBtnInfo> {

        public MyAdapter(Context context, List<BookBtnInfo> list, int layoutId) {
            super(context, list, layoutId);
        }

        /**
         * Rows are rebound on each notifyDataSetChanged from updateCurItem, so the green
         * background follows the cursor.
         */
        @Override
        public void convert(ViewHolder holder, BookBtnInfo item) {
            holder.setText(R.id.content_id, holder.getPosition() + ". ");
            holder.setText(R.id.content_ch, item.cnword);
            holder.setText(R.id.content_en, item.enword);
            // 如果播放游标等于列表游标，则改变背景色。
            if (mPlayAllIndex / 2 == holder.getPosition()) {
                holder.getView(R.id.layout).setBackgroundResource(R.color.green01);
            } else {
                holder.getView(R.id.layout).setBackgroundResource(R.color.transparent);
            }
        }
    }

}
