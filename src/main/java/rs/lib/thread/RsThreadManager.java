/*
 * Maps threads to their controllers in one static concurrent map shared by every thread; a lookup
 * that finds nothing registered falls back to RsSystemContext's main controller only for the main
 * thread, and gives null for any other.
 */
package rs.lib.thread;

import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

import rs.lib.RsSystemContext;

/**
 * Finds the controller of a thread. GL threads register theirs; the main thread always
 * has the one of RsSystemContext.
 */
public class RsThreadManager {
    private static final ConcurrentHashMap<Thread, IThreadController> ourControllers = new ConcurrentHashMap<>();

    public static void register(Thread thread, IThreadController controller) {
        // Registering a thread again replaces its earlier controller.
        ourControllers.put(thread, controller);
    }

    public static void unregister(Thread thread) {
        ourControllers.remove(thread);
    }

    public static IThreadController getThreadController(Thread thread) {
        IThreadController controller = ourControllers.get(thread);
        // A registered controller takes precedence, even for the main thread.
        if (controller == null && thread == Looper.getMainLooper().getThread()) {
            controller = RsSystemContext.geti().mainThreadController;
        }
        return controller;
    }

    public static IThreadController getCurrentThreadController() {
        return getThreadController(Thread.currentThread());
    }
}
