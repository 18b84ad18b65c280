/*
 * Carries a message together with the underlying cause of a failed share request.
 */
package cn.eltelio.sharelib;

/** A share API request that failed: no answer, or the server refused it. */
public class ApiException extends Exception {

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
