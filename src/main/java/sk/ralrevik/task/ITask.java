/*
 * A named task: executeInBackground computes a result, processResult handles it, and
 * afterTaskCancelation is the hook for cancellation.
 */
package sk.ralrevik.task;

import java.sql.SQLException;

import sk.ralrevik.exception.GarvoRoException;

public interface ITask<T> {

	String getName();

	T executeInBackground() throws GarvoRoException, SQLException;

	void processResult(T result);

	void afterTaskCancelation();
}
