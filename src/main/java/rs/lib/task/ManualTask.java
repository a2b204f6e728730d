package rs.lib.task;

/**
 * A task that does nothing by itself and ends when someone calls done().
 */
public class ManualTask extends Task {
}
