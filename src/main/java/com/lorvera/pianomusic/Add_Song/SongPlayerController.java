/*
 * Wires the song player's two buttons. The add button sets AppConfig.mode to 0 and opens
 * Records_Window for a result with request code 0. loadSong takes the picked URI and swaps in a
 * new MediaPlayer. The Play/Pause button toggles that player. The player is the only state, and
 * the click handler and loadSong share it.
 */
package com.lorvera.pianomusic.Add_Song;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.lorvera.pianomusic.AppConfig;
import com.lorvera.pianomusic.R;
import com.lorvera.pianomusic.Records_Window;

/**
 * The song player's controls: "Add Song" picks a recording in Records_Window (request code 0),
 * and the Play/Pause button plays and pauses the song that was loaded.
 */
public class SongPlayerController {

    private final Activity activity;
    private final Button playPauseButton;
    /**
     * Null until loadSong succeeds, and null again if MediaPlayer.create can't open a URI; while
     * it is null the Play/Pause button does nothing.
     */
    private MediaPlayer mediaPlayer = null;

    private SongPlayerController(final Activity activity, View controls) {
        this.activity = activity;
        controls.findViewById(R.id.add_song).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 makes Records_Window return the tapped recording instead of playing it,
                // so it must be set before the window is started.
                AppConfig.mode = 0;
                activity.startActivityForResult(new Intent(activity, Records_Window.class), 0);
            }
        });
        playPauseButton = controls.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to play until a song is loaded.
                if (mediaPlayer == null) return;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                // Reads isPlaying after the call rather than flipping the old label, so the text
                // follows the player's actual state.
                playPauseButton.setText(mediaPlayer.isPlaying() ? "Pause" : "Play");
            }
        });
    }

    public static SongPlayerController create(Activity activity, View controls) {
        return new SongPlayerController(activity, controls);
    }

    /** Releases the song loaded before and prepares the new one. */
    public void loadSong(String uri) {
        // The old player is released before it is replaced, so its native resources are freed.
        if (mediaPlayer != null) mediaPlayer.release();
        // MediaPlayer.create prepares synchronously and returns null when the URI can't be opened.
        mediaPlayer = MediaPlayer.create(activity, Uri.parse(uri));
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the song the player stops by itself, so the label must go back
                    // to Play here.
                    playPauseButton.setText("Play");
                }
            });
        }
        // Set even when create failed, so a Pause label left from the previous song doesn't
        // remain.
        playPauseButton.setText("Play");
    }
}
