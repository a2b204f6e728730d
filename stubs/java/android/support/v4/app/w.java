// Stand-in for the support library's FragmentTransaction under its settings-screen name; t does the work.
package android.support.v4.app;

/** A fragment transaction as the settings screens see it. */
public abstract class w {
    /** Replaces the fragments in the container with the given one. */
    public abstract w a(int containerId, Fragment fragment);

    /** Commits. */
    public abstract int a();
}
