/*
 * A checked exception: getErrorCode returns exactly the code passed to the constructor, and
 * nothing here checks it for null.
 */
package app.valralio.client;

/**
 * Ends a payment the terminal refused or cancelled: the message is the terminal's, and the error
 * code is kept beside it.
 */
public class ValraLioException extends Exception {
	private final String errorCode;

	public ValraLioException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public final String getErrorCode() {
		return this.errorCode;
	}
}
