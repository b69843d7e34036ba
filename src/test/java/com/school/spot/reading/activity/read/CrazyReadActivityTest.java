/*
 * Opens the crazy-read grid the way the home screen does, picks the second unit and steps its
 * sentence cards forward and back. It then checks that the two voices of the shown sentence play
 * in turn.
 */
package com.school.spot.reading.activity.read;

import android.content.Intent;
import android.widget.GridView;

import com.school.spot.reading.R;
import com.school.spot.reading.SpotTestSupport;

import org.junit.Test;

import java.util.Arrays;

import lannelix.en.jj3q.three.down.utils.Constants;

import static org.junit.Assert.assertEquals;

public class CrazyReadActivityTest extends SpotTestSupport {

    @Test
    public void crazyReadLoadsTheBookAndStepsThroughAUnitsSentences() {
        // as the home screen opens it, before any book is loaded
        Intent intent = new Intent(app, CrazyReadActivity.class);
        // No book is set yet, so the grid loads it from this path before its three cells can
        // appear; idle(0) runs the queued work.
        intent.putExtra("path", Constants.PATH_FILE);
        CrazyReadActivity grid = start(CrazyReadActivity.class, intent);
        idle(0);
        GridView cells = (GridView) grid.findViewById(R.id.gridView);
        assertEquals(3, cells.getAdapter().getCount());
        // Position 1 is the second unit.
        cells.performItemClick(null, 1, 1);

        CrazyReadDetailsActivity read = follow(grid, CrazyReadDetailsActivity.class);
        assertEquals("I have a cat.", text(read, R.id.word_content_en));
        assertEquals("我有一只猫。", text(read, R.id.word_content_cn));
        click(read, R.id.word_next);
        assertEquals("I have a dog.", text(read, R.id.word_content_en));
        // The unit has two sentences, so a second next wraps back to the first, and last from
        // there wraps round to the second.
        click(read, R.id.word_next);
        assertEquals("我有一只猫。", text(read, R.id.word_content_cn));
        click(read, R.id.word_last);
        assertEquals("我有一只狗。", text(read, R.id.word_content_cn));

        // Play sounds the shown sentence's English voice and then its Chinese one; the 150 ms idle
        // gives the first time to end so the second starts.
        click(read, R.id.word_play);
        idle(150);
        assertEquals(Arrays.asList(voice("u2_p3_2_en"), voice("u2_p3_2_cn")), played);
    }
}
