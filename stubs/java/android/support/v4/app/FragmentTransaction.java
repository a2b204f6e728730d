// Stand-in for the support library's FragmentTransaction; hands on to android.app.FragmentTransaction.
package android.support.v4.app;

/** Wraps a framework transaction; the framework fragments are the support fragments' hosts. */
public class FragmentTransaction {
    private final FragmentManager myManager;
    private final android.app.FragmentTransaction myTransaction;
    private Fragment myFragment;
    private boolean myIsPushed;

    FragmentTransaction(FragmentManager manager, android.app.FragmentTransaction transaction) {
        myManager = manager;
        myTransaction = transaction;
    }

    /** Sets the enter and exit animations; the framework reads them as animator resources. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        myTransaction.setCustomAnimations(enter, exit);
        return this;
    }

    /** Replaces the fragments in the container with the given one. */
    public FragmentTransaction replace(int containerId, Fragment fragment) {
        myFragment = fragment;
        myTransaction.replace(containerId, fragment.host());
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        myIsPushed = true;
        myTransaction.addToBackStack(name);
        return this;
    }

    public int commit() {
        if (myIsPushed) myManager.push(myFragment);
        return myTransaction.commit();
    }
}
