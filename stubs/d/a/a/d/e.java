// Stand-in for the piano-view library (no registry serves it): reads a song config.
//
// Format: one note of the song on each non-blank line, "<name><octave> <beats>", where the name is
// a letter A to G with an optional '#', the octave a digit (C4 is middle C) and beats a whole
// number, e.g. "C4 1" or "F#3 2".
package d.a.a.d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class e {

    private static final Pattern NOTE = Pattern.compile("([A-G])(#?)([0-9]) +([0-9]+)");

    /**
     * Returns the song's notes in order, each as {MIDI note number, beats}. A malformed line throws
     * IOException. The stream is closed.
     */
    public static List<int[]> b(InputStream in) throws IOException {
        List<int[]> notes = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank()) continue;
                Matcher m = NOTE.matcher(line.trim());
                if (!m.matches()) throw new IOException("Malformed song config line: " + line);
                int note = "C D EF G A B".indexOf(m.group(1)) + m.group(2).length();
                notes.add(new int[]{12 * (Integer.parseInt(m.group(3)) + 1) + note, Integer.parseInt(m.group(4))});
            }
        }
        return notes;
    }
}
