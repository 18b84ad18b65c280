/*
 * Runs a four-step guide over the main screen. After registerLayoutListener, each layout pass that
 * moves the boutique view's bottom places the default panel against it and shows the total reward.
 * btn1 removes the listener and shows a detail panel anchored to the banner row; btn2 shows the
 * reward panel; btn3 shows an overlay aligned to the title bar; and btn4 asks the activity to
 * close the guide. Each step wires only the next button, so the steps run in that order. The panel
 * fields are first set by the layout listener, which must have run before btn1.
 */
package cn.eltelio.zqb;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;

import cn.eltelio.zqb.tools.FormatUtils;
import cn.eltelio.app.view.BoutiqueView;

import com.xd.sdk.utils.L;

import kf156.application.MyApplication;
import kf156.view.TabBtn;

import unnamed.AppItem2;
import unnamed.ImageLoader;

public final class TaskPanelView extends RelativeLayout {
	
	
	
	private MainActivity activity;
	
	private BoutiqueView listView;
	
	private LinearLayout defaultPanel, 
		detailPanel, 
		rewardPanel;
	
	private RelativeLayout overlayPanel;
	
	private int screenWidth;
	
	private int screenHeight;

	/**
	 * Screen size is read once with the older Display getters, and every margin below is computed
	 * from it.
	 */
	public TaskPanelView(MainActivity context, BoutiqueView listView) {
		super(context);
		
		this.activity = context;
		this.listView = listView;
		// The guide layout is inflated into this view itself, so the findViewById calls below
		// search it.
		LayoutInflater.from(this.activity).inflate(R.layout.panel_guidance, this);
		
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		L.w("height=" + screenHeight);
	}
	
