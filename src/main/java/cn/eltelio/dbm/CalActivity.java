package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kf156.application.MyActivity;

import unnamed.ApiClient;
import unnamed.CalRecord;

public class CalActivity extends MyActivity{
	private ProgressDialog progressDialog;
	private long prizeId;
	
	// wraps the text in an HTML font tag of the given ARGB colour (alpha dropped)
	static String colorText(String text, int color) {
		System.out.println("color" + Integer.toHexString(color).substring(2));
		// For 0xFF336699, toHexString gives "ff336699" and the tag colour becomes #336699.
		return "<font color='#" + Integer.toHexString(color).substring(2) + "'>" + text + "</font>";
	}
	
	/**
	 * Each time string is expected to have the date in chars 0–9 and the time from index 11. The
	 * row shows chars 2–9 as the date and the rest as the time. The info text must be at least 9
	 * chars long; its first 9 are dropped.
	 */
	static void addRecordRow(CalActivity activity, LinearLayout layout, boolean highlighted, CalRecord record) {
		View view = activity.getLayoutInflater().inflate(highlighted ? R.layout.cal_item_highlight : R.layout.cal_item, null);
		TextView dateView = (TextView) view.findViewById(R.id.recordDate);
		TextView timeView = (TextView) view.findViewById(R.id.recordTime);
		TextView infoView = (TextView) view.findViewById(R.id.recordInfo);
		TextView valueView = (TextView) view.findViewById(R.id.recordValue);
		String time = record.getTime();
		dateView.setText(time.subSequence(2, 10));
		timeView.setText(time.substring(11));
		infoView.setText(record.info.substring(9));
		valueView.setText(record.getValue());
		layout.addView(view);
	}
	
	/**
	 * Skipped while the activity is finishing. Any exception from dismiss is swallowed.
	 */
	public final void dismissProgress() {
		if(progressDialog == null)
			return;
		if(!isFinishing()&&progressDialog.isShowing()){
			try{
				progressDialog.dismiss();
			} catch(Exception e) {
				
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cal_activity);
		// A missing "id" extra gives 0, which is still sent to the server.
		prizeId = getIntent().getLongExtra("id", 0);
		
		((TextView)findViewById(R.id.back)).setOnClickListener(new CalBackClickListener(this));
        findViewById(R.id.next).setOnClickListener(new CalNextClickListener(this));
		
		if (progressDialog == null)
			progressDialog = new ProgressDialog(CalActivity.this);

		// The dialog is not cancelable, so the screen stays blocked until the calculation callback
		// returns.
		progressDialog.setCancelable(false);
		if(!isFinishing())
		progressDialog.show();
		ApiClient.loadCalculation(prizeId, new CalDataCallback(this, this));
	}
}
