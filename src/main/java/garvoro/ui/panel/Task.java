/*
 * Base for background jobs run with SwingWorker: subclasses supply the executeInBackground step
 * for the worker thread and processResult for the event thread, and listeners follow the job
 * through property-change events named by the constants here. doInBackground records the start
 * time and schedules a timer that fires a running event if the job is still busy after 5 seconds.
 * It turns any exception into an exception event and a null result. done then publishes the
 * result, the elapsed time, full progress and a done event only when the background step
 * succeeded; cancellation and interruption lead to afterTaskCancelation.
 */
package garvoro.ui.panel;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.task.ITask;
import sk.ralrevik.utils.DateTimeUtil;
import sk.ralrevik.utils.StringUtils;

public abstract class Task<T> extends SwingWorker<T, Integer> implements ITask<T> {

    // konstanty na progress & states
    public static final int MAX_PROGRESS = 100;
    public static final String TASK_CANCELED = "canceled";
    public static final String TASK_DONE = "done";
    public static final String TASK_RUNNING = "running";
    public static final String TASK_PRORESS = "progress";
    public static final String TASK_DESCRIPTION = "desc";
    public static final String TASK_ACCESS_DENIED = "accessDenied";

    public static final String TASK_TIME = "time";
    public static final String TASK_EXCEPTION = "exception";
    // ---------------------------------------------
    private long startTime = 0;
    private long endTime = 0;
    private boolean success = false;
    /**
     * Volatile because the timer thread reads it while the worker thread sets it.
     */
    private volatile boolean finished = false;
    private String name = null;

    // main stuff
    // -----------------------------------------------
    @Override
    protected final T doInBackground() throws GarvoRoException, SQLException {
        // A new Timer for each run; cancelling it in finally drops the pending check and ends the
        // timer's thread.
        final Timer timer = new Timer();
        try {
            this.startTime = System.currentTimeMillis();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // task still running after 5s of processing then show
                            if (!Task.this.finished) {
                                Task.this.firePropertyChange(TASK_RUNNING, null, 5000);
                            }
                        }
                    }, 5000);
            T processedTask = executeInBackground();
            // Set only when executeInBackground returns normally; done checks it, so a failed run
            // fires no done event, only the exception event from processException.
            this.success = true;
            return processedTask;
        } catch (Exception ex) {
            processException(ex);
            return null;
        } finally {
            this.finished = true;
            timer.cancel();
        }
    }

    protected void processException(Exception ex) {
        firePropertyChange(TASK_EXCEPTION, null, ex);
    }

    @Override
    protected final void done() {
        try {
            // Failures caught in doInBackground do not reach get, because that method returns
            // null; get throws CancellationException when the worker was cancelled.
            T processedTask = get();
            if (isSuccess()) {
                processResult(processedTask);
                // endTime is taken after processResult, so getTime includes the event-thread
                // processing.
                this.endTime = System.currentTimeMillis();
                firePropertyChange(TASK_TIME, null, null);
                setProgress(MAX_PROGRESS);
                firePropertyChange(TASK_DONE, null, null);
            }
        } catch (CancellationException ex) {
            // Cancellation fires a canceled event before afterTaskCancelation, while an
            // interruption calls afterTaskCancelation without firing any event.
            firePropertyChange(TASK_CANCELED, null, null);
            afterTaskCancelation();
        } catch (InterruptedException ex) {
            afterTaskCancelation();
        } catch (ExecutionException ex) {
            firePropertyChange(TASK_EXCEPTION, null, ex);
        } catch (Exception ex) {
            firePropertyChange(TASK_EXCEPTION, null, ex);
        }
    }

    @Override
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setName(List<String> names) {
        // Keeps only names that pass the empty check, each followed by a newline, so the result
        // ends with a newline whenever any name is kept.
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (!StringUtils.isNullOrEmtpyString(name)) {
                sb.append(name).append("\n");
            }
        }
        setName(sb.toString());
    }

    public String getTime() {
        // Meaningful only after a successful done; before that endTime is 0 and the difference is
        // negative.
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(DateTimeUtil.convertFromMilis(this.endTime - this.startTime)).append("]");
        return sb.toString();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
