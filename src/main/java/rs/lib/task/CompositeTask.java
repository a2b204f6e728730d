package rs.lib.task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * A task made of child tasks. On start it calls doInit(), where subclasses may add
 * children, then starts the children that are not started yet. It finishes when all its
 * children have finished, with the first error of a child whose error it keeps. Children
 * may be added while it runs, also ones that already run or have finished. Cancelling it
 * cancels the children that it started itself.
 */
public class CompositeTask extends Task {
    private static final String SUCCESSIVE = "successive";

    private final CopyOnWriteArrayList<Task> myChildren = new CopyOnWriteArrayList<>();
    private final Set<Task> mySuccessive = ConcurrentHashMap.newKeySet();
    private final Set<Task> myErrorIgnored = ConcurrentHashMap.newKeySet();
    private final Set<Task> myStartedChildren = ConcurrentHashMap.newKeySet();
    private boolean myIsInitializing;

    private final EventListener onChildFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Task child = ((TaskEvent) event).getTask();
            if (isRunning() && myChildren.contains(child)) {
                update();
            }
        }
    };

    public void add(Task task) {
        add(task, true, null);
    }

    /** When keepsError is false, an error of this child does not become the error of this task. */
    public void add(Task task, boolean keepsError) {
        add(task, keepsError, null);
    }

    /** The mode "successive" starts the child only after the children added before it finish. */
    public void add(Task task, boolean keepsError, String mode) {
        if (!keepsError) {
            myErrorIgnored.add(task);
        }
        if (task.isFinished()) {
            keepError(task);
            return;
        }
        if (SUCCESSIVE.equals(mode)) {
            mySuccessive.add(task);
        }
        myChildren.add(task);
        task.onFinishSignal.add(onChildFinish);
        if (isRunning() && !myIsInitializing) {
            update();
        }
    }

    public void remove(Task task) {
        if (!myChildren.remove(task)) {
            return;
        }
        task.onFinishSignal.remove(onChildFinish);
        if (isRunning()) {
            update();
        }
    }

    /** Called at start, before the children start. */
    protected void doInit() {
    }

    @Override
    protected void doStart() {
        myIsInitializing = true;
        doInit();
        myIsInitializing = false;
        if (isRunning()) {
            update();
        }
    }

    @Override
    protected void doCancel() {
        for (Task child : myChildren) {
            child.onFinishSignal.remove(onChildFinish);
            if (myStartedChildren.contains(child)) {
                child.cancel();
            }
        }
    }

    @Override
    public void dispose() {
        for (Task child : myChildren) {
            child.onFinishSignal.remove(onChildFinish);
        }
        myChildren.clear();
        super.dispose();
    }

    private synchronized void keepError(Task child) {
        if (myError == null && !myErrorIgnored.contains(child)) {
            myError = child.getError();
        }
    }

    /** Starts the children that may start now, and finishes when none is left running. */
    private void update() {
        boolean allFinished = true;
        for (Task child : myChildren) {
            if (child.isFinished()) {
                keepError(child);
                continue;
            }
            boolean waits = !allFinished && mySuccessive.contains(child);
            if (!waits && !child.isRunning()) {
                myStartedChildren.add(child);
                child.start();
            }
            allFinished = false;
        }
        if (allFinished && isRunning()) {
            for (Task child : myChildren) {
                child.onFinishSignal.remove(onChildFinish);
            }
            finish();
        }
    }
}
