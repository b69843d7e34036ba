/*
 * Shows a grid of unit icons for a textbook and opens UseDetailsActivity with the grammar text and
 * audio of the tapped unit. The book comes from the BookManager singleton if it is already loaded.
 * Otherwise InitConfigManager reads the config named by the path extra and calls back on success
 * or error. Both routes end in updateUnit, which trims the icon list to the number of units,
 * capped by the nine drawables.
 */
package com.school.spot.reading.activity.use;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.school.spot.reading.R;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.bean.book.BookUnitInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.business.InitConfigManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.custom.CommonAdapter;
import com.school.spot.reading.custom.ViewHolder;
import com.school.spot.reading.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UseListActivity extends BaseActivity {

    /**
     * Fixed pool of unit icons; there are nine, so at most nine units get a cell.
     */
    private int[] mDrawableId = new int[]{R.drawable.use_01, R.drawable.use_02, R.drawable.use_03, R.drawable.use_04, R.drawable.use_05, R.drawable.use_06, R.drawable.use_07, R.drawable.use_08, R.drawable.use_09};
    /**
     * Backing list handed to the adapter; initParameter fills it with every icon, and updateUnit
     * refills it.
     */
    private ArrayList<Integer> mList = new ArrayList<Integer>(2);

    private InitConfigManager mConfigManager;

    private GridView mGridView;
    private MyAdapter myAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_use_list;
    }


    @Override
    protected void initParameter() {
        super.initParameter();


        mConfigManager = new InitConfigManager();

        for (int id : mDrawableId) {
            mList.add(id);
        }

    }

    @Override
    protected void loadData() {
        super.loadData();

        // An already loaded book is reused without reading the config again.
        if (BookManager.getInstance().getBooks() != null) {
            updateUnit();
            return;
        }

        String configName = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(configName)) {
            ToastUtil.showAppToast(this, "教材读取失败");
            finish();
            return;
        }

        // onSuccess relies on BookManager now holding the book, since updateUnit reads it from
        // there.
        mConfigManager.startReadConfig(configName, new InitConfigManager.IReadConfigCallback() {
            @Override
            public void onSuccess() {
                updateUnit();
            }

            @Override
            public void onError() {
                finish();
                ToastUtil.showAppToast(UseListActivity.this, "读取教程文件失败，请确认教材是否存在");
            }
        });
    }

    /**
     * Needs myAdapter from initViews to exist. A missing book or an empty unit list shows a toast
     * and finishes.
     */
    private void updateUnit() {
        BookInfo bookInfo = BookManager.getInstance().getBooks();
        if (bookInfo == null || bookInfo.units == null || bookInfo.units.size() <= 0) {
            ToastUtil.showAppToast(this, "教材读取失败");
            finish();
            return;
        }
        // For 5 units this gives 5 icons; for 12 units the count stops at 9.
        int count = Math.min(bookInfo.units.size(), mDrawableId.length);
        mList.clear();
        for (int i = 0; i < count; i++) {
            mList.add(mDrawableId[i]);
        }
        myAdapter.setData(mList);
    }

    @Override
    protected void initViews() {
        super.initViews();

        myAdapter = new MyAdapter(this, mList, R.layout.layout_user_list_item);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(myAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                BookInfo bookInfo = BookManager.getInstance().getBooks();
                // Cells map to units by position; a position past the end of the unit list is
                // ignored.
                if (bookInfo == null || bookInfo.units == null || position >= bookInfo.units.size()) {
                    return;
                }
                BookUnitInfo unitInfo = bookInfo.units.get(position);
                Intent intent = new Intent(UseListActivity.this, UseDetailsActivity.class);
                // The unit's grammar text and its comma-separated voice paths become the content
                // and paths extras that UseDetailsActivity reads.
                intent.putExtra("content", unitInfo.unit_grammar);
                intent.putExtra("paths", unitInfo.unit_grvoice);
                startActivity(intent);
            }
        });
    }


    class MyAdapter extends CommonAdapter<Integer> {

        public MyAdapter(Context context, List<Integer> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Integer drawable) {
            holder.setImageResource(R.id.icon, drawable);
        }
    }
}
