package cn.eltelio.dbm;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import unnamed.ApiClient;

public class LuckyUserListActivity extends MyActivity {
    PullToRefreshListView listView;
    LuckyUserAdapter adapter;
    
    long prizeId;

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new LuckyUserRefreshListener(this);

    /**
     * Requests one page of lucky users for this prize. The result is delivered to
     * LuckyUserLoadCallback.
     */
    static void loadPage(LuckyUserListActivity activity, int page) {
        ApiClient.loadLuckyUsers(activity.prizeId, page, new LuckyUserLoadCallback(activity, activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luckyusers_activity);

        prizeId = getIntent().getLongExtra("id", 0);

        // 0 is the default for a missing "id" extra, so it is rejected. The method returns before
        // any list setup.
        if (prizeId == 0) {
            UIUtils.showToast("奖品ID错误，加载失败！");
            finish();
            return;
        }

        ((TextView)findViewById(R.id.back)).setOnClickListener(new LuckyUserBackClickListener(this));
        ((TextView)findViewById(R.id.title)).setText("往期揭晓");


        listView = (PullToRefreshListView)findViewById(R.id.prizeList);
        adapter = new LuckyUserAdapter(this, this);
        listView.setAdapter(adapter);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

        listView.setOnItemClickListener(new LuckyUserItemListener(this));
        listView.setOnRefreshListener(refreshListener);
        listView.setRefreshing();

    }

}