	public void registerLayoutListener() {
		listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	/**
	 * Last bottom edge handled, so repeated layout passes with the same value do nothing.
	 */
	private int lastHeight;
	
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		public void onGlobalLayout() {
			int height = getViewBottom(listView.findViewById(R.id.boutique));
			L.w("y=" + height);
			// A bottom of 0 means the view is not placed yet; an unchanged value means there is
			// nothing to redo.
			if(height == 0 || lastHeight == height) return;
			lastHeight = height;

			defaultPanel = (LinearLayout) findViewById(R.id.defaultState);
			detailPanel = (LinearLayout) findViewById(R.id.detailState);
			rewardPanel = (LinearLayout) findViewById(R.id.rewardState);
			overlayPanel = (RelativeLayout) findViewById(R.id.overlayState);

			defaultPanel.setVisibility(View.VISIBLE);
			detailPanel.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) defaultPanel.getLayoutParams();
			// The margin is the distance from the boutique view's bottom to the screen's bottom,
			// e.g. 1920 − 1200 = 720.
			params2.bottomMargin = screenHeight - lastHeight;
			defaultPanel.setLayoutParams(params2);
			L.w("params.bottomMargin =" + params2.bottomMargin );
			
			TextView rewardView = (TextView) findViewById(R.id.reward);
			rewardView.setText("" + FormatUtils.formatReward(MyApplication.instance.getTotalReward(), true));
			
			Button btn1 = (Button) findViewById(R.id.btn1);
			btn1.setOnClickListener(clickHandler);
		}

		
	};
	
	/**
	 * Reads the platform status bar height by resource name, and returns 0 when it is not found.
	 */
	private int getStatusBarHeight() { 
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    result = getResources().getDimensionPixelSize(resourceId);
		} 
		return result;
	}
	
	
	@SuppressLint("NewApi")
	private OnClickListener clickHandler = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				// The layout listener is removed by its API 16 name, or by the older name below
				// API 16.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
				} else {
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
				}
				defaultPanel.setVisibility(View.INVISIBLE);
				detailPanel.setVisibility(View.VISIBLE);
				
				View rootView = detailPanel.findViewById(R.id.rootView);
				rootView.setBackgroundResource(R.drawable.task_popup_bg);
				
				Button nextButton = (Button) findViewById(R.id.btn2);
				nextButton.setOnClickListener(clickHandler);
				
				// The detail panel is placed against the banner item's row, with its margin worked
				// out the same way as the default panel's.
				int pos = listView.findBannerIndex();
				AppItem2 item = listView.getAppAt(pos);
				View firstItem = listView.getChildViewAt(pos);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailPanel.getLayoutParams();
				params.bottomMargin = screenHeight - getViewBottom(firstItem);
				detailPanel.setLayoutParams(params);
				L.w("params.bottomMargin =" + params.bottomMargin );
				
				//logo
				ImageView icon = (ImageView) rootView.findViewWithTag("icon");
				TextView appName = (TextView) rootView.findViewWithTag("appName");
				//reward
				TextView rewardView = (TextView) rootView.findViewWithTag("reward");
				TextView rewardTypeView = (TextView) rootView.findViewWithTag("rewardType");
				//description
				TextView label = (TextView) rootView.findViewWithTag("label");
				//CircularProgressBar
				CircularProgressBar progressBar = (CircularProgressBar) rootView.findViewWithTag("myProgress");
				// The ring and the task-over mark are always hidden in this copy of a task row.
				progressBar.setVisibility(View.GONE);
				LinearLayout rewardContainer = (LinearLayout) rootView.findViewWithTag("rewardLayout");

                ImageView taskOver = (ImageView) rootView.findViewById(R.id.taskOver);
				taskOver.setVisibility(View.INVISIBLE);
				if(item.reward > 0) {

					rewardContainer.setVisibility(View.VISIBLE);
					rewardTypeView.setTextColor(item.rewardHighlight == 0 ? Color.BLACK : Color.RED);
					rewardTypeView.setText(item.getRewardTypeText());
					rewardView.setText(" +" + FormatUtils.formatReward(item.reward, true));
				} else {
					rewardContainer.setVisibility(View.GONE);
				}

				// Falls back to the task_h5 image when there is no icon URL or while the image
				// loads.
				if (TextUtils.isEmpty(item.iconUrl)) {
					ImageLoader.with(activity).load(R.drawable.task_h5).into(icon);
				} else {
					ImageLoader.with(activity).load(item.iconUrl).placeholder(R.drawable.task_h5).into(icon);
				}
				
				appName.setText(item.title);
				appName.setTextColor(item.highlighted == false ? Color.BLACK : Color.RED);
				
				if (!TextUtils.isEmpty(item.label)) { 
					label.setText(Html.fromHtml(item.label));
				} else {
					label.setText(null);
				}				
				break;
			case R.id.btn2:
				defaultPanel.setVisibility(View.INVISIBLE);
				detailPanel.setVisibility(View.INVISIBLE);
				rewardPanel.setVisibility(View.VISIBLE);
				
				TabBtn giftTabs = (TabBtn) findViewById(R.id.gbusm);
				// Cleared first, so repeated clicks leave exactly one gift tab.
				giftTabs.clearTabs();
				giftTabs.addTab(0, R.string.str_gift, R.drawable.gift_tab_n, R.drawable.gift_tab_s, null);
				
				View btn3 = findViewById(R.id.btn3);
				btn3.setOnClickListener(clickHandler);
				break;
			case R.id.btn3:
				defaultPanel.setVisibility(View.INVISIBLE);
				detailPanel.setVisibility(View.INVISIBLE);
				rewardPanel.setVisibility(View.INVISIBLE);
				overlayPanel.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) overlayPanel.getLayoutParams();	
				
				View titleBar = listView.findViewById(R.id.title_bar2);
				int[] location = new int[2]; 
				titleBar.getLocationInWindow(location);
				
				L.w("y=" + location[1] + " height=" + titleBar.getHeight());
				
				// The title bar's window y minus the status bar height, e.g. 210 − 60 = 150.
				params3.topMargin = location[1] - getStatusBarHeight();
				overlayPanel.setLayoutParams(params3);
				L.w("params.topMargin =" + params3.topMargin + " height=" + getStatusBarHeight());
				
				View btn4 = findViewById(R.id.btn4);
				btn4.setOnClickListener(clickHandler);
				break;
			case R.id.btn4:
				activity.closeGuideNow();
				break;
			}
		
		}
	};
	
	/**
	 * Screen y of the view's top plus its height; an unlaid view gives 0, which the layout
	 * listener treats as not ready.
	 */
	private static int getViewBottom(View view) {
		int[] location = new int[2]; 
		view.getLocationOnScreen(location);
		L.w("y=" + location[1] + " height=" + view.getHeight());
		return location[1] + view.getHeight();
	}
	

}
