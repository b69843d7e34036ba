/*
 * Shows one image tile per unit of the current book, and selecting a tile opens
 * CrazyReadDetailsActivity for that unit. If BookManager already holds a book, the tiles are built
 * at once. Otherwise InitConfigManager reads the book from the "path" extra, and its success
 * callback builds the tiles. mList is both the tile source and the adapter's data, and updateUnit
 * refills it. Any failure to get a book or its units shows a toast and closes the screen.
 */
package com.school.spot.reading.activity.read;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.school.spot.reading.R;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.business.InitConfigManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.custom.CommonAdapter;
import com.school.spot.reading.custom.ViewHolder;
import com.school.spot.reading.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CrazyReadActivity extends BaseActivity {

    private GridView mGridView;
    private MyAdapter myAdapter;
    private InitConfigManager mConfigManager;

    /**
     * Tile images in unit order: entry i is shown for unit i. The array length caps the grid at 20
     * tiles however many units the book has.
     */
    private int[] mDrawableId = {
            R.drawable.crazy_01,
            R.drawable.crazy_02,
            R.drawable.crazy_03,
            R.drawable.crazy_04,
            R.drawable.crazy_05,
            R.drawable.crazy_06,
            R.drawable.crazy_07,
            R.drawable.crazy_08,
            R.drawable.crazy_09,
            R.drawable.crazy_10,
            R.drawable.crazy_11,
            R.drawable.crazy_12,
            R.drawable.crazy_13,
            R.drawable.crazy_14,
            R.drawable.crazy_15,
            R.drawable.crazy_16,
            R.drawable.crazy_17,
            R.drawable.crazy_18,
            R.drawable.crazy_19,
            R.drawable.crazy_20};

    /**
     * Drawable resource ids backing the grid. It is the same list handed to the adapter, so
     * updateUnit clears and refills it in place.
     */
    private ArrayList<Integer> mList = new ArrayList<>(2);

    @Override
    public int getLayoutID() {
        return R.layout.activity_crazy_read;
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        // loadData uses this manager to read the book file when BookManager has no book yet.
        mConfigManager = new InitConfigManager();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setViewsListener(R.id.ait_back);
        myAdapter = new MyAdapter(this, mList, R.layout.layout_user_list_item);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(myAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned book is not used; navigation depends only on the tapped position.
                BookManager.getInstance().getBooks();

                Intent intent = new Intent(CrazyReadActivity.this, CrazyReadDetailsActivity.class);
                // Tile positions match unit indexes because mList is filled from unit 0 upward,
                // and the details screen uses this value to pick units[index].
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();

        // A book already loaded elsewhere is reused, and the file at "path" is not read again.
        if (BookManager.getInstance().getBooks() != null) {
            updateUnit();
            return;
        }

        String path = getIntent().getStringExtra("path");
        // Without a path there is nothing to load, so the screen closes at once.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showAppToast(CrazyReadActivity.this, "教材读取失败");
            CrazyReadActivity.this.finish();
            return;
        }

        mConfigManager.startReadConfig(path, new InitConfigManager.IReadConfigCallback() {
            @Override
            public void onSuccess() {
                // Tiles are built only after the config has been read, since updateUnit relies on
                // BookManager's book.
                updateUnit();
            }

            @Override
            public void onError() {
                finish();
                ToastUtil.showAppToast(CrazyReadActivity.this, "读取教程文件失败，请确认教材是否存在");
            }
        });
    }

    /**
     * Builds the tile list from the current book, or closes the screen when the book has no units.
     */
    private void updateUnit() {
        BookInfo bookInfo = BookManager.getInstance().getBooks();
        if (bookInfo == null || bookInfo.units == null || bookInfo.units.size() <= 0) {
            ToastUtil.showAppToast(CrazyReadActivity.this, "教材读取失败");
            finish();
            return;
        }

        // Example: a book with 25 units gives 20 tiles, and a book with 3 units gives 3.
        int size = Math.min(bookInfo.units.size(), mDrawableId.length);
        // Clearing first keeps a second call from adding the tiles twice.
        mList.clear();
        for (int i = 0; i < size; i++) {
            mList.add(mDrawableId[i]);
        }

        myAdapter.setData(mList);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        BookInfo bookInfo = BookManager.getInstance().getBooks();
        // While no book is loaded, every click, including back, only shows the toast.
        if (bookInfo == null) {
            ToastUtil.showAppToast(CrazyReadActivity.this, "教材读取失败");
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.ait_back) {
            finish();
        } else {
            // Any other clicked view opens the details screen without an "index" extra, so the
            // details screen falls back to unit 0.
            startActivity(new Intent(CrazyReadActivity.this, CrazyReadDetailsActivity.class));
        }
    }

    class MyAdapter extends CommonAdapter<Integer> {
        public MyAdapter(Context context, List<Integer> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(final ViewHolder holder, Integer item) {
            // The item is a drawable resource id taken from mDrawableId.
            holder.setImageResource(R.id.icon, item);
        }
    }
}
