// Stand-in for the support library's FragmentManager; hands on to android.app.FragmentManager.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the activity's framework fragment manager. It keeps one support fragment per back-stack
 * entry, so getFragments() lines up with getBackStackEntryCount().
 */
public class FragmentManager {
    private final android.app.FragmentManager myManager;
    private final List<Fragment> myStack = new ArrayList<>();

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    FragmentManager(android.app.FragmentManager manager) {
        myManager = manager;
        // Registered first, so the stack is trimmed before other listeners read it.
        myManager.addOnBackStackChangedListener(() -> {
            while (myStack.size() > myManager.getBackStackEntryCount()) {
                myStack.remove(myStack.size() - 1);
            }
        });
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this, myManager.beginTransaction());
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        myManager.addOnBackStackChangedListener(listener::onBackStackChanged);
    }

    public void popBackStack() {
        myManager.popBackStack();
    }

    public void popBackStack(String name, int flags) {
        myManager.popBackStack(name, flags);
    }

    public boolean popBackStackImmediate(String name, int flags) {
        return myManager.popBackStackImmediate(name, flags);
    }

    public int getBackStackEntryCount() {
        return myManager.getBackStackEntryCount();
    }

    /** The fragments pushed on the back stack, oldest first. */
    public List<Fragment> getFragments() {
        return myStack;
    }

    void push(Fragment fragment) {
        myStack.add(fragment);
    }
}
