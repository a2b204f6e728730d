// Stand-in for the support library's FragmentTransaction, under the name the code calls; hands on to android.app.FragmentTransaction.
package android.support.v4.app;

/** Wraps a framework transaction; the framework fragments are the support fragments' hosts. */
public class t extends w {
    private final q myManager;
    private final android.app.FragmentTransaction myTransaction;
    private Fragment myFragment;
    private boolean myIsPushed;

    t(q manager, android.app.FragmentTransaction transaction) {
        myManager = manager;
        myTransaction = transaction;
    }

    /** Sets the enter and exit animations; the framework reads them as animator resources. */
    public t a(int enter, int exit) {
        myTransaction.setCustomAnimations(enter, exit);
        return this;
    }

    @Override
    public t a(int containerId, Fragment fragment) {
        myFragment = fragment;
        myTransaction.replace(containerId, fragment.host());
        return this;
    }

    /** Adds the transaction to the back stack. */
    public t a(String name) {
        myIsPushed = true;
        myTransaction.addToBackStack(name);
        return this;
    }

    @Override
    public int a() {
        if (myIsPushed) myManager.push(myFragment);
        return myTransaction.commit();
    }
}
