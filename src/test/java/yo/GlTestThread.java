package yo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import rs.lib.thread.AbstractGLThreadController;

/** For tests: a GL thread controller, driven by the GL stand-in, that runs code on its thread. */
public class GlTestThread extends AbstractGLThreadController {
    /** Runs the callable on the GL thread and returns its result. */
    public <T> T run(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        queueEvent(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
