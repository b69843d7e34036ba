/*
 * Pages a textbook in a ViewPager, with one MainFragment per page from SpotReadManager.
 * instantiateItem creates or reuses the fragment for a position and attaches it to the
 * FragmentManager without a container. It then puts the fragment's view into the pager itself and
 * returns that view as the page key, so isViewFromObject compares by identity. destroyItem undoes
 * both steps and drops the cached fragment.
 */
package com.school.spot.reading.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.school.spot.reading.activity.MainFragment;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.business.SpotReadManager;

import java.util.ArrayList;

public class MainAdapter extends PagerAdapter {
    ArrayList<BookPageInfo> mList;
    /**
     * Holds live fragments keyed by page position; an entry exists only between instantiateItem
     * and destroyItem for that position.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private FragmentManager fragmentManager;

    public MainAdapter(FragmentManager fg, SpotReadManager spotReadManager) {
        if (spotReadManager.getPages() != null) {
            mList = spotReadManager.getPages();
        }
        // With no pages the adapter reports a count of 0 instead of failing.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        this.fragmentManager = fg;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            container.removeView(fragment.getView());
            fragments.remove(position);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // The page image path is placed under "book/"; for example, page_image "p1.jpg"
            // becomes "book/p1.jpg".
            String path = "book/" + mList.get(position).page_image;
            Bundle mBundle = new Bundle();
            mBundle.putString("path", path);
            fragment = new MainFragment();
            fragment.setArguments(mBundle);
            fragments.append(position, fragment);
        }
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, fragment.getClass().getSimpleName());
            ft.commit();
            // Runs the add at once so the fragment's view exists before getView() is used below.
            fragmentManager.executePendingTransactions();
        }

        // A cached fragment's view may still be in the pager, and adding a view that already has a
        // parent throws.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment.getView();
    }
}
