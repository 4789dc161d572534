/*
 * Shows the saved recordings in a plain ListView and handles a tap according to AppConfig.mode,
 * which the opener sets before starting it. Mode 0 hands the file's URI back to the caller and
 * closes the window; any other value plays the file in place. The file array and the list entries
 * share indexes, so a tap position picks the file directly. Only one player exists at a time: it
 * is released before each new one and when the window is destroyed.
 */
package com.lorvera.pianomusic;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the saved recordings. A tap plays the recording in mode 1, and returns it as "song_uri" in
 * mode 0.
 */
public class Records_Window extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Package-visible; RecordsWindowTest reads it to check what is playing.
     */
    MediaPlayer mediaPlayer = null;
    private File[] recordings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder that Main_Activity's RecordTask records into.
        recordings = RecordStore.folder("PianoNew").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only names with the prefix that RecordStore.save gives are listed, so other
                // files in the folder are left out.
                return name.startsWith(RecordStore.SAVED_PREFIX);
            }
        });
        // listFiles returns null when the folder can't be read; an empty array then gives an empty
        // list.
        if (recordings == null) recordings = new File[0];
        // Saved names carry a fixed-width timestamp, so sorting puts them oldest first, e.g.
        // ..._10-00-00-000 before ..._10-00-05-000.
        Arrays.sort(recordings);
        String[] names = new String[recordings.length];
        for (int i = 0; i < recordings.length; i++) {
            names[i] = recordings[i].getName();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uri uri = Uri.fromFile(recordings[position]);
        if (AppConfig.mode == 0) {
            setResult(RESULT_OK, new Intent().putExtra("song_uri", uri.toString()));
            finish();
            return;
        }
        // Stops any recording still playing from an earlier tap before starting the next one.
        releasePlayer();
        mediaPlayer = MediaPlayer.create(this, uri);
        // create returns null for a file it can't open; then nothing plays.
        if (mediaPlayer != null) mediaPlayer.start();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
