/*
 * Robolectric tests of recording. The shadow AudioRecord gets a source that hands out the samples
 * in fed once and silence after that, so each saved WAV must hold exactly those samples. record
 * drives one start/stop cycle through the record button and waits first for the timer and then for
 * the save toast. slowRead makes the first silent read after stop block for 2 s, so stop is
 * handled while a read is in progress. Saved files are found in PianoNew by their Record_ prefix
 * and checked field by field in the header.
 */
package com.lorvera.pianomusic;

import static com.lorvera.pianomusic.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Environment;
import android.os.Parcel;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /** The samples that the microphone gives once; it is silent after them. */
    private volatile short[] fed;
    /** Set at stop: the microphone's next read then takes 2 s, longer than a timer tick. */
    private volatile boolean slowRead;
    /**
     * A concurrent set, because recorders are added from whichever thread builds them; the size
     * check at the end expects one per recording.
     */
    private final Set<AudioRecord> recorders = ConcurrentHashMap.newKeySet();

    @Before
    public void feedMicrophone() {
        // RecordStore.save refuses when storage is not mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSourceProvider(recorder -> {
            recorders.add(recorder);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                    short[] samples = fed;
                    // Clearing the batch as it is taken means each batch is returned once and
                    // later reads give 0 samples.
                    fed = new short[0];
                    // Only the first silent read after slowRead is set sleeps; the flag is cleared
                    // before the sleep so that later reads return at once.
                    if (slowRead && samples.length == 0) {
                        slowRead = false;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException cancelled) {
                            // Restores the interrupt flag so the reading thread can still see that
                            // it was interrupted.
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Copies the batch at the requested offset and returns its length, which is 0
                    // on silent reads.
                    System.arraycopy(samples, 0, buffer, offset, samples.length);
                    return samples.length;
                }
            };
        });
    }

    /** A microphone that can't be had, as when the record permission is not granted. */
    @Implements(AudioRecord.class)
    public static class UnavailableMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // A positive minimum buffer size, so only native_setup's ERROR makes the recorder
            // unusable.
            return 640;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask,
                                   int channelIndexMask, int audioFormat, int bufferSize, int[] session,
                                   Parcel attribution, long nativeRecord, int maxSharedAudioHistoryMs,
                                   int halInputFlags) {
            // ERROR leaves the AudioRecord uninitialized, as happens when the microphone can't be
            // had.
            return AudioRecord.ERROR;
        }
    }

    private static File[] savedRecordings() {
        File[] files = RecordStore.folder("PianoNew").listFiles((dir, name) -> name.startsWith("Record_"));
        Arrays.sort(files);
        return files;
    }

    private static short[] wavSamples(File file) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals(1, wav.getShort(22)); // mono
        // The test recorder writes 8000 Hz; the byte rate 16000 is 8000 * blockAlign, where
        // blockAlign is 16 / 8 = 2.
        assertEquals(8000, wav.getInt(24));
        assertEquals(16000, wav.getInt(28));
        assertEquals(16, wav.getShort(34));
        // The data size at byte 40 divided by 2 bytes a sample, e.g. 10 bytes for the five samples
        // of the first recording.
        short[] samples = new short[wav.getInt(40) / 2];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        return samples;
    }

    private void record(Main_Activity activity, short[] samples) throws InterruptedException {
        ImageButton button = activity.findViewById(R.id.record);
        TextView time = activity.findViewById(R.id.mpRecTime);
        fed = samples;
        button.performClick();
        assertEquals(R.drawable.nrecactive, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("Recording Started.!", ShadowToast.getTextOfLatestToast());
        // One timer second gives the recording thread time to read the fed samples.
        waitFor(() -> "00:01".equals(time.getText().toString()));
        // Set after the samples were read, so the 2 s sleep falls on the next silent read, longer
        // than a timer tick, while stop is handled.
        slowRead = true;
        button.performClick();
        assertEquals(R.drawable.nrec, shadowOf(button.getDrawable()).getCreatedFromResId());
        waitFor(() -> "File saved successfully !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recordButtonKeepsEachRecordingAsWav() throws Exception {
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // The extremes check that the little-endian conversion keeps the sign and the full 16-bit
        // range.
        short[] first = {1000, -1000, Short.MAX_VALUE, Short.MIN_VALUE, 5};
        short[] second = {7, 8, 9};

        record(activity, first);
        assertEquals(1, savedRecordings().length);
        assertArrayEquals(first, wavSamples(savedRecordings()[0]));

        record(activity, second);
        File[] saved = savedRecordings();
        assertEquals(2, saved.length);
        assertArrayEquals(first, wavSamples(saved[0]));
        assertArrayEquals(second, wavSamples(saved[1]));
        // Two recordings made two AudioRecords, one per start.
        assertEquals(2, recorders.size());
        for (AudioRecord recorder : recorders) {
            // Each recorder was released after its stop, which leaves it uninitialized.
            assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
        }
    }

    @Test
    public void startingAgainRightAfterStopKeepsTheStoppedRecording() throws Exception {
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        ImageButton button = activity.findViewById(R.id.record);
        fed = new short[]{1, 2, 3};
        button.performClick();
        waitFor(() -> "00:01".equals(((TextView) activity.findViewById(R.id.mpRecTime)).getText().toString()));
        // Stops without slowRead and records again at once, so the first stop's save can still be
        // running when the second recording starts.
        button.performClick();
        record(activity, new short[]{4, 5});
        // The stopped recording and the new one must both end up saved.
        waitFor(() -> savedRecordings().length == 2);
    }

    @Test
    @Config(shadows = UnavailableMicrophone.class)
    public void recordingWithoutMicrophoneShowsTheErrorAndDoesNotCrash() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on a background thread is caught here instead of ending the run, so the
        // test can assert that there was none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
            activity.findViewById(R.id.record).performClick();
            waitFor(() -> "Errors where detected while saving.!".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(crash.get());
        } finally {
            // The earlier handler is restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void toBytesTakesOnlyTheSamplesRead() {
        // Two of the three samples: 1 becomes {1, 0} and -2 (0xFFFE) becomes {-2, -1}, low byte
        // first; the third sample is left out.
        assertArrayEquals(new byte[]{1, 0, -2, -1}, AudioUtils.toBytes(new short[]{1, -2, 3}, 2));
    }

    @Test
    public void saveFailsWhenStorageIsNotMounted() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RecordStore store = new RecordStore();
        File wave = new File(store.createOutputPath("PianoNew", "input"));
        // Two bytes make the file non-empty, so only the unmounted storage can make save return
        // false.
        Files.write(wave.toPath(), new byte[]{1, 2});
        assertFalse(store.save(wave.getPath()));
    }
}
