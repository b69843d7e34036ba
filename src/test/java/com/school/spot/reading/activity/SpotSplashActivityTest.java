/*
 * Drives the splash screen into the unit list, and from a unit row into the page pager, checking
 * the loaded book, the list rows and the page shown. Both tests begin at openBook(true) and walk
 * forward through follow. The book the splash puts into the BookManager singleton is therefore
 * what the later screens read.
 */
package com.school.spot.reading.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.SpotTestSupport;
import com.school.spot.reading.business.BookManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SpotSplashActivityTest extends SpotTestSupport {

    @Test
    public void splashLoadsTheBookAndOpensTheUnitList() {
        // By the time the splash has finished itself, the book is already set on BookManager.
        SpotSplashActivity splash = openBook(true);
        assertTrue(splash.isFinishing());
        assertEquals("Sample English Book", BookManager.getInstance().getBooks().book_name);

        UnitActivity units = follow(splash, UnitActivity.class);
        ListView list = (ListView) units.findViewById(R.id.listView);
        // The sample book has three units, so the list has three rows; row 2 is the third unit,
        // shown with its number and title.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3. Unit 3 Colours", ((TextView) row(list, 2).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aUnitOpensThePagerAtItsFirstPageWithItsImage() throws Exception {
        UnitActivity units = follow(openBook(true), UnitActivity.class);
        ListView list = (ListView) units.findViewById(R.id.listView);
        // Asks the adapter for a fresh row rather than a child of the ListView, so a row can be
        // clicked whether or not the list has laid it out.
        row(list, 1).findViewById(R.id.layout).performClick();

        // unit 2 starts after the two pages of unit 1
        MainActivity main = follow(units, MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        // the page shown is the fragment whose view sits where the pager is scrolled to
        MainFragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment && fragment.getView().getLeft() == pager.getScrollX()) {
                shown = (MainFragment) fragment;
            }
        }
        // Pager item 2 is the first page of unit 2, the book's third page image.
        assertEquals("book/image/p3.png", shown.getArguments().getString("path"));
        ImageView image = (ImageView) shown.getView().findViewById(R.id.image);
        // The drawable need not be set at once, so this polls up to 200 times, sleeping 10 ms and
        // pumping the looper each round, about two seconds at most.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertNotNull(image.getDrawable());
    }

    /**
     * Passing null as the view to reuse makes the adapter inflate a new row each time.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
