/*
 * Validates five address fields in a fixed order and copies them into the given ShippingAddress.
 * With the default box checked it also becomes the only saved address, and then it goes to
 * submitAddress together with the prize.
 */
package cn.eltelio.dbm;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import kf156.application.MyApplication;

import unnamed.PrizeInfo;
import unnamed.ShippingAddress;

/**
 * The prize address form's buttons. Confirm needs every field filled; the address goes to the
 * server for the prize, and with "default" checked it becomes the user's default address.
 */
final class DialogClickListener implements View.OnClickListener {
	private final UserLuckyListActivity activity;
	private final LinearLayout form;
	private final CheckBox defaultBox;
	private final AlertDialog dialog;
	private final PrizeInfo prize;
	private final ShippingAddress address;

	DialogClickListener(UserLuckyListActivity activity, LinearLayout form, CheckBox defaultBox, AlertDialog dialog,
			PrizeInfo prize, ShippingAddress address) {
		this.activity = activity;
		this.form = form;
		this.defaultBox = defaultBox;
		this.dialog = dialog;
		this.prize = prize;
		this.address = address;
	}

	@Override
	public void onClick(View v) {
		// Any button other than address_cancel is treated as confirm.
		if (v.getId() == R.id.address_cancel) {
			dialog.dismiss();
			return;
		}
		String[] values = new String[5];
		// values[i] follows ids[i]: receiver, phone, region, street and postcode fill values 0 to
		// 4 in that order.
		int[] ids = { R.id.address_receiver, R.id.address_phone, R.id.address_region, R.id.address_street,
				R.id.address_postcode };
		for (int i = 0; i < ids.length; i++) {
			EditText edit = (EditText) form.findViewById(ids[i]);
			values[i] = edit.getText().toString().trim();
			// Checking stops at the first field that is blank after trimming. Only that field
			// shows an error built from its hint and takes focus.
			if (TextUtils.isEmpty(values[i])) {
				edit.setError(edit.getHint() + "不能为空");
				edit.requestFocus();
				return;
			}
		}
		// The address object changes only after all five fields pass, so a rejected form leaves it
		// as it was.
		address.name = values[0];
		address.phone = values[1];
		address.province = values[2];
		address.address = values[3];
		address.postcode = values[4];
		// A checked box replaces the whole saved list with this single address.
		if (defaultBox.isChecked())
			MyApplication.config.addresses = new ShippingAddress[] { address };
		activity.showProgress();
		UserLuckyListActivity.submitAddress(activity, prize, address);
		dialog.dismiss();
	}
}
