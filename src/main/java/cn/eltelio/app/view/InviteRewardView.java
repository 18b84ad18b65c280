/*
 * Shows an invite-reward page. It hides the tab bar, inflates its layout and sets the title from
 * the item, falling back to fixed text. It wires three buttons: back removes the page, share opens
 * the share dialog, and details starts InviteListActivity. The item is read only for its title and
 * is not kept; the lifecycle hooks are empty.
 */
package cn.eltelio.app.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.InviteListActivity;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;

import unnamed.AppItem2;
import unnamed.ShareUtils;

public final class InviteRewardView extends LinearLayout implements PanelStateListener {

	private MainActivity		activity;

	public InviteRewardView(MainActivity activity, AppItem2 item) {
		super(activity);
		this.activity = activity;

		activity.setTabBarVisible(false);

		LayoutInflater.from(activity).inflate(R.layout.invite_reward_view, this);

		TextView titleView = (TextView) findViewById(R.id.titleBar_text);

		// item must be non-null. A null or empty title falls back to the default text.
		if (TextUtils.isEmpty(item.title)) {
			titleView.setText("邀请奖励");
		} else {
			titleView.setText(item.title);
		}

		((ImageButton) findViewById(R.id.titleBar_leftBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteRewardView.this.activity.removePage(InviteRewardView.this);
			}
		});
		
		((Button)this.findViewById(com.fingermobi.vj.R.id.share)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.showShareDialog(activity);
			}
		});
		
		((Button)this.findViewById(R.id.btn_details)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Details opens a separate Activity instead of pushing another panel.
				activity.startActivity(new Intent(activity, InviteListActivity.class));
			}
		});
	}

	@Override
	public void onReset() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

}
