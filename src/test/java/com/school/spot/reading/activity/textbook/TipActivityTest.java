/*
 * Starts the tip dialog with a title, a two-sentence content and two voice paths. It checks the
 * line layout, that the voices play in listed order, and that close finishes the activity.
 */
package com.school.spot.reading.activity.textbook;

import android.content.Intent;

import com.school.spot.reading.R;
import com.school.spot.reading.SpotTestSupport;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TipActivityTest extends SpotTestSupport {

    @Test
    public void tipShowsItsLinesIndentedPlaysItsVoicesInTurnAndCloses() {
        Intent intent = new Intent(app, TipActivity.class)
                .putExtra("title", "Tip")
                .putExtra("content", "A。B")
                .putExtra("paths", "cat.mp3,voice/dog.mp3");
        TipActivity tip = start(TipActivity.class, intent);
        idle(1000);

        assertEquals("Tip", text(tip, R.id.dialog_title));
        // The content is split after each full-width full stop, and every line gets two leading
        // tabs.
        assertEquals("\t\tA。\n\t\tB", text(tip, R.id.dialog_msg));
        // Paths are comma-separated; with or without the voice/ prefix, both resolve to the book's
        // voice files.
        assertEquals(Arrays.asList(voice("cat"), voice("dog")), played);
        click(tip, R.id.close);
        assertTrue(tip.isFinishing());
    }
}
