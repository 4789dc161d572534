// Stand-in for the piano-view library (no registry serves it): the auto-play listener.
package d.a.a.c;

public interface a {

    /** Auto-play started. */
    void e();

    /** Auto-play ended. */
    void h();
}
