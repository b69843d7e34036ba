/*
 * Opens the word grid with no book loaded, picks the third unit and steps its word cards forward
 * and back. It checks the text and voice of the shown word and the view intent sent for it.
 */
package com.school.spot.reading.activity.word;

import android.content.Intent;
import android.widget.GridView;

import com.school.spot.reading.R;
import com.school.spot.reading.SpotTestSupport;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WordListActivityTest extends SpotTestSupport {

    @Test
    public void wordListLoadsTheBookAndTheCardsStepThroughAUnitsWords() {
        WordListActivity list = start(WordListActivity.class, new Intent(app, WordListActivity.class));
        idle(0);
        GridView tiles = (GridView) list.findViewById(R.id.gridView);
        assertEquals(3, tiles.getAdapter().getCount());
        // Position 2 is the third unit, whose first card is red.
        tiles.performItemClick(null, 2, 2);

        WordDetailsActivity words = follow(list, WordDetailsActivity.class);
        assertEquals("red", text(words, R.id.word_content_en));
        assertEquals("红色", text(words, R.id.word_content_cn));
        click(words, R.id.word_next);
        assertEquals("blue", text(words, R.id.word_content_en));
        click(words, R.id.word_play);
        // Play sounds only the word now on the card, blue.
        assertEquals(Arrays.asList(voice("blue")), played);
        // From blue, one last goes back to red and a second wraps round to yellow, the unit's
        // final word.
        click(words, R.id.word_last);
        click(words, R.id.word_last);
        assertEquals("yellow", text(words, R.id.word_content_en));
        assertEquals("黄色", text(words, R.id.word_content_cn));

        // The record button starts an ACTION_VIEW intent whose web address ends in the shown word.
        click(words, R.id.word_play_record);
        Intent dictionary = shadowOf(words).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dictionary.getAction());
        assertEquals("https://cn.bing.com/dict/yellow", dictionary.getDataString());
    }
}
