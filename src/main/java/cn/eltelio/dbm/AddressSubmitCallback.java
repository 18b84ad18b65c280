/*
 * Handles the reply to submitting a shipping address for a prize. On success, the prize's remark
 * becomes the full address, the lucky list redraws, and the server's message is shown.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.utils.UIUtils;

import unnamed.PrizeInfo;
import unnamed.ServerMessage;
import unnamed.ShippingAddress;

/** The server took the prize's address: the prize shows it. */
final class AddressSubmitCallback extends ObjectCallback<ServerMessage> {
	private final UserLuckyListActivity activity;
	private final PrizeInfo prize;
	private final ShippingAddress address;

	AddressSubmitCallback(Context context, UserLuckyListActivity activity, PrizeInfo prize, ShippingAddress address) {
		super(context);
		this.activity = activity;
		this.prize = prize;
		this.address = address;
	}

	@Override
	public void onSuccess(ServerMessage msg) {
		// The remark is set locally from the submitted address, not from the reply.
		prize.remark = address.fullAddress();
		activity.adapter.notifyDataSetChanged();
		UIUtils.showToast(msg.message);
	}

	@Override
	public void onFinish() {
		// The progress indicator is closed once the request ends.
		activity.dismissProgress();
	}
}
