package rs.lib.task;

import rs.lib.event.Event;

/**
 * The event of a task that finished.
 */
public class TaskEvent extends Event {
    private final Task myTask;

    public TaskEvent(String type, Task task) {
        super(type);
        myTask = task;
    }

    public Task getTask() {
        return myTask;
    }
}
