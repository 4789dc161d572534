package com.lorvera.pianomusic;

public class AppConfig {

    /**
     * How Records_Window was opened. 1: from the files button, a tap plays a recording. 0: from the
     * song player, a tap returns the recording as the song to play.
     */
    public static int mode = 0;
}
