/*
 * Runs with the avatar upload's result text on the UI side. Text that is not JSON is shown as is.
 * JSON with a negative code shows its msg. Otherwise the new avatar URL and the local file path
 * are saved in the app config, the avatar view is redrawn from savedPath, and a success toast is
 * shown.
 */
package cn.eltelio.dbm;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The avatar upload's outcome: the server's answer (its data is the avatar's address) or an error
 * text. On success the user's avatar is the new one, shown from the file that was sent.
 */
final class UploadFinishedRunnable implements Runnable {
	private final CustomActivity activity;
	private final String result;

	UploadFinishedRunnable(CustomActivity activity, String result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public void run() {
		JSONObject answer;
		try {
			// Both outcomes arrive as one string, so a parse failure marks the text as an error
			// message, not a server answer.
			answer = new JSONObject(result);
		} catch (JSONException e) {
			UIUtils.showToast(result); // the uploader's own error text
			return;
		}
		// optInt yields 0 when code is missing, so a reply without a code counts as success.
		if (answer.optInt("code") < 0) {
			UIUtils.showToast(answer.optString("msg"));
			return;
		}
		MyApplication.config.avatarUrl = answer.optString("data");
		// The local file at savedPath, the same file that was uploaded, is kept as the head image
		// and shown directly, with no download.
		MyApplication.config.localHeadPath = activity.savedPath;
		((ImageView) activity.findViewById(R.id.avatar)).setImageBitmap(BitmapFactory.decodeFile(activity.savedPath));
		UIUtils.showToast("头像修改成功");
	}
}
