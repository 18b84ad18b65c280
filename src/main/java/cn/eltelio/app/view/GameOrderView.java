/*
 * Shows a full-page panel that loads one section of games from the server and lists them in a
 * two-column grid; tapping a cell passes its AppItem to the activity's confirm view. The
 * constructor hides the tab bar, inflates the layout, wires the back button and starts the request
 * under a loading indicator. All grid setup happens in the success callback, so the adapter only
 * exists once data has arrived. fitGridHeight then sets the grid's height to cover every row and
 * scrolls the outer scroll view back to the top. GameListAdapter holds the items and binds each
 * cell through a cached ViewHolder; the PanelStateListener hooks do nothing.
 */
package cn.eltelio.app.view;

import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppItem;
import unnamed.ImageLoader;
import unnamed.Section;
import unnamed.ServerMessage;

public final class GameOrderView extends LinearLayout implements PanelStateListener {

	MainActivity					activity;
	private LayoutInflater			inflater;
	/**
	 * Null until the request succeeds; onSuccess creates it before attaching the item click
	 * listener that reads it.
	 */
	GameListAdapter adapter;

	public GameOrderView(MainActivity activity) {
		super(activity);
		this.activity = activity;

		// Nothing in this class makes the tab bar visible again.
		activity.setTabBarVisible(false);

		inflater = LayoutInflater.from(this.activity);
		inflater.inflate(R.layout.game_order_view, this);

		((TextView) findViewById(R.id.titleBar_text)).setText("你玩游戏我买单");
	findViewById(R.id.titleBar_leftBtn).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The back button asks the activity to take this panel off its page stack.
			GameOrderView.this.activity.removePage(GameOrderView.this);
		}
	});
		// INVISIBLE rather than GONE, so the right button keeps its space and the title stays
		// where the layout puts it.
		findViewById(R.id.titleBar_rightBtn).setVisibility(View.INVISIBLE);
		// Every callback path (success, failure, error) hides this loading indicator again.
		activity.showLoading();
		ApiClient.requestGameOrder(new ObjectCallback(activity) {
			
			@Override
			public void onSuccess(Object object) {
				Section section = (Section) object;
				activity.hideLoading();
				// A null section stops here after the loading indicator is hidden, leaving the
				// grid with no adapter.
				if (section == null) {
					return;
				}
				TextView titleView = (TextView) findViewById(R.id.text);
				// The title is rendered as HTML; an empty title keeps the text from the layout.
				if (!TextUtils.isEmpty(section.title)) {
					titleView.setText(Html.fromHtml(section.title));
				}

			GridView		gridView;
			gridView = (GridView) findViewById(R.id.gridView);
			// A transparent selector (color 0) removes the pressed highlight from the cells.
			gridView.setSelector(new ColorDrawable(0));
			adapter = new GameListAdapter(GameOrderView.this.activity);
			// A null or empty items array leaves the adapter empty, so fitGridHeight sets the
			// grid's height to 0.
			if (section.items != null && section.items.length > 0) {
				adapter.addItems(section.items);
			}
			gridView.setAdapter(adapter);
			// Runs after all items are added, because the height is derived from the adapter's
			// count.
			fitGridHeight(gridView, adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the adapter's list directly, since ids equal positions.
					AppItem appItem = adapter.getItemAt(position);
					GameOrderView.this.activity.showConfirmView(appItem);
				}
			});
			}
			
			@Override
			public void onFailure(HttpFailureException e) {
				activity.hideLoading();
				// A network failure only shows a toast; server errors go to ObjectCallback's
				// default handling after the super call.
				UIUtils.showToast("网络错误，稍后再尝试");
			}
			@Override
			public void onError(ServerMessage msg) {
				super.onError(msg);
				activity.hideLoading();
			}
		});
		
	}

	
	  /**
	   * Measures only the first cell and multiplies its height by the row count, assuming two
	   * columns and equal row heights. For example, 5 items with a 120px cell give (5+1)/2 = 3
	   * rows, so the height is 360px. Returns without changes if either argument is null.
	   */
	  public void fitGridHeight(GridView gv, Adapter gridViewAdapter) {
	        if (gv == null || gridViewAdapter == null) return;
	        int totalHeight = 0;
	        if (gridViewAdapter.getCount() > 0) {
	            // Builds a throwaway cell with no convertView, used only for measuring.
	            View listItem = gridViewAdapter.getView(0, null, gv);
	            // measure(0, 0) passes UNSPECIFIED for both dimensions, so the cell reports its
	            // natural height.
	            listItem.measure(0, 0);
	            // 按每行两项计算行数
	            totalHeight = listItem.getMeasuredHeight()*((gridViewAdapter.getCount()+1)/2);
	        }

	        // 设置GridView的最终高度
	        ViewGroup.LayoutParams lp = gv.getLayoutParams();
	        lp.height = totalHeight;
	        gv.setLayoutParams(lp);
	        // Posted so the scroll reset runs after the layout pass caused by the new height.
	        gv.post(new Runnable() {
		          	@Override
					public void run() {
		          		View scrollView = GameOrderView.this.findViewById(com.fingermobi.vj.R.id.scrollView);
		          		scrollView.scrollTo(0, 0);
		          	}

		        });
	    }
	  
	
	
	/**
	 * Backs the grid with an in-memory list that only grows; items are appended and never removed.
	 */
	public final class GameListAdapter extends BaseAdapter {
		private ArrayList<AppItem> items = new ArrayList<AppItem>();

		private LayoutInflater inflater;
		private MainActivity activity;
		
		public GameListAdapter(MainActivity activity) {
			this.inflater = LayoutInflater.from(activity);
			this.activity = activity;
		}

		/**
		 * Appends the whole array in order, duplicates included. The array must be non-null
		 * because Arrays.asList would throw; the caller checks this. notifyDataSetChanged then
		 * refreshes any grid already attached.
		 */
		public void addItems(AppItem[] appList) {

			List<AppItem> newList = Arrays.asList(appList);

			items.addAll(newList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public AppItem getItemAt(int index) {
			return items.get(index);
		}
		@Override
		public Object getItem(int index) {
			return getItemAt(index);
		}

		@Override
		public long getItemId(int index) {
			// The id is the position, so ids are not stable if the list changes.
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			AppItem item = items.get(index);

			ViewHolder viewHolder = null;
			// New cells are inflated once and their child views are cached in the tag; recycled
			// cells reuse that ViewHolder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// With a null parent, the layout_ attributes on the item layout's root are
				// ignored.
				convertView = inflater.inflate(R.layout.game_order_item, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.name_view);
				viewHolder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				viewHolder.descView = (TextView) convertView
						.findViewById(R.id.desc_view);

				viewHolder.countView = (TextView) convertView
						.findViewById(R.id.count_view);

				viewHolder.badgeView = (ImageView) convertView
						.findViewById(R.id.badge);
				viewHolder.divider = convertView.findViewById(R.id.divider);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// With an empty URL the launcher icon is loaded directly. Otherwise the launcher icon
			// is the placeholder while the URL loads. Both paths resize to a square of
			// AccountUtils.iconSize.
			if (TextUtils.isEmpty(item.imageUrl)) {
				ImageLoader.with(activity).load(com.fingermobi.vj.R.drawable.ic_launcher)
						.resize(AccountUtils.iconSize, AccountUtils.iconSize).into(viewHolder.icon);
			} else {
				ImageLoader.with(activity).load(item.imageUrl)
						.placeholder(com.fingermobi.vj.R.drawable.ic_launcher).resize(AccountUtils.iconSize, AccountUtils.iconSize)
						.into(viewHolder.icon);
			}
			viewHolder.titleView.setText(item.title);
			
			if (TextUtils.isEmpty(item.tip)) {
				// Clears the text on purpose, because a recycled cell would otherwise keep the
				// previous item's tip.
				viewHolder.descView.setText("");
			} else {
				viewHolder.descView.setText(Html.fromHtml(item.tip));
			}

			viewHolder.ratingBar.setRating(item.rating);
			
			viewHolder.countView.setText(String.valueOf(item.likeCount));
			// INVISIBLE keeps the badge's space, so cells with and without a badge line up.
			viewHolder.badgeView.setVisibility(item.hot ? View.VISIBLE
					: View.INVISIBLE);

			// The divider shows only on even positions, which are the left column of a two-column
			// grid. Positions 0, 2 and 4 show it; 1 and 3 hide it.
			viewHolder.divider.setVisibility(index % 2 != 0 ? View.INVISIBLE
					: View.VISIBLE);
			return convertView;
		}

		private final class ViewHolder {
			public ImageView icon;
			public TextView titleView;
			public TextView descView;
			public RatingBar ratingBar;
			public TextView countView;
			public ImageView badgeView;
			public View divider;
		}
		
		private View.OnClickListener	itemClickListener	= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.showConfirmView((AppItem) v.getTag());
			}
		};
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
