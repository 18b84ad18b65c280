/*
 * Shows task entries in rows with an icon, title, label, an optional reward block and an optional
 * circular download ring. The add and remove methods edit one backing list, resize the ListView
 * when autoHeight is set, and then notify the list. getView binds each row from that list and maps
 * the download manager's state to a ring state. updateProgress applies later download events to a
 * ring the caller holds. A click on a ring looks its item up again by the appId stored in its tag.
 */
package cn.eltelio.zqb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.sharelib.R;

import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.L;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApkInstaller;
import unnamed.AppItem2;
import unnamed.ImageLoader;

@SuppressLint("NewApi")
public final class TaskListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private Context context;
	
	private int layoutRes;
	
	private boolean showProgress;
	
	private boolean showReward;
	
	String[] labels = new String[0];
	
	/**
	 * Shows the reward block by default.
	 */
	public TaskListAdapter(Context context) {
		this(context, true);
	}
	
	public TaskListAdapter(Context context, boolean showReward) {
		inflater = LayoutInflater.from(context);
		// Every row uses the gold task layout, and the ring starts enabled.
		layoutRes = R.layout.list_item_task_gold;
		this.context = context;
		this.showReward = showReward;
		this.showProgress = true;
	}
	
	public void disableProgress() {
		showProgress = false;
		notifyDataSetChanged();
	}
	
	private ListView listView;
	
	/**
	 * fitListHeight runs only while this is true, and it does nothing while listView is null.
	 */
	private boolean autoHeight;

	/**
	 * Measures only row 0 and takes every row to be that tall. Total = (row height + divider) ×
	 * count, e.g. (120 + 2) × 5 = 610 px. An empty adapter sets the height to 0.
	 */
	private static void fitListHeight(ListView listView, Adapter adapter) {
		int totalHeight = 0;
		if(listView != null && adapter != null) {
			if(adapter.getCount() > 0) {
				View view = adapter.getView(0, null, listView);
				view.measure(0, 0);
				totalHeight = (view.getMeasuredHeight() + listView.getDividerHeight()) * adapter.getCount();
			}
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			lp.height = totalHeight;
			listView.setLayoutParams(lp);
		}
	}
	
	private List<AppItem2> items = new ArrayList<AppItem2>();
	
	/**
	 * 录入一组AppItem数据
	 * 
	 * @param items
	 */
	public void addItems(List<AppItem2> items) {
		// A null or empty list is ignored; items are appended without any duplicate check.
		if(items != null && items.size() != 0) {
			this.items.addAll(items);
			if(autoHeight) {
				fitListHeight(listView, this);
			}
			notifyDataSetChanged();
		}
	}
	
	private int itemLimit = 0;
	
	public void addItemArray(AppItem2[] array) {
		if(array == null || array.length == 0) {
			return;
		}

		for(AppItem2 item : array) {
			items.add(item);
		}
		
		if(autoHeight) {
			fitListHeight(listView, this);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Puts the item at index 0, ahead of all others; null is ignored.
	 */
	public void addItemFirst(AppItem2 item) {
		if(item == null) {
			return;
		}
		items.add(0, item);
		if(autoHeight) {
			fitListHeight(listView, this);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns the backing list itself, so edits made through it skip both the height fit and
	 * notifyDataSetChanged.
	 */
	public List<AppItem2> getItems() {
		return items;
	}
	
	/**
	 * Removes only the first item with this appId and stops; no match changes nothing.
	 */
	public void removeItemById(long itemId) {
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i).appId == itemId) {
				items.remove(i);
				if(autoHeight) {
					fitListHeight(listView, this);
				}
				notifyDataSetChanged();
				return;
			}
		}
	}
	
	public void removeItemByPackage(String packageName) {
		if(TextUtils.isEmpty(packageName)) {
			return;
		}
		for(int i = 0; i < items.size(); i++) {
			// Compares only the first package name of each item, and skips items whose
			// packageNames is null.
			if(items.get(i).packageNames != null && packageName.equals(items.get(i).packageNames[0])) {
				items.remove(i);
				if(autoHeight) {
					fitListHeight(listView, this);
				}
				notifyDataSetChanged();
				return;
			}
		}
	}
	
	/**
	 * The inner loop only checks that the id is present, then hands removal to removeItemById,
	 * which already refits and notifies. The closing block repeats both once when anything was
	 * removed. An id listed twice removes up to two matching items.
	 */
	public void removeItemsByIds(ArrayList<Long> appIds) {
		if(appIds == null || appIds.size() <= 0) {
			return;
		}
		boolean changed = false;
		for(long id : appIds) {
			for(int i = 0; i < items.size(); i++) {
				if(items.get(i).appId == id) {
					removeItemById(id);
					changed = true;
					break;
				}
			}
		}
		if(changed) {
			if(autoHeight) {
				fitListHeight(listView, this);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Linear scan that returns the first match, or null when none matches.
	 */
	public AppItem2 findItemById(long itemId) {
		if(items != null) {
			for(AppItem2 item : items) {
				if(item.appId == itemId) {
					return item;
				}
			}
		}
		return null;
	}


	public interface OnItemClickListener {

		public void onItemClick(AppItem2 item);
		
	} 
	
	private OnItemClickListener clickListener;
	
	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutRes, null);
			holder.icon = (ImageView) convertView.findViewWithTag("icon");
			holder.giftIcon = (ImageView) convertView.findViewWithTag("gift");
			holder.appNameView = (TextView) convertView.findViewWithTag("appName");
			holder.rewardView = (TextView) convertView.findViewWithTag("reward");
			holder.rewardTypeView = (TextView) convertView.findViewWithTag("rewardType");
			holder.labelView = (TextView) convertView.findViewWithTag("label");
			holder.progressBar = (CircularProgressBar) convertView.findViewWithTag("myProgress");
			holder.rewardContainer = (LinearLayout) convertView.findViewWithTag("rewardLayout");
			holder.taskOverIcon = (ImageView) convertView.findViewById(R.id.taskOver);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final AppItem2 app = items.get(position);
		holder.icon.setTag(app.iconUrl);
		
		// Reset first so a recycled row never keeps the mark; it reappears only when rewards show,
		// reward > 0 and status is 0.
		if(holder.taskOverIcon != null) {
			holder.taskOverIcon.setVisibility(View.INVISIBLE);
		}
		// With showReward off, the reward block keeps whatever visibility the layout gave it.
		if(showReward) {
			if(app.reward > 0) {
				if(holder.taskOverIcon != null && app.status == 0) {
					holder.taskOverIcon.setVisibility(View.VISIBLE);
				}
				holder.rewardContainer.setVisibility(View.VISIBLE);
				holder.rewardTypeView.setTextColor(app.rewardHighlight == 0 ? Color.BLACK : Color.RED);
				holder.rewardTypeView.setText(app.getRewardTypeText());
				holder.rewardView.setText(" +" + FormatUtils.formatReward(app.reward, true));
			} else {
				holder.rewardContainer.setVisibility(View.GONE);
			}
		}

		// Types with no case keep the default placeholder. For type 31 the image depends
		// on login: a login image when logged out, an auth image when auth is still needed,
		// otherwise the default.
		int placeholder = R.drawable.img_place_holder;
		switch (app.type) {
			case 2:
				placeholder = R.drawable.task_forum;
				break;
			case 3:
				placeholder = R.drawable.task_answer;
				break;
			case 4:
				placeholder = R.drawable.task_auth;
				break;
			case 5:
				placeholder = R.drawable.task_h5;
				break;
			case 31:
				if (!AccountUtils.isLoggedIn())
					placeholder = R.drawable.hlb_login_tv;
				else if(AccountUtils.needsAuth())
					placeholder = R.drawable.hlb_auth_tv;
				break;
		}



		// With no icon URL, the placeholder itself is loaded as the image.
		if (TextUtils.isEmpty(app.iconUrl)) {
			ImageLoader.with(context).load(placeholder).into(holder.icon);
		} else {
			ImageLoader.with(context).load(app.iconUrl)
					.placeholder(placeholder).into(holder.icon);
		}

		holder.appNameView.setText(app.title);

		holder.appNameView.setTextColor(app.highlighted == false ? Color.BLACK : Color.RED);


		if (!TextUtils.isEmpty(app.label)) {
			holder.labelView.setText(Html.fromHtml(app.label));
		} else {
			holder.labelView.setText(null);
		}

		if(showProgress) {
			// The appId tag boxes to a Long, which the click listener reads back to find the
			// current item.
			holder.progressBar.setTag(app.appId);
			// The ring is visible only for type 0.
			holder.progressBar.setVisibility(app.type == 0 ? View.VISIBLE : View.INVISIBLE);
			// 下载管理器的状态转换为进度条的状态，-1表示无对应状态
			int state;
			// For example, manager state 3 becomes ring state 2, which is drawn full; any unlisted
			// value becomes -1.
			switch (AppDownloadManager.getAppState(app.appId)) {
				case 0:
					state = 5;
					break;
				case 1:
					state = 1;
					break;
				case 2:
					state = 6;
					break;
				case 3:
					state = 2;
					break;
				case 4:
					state = 7;
					break;
				case 5:
					state = 8;
					break;
				default:
					state = -1;
					break;
			}
			// An installed package shows state 8 and a full ring, whatever the download state. The
			// block below can still replace the progress with the task's byte counts when state is
			// neither -1 nor 2.
			if(isInstalled(app)) {
				holder.progressBar.setState(8);
				holder.progressBar.setProgress(holder.progressBar.getMax());
			} else {
				holder.progressBar.setState(state);
				holder.progressBar.setProgress(0L);
			}
			if(state != -1) {
				if(state == 2) {
					holder.progressBar.setProgress(holder.progressBar.getMax());
				} else {
					AppDownloadTaskInfo taskInfo = AppDownloadManager.getTask(app.appId);
					// A task with zero total bytes is skipped, which keeps a zero max off the ring
					// and out of formatPercent.
					if (taskInfo != null && taskInfo.totalBytes != 0) {
						holder.progressBar.setMax(taskInfo.totalBytes);
						holder.progressBar.setProgress(taskInfo.currentBytes);
						if(state == 1) {
							holder.progressBar.setProgressText(formatPercent(taskInfo.currentBytes, taskInfo.totalBytes));
						}
					}
				}
			}
			if(clickListener != null) {
				// A new listener is set on each bind, and it resolves the item from the tag at
				// click time. A recycled ring therefore reports its current item. It is attached
				// only if clickListener was set before this bind.
				holder.progressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getTag() != null) {
							long appId = (Long) v.getTag();
							AppItem2 item = findItemById(appId);
							if(item != null) {
								AppDownloadManager.getAppState(item.appId);
								clickListener.onItemClick(item);
							}
						}
					}
				});
			}
		} else {
			// GONE rather than INVISIBLE, so a disabled ring takes no space.
			holder.progressBar.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	final class ViewHolder {
		ImageView icon;
		ImageView giftIcon;
		TextView appNameView;
		TextView rewardView;
		TextView rewardTypeView;
		TextView labelView;
		LinearLayout rewardContainer;
		ImageView taskOverIcon;
		CircularProgressBar progressBar;

	}
	
	/**
	 * True as soon as any of the item's packages is installed; null packageNames gives false.
	 */
	private static boolean isInstalled(AppItem2 app) {
		if(app.packageNames == null) return false;
		for(String pkg : app.packageNames) {
			boolean ret = AppDownloadManager.isPackageNameInstalled(pkg);
			if(ret) return true;
		}
		return false;
	}
	
	/**
	 * Every state except 3 for an installed package sets the ring state. State 1 syncs the max and
	 * shows bytes and a percent, and states 2 and 8 fill the ring. A null bar, or progress turned
	 * off, does nothing.
	 */
	public void updateProgress(int state, AppDownloadTaskInfo appTask, CircularProgressBar bar) {
		L.w((bar == null) + " action 为 " + state);
		if(bar == null || !showProgress) return;
		if(state != 3 || !ApkInstaller.isPackageInstalled(context, appTask.packageName)) {
			bar.setState(state);
		}
		switch (state) {
			case 1:
				if(bar.getMax() != appTask.totalBytes) {
					bar.setMax(appTask.totalBytes);
				}
				bar.setProgress(appTask.currentBytes);
				bar.setProgressText(formatPercent(appTask.currentBytes, appTask.totalBytes));
				break;
			case 2:
			case 8:
				bar.setProgress(bar.getMax());
				break;
		}
	}

	/**
	 * Truncates rather than rounds: 512 of 2048 gives 25%, and 1999 of 2000 gives 99%.
	 */
	private static String formatPercent(long current, long total) {
		double progress = 1.0 * current;
		progress = progress / total;
		progress = progress * 1;
		progress = progress * 100;
		String str = String.valueOf((int) progress);
		return str + "%";
	}

}
