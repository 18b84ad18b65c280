/*
 * Shows one user's posts for one product in a pull-to-refresh list. The user id and product id
 * come from the intent extras "uid" and "id". onCreate stores both ids, sets up the list with a
 * ShareListAdapter, registers the refresh and last-item listeners, and calls setRefreshing to
 * start loading. loadShowList sends the stored ids with a page number to ApiClient. openUserCenter
 * opens UserCenterActivity for a chosen record.
 */
package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kf156.application.MyActivity;

import unnamed.ApiClient;
import unnamed.PrizeRecord;
import unnamed.ShowItem;

public class UserShowListActivity
extends MyActivity {
    ListDataAdapter<ShowItem> adapter;
    /**
     * Both ids are read by loadShowList, so onCreate must set them before any page is requested.
     * Each is 0 when its extra is absent.
     */
    long userId;
    long productId;
    PullToRefreshListView listView;
    private ProgressDialog progressDialog;
    private ListView innerListView;
    private View.OnClickListener userClickListener = new UserClickListener(this);
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new ShowRefreshListener(this);

    static void loadShowList(UserShowListActivity activity, int page) {
        // The callback is given this activity twice and receives the page of results.
        ApiClient.getUserShows(activity.userId, activity.productId, page, new ShowListCallback(activity, activity));
    }

    static void openUserCenter(UserShowListActivity activity, PrizeRecord user) {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        // The record goes in as its toString text under the key "user", so the receiving activity
        // gets a string, not the object.
        intent.putExtra("user", user.toString());
        activity.startActivity(intent);
    }

    /**
     * Creates one non-cancelable dialog lazily and shows it only while the activity is not
     * finishing.
     */
    public final void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        this.progressDialog.setCancelable(false);
        if (!this.isFinishing()) {
            this.progressDialog.show();
        }
    }

    public final void dismissProgress() {
        // Dismisses only while the activity is alive and the dialog is showing. Failures are
        // ignored.
        if (this.progressDialog != null && !this.isFinishing() && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            }
            catch (Exception e) {
                // empty catch block
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2130903077);
        this.userId = this.getIntent().getLongExtra("uid", 0L);
        this.productId = this.getIntent().getLongExtra("id", 0L);
        ((TextView) this.findViewById(2131099799)).setOnClickListener(new ShowBackClickListener(this));
        ((TextView) this.findViewById(2131099700)).setText("\u6652\u5355\u8bb0\u5f55");
        ((ImageButton) this.findViewById(2131099835)).setVisibility(View.INVISIBLE);
        this.listView = (PullToRefreshListView) this.findViewById(2131099766);
        this.listView.setBackgroundColor(Color.WHITE);
        // Keeps the ListView that the pull-to-refresh wrapper holds inside it.
        this.innerListView = this.listView.getRefreshableView();
        this.adapter = new ShareListAdapter(this);
        this.listView.setAdapter(this.adapter);
        // Only the pull-down refresh gesture is enabled. The end-side labels below apply only if
        // the mode also includes PULL_FROM_END.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.getLoadingLayoutProxy(true, false).setPullLabel("\u4e0b\u62c9\u5237\u65b0");
        this.listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("\u6b63\u5728\u5237\u65b0");
        this.listView.getLoadingLayoutProxy(true, false).setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u5237\u65b0");
        this.listView.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d");
        this.listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
        this.listView.getLoadingLayoutProxy(false, true).setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u52a0\u8f7d");
        this.listView.setOnLastItemVisibleListener(new ShowLoadListener(this));
        this.listView.setOnRefreshListener(this.refreshListener);
        // Calls the refresh listener registered just above, which loads the first page.
        this.listView.setRefreshing();
    }
}
