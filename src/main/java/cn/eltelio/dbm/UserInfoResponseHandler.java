/*
 * Fills the user page's header from the server's PrizeRecord: avatar, nickname and numeric id.
 * onFinish hides the page's progress.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.images.ImageManager;

import unnamed.PrizeRecord;

/** The user as the server has them now, in the page's header. */
final class UserInfoResponseHandler extends ObjectCallback<PrizeRecord> {
	private final UserCenterActivity activity;

	UserInfoResponseHandler(Context context, UserCenterActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(PrizeRecord user) {
		// The avatar is loaded asynchronously by ImageManager, while the texts are set at once.
		ImageManager.getInstance().loadImage(user.headUrl, (ImageView) activity.findViewById(R.id.userHead));
		((TextView) activity.findViewById(R.id.nickname)).setText(user.getNickname());
		((TextView) activity.findViewById(R.id.idText)).setText(String.valueOf(user.id));
	}

	@Override
	public void onFinish() {
		// Called in onFinish, so the progress is hidden without depending on onSuccess.
		activity.hideProgress();
	}
}
