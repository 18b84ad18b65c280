/*
 * Adds nothing to ResultCallback; it only passes the context up.
 */
package cn.eltelio.zqb.network;

import android.content.Context;

/** A ResultCallback under the name the nickname screen uses. */
public class ApiCallback extends ResultCallback {

	public ApiCallback(Context context) {
		super(context);
	}
}
