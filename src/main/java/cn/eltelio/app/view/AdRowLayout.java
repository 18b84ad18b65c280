/*
 * Builds a vertical layout holding one horizontal row of equal-width app cells, one per remaining
 * task, and setApps fills that row from the head of the given list. Each cell shows the app's
 * icon, loaded square at AccountUtils.iconSize with a default placeholder, above its title on one
 * line. Tapping a cell passes the app to MainActivity.showTaskInfoView. Calling setApps again
 * rebuilds the row from scratch.
 */
package cn.eltelio.app.view;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.tools.AccountUtils;
import unnamed.AppItem2;
import unnamed.ImageLoader;

/**
 * The apps still to try before the 4097 task can be done: a row of as many app cells as tasks
 * remain, each opening its app's task page. TaskRewardView adds the 4097 row itself below them.
 */
final class AdRowLayout extends LinearLayout {

	private MainActivity activity;
	/**
	 * Fixed at construction. setApps reads indices 0 to count-1, so a shorter list makes apps.get
	 * throw IndexOutOfBoundsException.
	 */
	private int count;
	/**
	 * The horizontal row is kept apart from this vertical layout so setApps can clear and refill
	 * only the cells.
	 */
	private LinearLayout row;

	AdRowLayout(MainActivity activity, int count) {
		super(activity);
		this.activity = activity;
		this.count = count;
		setOrientation(VERTICAL);
		row = new LinearLayout(activity);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows the first apps of the list, one per remaining task; the list holds at least that many. */
	void setApps(ArrayList<AppItem2> apps) {
		// Clearing first keeps repeated calls from piling up cells.
		row.removeAllViews();
		for (int i = 0; i < count; i++) {
			// Final so the click listener below can hold this item.
			final AppItem2 app = apps.get(i);
			LinearLayout cell = new LinearLayout(activity);
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView icon = new ImageView(activity);
			ImageLoader.with(activity).load(app.iconUrl).placeholder(R.drawable.task_icon_default)
					.resize(AccountUtils.iconSize, AccountUtils.iconSize).into(icon);
			cell.addView(icon, new LayoutParams(AccountUtils.iconSize, AccountUtils.iconSize));
			TextView name = new TextView(activity);
			name.setSingleLine();
			name.setText(app.title);
			cell.addView(name);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showTaskInfoView(app);
				}
			});
			// A width of 0 with weight 1 splits the row equally: with count 3, each cell gets a
			// third.
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
