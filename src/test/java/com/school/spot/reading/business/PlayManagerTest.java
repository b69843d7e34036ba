/*
 * Checks how PlayManager resolves and queues voices. Asset paths are looked up under the book's
 * voice folder, several paths in one call play one after another, and exit cuts the queue. The
 * second test installs a media info provider to capture the file-system sources handed to the
 * player.
 */
package com.school.spot.reading.business;

import com.school.spot.reading.SpotTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PlayManagerTest extends SpotTestSupport {

    @Test
    public void voicesAreTakenFromTheBookVoiceFolderAndPlayInTurn() {
        PlayManager player = new PlayManager(app);
        player.playAssets("voice/u1_ex.mp3");
        player.playAssets("u2_ex.mp3");
        // already under book/: looked for at book/book/voice, so nothing plays
        player.playAssets("book/voice/u3_ex.mp3");
        assertEquals(Arrays.asList(voice("u1_ex"), voice("u2_ex")), played);

        played.clear();
        // Paths given in one call form a queue: the second starts only after the first completes,
        // which the 150 ms idle allows.
        player.playAssets("u1_gr1.mp3", "voice/u1_gr2.mp3");
        idle(150);
        assertEquals(Arrays.asList(voice("u1_gr1"), voice("u1_gr2")), played);

        // exit drops what was still to come
        played.clear();
        player.playAssets("u1_gr1.mp3", "u2_gr.mp3");
        // The first voice has already started when exit runs, so only the queued one is dropped.
        player.exit();
        idle(150);
        assertEquals(Arrays.asList(voice("u1_gr1")), played);
    }

    @Test
    public void filePathsPlayInTurnFromTheFileSystem() {
        final List<DataSource> sources = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                sources.add(source);
                // Every source reports 100 ms of media and no preparation delay, so both finish
                // within the 250 ms idle and the list shows the order they were set.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        new PlayManager(app).play("/sdcard/a.mp3", "/sdcard/b.mp3");
        idle(250);
        assertEquals(Arrays.asList(DataSource.toDataSource("/sdcard/a.mp3"),
                DataSource.toDataSource("/sdcard/b.mp3")), sources);
    }
}
