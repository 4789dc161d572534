// Stand-in for the piano-view library (no registry serves it): the piano listener.
package d.a.a.c;

import d.a.a.b.b_2;

public interface c_2 {

    /** The piano is laid out and ready. */
    void a();

    /** A key was pressed: its type, its note, its octave and its place among the octave's keys of its type. */
    void b(b_2.c_2 type, b_2.d_2 voice, int group, int positionOfGroup);
}
