/*
 * Pays for the checkout. It collects the items not marked invalid, stores them as the activity's
 * selection and asks the server to create an order with the chosen pay type. A created order goes
 * to the activity's Alipay step; a server error or network failure closes the progress dialog and
 * shows a message.
 */
package cn.eltelio.dbm;

import android.view.View;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.CartItem;
import unnamed.OrderInfo;
import unnamed.ServerMessage;

/** The checkout's pay button: the server makes an order of the products that can be bought, which is then paid. */
final class BuyClickListener implements View.OnClickListener {
	private final ProductBuyListActivity activity;

	BuyClickListener(ProductBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ArrayList<CartItem> valid = new ArrayList<CartItem>();
		for (CartItem item : activity.products) {
			if (!item.invalid)
				valid.add(item);
		}
		// With nothing valid there is only a toast and no request, so no progress dialog is
		// opened.
		if (valid.isEmpty()) {
			UIUtils.showToast("没有可购买的商品");
			return;
		}
		// Set before the request and holds the same items the order is made from.
		activity.selectedList = valid;
		activity.showProgressDialog();
		ApiClient.createOrder(valid.toArray(new CartItem[0]), ProductBuyListActivity.getPayType(activity),
				new ObjectCallback<OrderInfo>(activity) {
					@Override
					public void onSuccess(OrderInfo order) {
						// On success the progress dialog is left open here.
						activity.startAliPay(order);
					}

					@Override
					public void onError(ServerMessage msg) {
						activity.dismissProgressDialog();
						// super handles the message after the dialog is closed.
						super.onError(msg);
					}

					@Override
					public void onFailure(HttpFailureException e) {
						activity.dismissProgressDialog();
						// Network failures get a fixed message instead of the exception's text.
						UIUtils.showToast("网络异常，请稍后再试");
					}
				});
	}
}
