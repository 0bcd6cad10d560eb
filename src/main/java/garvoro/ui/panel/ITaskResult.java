package garvoro.ui.panel;

/**
 * Result of a task (see garvoro.ui.task.TaskBase).
 */
public interface ITaskResult<T> {
}
