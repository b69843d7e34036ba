/*
 * Hosts the book reader: a ViewPager of page fragments from MainAdapter, plus a shared
 * SpotReadManager that receives page changes, taps and menu actions. initParameter maps the screen
 * onto the book's design size (BookManager's begin size, or 1080x1520) and stores the ratios in
 * static fields, which MainFragment later overwrites with the measured image size. Taps on the
 * pager are converted back into design coordinates before they reach the manager. The manager is
 * exited on pause, resumed on resume, and released on destroy, when its static reference is also
 * cleared.
 */
package com.school.spot.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.school.spot.reading.R;
import com.school.spot.reading.adapter.MainAdapter;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.business.SpotReadManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.StatusBarUtils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private ViewPager mViewPager;
    private ArrayList<BookPageInfo> mList = new ArrayList<>();
    /**
     * Static so MainFragment can push updated scale factors to it; it is null after onDestroy, so
     * other code may use it only while this activity is alive.
     */
    public static SpotReadManager mSpotReadManager;
    private MainAdapter mMainAdapter;
    /**
     * Design size of a book page in pixels; replaced in initParameter when BookManager reports a
     * nonzero begin size.
     */
    public static float sWidth = 1080;
    public static float sHeight = 1520;
    private int mWidth;
    private int mHeight;
    /**
     * Screen pixels per design pixel; dividing a touch position by these gives design coordinates.
     */
    public static float mScaleWidth, mScaleHeight;
    private float mTouchX, mTouchY;
    private long mTouchTime;

    @Override
    public int getLayoutID() {
        return R.layout.activity_main1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        mWidth = getWindowManager().getDefaultDisplay().getWidth();
        mHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The status bar height is subtracted so the vertical scale covers only the area below the
        // bar.
        int result = StatusBarUtils.getBarHeight(MainActivity.this);
        mHeight -= result;
        System.out.println("===>width = " + mWidth + "  height = " + mHeight+" result = "+result);
        sWidth = BookManager.getInstance().getBeginWidth() != 0 ? BookManager.getInstance().getBeginWidth() : (int)sWidth;
        sHeight = BookManager.getInstance().getBeginHeight() != 0 ? BookManager.getInstance().getBeginHeight() : (int)sHeight;

        // Example: a 1080x1920 display with a 72 px bar gives a height of 1848; with the default
        // 1080x1520 design size the scales are 1.0 and about 1.216.
        mScaleWidth = mWidth / sWidth;
        mScaleHeight = mHeight / sHeight;
        mSpotReadManager = new SpotReadManager(this, mScaleWidth, mScaleHeight);
        mMainAdapter = new MainAdapter(getSupportFragmentManager(), mSpotReadManager);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.unit_index);
        setViewsListener(R.id.ait_back);
        initPagerView();

        // The starting page comes from the "index" extra, default 0; the manager is set first so
        // it matches the page the pager then shows.
        int index = getIntent().getIntExtra("index", 0);
        mSpotReadManager.setCurPager(index);
        mViewPager.setCurrentItem(index);
        setViewsListener(R.id.main_lock,R.id.tvPlayAll,R.id.tvWrite,R.id.tvMainpoint,R.id.tvJiexi,R.id.tvHuigu,R.id.main_menu);
    }

    private void initPagerView() {
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mViewPager.setAdapter(mMainAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll movement hides the manager's frame so it does not stay drawn over the
                // page being left.
                if (mSpotReadManager != null) {
                    mSpotReadManager.hideFrame();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mSpotReadManager != null) {
                    mSpotReadManager.hideFrame();
                    mSpotReadManager.setCurPager(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //判断是否为点击事件
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchX = event.getX();
                        mTouchY = event.getY();
                        mTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        float curX = event.getX();
                        float curY = event.getY();
                        long time = System.currentTimeMillis() - mTouchTime;
                        // A touch counts as a tap only if it lasts under 1500 ms and moves less
                        // than 10 px on each axis. Example: with scales 1.0 and 1.216, a tap at
                        // (540, 760) reaches the manager as (540, 625).
                        if (time < 1500 && Math.abs(curX - mTouchX) < 10 && Math.abs(curY - mTouchY) < 10) {
                            int x = (int)(curX / mScaleWidth);
                            int y = (int)(curY / mScaleHeight);
                            mSpotReadManager.onTouch(v, x, y);
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping keeps working
                // alongside tap detection.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.main_lock) {
            // The lock button only sends the action_do_pay broadcast; this activity does not wait
            // for any reply.
            sendBroadcast(new Intent("action_do_pay"));
        } else if(id == R.id.ait_back) {
            finish();
        } else if(id == R.id.unit_index) {
            finish();
        } else if(id == R.id.tvPlayAll) {
            // Each menu button forwards a fixed label string to the manager's menu method.
            mSpotReadManager.menu("播放全部");
        } else if(id == R.id.tvWrite) {
            mSpotReadManager.menu("单词训练");
        } else if(id == R.id.tvMainpoint) {
            mSpotReadManager.menu("语法");
        } else if(id == R.id.tvJiexi) {
            mSpotReadManager.menu("讲解");
        } else if(id == R.id.tvHuigu) {
            mSpotReadManager.menu("复习");
        } else if(id == R.id.main_menu) {
            mSpotReadManager.showMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check guards against the static reference having already been cleared by
        // onDestroy.
        if (mSpotReadManager != null) {
            mSpotReadManager.exit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSpotReadManager != null) {
            mSpotReadManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exit runs before the static reference is dropped; Glide's memory cache is then cleared
        // to free bitmaps loaded by the page fragments.
        mSpotReadManager.exit();
        mSpotReadManager = null;
        Glide.get(this).clearMemory();
    }

    /**
     * Creates one MainFragment per position, with that position as the "index" argument; its count
     * is the size of mList.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            Fragment fragment = Fragment.instantiate(MainActivity.this, MainFragment.class.getName());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }
}
