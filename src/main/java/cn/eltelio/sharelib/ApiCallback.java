/*
 * A base listener whose methods do nothing, so a subclass overrides only the outcomes it cares
 * about.
 */
package cn.eltelio.sharelib;

/**
 * Hears a share API request on the main thread: onSuccess with the answer's data, or onFailure
 * with the error and the text to tell.
 */
public class ApiCallback<T, E> {

	public void onSuccess(T data) {
	}

	public void onFailure(ApiException e, E error) {
	}
}
