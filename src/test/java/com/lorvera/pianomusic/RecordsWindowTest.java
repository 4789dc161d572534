/*
 * Robolectric tests of Records_Window, opened from Main_Activity's two entry points. The files
 * button sets mode 1, so a tap plays the recording. The song player's add button sets mode 0, so a
 * tap returns the recording, and the test hands it back to the main activity to play and pause.
 * Before each test two recordings are saved through RecordStore, and each window is built from the
 * intent the main activity started.
 */
package com.lorvera.pianomusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordsWindowTest {

    private final File[] saved = new File[2];
    private Main_Activity main;

    @Before
    public void saveTwoRecordings() throws Exception {
        // Every source reports a duration of 1000 and no preparation delay, so MediaPlayer.create
        // succeeds on these small files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 2; i++) {
            RecordStore store = new RecordStore();
            String path = store.createOutputPath("PianoNew", "input");
            // Four bytes make the file non-empty, which save requires.
            Files.write(new File(path).toPath(), new byte[]{1, 2, 3, 4});
            assertTrue(store.save(path));
            // The 5 ms pause makes the two millisecond timestamps, and so the two file names,
            // differ.
            Thread.sleep(5);
        }
        File[] files = RecordStore.folder("PianoNew").listFiles();
        // Sorted by name, the saved files come oldest first, the same order in which
        // Records_Window lists them.
        Arrays.sort(files);
        System.arraycopy(files, 0, saved, 0, 2);
        main = Robolectric.buildActivity(Main_Activity.class).setup().get();
    }

    private static ListView list(Activity window) {
        // Records_Window sets a bare ListView as its content, so the list is the content frame's
        // first child.
        return (ListView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void filesButtonListsRecordingsAndPlaysTheOneTapped() {
        main.findViewById(R.id.nfiles).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Records_Window.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, AppConfig.mode);
        Records_Window window = Robolectric.buildActivity(Records_Window.class, intent).setup().get();
        assertEquals(2, list(window).getCount());
        shadowOf(list(window)).performItemClick(1);
        // The second entry is tapped, so the second saved file must be the one playing.
        assertTrue(window.mediaPlayer.isPlaying());
        assertEquals(Uri.fromFile(saved[1]), shadowOf(window.mediaPlayer).getSourceUri());
    }

    @Test
    public void songPlayerPicksARecordingAndPlaysAndPausesIt() {
        main.findViewById(R.id.add_song).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        assertEquals(0, AppConfig.mode);
        Records_Window window = Robolectric.buildActivity(Records_Window.class, request.intent).setup().get();
        shadowOf(list(window)).performItemClick(0);
        // In mode 0 the tap finishes the window with the URI instead of playing it.
        assertTrue(window.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        Intent data = shadowOf(window).getResultIntent();
        assertEquals(Uri.fromFile(saved[0]).toString(), data.getStringExtra("song_uri"));

        // Hands the result back to the main activity the way the system would, so the song player
        // gets the picked song.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        Button play = main.findViewById(R.id.play_pause);
        play.performClick();
        // The first click starts the loaded song, so the label reads Pause; the second click
        // pauses it.
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertEquals("Play", play.getText().toString());
    }
}
