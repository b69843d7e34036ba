/*
 * Goes from the home screen's usage button to the unit grid, then opens a unit with grammar and
 * one without. It checks the grammar text, the grammar voice and the empty tip.
 */
package com.school.spot.reading.activity.use;

import android.content.Intent;
import android.widget.GridView;

import com.school.spot.reading.R;
import com.school.spot.reading.SpotTestSupport;
import com.school.spot.reading.activity.EmptyTipActivity;

import org.junit.Test;

import java.util.Arrays;

import lannelix.en.jj3q.three.down.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UseListActivityTest extends SpotTestSupport {

    @Test
    public void usageListShowsAUnitsGrammarWithVoiceAndAnEmptyOneOpensTheEmptyTip() {
        MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(home, R.id.main_use);
        UseListActivity list = follow(home, UseListActivity.class);
        idle(0);
        GridView icons = (GridView) list.findViewById(R.id.gridView);
        assertEquals(3, icons.getAdapter().getCount());

        icons.performItemClick(null, 1, 1);
        UseDetailsActivity details = follow(list, UseDetailsActivity.class);
        // The second unit's grammar is shown with two leading tabs, and its grammar voice plays
        // without any click; the 300 ms idle lets it be recorded.
        assertEquals("\t\tI have a ... 我有一只……", text(details, R.id.content));
        idle(300);
        assertEquals(Arrays.asList(voice("u2_gr")), played);

        // the third unit has no grammar
        icons.performItemClick(null, 2, 2);
        details = follow(list, UseDetailsActivity.class);
        // With no grammar, the details screen finishes at once and opens EmptyTipActivity instead;
        // a tap on that tip's layout closes it.
        assertTrue(details.isFinishing());
        EmptyTipActivity tip = follow(details, EmptyTipActivity.class);
        click(tip, R.id.layout);
        assertTrue(tip.isFinishing());
    }
}
