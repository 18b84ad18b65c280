/*
 * Builds the grid of share targets from a comma-separated list of numeric channel codes. A target
 * is kept only if its app is installed, and browser, copy-link and more entries are dropped for
 * share items of type 3. setShareItem rebuilds the items and notifies the grid. getView binds a
 * cell's icon and label and tags the cell with its channel code. UC (code 2) and QQ browser (code
 * 1) are reconciled against each other: UC wins only when it is installed and QQ browser is not,
 * otherwise QQ browser is shown, greyed when absent.
 */
package cn.eltelio.sharelib.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.sharelib.ShareManager;
import cn.eltelio.sharelib.PackageUtils;
import cn.eltelio.sharelib.ResourceUtils;
import cn.eltelio.sharelib.ShareItem;

import java.util.ArrayList;

class ShareGridAdapter extends BaseAdapter {
	final ShareContext shareContext;
	/**
	 * Rows in the order their codes appear in platforms; replaced on every setShareItem call.
	 */
	ArrayList<GridItem> items = new ArrayList<GridItem>();
	/**
	 * Holds whichever item getView bound last; each call overwrites it.
	 */
	GridItem currentItem = null;

	ShareGridAdapter(ShareContext context) {
		shareContext = context;
	}

	public void setShareItem(ShareItem shareItem) {
		// Clearing first makes each call a full replacement rather than an append.
		items.clear();
		String[] channels = shareItem.platforms.split(",");

		// These flags let whichever browser code comes second see what the first decided.
		boolean ucChecked = false;
		boolean ucInstalled = false;
		boolean qqBrowserChecked = false;
		boolean qqBrowserInstalled = false;
		for (String type : channels) {
			int t = -1;

			// Integer.parseInt does not trim, so "0, 3" yields only code 0; bad codes are skipped
			// silently.
			try {
				t = Integer.parseInt(type);
			} catch (Exception e) {
				continue;
			}
			switch (t) {
			case 0:// 朋友圈
				if (PackageUtils.isInstalled(shareContext.context, "com.tencent.mm")) {
					GridItem item = new GridItem(shareContext);
					item.name = "微信朋友圈";
					item.type = 0;
					item.iconName = "bj_share_platform_wechat_timeline";
					items.add(item);
				}
				break;
			case 2:// UC
				if (shareItem.type != 3) {
					ucInstalled = PackageUtils.isInstalled(shareContext.context,
							"com.UCMobile");
					if (qqBrowserChecked) {
						//已经包含QQB时，仅在UC已安装且QQB未安装时替换掉QQB,否则会有两个
						if (ucInstalled && !qqBrowserInstalled) {
							// Only the first type-1 entry is removed, and breaking right after the
							// removal avoids a ConcurrentModificationException from continuing the
							// for-each.
							for (GridItem g : items) {
								if (g.type == 1) {
									items.remove(g);
									break;
								}
							}

							GridItem item = new GridItem(shareContext);
							item.name = "微信朋友圈";
							item.type = 2;
							item.iconName = "bj_share_ucbrowser";
							items.add(item);
						}
					} else {
						// No QQ browser code seen yet, so UC appears only if its app is installed.
						if (ucInstalled) {
							GridItem item = new GridItem(shareContext);
							item.name = "微信朋友圈";
							item.type = 2;
							item.iconName = "bj_share_ucbrowser";
							items.add(item);
						}

					}
					ucChecked = true;
				}
				break;
			case 1:// QQB
				if (shareItem.type != 3) {
					qqBrowserInstalled = PackageUtils.isInstalled(shareContext.context,"com.tencent.mtt");
					// Trace for "2,1": with UC installed and QQ browser missing, the UC entry
					// stays and nothing is added. In every other case the UC entry is removed and
					// QQ browser is added.
					if (ucChecked) {
						if (!qqBrowserInstalled && ucInstalled) {
							// This break leaves the switch, so the flag must be set here rather
							// than at the end of the case.
							qqBrowserChecked = true;
							break;
						}
						for (GridItem gridItem : items) {
							if (gridItem.type == 2) {
								items.remove(gridItem);
								break;
							}
						}
						GridItem item = new GridItem(shareContext);
						item.name = "微信朋友圈";
						item.type = 1;
						// 灰色的
						String iconName = "bj_share_qqbrowser_grey";
						// QQ browser is listed even when not installed, just with the grey icon.
						if (qqBrowserInstalled) {
							iconName = "bj_share_qqbrowser";
						}
						item.iconName = iconName;
						items.add(item);
					} else {
						// QQ browser came first here, so it is always added; a later UC code may
						// still replace it.
						GridItem item = new GridItem(shareContext);
						item.name = "微信朋友圈";
						item.type = 1;
						// 灰色的
						String iconName = "bj_share_qqbrowser_grey";
						if (qqBrowserInstalled) {
							iconName = "bj_share_qqbrowser";
						}
						item.iconName = iconName;
						items.add(item);
					}
					qqBrowserChecked = true;
				}
				break;
			case 3:// 好友
				if (PackageUtils.isInstalled(shareContext.context, "com.tencent.mm")) {
					GridItem item = new GridItem(shareContext);
					item.name = "微信好友";
					item.type = 3;
					item.iconName = "bj_share_platform_wechat_friends";
					items.add(item);
				}
				break;
			case 4:
				if (PackageUtils.isInstalled(shareContext.context, "com.tencent.mobileqq")) {
					GridItem item = new GridItem(shareContext);
					item.name = "QQ好友";
					item.type = 4;
					item.iconName = "bj_share_platform_qq";
					items.add(item);
				}
				break;
			case 5:
				// Qzone is offered either via its own app or via QQ when a QQ app id is
				// configured.
				if (PackageUtils.isInstalled(shareContext.context, "com.qzone")
						|| (!TextUtils.isEmpty(ShareManager.getQQAppId()) && PackageUtils
								.isInstalled(shareContext.context,
										"com.tencent.mobileqq"))) {
					GridItem item = new GridItem(shareContext);
					item.name = "QQ空间";
					item.type = 5;
					item.iconName = "bj_share_platform_qzone";
					items.add(item);
				}
				break;
			case 6:
				if (PackageUtils.isInstalled(shareContext.context, "com.sina.weibo")) {
					GridItem item = new GridItem(shareContext);
					item.name = "新浪微博";
					item.type = 6;
					item.iconName = "bj_share_platform_sinaweibo";
					items.add(item);
				}
				break;
			case 7:
				// Copy-link and more are hidden for type-3 items, like the browsers.
				if (shareItem.type != 3) {
					GridItem item = new GridItem(shareContext);
					item.name = "复制链接";
					item.type = 7;
					item.iconName = "bj_share_platform_clipboard";
					items.add(item);
				}
				break;
			case 8:
				if (shareItem.type != 3) {
					GridItem item = new GridItem(shareContext);
					item.name = "更多";
					item.type = 8;
					item.iconName = "bj_share_platform_more";
					items.add(item);
				}
				break;
			default:
				break;
			}
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a GridItem; positions outside 0..getCount()-1 throw.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused. New ones are inflated without a parent and take the grid's
		// default layout params.
		if (convertView == null) {
			convertView = shareContext.inflater.inflate(ResourceUtils.getLayoutId(shareContext.context,
					"bj_share_gridview_item"), null);

		}
		currentItem = items.get(position);

		ImageView iconView = (ImageView) convertView
				.findViewById(ResourceUtils.getViewId(shareContext.context, "gridItemIcon"));
		iconView.setImageResource(ResourceUtils.getDrawableId(shareContext.context, currentItem.iconName));

		TextView textView = (TextView) convertView
				.findViewById(ResourceUtils.getViewId(shareContext.context, "gridItemName"));
		textView.setText(currentItem.name);

		// The tag is the boxed channel code, so the cell itself tells a click handler which target
		// it stands for.
		convertView.setTag(currentItem.type);

		return convertView;
	}

}
