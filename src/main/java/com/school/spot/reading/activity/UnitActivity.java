/*
 * Lists the loaded book's units and, when a row is tapped, opens MainActivity at that unit's first
 * page. The unit list comes from BookManager's cached book. If it cannot be obtained, the screen
 * shows a toast and closes without setting up the list. Each row's click listener works out a flat
 * page index by adding up the page counts of all earlier units, then passes that index as the
 * "index" extra.
 */
package com.school.spot.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.school.spot.reading.R;
import com.school.spot.reading.bean.book.BookUnitInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.custom.CommonAdapter;
import com.school.spot.reading.custom.ViewHolder;
import com.school.spot.reading.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UnitActivity extends BaseActivity implements Runnable {

    public static boolean isLock = true;
    private ArrayList<BookUnitInfo> mUnits;
    private ListView mListView;
    private MyAdapter myAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_unit;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setViewsListener(R.id.ait_back);
        // Any exception thrown while fetching the book is printed and leaves mUnits null, so the
        // null check below handles it like a missing unit list.
        try {
            mUnits = BookManager.getInstance().getBooks().units;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mUnits == null) {
            ToastUtil.showAppToast(UnitActivity.this, "单元数据读取失败");
            // The adapter is never created on this path, so the list view stays empty until the
            // activity closes.
            finish();
        } else {
            mListView = (ListView) findViewById(R.id.listView);
            myAdapter = new MyAdapter(UnitActivity.this, mUnits, R.layout.layout_unit_item);
            mListView.setAdapter(myAdapter);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back control is handled here; anything else goes no further than the base
        // class.
        super.onClick(v);

        int viewId = v.getId();
        if (viewId == R.id.ait_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void run() {

    }

    class MyAdapter extends CommonAdapter<BookUnitInfo> {

        public MyAdapter(Context context, List<BookUnitInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(final ViewHolder holder, BookUnitInfo item) {
            // Row labels are 1-based, so position 0 shows "1. " followed by the unit title.
            holder.setText(R.id.content, holder.getPosition() + 1 + ". " + item.unit_title);
            holder.setOnClickListener(R.id.layout, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Start index of this unit = total page count of all preceding units
                    int index = 0;
                    // Example: units with 3 pages, null pages and 4 pages; tapping the third row
                    // (position 2) adds 3 + 0 and sends index 3. The size bound stops the loop if
                    // the position exceeds the list.
                    for (int i = 0; i < mUnits.size() && i < holder.getPosition(); i++){
                        BookUnitInfo unitInfo = mUnits.get(i);
                        if (unitInfo.pages != null){
                            index += unitInfo.pages.size();
                        }
                    }

                    Intent intent = new Intent(UnitActivity.this, MainActivity.class);
                    // MainActivity receives a page position counted across the whole book, not
                    // within the unit.
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            });
        }
    }
}
