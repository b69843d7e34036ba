/*
 * Shows one vocabulary word of a textbook unit at a time, with the English above the Chinese.
 * Buttons step back and forth, play the word's audio or look the word up online. initParameter
 * checks the "index" extra against BookManager's book and splits that unit's word string into
 * alternating English and Chinese entries. mIndex picks a pair, updateContent reads that pair into
 * mCurEnContent and mCurCnContent, and updateData copies them to the two TextViews. If the data
 * cannot be used, EmptyTipActivity opens and this screen finishes.
 */
package com.school.spot.reading.activity.word;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.activity.EmptyTipActivity;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.bean.book.BookUnitInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.custom.BasePlayActivity;

public class WordDetailsActivity extends BasePlayActivity
{
    /**
     * This counts pairs, not array slots: pair n uses mContents[2n] for English and
     * mContents[2n+1] for Chinese.
     */
    private int    mIndex = 0;
    private String[] mContents;
    private BookUnitInfo  mUnitInfo;
    private TextView tvContentEN;
    private TextView tvContentCN;

    private String mCurEnContent;
    private String mCurCnContent;

    @Override
    public int getLayoutID()
    {
        return R.layout.activity_word_details;
    }

    @Override
    protected void initParameter()
    {
        super.initParameter();
        // -1 is the default when no "index" extra was sent. It is rejected, as are a missing book,
        // a null units list, an index out of range or an empty word string.
        int index = getIntent().getIntExtra("index", -1);
        BookInfo bookInfo=BookManager.getInstance().getBooks();
        if (index == -1 || bookInfo == null || bookInfo.units==null || index>= bookInfo.units.size()
        || TextUtils.isEmpty(bookInfo.units.get(index).unit_word))
        {
            startActivity(new Intent(this, EmptyTipActivity.class));
            finish();
        }
        else
        {
            mUnitInfo = bookInfo.units.get(index);
            // For example, "apple,X,cat,Y" splits into four entries, which is two pairs.
            mContents = mUnitInfo.unit_word.split(",");
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        setViewsListener(R.id.ait_back);
        tvContentEN = (TextView)findViewById(R.id.word_content_en);
        tvContentCN = (TextView)findViewById(R.id.word_content_cn);
        updateContent();
        setViewsListener(R.id.word_play, R.id.word_play_record, R.id.word_last, R.id.word_next);
    }

    private void updateContent()
    {
        // If mContents is null because initParameter rejected the data, or the pair is incomplete,
        // the catch leaves both strings empty.
        try
        {
            mCurEnContent = mContents[mIndex * 2];
            mCurCnContent = mContents[mIndex * 2 + 1];
        }
        catch (Exception e)
        {
            mCurEnContent = "";
            mCurCnContent = "";
        }
        updateData();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.ait_back)
        {
            finish();
        }
        if (v.getId() == R.id.word_last)
        {
            last();
        }
        else if (v.getId() == R.id.word_next)
        {
            next();
        }
        else if (v.getId() == R.id.word_play)
        {
            play();
        }
        else if (v.getId() == R.id.word_play_record)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://cn.bing.com/dict/" + mCurEnContent)));
        }
    }

    private void last()
    {
        mPlayManager.exit();
        // Stepping back from pair 0 wraps to the last full pair; for example, 5 entries give 5/2-1
        // = 1.
        if (--mIndex < 0)
        {
            mIndex = mContents.length / 2 - 1;
        }
        updateContent();
    }

    private void next()
    {
        mPlayManager.exit();
        if (++mIndex >= (mContents.length / 2))
        {
            mIndex = 0;
        }
        updateContent();
    }

    @Override
    protected void loadData()
    {
        super.loadData();
        updateData();
    }

    private void play()
    {
        if (!TextUtils.isEmpty(mCurEnContent))
        {
            // The audio is looked up by the English word, so "apple" plays "apple.mp3".
            mPlayManager.playAssets(mCurEnContent + ".mp3");
        }
    }

    private void updateData()
    {
        // Empty strings leave the previous text on screen instead of clearing it.
        if (!TextUtils.isEmpty(mCurEnContent) && !TextUtils.isEmpty(mCurCnContent))
        {
            tvContentCN.setText(mCurCnContent);
            tvContentEN.setText(mCurEnContent);
        }
    }
}
