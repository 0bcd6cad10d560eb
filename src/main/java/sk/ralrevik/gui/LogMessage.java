package sk.ralrevik.gui;

public class LogMessage {
	private final String message;

	public LogMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
