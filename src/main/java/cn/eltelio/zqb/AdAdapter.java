/*
 * Keeps its own list of NativeResponse ads and renders each one with the task_item row layout.
 * setAds replaces the list and addAds appends to it, and both refresh the list view. Rows are
 * reused through convertView, so hiding the reward and the button once at inflation carries over
 * to every reuse.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;

import java.util.ArrayList;
import java.util.List;

import cn.eltelio.zqb.tools.AccountUtils;
import unnamed.ImageLoader;

/**
 * The Baidu native ads under a panel: one row per ad with its icon, title and text. The list's
 * item click hands the NativeResponse on to the ad SDK.
 */
public final class AdAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created at declaration, so getCount is 0 before any ads arrive.
	 */
	private ArrayList<NativeResponse> ads = new ArrayList<NativeResponse>();

	public AdAdapter(Context context) {
		this.context = context;
	}

	/** The ads shown are replaced by these. */
	public void setAds(List<NativeResponse> list) {
		ads.clear();
		// list must not be null, since addAll throws on null.
		ads.addAll(list);
		notifyDataSetChanged();
	}

	/** These ads are shown after the ones already there. */
	public void addAds(List<NativeResponse> list) {
		ads.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With attachToRoot false the row takes the parent's layout params but is not added;
			// the list view adds it.
			convertView = LayoutInflater.from(context).inflate(R.layout.task_item, parent, false);
			// An ad row has no reward and no button: a tap on the row opens the ad.
			convertView.findViewById(R.id.task_reward).setVisibility(View.GONE);
			convertView.findViewById(R.id.task_button).setVisibility(View.GONE);
		}
		NativeResponse ad = ads.get(position);
		// Every bind, fresh or reused, hands the ad's icon URL to unnamed.ImageLoader with
		// task_icon_default as placeholder and AccountUtils.iconSize for both sides.
		ImageLoader.with(context).load(ad.getIconUrl()).placeholder(R.drawable.task_icon_default)
				.resize(AccountUtils.iconSize, AccountUtils.iconSize).into((ImageView) convertView.findViewById(R.id.task_image));
		((TextView) convertView.findViewById(R.id.task_name)).setText(ad.getTitle());
		((TextView) convertView.findViewById(R.id.task_desc)).setText(ad.getDesc());
		return convertView;
	}
}
