/*
 * Shows the signed-in user's invite history: a profile header with avatar, name, phone, balance
 * and invite totals sits above a pull-to-refresh list of invited users. The header and an
 * empty-state view are inflated in onCreate and attached as list headers, and a refresh is then
 * started. refreshListener asks ApiClient.getInviteList for a page, either from offset 0 or from
 * the current item count, and both of its callbacks handle the reply the same way: they update the
 * header totals, replace or append the adapter's rows, and switch the list mode to allow or block
 * pull-up. emptyHeaderAdded tracks whether the empty-state view is attached, so it is added or
 * removed only once per state change.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fingermobi.vj.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.io.File;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.CircleImageView;

import unnamed.ImageLoader;
import unnamed.RankEntry;
import unnamed.RankingResponse;
import unnamed.ShareUtils;

/**
 * 好友邀请表
 */
public class InviteListActivity  extends MyActivity {

    /**
     * Holds the RankEntry rows; both refresh callbacks read and change it.
     */
    InviteListAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Profile header, kept as a field so each response can rewrite its invite count and total
     * reward.
     */
    LinearLayout headerView;
    View emptyView;
    /**
     * True only while emptyView is attached as a list header; this stops a second add or a remove
     * of a view that is not there.
     */
    boolean emptyHeaderAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903180);


        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(cn.eltelio.sharelib.R.id.title);
        title.setText("邀请明细");

        ImageButton share = (ImageButton) findViewById(2131100264);
        // The toolbar share button is hidden; sharing is offered from the header's share button
        // instead.
        share.setVisibility(View.GONE);

        pullToRefreshListView = (PullToRefreshListView) findViewById(cn.eltelio.sharelib.R.id.listView);
        // Clears padding on the wrapper and the inner ListView and draws a 1px light grey divider
        // on a white background.
        pullToRefreshListView.setPadding(0, 0, 0, 0);
        pullToRefreshListView.setDividerPadding(0);
        pullToRefreshListView.getRefreshableView().setBackgroundColor(Color.WHITE);
        pullToRefreshListView.getRefreshableView().setDivider(new ColorDrawable(Color.parseColor("#dddddd")));
        pullToRefreshListView.getRefreshableView().setDividerHeight(1);
        pullToRefreshListView.getRefreshableView().setPadding(0, 0, 0, 0);

        adapter = new InviteListAdapter(this);
        pullToRefreshListView.setAdapter(adapter);


        //add header view
        headerView = (LinearLayout) getLayoutInflater().inflate(2130903120, null);
        CircleImageView headImage = (CircleImageView) headerView.findViewById(R.id.head);
        // A locally stored head image wins over the remote avatar URL; when neither is set, the
        // view keeps what the layout gives it.
        if (!TextUtils.isEmpty(MyApplication.config.localHeadPath)) {
            ImageLoader
                    .with(this)
                    .load(new File(MyApplication.config.localHeadPath))
                    .placeholder(2130837722)
                    .into(headImage);
        } else if (!TextUtils.isEmpty(MyApplication.config.avatarUrl)) {
            ImageLoader.with(this).load(MyApplication.config.avatarUrl).placeholder(2130837722).into(headImage);
        }
        TextView nameText = (TextView) headerView.findViewById(R.id.name);
        // Falls back to the phone number when no nickname is set, so the name line is not left
        // blank.
        if (!TextUtils.isEmpty(MyApplication.config.nickname)) {
            nameText.setText(MyApplication.config.nickname);
        } else {
            nameText.setText(MyApplication.config.phone);
        }

        TextView phoneText = (TextView) headerView.findViewById(R.id.phone);
        if (!TextUtils.isEmpty(MyApplication.config.phone)) {
            phoneText.setText(MyApplication.config.phone);
        }
        Button shareBtn = (Button) headerView.findViewById(R.id.share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.showShareDialog(InviteListActivity.this);
            }
        });
        TextView moneyText = (TextView) headerView.findViewById(2131100049);
        // Balance comes from the app config, not from the invite response, so refreshes leave it
        // unchanged.
        moneyText.setText(FormatUtils.formatMoney(MyApplication.config.getBalance(), true));
        // Added first, so the empty-state view, when later added as a header, shows below the
        // profile block.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);

        //set emptyView
        emptyView = LayoutInflater.from(this).inflate(2130903122, null);
        TextView emptyTitleText = (TextView) emptyView.findViewById(cn.eltelio.sharelib.R.id.text);
        String emptyTitle = "您还没有邀请好友哦";
        if (TextUtils.isEmpty(emptyTitle)) {
            emptyTitleText.setVisibility(View.GONE);
        } else {
            emptyTitleText.setText(emptyTitle);
        }
        TextView emptySubText = (TextView) emptyView.findViewById(R.id.subText);
        String emptySubTitle = "赶快通知好友一起来玩吧";
        if (TextUtils.isEmpty(emptySubTitle)) {
            emptySubText.setVisibility(View.GONE);
        } else {
            emptySubText.setText(emptySubTitle);
        }

        //设置拉动列表的属性
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        pullToRefreshListView.setRefreshing();

        //下拉监听
        pullToRefreshListView.setOnRefreshListener(refreshListener);

        // Last-item-visible events go to PullRefreshHandler, which is given the same list view.
        pullToRefreshListView.setOnLastItemVisibleListener(new PullRefreshHandler(pullToRefreshListView));
        // Runs again now that refreshListener is attached, so the first page load goes through the
        // refresh callbacks.
        pullToRefreshListView.setRefreshing();



    }

    /**
     * Both callbacks share the same response handling and differ only in the offset they send: 0
     * to reload, or the number of rows already held to load more.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // pull down: reload from the first entry
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Offset 0 asks for the first page, which then replaces every row.
            ApiClient.getInviteList(0, new ObjectCallback(InviteListActivity.this) {
                @Override
                public void onSuccess(Object obj) {
                    RankingResponse response = (RankingResponse) obj;
                    // Header totals come from every response, whichever page it is.
                    TextView text1 = (TextView) headerView.findViewById(R.id.text1);
                    text1.setText(String.valueOf(response.inviteCount) + "人");
                    TextView text2 = (TextView) headerView.findViewById(R.id.text2);
                    text2.setText(FormatUtils.formatMoney(response.totalReward, true));
                    // A page-0 reply replaces the data; any later page is appended. For example, a
                    // reply with currentPage 1 adds its items after the rows already shown.
                    if (response.currentPage == 0) {
                        if (response.items == null || response.items.size() == 0) {
                            if (!emptyHeaderAdded) {
                                emptyHeaderAdded = true;
                                pullToRefreshListView.getRefreshableView().addHeaderView(emptyView);
                            }
                            // Clearing the adapter leaves only the headers, so the empty-state
                            // notice shows under the profile block.
                            adapter.setData(null);
                        } else {
                            if (emptyHeaderAdded) {
                                emptyHeaderAdded = false;
                                // Taken off as soon as a page-0 reply has items, so the notice and
                                // real rows never show together.
                                pullToRefreshListView.getRefreshableView().removeHeaderView(emptyView);
                            }
                            adapter.setData(response.items);
                        }
                    } else {
                        adapter.addData(response.items);
                    }
                    // On the last page (pages count from 0) only pull-down stays enabled;
                    // otherwise both directions stay open for loading more.
                    if (response.currentPage + 1 >= response.totalPages) {
                        // For example, currentPage 2 with totalPages 3 gives 3 >= 3, so pull-up is
                        // turned off. totalPages 0 also lands here.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }

                @Override
                public void onFailure(HttpFailureException e) {
                    // Shows the status code and message so the user can retry by pulling again.
                    UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // A mode still set to pull-from-end is widened to BOTH so pull-down stays
                    // available.
                    if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Closes the spinner only if it is still running, after either outcome of the
                    // request.
                    if (pullToRefreshListView.isRefreshing()) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
            });
        }

        // pull up: load more, starting after the entries already shown
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The offset is the number of rows already held. With 20 rows shown, the request
            // starts at 20, so the new items follow on without repeats.
            ApiClient.getInviteList(adapter.getDataCount(), new ObjectCallback(InviteListActivity.this) {
                @Override
                public void onSuccess(Object obj) {
                    RankingResponse response = (RankingResponse) obj;
                    TextView text1 = (TextView) headerView.findViewById(R.id.text1);
                    text1.setText(String.valueOf(response.inviteCount) + "人");
                    TextView text2 = (TextView) headerView.findViewById(R.id.text2);
                    text2.setText(FormatUtils.formatMoney(response.totalReward, true));
                    // Same handling as pull-down: a reply that reports page 0 still replaces the
                    // rows instead of appending them.
                    if (response.currentPage == 0) {
                        if (response.items == null || response.items.size() == 0) {
                            if (!emptyHeaderAdded) {
                                emptyHeaderAdded = true;
                                pullToRefreshListView.getRefreshableView().addHeaderView(emptyView);
                            }
                            adapter.setData(null);
                        } else {
                            if (emptyHeaderAdded) {
                                emptyHeaderAdded = false;
                                pullToRefreshListView.getRefreshableView().removeHeaderView(emptyView);
                            }
                            adapter.setData(response.items);
                        }
                    } else {
                        adapter.addData(response.items);
                    }
                    // The same last-page check as in pull-down decides whether more pull-up loads
                    // stay possible.
                    if (response.currentPage + 1 >= response.totalPages) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }

                @Override
                public void onFailure(HttpFailureException e) {
                    UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    if (pullToRefreshListView.isRefreshing()) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
            });
        }
    };

    /**
     * Builds one row per RankEntry and reuses row views through a ViewHolder stored in each view's
     * tag.
     */
    final class InviteListAdapter extends ListAdapterBase<RankEntry> {

        public InviteListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up child views only for a new row; recycled rows take their
            // holder from the tag, which saves repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(2130903121, null);
                holder.headImage = (CircleImageView) convertView.findViewById(R.id.head);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.moneyText = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RankEntry item = (RankEntry) getItem(position);
            // With no avatar URL the default drawable is loaded directly; otherwise it serves as
            // the placeholder while the URL loads.
            if (TextUtils.isEmpty(item.avatarUrl)) {
                ImageLoader.with(getContext()).load(2130837722).into(holder.headImage);
            } else {
                ImageLoader.with(getContext()).load(item.avatarUrl).placeholder(2130837722).into(holder.headImage);
            }
            holder.nameText.setText(item.getDisplayName());
            // The description is parsed as HTML, so markup sent by the server is rendered rather
            // than shown as text.
            holder.contentText.setText(Html.fromHtml(item.description));

            // mask the middle of a phone number or the local part of an e-mail address
            String phoneOrEmail = "";
            if (!TextUtils.isEmpty(item.userName)) {
                int index = item.userName.indexOf("@");
                // A name with no '@' and at least 11 characters keeps its first 3 and last 4
                // characters, so "12345678901" becomes "123****8901". A name with '@' keeps 2
                // characters plus everything from the '@' onward, so "abcd@x" becomes "ab****@x".
                // Any other name leaves the field empty.
                if (index == -1 && item.userName.length() >= 11) {
                    phoneOrEmail = item.userName.substring(0, 3) + "****" + item.userName.substring(item.userName.length() - 4);
                } else if (index != -1) {
                    phoneOrEmail = item.userName.substring(0, 2) + "****" + item.userName.substring(index, item.userName.length());
                }
            }
            holder.phoneText.setText(phoneOrEmail);
            // The time string is shown exactly as the server sent it.
            holder.timeText.setText(item.time);
            // Per-row earnings use the same money formatting as the header totals.
            holder.moneyText.setText(FormatUtils.formatMoney(item.earned, true));
            return convertView;
        }

        /**
         * Caches a row's child views so getView can rebind them without looking them up again.
         */
        final class ViewHolder {
            CircleImageView headImage;
            TextView nameText;
            TextView contentText;
            TextView phoneText;
            TextView timeText;
            TextView moneyText;
        }
    }

}
