/*
 * Checks how CompositeTask starts, waits for and finishes with its children. The first test mixes
 * a child already running, one that fails, a successive child, one that finished before it was
 * added and one added from a finish callback, and checks the composite finishes only after the
 * last and keeps the failure as its error. The second shows an ignored child error and what cancel
 * does to children it did or did not start.
 */
package rs.lib.task;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompositeTaskTest {

    @Test
    public void finishesAfterAllChildrenWithChildError() {
        final CompositeTask composite = new CompositeTask();
        ManualTask started = new ManualTask();
        // Started before it is added, this child is not started again by the composite.
        started.start();
        composite.add(started);
        ManualTask failing = new ManualTask();
        composite.add(failing);
        final ManualTask late = new ManualTask();
        // A child added from another child's finish callback keeps the composite running.
        failing.onFinishCallback = new Task.OnFinishListener() {
            @Override
            public void onFinish(TaskEvent event) {
                composite.add(late);
            }
        };
        ManualTask second = new ManualTask();
        // A successive child waits and only starts after the children added before it have
        // finished.
        composite.add(second, true, "successive");
        RunnableTask done = new RunnableTask(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Already finished when added, this child does not hold the composite open.
        done.start();
        composite.add(done);
        composite.start();

        assertTrue(failing.isRunning());
        assertFalse("successive child waits", second.isRunning());
        started.done();
        // This failure runs the callback, which adds late while the composite is still running, so
        // late starts at once.
        failing.errorFinish(new Exception("boom"));
        assertTrue(second.isRunning());
        assertTrue(late.isRunning());
        second.done();
        // late is still running, so the composite has not finished.
        assertFalse(composite.isFinished());
        late.done();
        assertTrue(composite.isFinished());
        // The child's error becomes the composite's error although every other child succeeded.
        assertEquals("boom", composite.getError().getMessage());
        assertFalse(composite.isSuccess());
    }

    @Test
    public void ignoredErrorAndCancel() {
        CompositeTask composite = new CompositeTask();
        ManualTask failing = new ManualTask();
        // false makes the composite ignore this child's error, so its error stays null.
        composite.add(failing, false);
        ManualTask outside = new ManualTask();
        outside.start();
        composite.add(outside);
        ManualTask own = new ManualTask();
        composite.add(own);
        composite.start();
        failing.errorFinish(new Exception("ignored"));
        assertNull(composite.getError());

        // cancel cancels the children the composite itself started and finishes at once.
        composite.cancel();
        assertTrue(composite.isFinished());
        assertTrue(composite.isCancelled());
        assertTrue(own.isCancelled());
        assertFalse("a child started elsewhere is left running", outside.isFinished());
    }
}
