package yo.host.view;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.thread.RsThreadManager;
import yo.lib.ui.screen.wait.WaitScreen;

/**
 * Runs the tasks of a screen, such as a location or landscape switch, and shows the wait screen
 * over the stage while those that ask for it run; it fades out when the last of them ends.
 * Use it on the GL thread.
 */
public class WaitScreenController {
    public String name;
    private Stage myStage;
    private WaitScreen myScreen;
    private final ArrayList<Task> myTasks = new ArrayList<>();

    private EventListener onStageResize = new EventListener() {
        public void onEvent(Event e) {
            myScreen.setSize(myStage.getWidth(), myStage.getHeight());
        }
    };

    private EventListener onTaskFinish = new EventListener() {
        public void onEvent(Event e) {
            Task task = ((TaskEvent) e).getTask();
            task.onFinishSignal.remove(this);
            myTasks.remove(task);
            if (myTasks.isEmpty() && myScreen.isVisible()) myScreen.fadeOut(null);
        }
    };

    public WaitScreenController(PixiRenderer renderer) {
        myStage = renderer.stage;
        myScreen = new WaitScreen();
    }

    public WaitScreen getView() {
        return myScreen;
    }

    /** Keeps the screen the size of the stage. */
    public void start() {
        myStage.onResize.add(onStageResize);
        myScreen.setSize(myStage.getWidth(), myStage.getHeight());
    }

    /**
     * Starts the task on the next frame, so that the caller can listen to it first; with
     * useWaitScreen the screen shows until the task ends.
     */
    public void addTask(final Task task, boolean useWaitScreen) {
        if (useWaitScreen) {
            myTasks.add(task);
            task.onFinishSignal.add(onTaskFinish);
            myScreen.show();
        }
        RsThreadManager.getCurrentThreadController().queueEvent(new Runnable() {
            public void run() {
                task.start();
            }
        });
    }

    public void dispose() {
        myStage.onResize.remove(onStageResize);
        for (Task task : myTasks) {
            task.onFinishSignal.remove(onTaskFinish);
        }
        myTasks.clear();
    }
}
