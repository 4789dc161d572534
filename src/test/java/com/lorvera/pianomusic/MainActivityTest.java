/*
 * Robolectric tests of Main_Activity's screen and keyboard, run with native graphics so that key
 * colours can be read from drawn pixels. startLoaded waits for the background sound load to finish
 * by polling until the loading dialog closes. Tests that touch keys need this, since a key's sound
 * id is only set once its WAV is written and loaded. Sound checks read the PianoView's SoundPool
 * through its shadow and compare played paths against the cache file each key index is written to.
 */
package com.lorvera.pianomusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chengtao.pianoview.view.PianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The colour PianoView fills a pressed key with.
     */
    private static final int PRESSED = Color.rgb(255, 152, 0);
    /**
     * Built but not yet created, so each test decides when setup runs; loadFailureShowsToast
     * plants a folder in the cache first.
     */
    private final ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class);

    /** Idles the main looper until the condition holds, letting background threads run meanwhile. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart, which is about 10 s. Sleeping lets the loader
        // thread work, and idling runs the callbacks it posted to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Main_Activity startLoaded() throws InterruptedException {
        Main_Activity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog is taken right after setup; waiting for it to close is what marks the load as
        // finished.
        waitFor(() -> !dialog.isShowing());
        return activity;
    }

    private static String keySound(Main_Activity activity, int index) {
        // The name PianoView writes key index i to: the 28 white keys take 0 to 27 and the black
        // keys 28 onward.
        return new File(activity.getCacheDir(), "piano_key_" + index + ".wav").getPath();
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event in view coordinates; PianoView adds its own scroll offset to x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int pixel(View view, int x, int y) {
        // Draws the whole view into a bitmap so that the colour at one point can be checked.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void startShowsTheScreenInLandscape() {
        Main_Activity activity = controller.setup().get();
        assertTrue(activity.findViewById(R.id.pv) instanceof PianoView);
        assertEquals("Volume", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.mpRecTime)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nfiles).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.song_player_controls).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The song config asset is read without an error.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            // Any other message under this tag fails the test and shows that message.
            assertTrue(item.msg, item.msg.startsWith("progress:"));
        }
    }

    @Test
    public void loadingDialogTakesProgressAndIsDismissed() throws InterruptedException {
        startLoaded();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Piano Keyboard", shadowOf(dialog).getTitle().toString());
        // PianoView reports (i + 1) * 100 / 48 for key i, which reaches 100 only after the 48th
        // and last key is loaded.
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(item -> item.msg.equals("progress:100")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadFailureShowsToast() throws InterruptedException {
        // A folder where the first key's sound should be written makes the write fail.
        assertTrue(new File(controller.get().getCacheDir(), "piano_key_0.wav").mkdirs());
        controller.setup();
        // FileOutputStream can't open a directory, so the loader's IOException goes to the load
        // listener's error callback.
        waitFor(() -> "Loading Error Please Try Again!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keysPlayTheirOwnNotesWhereBlackAndWhiteMeet() throws InterruptedException {
        Main_Activity activity = startLoaded();
        PianoView pv = activity.findViewById(R.id.pv);
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(pv, "soundPool"));
        // 28 white keys span the piano width, so width / 28 is one white key, e.g. 1120 / 28 = 40
        // px.
        int boundary = pv.getPianoWidth() / 28; // between the first two white keys, C and D
        // Two pixels above the bottom, below the black keys, which stop at 3/5 of the height.
        int low = pv.getHeight() - 2;
        // Low on the keyboard: the white key D, the second one (index 1).
        touch(pv, MotionEvent.ACTION_DOWN, boundary + 1, low);
        assertTrue(sounds.wasPathPlayed(keySound(activity, 1)));
        assertEquals(PRESSED, pixel(pv, boundary + 1, low));
        touch(pv, MotionEvent.ACTION_UP, boundary + 1, low);
        assertEquals(Color.WHITE, pixel(pv, boundary + 1, low));
        // High at the same place: the black key C# (index 28, after the 28 white keys) covers both.
        touch(pv, MotionEvent.ACTION_DOWN, boundary + 1, 2);
        assertTrue(sounds.wasPathPlayed(keySound(activity, 28)));
        // Also pressed left of the boundary, which shows that the black key covers part of C as
        // well.
        assertEquals(PRESSED, pixel(pv, boundary - 1, 2));
        assertFalse(sounds.wasPathPlayed(keySound(activity, 0)));
    }

    @Test
    public void seekBarSlidesTheKeyboardFromEndToEnd() throws InterruptedException {
        Main_Activity activity = startLoaded();
        PianoView pv = activity.findViewById(R.id.pv);
        SeekBar sb = activity.findViewById(R.id.sb);
        sb.setProgress(100);
        // Progress 100 scrolls by piano width minus view width, which brings the right end into
        // view.
        assertEquals(pv.getPianoWidth() - pv.getWidth(), pv.getScrollX());
        sb.setProgress(0);
        assertEquals(0, pv.getScrollX());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        Main_Activity activity = controller.setup().get();
        ((SeekBar) activity.findViewById(R.id.seekBarvolume)).setProgress(7);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume : 7", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void destroyReleasesTheSounds() throws InterruptedException {
        Main_Activity activity = startLoaded();
        PianoView pv = activity.findViewById(R.id.pv);
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(pv, "soundPool"));
        // Pause, stop and destroy run in the order the lifecycle requires.
        controller.pause().stop().destroy();
        // A touch on C (index 0) after destroy; with the sounds released it must not play.
        touch(pv, MotionEvent.ACTION_DOWN, 1, pv.getHeight() - 2);
        assertFalse(sounds.wasPathPlayed(keySound(activity, 0)));
    }
}
