// Stand-in for the piano-view library (no registry serves it): the listener of the keys' sound loading,
// called on the UI thread.
package d.a.a.c;

public interface b_2 {

    /** Loading started. */
    void c();

    /** A sound could not be written or loaded; f() is not called then. */
    void d(Exception e);

    /** All sounds are loaded. */
    void f();

    /** Loading progress, in percent. */
    void g(int progress);
}
