/*
 * Receives the plain item list requested by AppDetailView2 for a type 6 page with an empty extra.
 * It fills the list through a TaskListAdapter whose row actions go to ItemActionListener. An empty
 * result shows the empty text, and an error or failure closes the page.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.zqb.TaskListAdapter;
import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import unnamed.AppItem2;
import unnamed.ServerMessage;

final class ItemListCallback extends ObjectCallback<AppItem2[]> {
    final AppDetailView2 detailView;
    private final TextView emptyText;
    private final ListView listView;

    ItemListCallback(AppDetailView2 appDetailView2, Context context, ListView listView, TextView textView) {
        super(context);
        this.detailView = appDetailView2;
        this.listView = listView;
        this.emptyText = textView;
    }

    @Override
    public final void onSuccess(AppItem2[] itemList) {
        this.detailView.activity.dismissProgressDialog();
        // A null or empty array shows the "no data" text and leaves the list without an adapter.
        if (itemList != null && itemList.length > 0) {
            TaskListAdapter adapter = new TaskListAdapter(this.detailView.activity);
            adapter.setClickListener(new ItemActionListener(this));
            // The adapter is attached before items are added, and both happen here only when the
            // result is non-empty.
            this.listView.setAdapter(adapter);
            adapter.addItemArray(itemList);
            return;
        }
        this.emptyText.setText("暂无相关数据");
        this.emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onError(ServerMessage message) {
        super.onError(message);
        this.detailView.activity.dismissProgressDialog();
        // Errors and failures both dismiss the progress dialog and remove the page; only failures
        // log and show a toast.
        this.detailView.activity.removePage(this.detailView);
    }

    @Override
    public final void onFailure(HttpFailureException e) {
        this.detailView.activity.dismissProgressDialog();
        L.e(e);
        UIUtils.showToast("");
        this.detailView.activity.removePage(this.detailView);
    }
}
