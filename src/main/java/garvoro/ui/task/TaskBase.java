package garvoro.ui.task;

import garvoro.ui.panel.ITaskResult;
import garvoro.ui.panel.Task;

/**
 * Task whose result is an ITaskResult; remembers how long its work took.
 */
public abstract class TaskBase<T> extends Task<ITaskResult<T>> {
    private long duration = 0;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
