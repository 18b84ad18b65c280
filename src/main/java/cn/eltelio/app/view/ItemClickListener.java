/*
 * Handles a tap on a task-list row by marking its app viewed in AppCache and handing the item to
 * the activity's task handling.
 */
package cn.eltelio.app.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.eltelio.zqb.tools.AppCache;

import unnamed.AppItem2;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final AppDetailView2 detailView;
    private final ListView listView;

    ItemClickListener(AppDetailView2 appDetailView2, ListView listView) {
        this.detailView = appDetailView2;
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the list at the tapped position and is expected to be an AppItem2.
        AppItem2 item = (AppItem2) this.listView.getItemAtPosition(position);
        AppCache.markViewed(item.appId);
        this.detailView.activity.handleTaskItem(item);
    }
}
