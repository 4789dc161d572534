// Stand-in for the piano-view library (no registry serves it): one key of the piano.
package d.a.a.b;

import android.graphics.Rect;

public class b_2 {

    /** White or black key. */
    public enum c_2 { WHITE, BLACK }

    /** The key's note within its octave, in pitch order from C. */
    public enum d_2 { C, C_SHARP, D, D_SHARP, E, F, F_SHARP, G, G_SHARP, A, A_SHARP, B }

    public final c_2 type;
    public final d_2 voice;
    /** The octave, 0 for the lowest one on the keyboard. */
    public final int group;
    /** The key's place among the keys of its type in its octave (white 0 to 6, black 0 to 4). */
    public final int positionOfGroup;
    /** Where the key lies on the whole keyboard. */
    public final Rect area = new Rect();
    public int soundId;
    public boolean pressed;

    public b_2(c_2 type, d_2 voice, int group, int positionOfGroup) {
        this.type = type;
        this.voice = voice;
        this.group = group;
        this.positionOfGroup = positionOfGroup;
    }
}
