package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;

/**
 * The server's reply to a submitted show. The form returns it as the "ResponseInfo" extra to the
 * prize list that opened it, which handles it on its own screen.
 */
public final class ResponseInfo implements Serializable {
	@JsonField(value = "msg")
	public String message;

	/**
	 * Shows the server's message, if any, as a toast.
	 */
	public final void handle(Activity activity) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}
}
