/*
 * Runs a full-screen landscape piano screen that also records microphone audio to a wave file,
 * sets the music-stream volume, and shows banner and interstitial ads on the way to the records
 * screen. onCreate wires the piano view, its seek bar, the song player controls and the volume
 * bar, and it creates the static main-thread handler that postToUi needs. The record button
 * toggles the volatile recording flag. Starting a recording creates a RecordStore and a
 * RecordTask, whose background thread writes 8 kHz 16-bit mono PCM to a raw temp file until the
 * flag clears and then converts it into the output path. A timer thread for each task counts
 * seconds into recordSeconds and posts the mm:ss display through updateRecordTime. After the flag
 * clears, that timer waits on the task's latch and then posts the save to the UI thread.
 */
package com.lorvera.pianomusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chengtao.pianoview.view.PianoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.k;
import com.lorvera.pianomusic.Add_Song.SongPlayerController;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * The activity passes itself to the piano view as its piano, auto-play and load-audio listener,
 * and to sb as its change listener. The overrides with bodies drive the loading dialog and the
 * error toast.
 */
@SuppressLint("WrongConstant")
public class Main_Activity extends Activity implements d.a.a.c.c_2, d.a.a.c.a, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, d.a.a.c.b_2 {

    /**
     * Static so that RecordTask's timer thread and updateRecordTime can reach the main thread. It
     * is null until onCreate runs, so postToUi must not be called before then.
     */
    public static Handler uiHandler;

    /**
     * Queues the runnable on the main looper. Background threads use it for view updates and for
     * the save.
     */
    public static void postToUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    private PianoView pv;
    private SeekBar sb;
    /**
     * Visible layout width as a whole percentage of the full piano width. A value of 0 means it
     * has not been computed yet.
     */
    private int layoutPercent = 0;
    /**
     * Created in c and dropped in f. g writes progress to it in between, so both rely on c having
     * run first.
     */
    private ProgressDialog loadingDialog;
    /**
     * Created in onCreate. onActivityResult loads the returned song into it.
     */
    private SongPlayerController songPlayerControls;


    private SeekBar volumeSeekBar = null;
    private AudioManager audioManager = null;
    TextView volumeText;
    private ImageButton recordButton = null;
    private TextView recordTimeText = null;
    private Button filesButton;
    /**
     * The task of the latest recording. It is cancelled and replaced when a new recording starts.
     */
    private RecordTask recordTask = null;
    /**
     * Elapsed whole seconds of the current recording. The timer thread increments it while the UI
     * thread reads and resets it, so it is volatile.
     */
    public volatile int recordSeconds = 0;
    /**
     * The store handed to the latest RecordTask. When the next recording starts, its output path
     * is released, but only if that task has already saved.
     */
    private RecordStore currentRecording = null;
    /**
     * The recording thread and the timer thread both test this in their loops, so clearing it on
     * the UI thread ends both.
     */
    private volatile boolean recording = false;

    private MediaPlayer mediaPlayer = null;

    /**
     * Stops and releases the player, then drops the reference. If stop throws, the catch prints
     * the error and the field keeps the old player, so a later call tries again.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e1) {
                e1.printStackTrace();
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            } catch (StackOverflowError e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Created and configured in onCreate. showAdOrRecords and loadInterstitialAd read it.
     */
    private k interstitialAd;
    private AdView adView; // For BANNER AD

