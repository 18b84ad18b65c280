/*
 * Turns the returned calculation records into rows of the activity's rows layout, in the order
 * received.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.widget.LinearLayout;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.CalRecord;

/**
 * The buys a result was calculated from, the latest first: one row each, the first (the buy that
 * sold the period out) highlighted.
 */
final class CalDataCallback extends ObjectCallback<CalRecord[]> {
	private final CalActivity activity;

	CalDataCallback(Context context, CalActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(CalRecord[] records) {
		activity.dismissProgress();
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.rows);
		for (int i = 0; i < records.length; i++) {
			// Only i == 0 is highlighted. With an empty array no row is added, and only the
			// progress is dismissed.
			CalActivity.addRecordRow(activity, rows, i == 0, records[i]);
		}
	}

	@Override
	public void onFinish() {
		activity.dismissProgress();
	}
}
