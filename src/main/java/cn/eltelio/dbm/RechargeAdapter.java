/*
 * Shows recharge records, one row per Recharge: the formatted amount, the time text as the server
 * gave it, and a paid or unpaid state. Recycled rows are rebound in full.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.eltelio.zqb.tools.FormatUtils;

import unnamed.Recharge;

/** The rows of the recharge records: amount, time, and whether it was paid. */
final class RechargeAdapter extends ListDataAdapter<Recharge> {
	private final LayoutInflater inflater;

	RechargeAdapter(Context context, RechargeListActivity activity) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and all three texts are overwritten, so nothing carries over
		// from an earlier record.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_recharge, parent, false);
		Recharge recharge = getItem(position);
		((TextView) view.findViewById(R.id.recharge_amount)).setText("充值" + FormatUtils.formatMoney(recharge.amount, true) + "元");
		((TextView) view.findViewById(R.id.recharge_time)).setText(recharge.time);
		((TextView) view.findViewById(R.id.recharge_status)).setText(recharge.status == 1 ? "已到账" : "未支付");
		return view;
	}
}
