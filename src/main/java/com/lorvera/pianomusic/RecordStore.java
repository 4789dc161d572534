package com.lorvera.pianomusic;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The files of one recording: the raw temp file that RecordTask writes, the WAV made from it, and
 * the saved recording that the WAV becomes.
 */
public class RecordStore {

    /** Saved recordings are named with this prefix and the date and time they were saved. */
    public static final String SAVED_PREFIX = "Record_";

    private String outputPath;
    private String tempPath;

    /** The folder under the external storage directory, made when missing. */
    public static File folder(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        return folder;
    }

    /** The path of the WAV file that this recording is written to. */
    public String createOutputPath(String folderName, String name) {
        return new File(folder(folderName), name + ".wav").getPath();
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /** The path of the raw file that the recording is written to first. */
    public String createTempPath(String folderName, String name) {
        tempPath = new File(folder(folderName), name).getPath();
        return tempPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    /** Deletes the file. */
    public void release(String path) {
        new File(path).delete();
    }

    /**
     * Keeps the finished WAV file as a recording of its own in the same folder, under a name made
     * from the date and time. False when external storage isn't mounted, when the file is missing
     * or empty, or when it can't be kept.
     */
    public boolean save(String path) {
        File wave = new File(path);
        if (!Main_Activity.isStorageMounted() || wave.length() == 0) return false;
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
        return wave.renameTo(new File(wave.getParentFile(), SAVED_PREFIX + time + ".wav"));
    }
}
