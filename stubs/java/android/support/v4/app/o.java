// Stand-in for the support library's FragmentManager under its settings-screen name; q does the work.
package android.support.v4.app;

/** A fragment manager as the settings screens see it. */
public abstract class o {
    /** Begins a transaction. */
    public abstract w a();
}
