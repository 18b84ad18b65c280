/*
 * Handles the server's reply to a submitted show. On success it returns RESULT_OK with the reply
 * under "ResponseInfo" to the calling screen and closes the form. onFinish always hides the
 * progress.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.ResponseInfo;

/** The server took the show: the form closes, handing the server's reply to the prizes list. */
final class ShowSubmitResponseHandler extends ObjectCallback<ResponseInfo> {
	private final ShowSubmitActivity activity;

	ShowSubmitResponseHandler(Context context, ShowSubmitActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo info) {
		// The result is set before finish, so the caller receives it in onActivityResult.
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ResponseInfo", info));
		activity.finish();
	}

	@Override
	public void onFinish() {
		activity.dismissProgress();
	}
}