    /**
     * Both branches end on the records screen: one by calling openRecords directly, the other
     * through the listener set in onCreate, whose D override calls openRecords.
     */
    private void showAdOrRecords() {
        // Show the interstitial if it is ready, otherwise open the records screen directly.
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.j();
        } else {
            openRecords();
        }
    }

    /**
     * Called once at the end of onCreate, after the listener is attached. It builds a fresh
     * request each time it goes ahead.
     */
    private void loadInterstitialAd() {

        if (!interstitialAd.c() && !interstitialAd.b()) {
            // No ad is loading or loaded.
            com.google.android.gms.ads.e adRequest = new com.google.android.gms.ads.e.a().d();
            interstitialAd.d(adRequest);
        }
    }

    /**
     * Sets the shared AppConfig.mode to 1 before starting Records_Window. Any failure is printed,
     * and the user stays on this screen.
     */
    private void openRecords() {
        // Open the records screen
        try {
            AppConfig.mode = 1;
            Intent recordsIntent = new Intent(getApplicationContext(), Records_Window.class);
            startActivity(recordsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a() {
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, and the float cast keeps the fraction. For
     * example, 420 dpi gives 420/160 = 2.625, so -12 dp becomes -31.5 px, which onCreate truncates
     * to -31.
     */
    private float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);// 1dp = (dpi / 160)px
    }

    @Override
    public void b(d.a.a.b.b_2.c_2 type, d.a.a.b.b_2.d_2 voice,
                  int group, int positionOfGroup) {
    }

    @Override
    public void c() {
        // Non-cancelable and indeterminate, so the user waits until f dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Piano Keyboard");
        loadingDialog.setMessage("Loading Piano Assets,Please Wait...");
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();

    }

    @Override
    public void d(Exception e) {
        // Reports the failure with a toast only; the exception is neither logged nor rethrown.
        com.sdsmdg.tastytoast.d_2.a(getApplicationContext(), "Loading Error Please Try Again!", Toast.LENGTH_LONG, 3);
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
        // Dropping the reference after dismiss means the next c builds a new dialog.
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    @Override
    public void g(final int progress) {
        // Each progress value is logged at error level under the tag TAG before it is passed to
        // the dialog.
        Log.e("TAG", "progress:" + progress);
        loadingDialog.setProgress(progress);

    }

    @Override
    public void h() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK is handled. The song_uri extra is read as a string
        // and handed to the song player controls.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            songPlayerControls.loadSong(data.getStringExtra("song_uri"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Computed only while layoutPercent is 0. The integer math multiplies before dividing, so
        // the fraction survives: 540 * 100 / 1800 = 30, whereas 540 / 1800 * 100 would give 0. A
        // result of 0 lets the next click compute it again.
        if (layoutPercent == 0) {
            try {
                layoutPercent = pv.getLayoutWidth() * 100 / pv.getPianoWidth();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e1) {
                e1.printStackTrace();
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            } catch (StackOverflowError e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window changes come before setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Created before the record button gets its listener, so postToUi has a handler by the
        // time any recording can start.
        uiHandler = new Handler(Looper.getMainLooper());

        pv = findViewById(R.id.pv);
        pv.setSoundPollMaxStream(10);

        sb = findViewById(R.id.sb);
        sb.setThumbOffset((int) dpToPx(-12));


        pv.setPianoListener(this);
        pv.setAutoPlayListener(this);
        pv.setLoadAudioListener(this);
        // Only sb uses the activity's own seek bar methods; the volume bar gets its own listener
        // below.
        sb.setOnSeekBarChangeListener(this);


        try {
            // The asset stream is passed straight to d.a.a.d.e.b. A read failure is only logged,
            // and setup continues.
            d.a.a.d.e.b(getAssets().open("simple_little_star_config"));
        } catch (IOException e) {
            Log.e("TAG", e.getMessage());
        } catch (OutOfMemoryError e1) {
            e1.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e1) {
            e1.printStackTrace();
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (StackOverflowError e1) {
            e1.printStackTrace();
        }

        songPlayerControls = SongPlayerController.create(this, findViewById(R.id.song_player_controls));

        // Control Volume
        volumeSeekBar = findViewById(R.id.seekBarvolume);
        volumeText = findViewById(R.id.textView1);

        // Get the instance of AudioManager
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The bar's range matches the music stream's index range, so progress values can be passed
        // to setStreamVolume unchanged.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                volumeText.setText("Volume : " + progress);

                // Flag 0 sets the volume without showing the system volume panel. Every progress
                // change reaches the stream, since fromUser is not checked.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);

            }
        });

        recordTimeText = findViewById(R.id.mpRecTime);

        recordButton = findViewById(R.id.record);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag stops the sample loop and the timer, which then saves the
                // file. The RecordTask is left to finish on its own.
                if (recording) {
                    // Stop Recording
                    recordButton.setImageResource(R.drawable.nrec);
                    recording = false;
                    recordSeconds = 0;
                } else {
                    // Start Recording
                    recording = true;
                    // Reset before the new task starts its timer, so the display counts from zero.
                    recordSeconds = 0;

                    recordButton.setImageResource(R.drawable.nrecactive);
                    recordTimeText.setText("00:00");

                    // Stop PLayer Audio is Playing
                    stopPlayer();

                    // The previous recording's output path is released only once its own task has
                    // saved it, so a recording that is stopped but not yet saved is kept.
                    if (currentRecording != null && recordTask.saved) {
                        // Release Previous Recording
                        try {
                            // Releases only the previous output path. The store object itself is
                            // replaced just below.
                            currentRecording.release(currentRecording.getOutputPath());
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e1) {
                            e1.printStackTrace();
                        } catch (ActivityNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        } catch (StackOverflowError e1) {
                            e1.printStackTrace();
                        }
                    }

                    // A new store for each recording, so the previous task keeps its own store
                    // until it saves.
                    currentRecording = new RecordStore();

                    if (recordTask != null) {
                        try {
                            // Cancelling sets isCancelled, which ends the previous task's sample
                            // loop and, after its next sleep, its timer. Its finally block still
                            // counts down its latch, so its timer can save.
                            recordTask.cancel(true);
                            recordTask = null;
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e1) {
                            e1.printStackTrace();
                        } catch (ActivityNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        } catch (StackOverflowError e1) {
                            e1.printStackTrace();
                        }
                    }

                    // A fresh task each time, because an AsyncTask instance can execute only once.
                    recordTask = new RecordTask();
                    recordTask.execute(currentRecording);

                }
            }
        });

        filesButton = findViewById(R.id.nfiles);
        filesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdOrRecords();
            }
        });

        // ######BANNER AD ##############
        adView = findViewById(R.id.ad_view); // For Banner Ad
        com.google.android.gms.ads.e adRequest = new com.google.android.gms.ads.e.a().
                d();
        adView.b(adRequest);


        // Banner ad listener; makes the banner visible from its callback
        adView.setAdListener(new com.google.android.gms.ads.c_2() {
            @Override
            public void E(int i) {
                super.E(i);
            }

            @Override
            public void T() {
                super.T();

                adView.setVisibility(View.VISIBLE);
            }

        });

        //###### INTERSTITIAL AD LOAD #########
        interstitialAd = new k(this);
        interstitialAd.g(getString(R.string.ad_id_interstitial));
        // The listener's D override sends the user on to the records screen, the same place
        // showAdOrRecords reaches when no ad is shown.
        interstitialAd.e(new com.google.android.gms.ads.c_2() {
            @Override
            public void D() {

                openRecords();
            }
        });

        //LOAD Ad
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pv != null) {
            pv.l();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only sb calls this, since the volume bar has its own listener. Its progress is passed to
        // the piano view as is.
        pv.m(progress);
    }

    @Override
    protected void onResume() {
        // Landscape is requested on every resume unless it is already set. Requesting a different
        // orientation can make the system recreate the activity.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e1) {
                e1.printStackTrace();
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            } catch (StackOverflowError e1) {
                e1.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    // Check External Storage is Available or Not
    public static boolean isStorageMounted() {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each instance records once. doInBackground captures the samples, timerLoop counts the
     * seconds and finally saves, and the latch converted links the two.
     */
    private class RecordTask extends AsyncTask<RecordStore, Double, Void> {
        /**
         * Folder name passed to RecordStore for both the output path and the temp path.
         */
        final String folderName = "PianoNew";

        @Override
        protected Void doInBackground(RecordStore... params) {

            try {
                FileOutputStream os;
                AudioRecord audioRecorder;
                // Returning here still runs the finally block, so the latch is released.
                if (params.length == 0) return null;
                // Kept in a field so that the timer's save uses this same store.
                record = params[0];
                //hardcode 8kHz/16bit/mono

                record.setOutputPath(record.createOutputPath(folderName, "input"));
                // The 8000 Hz mono 16-bit format must match the AudioRecord below and the rate and
                // bit depth given to rawToWave.
                int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns a byte count, and that same number sizes the short
                // buffer and each read.
                short[] buffer = new short[bufferSize];
                os = new FileOutputStream(record.createTempPath(folderName, "record_temp.raw"));
                audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (timerThread != null) {
                    try {
                        recordSeconds = 0;
                        timerThread.interrupt();
                        timerThread = null;
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Resources.NotFoundException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    } catch (StackOverflowError e1) {
                        e1.printStackTrace();
                    }
                }
                // The timer runs on its own thread because doInBackground is busy reading. It
                // starts just before the recorder, so counting begins with capture.
                timerThread = new Thread(timerLoop);
                timerThread.start();
                audioRecorder.startRecording();
                while (recording && !isCancelled()) {
                    try {
                        int samplesRead = audioRecorder.read(buffer, 0, bufferSize);
                        // Only this error code is skipped. Otherwise samplesRead is passed on, so a
                        // short read writes only the samples actually read.
                        if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) continue;
                        os.write(AudioUtils.toBytes(buffer, samplesRead));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Resources.NotFoundException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    } catch (StackOverflowError e1) {
                        e1.printStackTrace();
                    }
                }
                // The recorder is stopped and released and the stream closed before conversion,
                // so rawToWave sees the complete raw file.
                audioRecorder.stop();
                audioRecorder.release();
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                } catch (StackOverflowError e1) {
                    e1.printStackTrace();
                }
                // 8000L and 16 must stay in step with the capture format above.
                AudioUtils.rawToWave(record.getTempPath(), record.getOutputPath(), 8000L, (byte) 16, bufferSize);
                // The temp path is released after conversion, and the output path is left for the
                // save.
                record.release(record.getTempPath());
            } catch (FileNotFoundException e1) {
                // When the temp file cannot be opened, this happens before the timer starts, so no
                // save runs and saved stays false for this task.
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                // The recorder could not start, e.g. without the record permission. Cancelling
                // ends the timer, and the save then reports the error.
                e1.printStackTrace();
                cancel(false);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e1) {
                e1.printStackTrace();
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            } catch (StackOverflowError e1) {
                e1.printStackTrace();
            } finally {
                // Runs on every exit path, including the early return and the caught errors, so
                // the timer's await ends once doInBackground ends.
                converted.countDown();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the toast appears even if recording
            // then fails.
            com.sdsmdg.tastytoast.d_2.a(getApplicationContext(), "Recording Started.!", Toast.LENGTH_LONG, 4);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        /**
         * Assigned only inside doInBackground.
         */
        private Thread timerThread = null;
        /**
         * Set at the start of doInBackground and read by the save that the timer posts.
         */
        private RecordStore record;
        /** Counted down when doInBackground ends, so the wave file is written by then. */
        private final CountDownLatch converted = new CountDownLatch(1);
        /** Set on the UI thread once this task's recording has been saved, or failed to save. */
        private boolean saved = false;

        /**
         * Runs on its own thread. The loop ends when recording clears, when the thread is
         * interrupted, or when the task is found cancelled after a sleep. The flag is checked once
         * per sleep, so stopping can lag by up to a second.
         */
        private Runnable timerLoop = new Runnable() {
            @Override
            public void run() {

                while (recording && !Thread.currentThread().isInterrupted()) {

                    try {
                        Thread.sleep(1000);
                        if (!isCancelled()) {

                            recordSeconds++;
                            updateRecordTime();
                        } else {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        // Restoring the interrupt flag makes the loop condition false, so an
                        // interrupt ends the count.
                        Thread.currentThread().interrupt();
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Resources.NotFoundException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    } catch (StackOverflowError e1) {
                        e1.printStackTrace();
                    }
                }

                recordSeconds = 0;

                // The save waits until doInBackground has written the wave file.
                try {
                    // Blocks this timer thread, not the UI, until the countdown in the finally
                    // block of doInBackground.
                    converted.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // This task's own recording is saved, even if a new one has started since. A
                // cancelled task, a stopped recording that a newer one replaced or one whose
                // recorder failed, is saved too, so its result is shown.
                try {
                    // Posted to the UI thread because the save result drives the toasts, and saved
                    // is read by the record button's click handler.
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            // Recording finished, save it
                            saved = true;
                            try {
                                // The boolean from save picks the success toast or the error
                                // toast.
                                if (record.save(record.getOutputPath())) {
                                    com.sdsmdg.tastytoast.d_2.a(getApplicationContext(), "File saved successfully !", Toast.LENGTH_LONG, 1);
                                } else {
                                    com.sdsmdg.tastytoast.d_2.a(getApplicationContext(), "Errors where detected while saving.!", Toast.LENGTH_LONG, 3);
                                }
                            } catch (OutOfMemoryError e1) {
                                e1.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e1) {
                                e1.printStackTrace();
                            } catch (ActivityNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (Resources.NotFoundException e1) {
                                e1.printStackTrace();
                            } catch (NullPointerException e1) {
                                e1.printStackTrace();
                            } catch (StackOverflowError e1) {
                                e1.printStackTrace();
                            }

                        }
                    });
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                } catch (StackOverflowError e1) {
                    e1.printStackTrace();
                }


            }
        };
    }

    /**
     * Called from the timer thread once a second. The formatting runs later on the UI thread and
     * is skipped if recording has cleared by then, so a stopped display keeps its last value. For
     * example, 125 seconds gives minutes 2 and seconds 125 - 120 = 5, shown as 02:05, while 45
     * seconds gives 00:45.
     */
    public synchronized void updateRecordTime() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    try {
                        int minutes = (recordSeconds / 60);
                        // seconds starts as the total and is reduced only once a full minute has
                        // passed; under 60 the total is already the remainder.
                        int seconds = recordSeconds;
                        if (minutes > 0) {
                            try {
                                seconds = (recordSeconds - (minutes * 60));
                            } catch (OutOfMemoryError e1) {
                                e1.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e1) {
                                e1.printStackTrace();
                            } catch (ActivityNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (Resources.NotFoundException e1) {
                                e1.printStackTrace();
                            } catch (NullPointerException e1) {
                                e1.printStackTrace();
                            } catch (StackOverflowError e1) {
                                e1.printStackTrace();
                            }
                        }

                        String timestamp = "";
                        // Values under 10 get a leading zero, and minutes past 99 just show more
                        // digits: 6000 seconds gives 100:00.
                        timestamp += minutes < 10 ? "0" + minutes : "" + minutes;
                        timestamp += ":";
                        timestamp += seconds < 10 ? "0" + seconds : "" + seconds;

                        recordTimeText.setText(timestamp);
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Resources.NotFoundException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    } catch (StackOverflowError e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

}
