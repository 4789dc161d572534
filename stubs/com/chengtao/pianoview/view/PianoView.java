// Stand-in for the piano-view library (no registry serves it): a keyboard of several octaves,
// wider than the screen, that plays each key's own note. No sample files exist, so each key's
// sound is a short tone at its pitch (equal temperament, A4 = 440 Hz), written as a WAV file in the
// cache directory and loaded into a SoundPool off the UI thread, once, when the view is first laid out.
package com.chengtao.pianoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import d.a.a.b.b_2;

public class PianoView extends View {

    private static final int OCTAVES = 4;
    /** The lowest octave's number: the keyboard starts at C3. */
    private static final int FIRST_OCTAVE = 3;
    private static final int WHITE_KEY_DP = 40;
    private static final int PRESSED_COLOR = Color.rgb(255, 152, 0);
    /** The notes of the white keys, and the white key that each black key follows. */
    private static final int[] WHITE_NOTES = {0, 2, 4, 5, 7, 9, 11};
    private static final int[] BLACK_AFTER_WHITE = {0, 1, 3, 4, 5};
    private static final int SAMPLE_RATE = 22050;

    /** All white keys, then all black keys, so that black keys are drawn over white ones. */
    private final List<b_2> keys = new ArrayList<>();
    private final SparseArray<b_2> keysByPointer = new SparseArray<>();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private final int whiteKeyWidth;
    private int maxStreams = 1;
    private SoundPool soundPool;
    private Thread loader;
    private d.a.a.c.c_2 pianoListener;
    private d.a.a.c.b_2 loadListener;

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int group = 0; group < OCTAVES; group++) {
            for (int i = 0; i < WHITE_NOTES.length; i++) {
                keys.add(new b_2(b_2.c_2.WHITE, b_2.d_2.values()[WHITE_NOTES[i]], group, i));
            }
        }
        for (int group = 0; group < OCTAVES; group++) {
            for (int i = 0; i < BLACK_AFTER_WHITE.length; i++) {
                keys.add(new b_2(b_2.c_2.BLACK, b_2.d_2.values()[WHITE_NOTES[BLACK_AFTER_WHITE[i]] + 1], group, i));
            }
        }
        whiteKeyWidth = Math.round(WHITE_KEY_DP * getResources().getDisplayMetrics().density);
    }

    public void setSoundPollMaxStream(int max) {
        maxStreams = max;
    }

    public void setPianoListener(d.a.a.c.c_2 listener) {
        pianoListener = listener;
    }

    /** Not kept: nothing here starts auto-play, so the listener is never called. */
    public void setAutoPlayListener(d.a.a.c.a listener) {
    }

    public void setLoadAudioListener(d.a.a.c.b_2 listener) {
        loadListener = listener;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getPianoWidth() {
        return OCTAVES * WHITE_NOTES.length * whiteKeyWidth;
    }

    /** Scrolls to the seek bar's progress: 0 shows the left end, 100 the right end. */
    public void m(int progress) {
        scrollTo(Math.max(0, getPianoWidth() - getLayoutWidth()) * progress / 100, 0);
    }

    /** Releases the sounds and stops a load that is still running. */
    public void l() {
        if (loader != null) loader.interrupt();
        if (soundPool != null) soundPool.release();
        soundPool = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int blackWidth = whiteKeyWidth * 3 / 5;
        for (b_2 key : keys) {
            int white = key.group * WHITE_NOTES.length + (key.type == b_2.c_2.WHITE
                    ? key.positionOfGroup : BLACK_AFTER_WHITE[key.positionOfGroup] + 1);
            if (key.type == b_2.c_2.WHITE) {
                key.area.set(white * whiteKeyWidth, 0, (white + 1) * whiteKeyWidth, h);
            } else {
                key.area.set(white * whiteKeyWidth - blackWidth / 2, 0, white * whiteKeyWidth + blackWidth / 2, h * 3 / 5);
            }
        }
        if (loader == null) {
            loadSounds();
            ui.post(pianoListener::a);
        }
    }

    private void loadSounds() {
        loadListener.c();
        soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
        final SoundPool pool = soundPool;
        final File dir = getContext().getCacheDir();
        loader = new Thread(() -> {
            try {
                for (int i = 0; i < keys.size(); i++) {
                    if (Thread.currentThread().isInterrupted()) return;
                    b_2 key = keys.get(i);
                    File wav = new File(dir, "piano_key_" + i + ".wav");
                    writeTone(wav, 440 * Math.pow(2, (12 * (FIRST_OCTAVE + 1 + key.group) + key.voice.ordinal() - 69) / 12.0));
                    key.soundId = pool.load(wav.getPath(), 1);
                    if (key.soundId == 0) throw new IOException("Cannot load " + wav);
                    final int percent = (i + 1) * 100 / keys.size();
                    onUi(() -> loadListener.g(percent));
                }
                onUi(loadListener::f);
            } catch (IOException e) {
                onUi(() -> loadListener.d(e));
            }
        });
        loader.start();
    }

    /** Runs on the UI thread, unless the sounds have been released by then. */
    private void onUi(Runnable runnable) {
        ui.post(() -> {
            if (soundPool != null) runnable.run();
        });
    }

    /** Half a second of a fading sine tone, as a 16-bit mono PCM WAV file. */
    private static void writeTone(File file, double frequency) throws IOException {
        int samples = SAMPLE_RATE / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            double fade = 1 - (double) i / samples;
            wav.putShort((short) (12000 * fade * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }

    /** The key at a point of the whole keyboard: a black key where it covers a white one. */
    private b_2 keyAt(int x, int y) {
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (keys.get(i).area.contains(x, y)) return keys.get(i);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int pointer = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                b_2 key = keyAt((int) event.getX(index) + getScrollX(), (int) event.getY(index));
                if (key == null) break;
                key.pressed = true;
                keysByPointer.put(pointer, key);
                if (soundPool != null) soundPool.play(key.soundId, 1, 1, 1, 0, 1);
                pianoListener.b(key.type, key.voice, key.group, key.positionOfGroup);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                key = keysByPointer.get(pointer);
                keysByPointer.remove(pointer);
                if (key != null) key.pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                for (b_2 each : keys) each.pressed = false;
                keysByPointer.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (b_2 key : keys) {
            boolean white = key.type == b_2.c_2.WHITE;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(key.pressed ? PRESSED_COLOR : white ? Color.WHITE : Color.BLACK);
            canvas.drawRect(key.area, paint);
            if (white) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(key.area, paint);
            }
        }
    }
}
