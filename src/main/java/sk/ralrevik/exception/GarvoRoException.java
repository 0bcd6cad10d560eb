/*
 * Checked exception of the application, built from a message or from a wrapped cause whose message
 * it takes over.
 */
package sk.ralrevik.exception;

public class GarvoRoException extends Exception {

	public GarvoRoException(String message) {
		super(message);
	}

	public GarvoRoException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
