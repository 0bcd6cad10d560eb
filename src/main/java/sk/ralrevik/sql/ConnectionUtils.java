/*
 * Static entry point that passes connecting on to ConnectionObject.connect.
 */
package sk.ralrevik.sql;

import sk.ralrevik.exception.GarvoRoException;

public final class ConnectionUtils {

	private ConnectionUtils() {
	}

	public static void connect(ConnectionObject co) throws GarvoRoException {
		co.connect();
	}
}
