/*
 * Signals zip errors, such as a wrong password, as an IOException with a message.
 */
package app.zip;

import java.io.IOException;

public class ZipException extends IOException {

	private static final long serialVersionUID = 1L;

	public ZipException(String message) {
		super(message);
	}
}
