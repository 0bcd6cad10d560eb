package garvoro.cmd.sql.dom;

import java.util.ArrayList;
import java.util.List;

import sk.ralrevik.gui.LogMessage;

/**
 * Result of an action: the messages (errors) it reports.
 *
 */
public interface IResult<T> {

	List<LogMessage> getMessages();

	/** simple result collecting its messages */
	class Result<T> implements IResult<T> {

		private final List<LogMessage> messages = new ArrayList<LogMessage>();

		@Override
		public List<LogMessage> getMessages() {
			return messages;
		}
	}
}
