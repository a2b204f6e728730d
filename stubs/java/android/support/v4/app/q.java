// Stand-in for the support library's FragmentManager, under the name the code calls; hands on to android.app.FragmentManager.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the activity's framework fragment manager. It keeps one support fragment per back-stack
 * entry, so e() lines up with d().
 */
public class q extends o {
    private final android.app.FragmentManager myManager;
    private final List<Fragment> myStack = new ArrayList<>();

    /** OnBackStackChangedListener. */
    public interface a_2 {
        void onBackStackChanged();
    }

    q(android.app.FragmentManager manager) {
        myManager = manager;
        // Registered first, so the stack is trimmed before other listeners read it.
        myManager.addOnBackStackChangedListener(() -> {
            while (myStack.size() > myManager.getBackStackEntryCount()) {
                myStack.remove(myStack.size() - 1);
            }
        });
    }

    @Override
    public t a() {
        return new t(this, myManager.beginTransaction());
    }

    public void a(a_2 listener) {
        myManager.addOnBackStackChangedListener(listener::onBackStackChanged);
    }

    public void b() {
        myManager.popBackStack();
    }

    public void a(String name, int flags) {
        myManager.popBackStack(name, flags);
    }

    public boolean b(String name, int flags) {
        return myManager.popBackStackImmediate(name, flags);
    }

    public int d() {
        return myManager.getBackStackEntryCount();
    }

    /** The fragments pushed on the back stack, oldest first. */
    public List<Fragment> e() {
        return myStack;
    }

    void push(Fragment fragment) {
        myStack.add(fragment);
    }
}
