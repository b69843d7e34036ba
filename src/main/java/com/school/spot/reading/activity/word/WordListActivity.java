/*
 * Shows a grid of unit pictures for the current textbook and opens WordDetailsActivity for the
 * unit that is tapped. loadData uses the book BookManager already holds; otherwise it asks
 * InitConfigManager to read the configuration and continues in the success callback. updateUnit
 * fills mList with one drawable per unit, capped at the 20 entries of mDrawableId, and hands the
 * list to the adapter. A grid position is passed on unchanged as the "index" extra, so picture n
 * stands for unit n. A missing or empty book ends the screen with a toast.
 */
package com.school.spot.reading.activity.word;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.school.spot.reading.R;
import com.school.spot.reading.activity.EmptyTipActivity;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.business.InitConfigManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.custom.CommonAdapter;
import com.school.spot.reading.custom.ViewHolder;
import com.school.spot.reading.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WordListActivity extends BaseActivity
{
    private GridView        mGridView;
    private InitConfigManager mConfigManager;

    @Override
    public int getLayoutID()
    {
        return R.layout.activity_word_list;
    }

    @Override
    protected void initParameter()
    {
        super.initParameter();
        mConfigManager = new InitConfigManager();
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        setViewsListener(R.id.ait_back);
        // mList and mDrawableId are field initializers, so they already exist here even though
        // they are declared further down.
        myAdapter = new MyAdapter(this, mList, R.layout.layout_user_list_item);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(myAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The book is checked again when a tile is tapped; without it the empty-tip screen
                // opens instead of the details screen.
                if (BookManager.getInstance().getBooks() != null)
                {
                    Intent intent = new Intent(WordListActivity.this, WordDetailsActivity.class);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
                else
                {
                    startActivity(new Intent(WordListActivity.this, EmptyTipActivity.class));
                }
            }
        });
    }

    private void updateUnit()
    {
        BookInfo bookInfo = BookManager.getInstance().getBooks();
        if (bookInfo == null || bookInfo.units == null || bookInfo.units.size() <= 0)
        {
            ToastUtil.showAppToast(this, "教材读取失败");
            finish();
        }
        else
        {
            // Units past the twentieth get no tile and cannot be opened; for example, 25 units
            // show 20 tiles and 8 units show 8.
            int size = Math.min(bookInfo.units.size(),mDrawableId.length);
            // The list is cleared first so that a repeated call does not add a second set of
            // tiles.
            mList.clear();
            for (int i = 0; i < size; i++)
            {
                mList.add(mDrawableId[i]);
            }
            myAdapter.setData(mList);
        }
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
    }

    @Override
    protected void loadData()
    {
        super.loadData();
        BookInfo bookInfo = BookManager.getInstance().getBooks();
        if (bookInfo != null)
        {
            updateUnit();
        }
        else
        {
            // The grid is filled only when onSuccess runs updateUnit; until then it stays empty.
            mConfigManager.startReadConfig(new InitConfigManager.IReadConfigCallback()
            {
                @Override
                public void onSuccess()
                {
                    updateUnit();
                }

                @Override
                public void onError()
                {
                    // When the configuration cannot be read, the screen ends and a toast reports
                    // the failed read.
                    finish();
                    ToastUtil.showAppToast(WordListActivity.this, "读取教程文件失败，请确认教材是否存在");
                }
            });
        }
    }

    private int[] mDrawableId = { R.drawable.word_01, R.drawable.word_02, R.drawable.word_03, R.drawable.word_04, R.drawable.word_05, R.drawable.word_06,
                R.drawable.word_07, R.drawable.word_08, R.drawable.word_09, R.drawable.word_10, R.drawable.word_11, R.drawable.word_12,
                R.drawable.word_13, R.drawable.word_14, R.drawable.word_15, R.drawable.word_16, R.drawable.word_17, R.drawable.word_18,
                R.drawable.word_19, R.drawable.word_20 };

    private MyAdapter myAdapter;
    /**
     * This list is shared with myAdapter; each element is the drawable resource ID for one unit
     * tile.
     */
    private ArrayList<Integer> mList = new ArrayList<Integer>(2);

    class MyAdapter extends CommonAdapter<Integer>
    {
        public MyAdapter(Context context, List<Integer> mList, int layoutId)
        {
            super(context, mList, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Integer drawableId)
        {
            // A tile shows only the unit's picture, set on the icon view of the item layout.
            holder.setImageResource(R.id.icon, drawableId);
        }
    }

}
