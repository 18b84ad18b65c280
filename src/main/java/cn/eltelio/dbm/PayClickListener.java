/*
 * Turns the chosen deposit amount into a server recharge order and hands that order to the
 * activity to pay. The amount comes from the label of the preset whose id the activity keeps in
 * selectedViewId, or from amountEdit for any other id. The amount and a pay type are checked
 * before anything is sent. showProgress runs before the request, each failing outcome dismisses
 * it, and success passes control to startPay.
 */
package cn.eltelio.dbm;

import android.view.View;
import android.widget.TextView;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.ApiClient;
import unnamed.OrderInfo;
import unnamed.ServerMessage;

/**
 * The deposit's pay button: the amount is the preset last touched (its label's number) or the one
 * typed; the server makes an order for it, which is then paid.
 */
final class PayClickListener implements View.OnClickListener {
	private final DepositActivity activity;

	PayClickListener(DepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String text;
		switch (activity.selectedViewId) {
		case R.id.item1:
		case R.id.item2:
		case R.id.item3:
		case R.id.item4:
		case R.id.item5:
			// A preset's amount is read from its visible label, so the label text must contain the
			// number.
			text = ((TextView) activity.findViewById(activity.selectedViewId)).getText().toString();
			break;
		default:
			text = activity.amountEdit.getText().toString();
		}
		int amount;
		try {
			// Every non-digit is stripped, so a label such as "50元" gives 50; an empty result, or
			// one too large for an int, throws and counts as 0.
			amount = Integer.parseInt(text.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		// Stripping leaves no minus sign, so this only catches 0, which also stands for empty or
		// unparsable input.
		if (amount <= 0) {
			UIUtils.showToast("请选择或输入充值金额");
			return;
		}
		// A RadioGroup reports -1 when no button is checked.
		if (activity.payTypeGroup.getCheckedRadioButtonId() == -1) {
			UIUtils.showToast("请选择支付方式");
			return;
		}
		activity.showProgress();
		ApiClient.createRechargeOrder(amount, new ObjectCallback<OrderInfo>(activity) {
			@Override
			public void onSuccess(OrderInfo order) {
				// The progress indicator is not dismissed here; it stays up while startPay takes
				// over.
				activity.startPay(order);
			}

			@Override
			public void onError(ServerMessage msg) {
				activity.dismissProgress();
				// The progress is dismissed first, then the base callback deals with the server's
				// message.
				super.onError(msg);
			}

			@Override
			public void onFailure(HttpFailureException e) {
				activity.dismissProgress();
				UIUtils.showToast("网络异常，请稍后再试");
			}
		});
	}
}
