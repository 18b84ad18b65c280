/*
 * Builds the rewards page: a title bar, a list of native ads, the coin balance and panels of task
 * rows whose button label, background and click handler follow the row's type code, status and id.
 * load requests a banner ad and native ads, and unless tasks are loaded or loading it fetches the
 * task list, which PageLoadCallback turns into rows through createTaskView. Each button keeps its
 * TaskItem as tag, and the listeners read it back to start a task, share, open login or claim a
 * reward. A successful claim adds the reward to the local coin total, and onShow always reloads.
 */
package cn.eltelio.app.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.AdAdapter;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppItem2;
import unnamed.ImageLoader;
import unnamed.ServerMessage;
import unnamed.ShareUtils;
import unnamed.TaskItem;

public final class TaskRewardView extends LinearLayout implements PanelStateListener {
    /**
     * Host activity; it supplies the loading indicator, page removal, task start, tab switch,
     * login and home apps, and PageLoadCallback and ReloadClickListener reach it through this
     * field.
     */
    MainActivity activity;
    /** 广告列表的Adapter */
    AdAdapter adapter;
    /**
     * The balance is set from the server in PageLoadCallback.onData. Each successful claim then
     * raises it locally by the claimed item's reward.
     */
    int coins;
    /** 应用体验任务的容器 */
    private AdRowLayout adContainer;
    private LayoutInflater inflater;
    /**
     * loading is true from the task request until PageLoadCallback gets any reply, and loaded
     * becomes true only on a non-null result; load skips the task request while either is set, and
     * reload clears loaded to force a new one.
     */
    boolean loading = false;
    boolean loaded = false;

    /**
     * Inflates task_panel into this view with attachToRoot true, so findViewById on this view
     * reaches the layout's widgets; no tasks are fetched here, only in load.
     */
    public TaskRewardView(MainActivity activity) {
        super(activity);

        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.task_panel, this, true);

        ((TextView) findViewById(R.id.titleBar_text)).setText("奖励");
        ((ImageButton) findViewById(R.id.titleBar_leftBtn))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaskRewardView.this.activity.removePage(TaskRewardView.this);
                    }
                });
        ((ImageButton) findViewById(R.id.titleBar_rightBtn))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.showShareDialog(activity);
                    }
                });

        // Created before any load, so native ads that arrive later already have an adapter to go
        // into.
        adapter = new AdAdapter(activity);

        ListView listView = (ListView) findViewById(R.id.ad_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only NativeResponse rows pass the click to the ad SDK through handleClick; other
                // item types are ignored here.
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof NativeResponse) {
                    NativeResponse nrAd = (NativeResponse) obj;
                    nrAd.handleClick(view);
                }
            }
        });

    }

    /**
     * Set on a whole row, so a tap anywhere on it acts as a tap on that row's task_button, but
     * only while the button is enabled; v is the row, so findViewById searches its children.
     */
    private OnClickListener buttonClickRelay = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.findViewById(R.id.task_button).isEnabled()) {
                v.findViewById(R.id.task_button).performClick();
            }
        }
    };

    /**
     * 移除注册任务（4067）所在的行
     */
    public void removeRegisterTask() {
        // Looks only in cjrw_panel, removes the first row whose button's TaskItem has id 4067 and
        // then stops, so the loop never reads past the removed child.
        LinearLayout container = (LinearLayout) findViewById(R.id.cjrw_panel);
        if (container != null && container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                Button button = (Button) child.findViewById(R.id.task_button);
                TaskItem item = (TaskItem) button.getTag();
                if (item.id == 4067) {// 注册
                    container.removeView(child);
                    break;
                }
            }
        }
    }

    /**
     * 显示 去完成 按钮即继续任务
     */
    private OnClickListener completeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used for type 2 rows; passes the tag's id to the activity so it starts that task.
            TaskItem item = (TaskItem) v.getTag();
            activity.startTaskById(item.id);
        }
    };

    /**
     * 显示领取按钮，领取赏金
     */
    private OnClickListener claimClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The loading indicator shown here is hidden again in each of onFailure, onError and
            // onSuccess.
            activity.showLoading();
            ResultCallback callback = new ResultCallback(activity) {
                @Override
                public void onFailure(HttpFailureException e) {
                    super.onFailure(e);
                    activity.hideLoading();
                }

                @Override
                public void onError(ServerMessage msg) {
                    super.onError(msg);
                    activity.hideLoading();
                    // 已领取
                    if (msg.code == -2) {
                        // Code -2 marks the button claimed and disables it, as a success does, but
                        // leaves coins unchanged.
                        Button b = (Button) v;
                        b.setText("已领取");
                        b.setEnabled(false);
                    }
                }

                @Override
                public void onSuccess(ServerMessage msg) {
                    super.onSuccess(msg);
                    activity.hideLoading();

                    if (!TextUtils.isEmpty(msg.message)) {
                        UIUtils.showToast(msg.message);
                    }
                    Button b = (Button) v;
                    b.setText("已领取");
                    b.setEnabled(false);
                    // Adds to the balance from the last page load; for example 1200 coins and a
                    // reward of 50 give 1250, and the label is redrawn through formatCoins, until
                    // a later reload replaces coins with the server's value.
                    coins += ((TaskItem) v.getTag()).reward;
                    TextView tv = (TextView) findViewById(R.id.integral); 
                    tv.setText(FormatUtils.formatCoins(coins, true) + "金币");
                }
                
                @Override
                public void onFinish() {
                    super.onFinish();
                    activity.taskHelper.refresh();
                }
            };


            TaskItem item = (TaskItem) v.getTag();
            // Claim type 25 is sent for reward-panel rows and claimAdClickListener sends 26 for
            // app rows; v is final so the callback can update this same button.
            ApiClient.claimReward(25, item.id, null, callback);
        }
    };

    /**
     * 显示领取按钮，领取赏金（应用任务）
     */
    private OnClickListener claimAdClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Same flow as claimClickListener but with claim type 26, and here a server error only
            // hides the loading indicator without marking the button.
            activity.showLoading();
            ResultCallback callback = new ResultCallback(activity) {
                @Override
                public void onFailure(HttpFailureException e) {
                    super.onFailure(e);
                    activity.hideLoading();
                    L.i("onFailure");
                }
                
                @Override
                public void onFinish() {
                    super.onFinish();
                    activity.taskHelper.refresh();
                }

                @Override
                public void onError(ServerMessage msg) {
                    super.onError(msg);
                    activity.hideLoading();
                    L.i("onFailure");
                }

                @Override
                public void onSuccess(ServerMessage msg) {
                    super.onSuccess(msg);
                    L.i("onSuccess");
                    activity.hideLoading();

                    if (!TextUtils.isEmpty(msg.message)) {
                        UIUtils.showToast(msg.message);
                    }
                    Button b = (Button) v;
                    b.setText("已领取");
                    b.setEnabled(false);
                    coins += ((TaskItem) v.getTag()).reward;
                    TextView tv = (TextView) findViewById(R.id.integral); 
                    tv.setText(FormatUtils.formatCoins(coins, true)+  "金币");
                }
            };

            // 应用任务领取
            TaskItem item = (TaskItem) v.getTag();
            ApiClient.claimReward(26, item.id, null, callback);
        }
    };

    /**
     * 分享成功后通知后台
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Each override shows its own toast and none of them calls super.
            ResultCallback callback = new ResultCallback(null) {
                @Override
                public void onSuccess(ServerMessage msg) {
                    UIUtils.showToast(msg.message);
                    // Once the report succeeds, the matching row in cjrw_panel (2489 Weibo, 2488
                    // Moments, 2490 QZone) switches from share to claim, with the claim label, red
                    // background and claimClickListener; only the first match changes, and rows
                    // without a task_button or a tag are skipped.
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        LinearLayout container = (LinearLayout) findViewById(R.id.cjrw_panel);
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View child = container.getChildAt(i);
                            Button b = (Button) child.findViewById(R.id.task_button);
                            if (b != null) {
                                TaskItem item = (TaskItem) b.getTag();
                                if (item != null && item.id == 2489) {
                                    b.setText("领取");
                                    b.setBackgroundResource(R.drawable.btn_red_selector);
                                    b.setOnClickListener(claimClickListener);
                                    break;
                                }
                            }
                        }
                    }
                    else if (WechatMoments.NAME.equals(platform.getName())) {
                        LinearLayout container = (LinearLayout) findViewById(R.id.cjrw_panel);
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View child = container.getChildAt(i);
                            Button b = (Button) child.findViewById(R.id.task_button);
                            if (b != null) {
                                TaskItem item = (TaskItem) b.getTag();
                                if (item != null && item.id == 2488) {
                                    b.setText("领取");
                                    b.setBackgroundResource(R.drawable.btn_red_selector);
                                    b.setOnClickListener(claimClickListener);
                                    break;
                                }
                            }
                        }
                    }
                    else if (Wechat.NAME.equals(platform.getName())) {
                        // 微信分享没有对应的任务行
                    }
                    else if (QQ.NAME.equals(platform.getName())) {
                        // QQ分享没有对应的任务行
                    }
                    else if (QZone.NAME.equals(platform.getName())) {
                        LinearLayout container = (LinearLayout) findViewById(R.id.cjrw_panel);
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View child = container.getChildAt(i);
                            Button b = (Button) child.findViewById(R.id.task_button);
                            if (b != null) {
                                TaskItem item = (TaskItem) b.getTag();
                                if (item != null && item.id == 2490) {
                                    b.setText("领取");
                                    b.setBackgroundResource(R.drawable.btn_red_selector);
                                    b.setOnClickListener(claimClickListener);
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(ServerMessage msg) {
                    UIUtils.showToast(msg.message);
                }

                
                @Override
                public void onFailure(HttpFailureException e) {

                    UIUtils.showToast("网络出错 code=" + e.getStatusCode() + ":" + e.getMessage());
                }
            };

            // This local toast does not wait on the report's outcome; the callback adds its own
            // toast with the server's message.
            if (SinaWeibo.NAME.equals(platform.getName())) {
                ApiClient.reportShare(callback, 5, 16);
                UIUtils.showToast("分享新浪微博成功");
            }
            else if (WechatMoments.NAME.equals(platform.getName())) {
                ApiClient.reportShare(callback, 4, 0);
                UIUtils.showToast("分享朋友圈成功");
            }
            else if (Wechat.NAME.equals(platform.getName())) {
                UIUtils.showToast("分享微信成功");
            }
            else if (QQ.NAME.equals(platform.getName())) {
                UIUtils.showToast("分享QQ成功");
            }
            else if (QZone.NAME.equals(platform.getName())) {
                ApiClient.reportShare(callback, 6, 0);
                UIUtils.showToast("分享QQ空间成功");
            }

        }

        // Share errors and cancellations are ignored, with no toast and no report.
        @Override
        public void onError(Platform platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    /**
     * Handles rows set up by applyButtonState by the tag's id: the share ids open a share with
     * shareListener, 3986 closes this page, 4232 switches the activity to tab 1, 4067 opens login
     * or the coin dialog, and 4097 or 4117 only show a toast; any other id does nothing.
     */
    private OnClickListener taskActionListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskItem item = (TaskItem) v.getTag();
            switch ((int) item.id) {
                case 2487: // 邀请好友
                    ShareUtils.shareBySms(activity);
                    break;
                case 2488:// 分享到朋友圈
                    ShareUtils.shareToWeChatMoments(activity, shareListener);
                    break;
                case 2489://新浪微博
                    ShareUtils.shareToSinaWeibo(shareListener);
                    break;
                case 2490://QQ空间
                    ShareUtils.shareToQZone(shareListener);
                    break;
                case 3986:
                    activity.removePage(TaskRewardView.this);
                    break;
                case 4232:
                    activity.switchTab(1);
                    break;
                case 4067:// 注册
                	// Same checks, in the same order, that applyButtonState uses to label this
                	// button, so the action matches the label.
                	if (!AccountUtils.isRegistered()) {
                		activity.showLogin(true);
					}else if (AccountUtils.needsBinding()) {
                        activity.showCoinDialog();
					}
                    break;
                case 4097:
                case 4117:
                    UIUtils.showToast("请先完成三个应用体验任务");
                    break;
            }
        }
    };

    /**
     * Clearing loaded lets load fetch the tasks again, but a request still in flight (loading
     * true) still blocks it; the ad requests in load run either way.
     */
    public void reload() {
        L.w("reload");
        loaded = false;
        load();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        reload();
    }


    @Override
    public void onReset() {
    }

    /**
     * Used for rows whose task is not done (status 0). It sets taskActionListener and the red
     * background first, then overrides label and background by id; for example 2489 gets the red
     * button with the share label, while an unknown id gets the disabled background yet stays
     * enabled and keeps the listener.
     */
    private void applyButtonState(long id, Button button) {
        button.setOnClickListener(taskActionListener);
        button.setBackgroundResource(R.drawable.btn_red_selector);
        switch ((int) id) {
            case 2484:
            case 2485:
            case 2486:
            case 2491:
                // These ids get the yellow background and the not-done label, and
                // taskActionListener has no case for them, so their clicks do nothing.
                button.setText("未完成");
                button.setBackgroundResource(R.drawable.v_btn_yellow_selector);
                break;
            case 2487:
                button.setText("邀请");
                break;
            case 2488:
            case 2489:
            case 2490:
                button.setText("分享");
                break;
            case 3986:
                button.setText("去完成");
                break;
            case 4067:
                // When the user is registered and no binding is needed, no label is set here.
                if (!AccountUtils.isRegistered()) {
                    button.setText("去注册");
                }else if (AccountUtils.needsBinding()) {
                    button.setText("去绑定");
                }
                break;
            default:
                button.setText("未完成");
                button.setBackgroundResource(R.drawable.btn_disabled);
                break;
        }
    }

    /**
     * The banner and native ad requests come before the loaded/loading check, so they run on every
     * call even when the task request is skipped.
     */
    public void load() {
    	activity.taskHelper.showAd((RelativeLayout) findViewById(R.id.ad_list_switcher), "2660103");
    	
    	BaiduNative baiduNative = new BaiduNative(activity, "2723582", new NativeAdListener(this));
        // On a connection other than wifi, the ad request asks for confirmation before downloads;
        // on wifi it does not.
        final boolean wifi = "wifi".equalsIgnoreCase(DeviceUtils.getConnectType());
        RequestParameters parameters = new RequestParameters.Builder().confirmDownloading(!wifi).build();
        // 去获取广告资源
        baiduNative.makeRequest(parameters);
        

        if (loaded || loading) {
            return;
        }
        // Set before the request so a second call while it is in flight returns early;
        // PageLoadCallback clears it on every outcome.
        loading = true;
        activity.showLoading();
        ApiClient.loadTasks(new PageLoadCallback(this, activity));
    }

    /**
     * item 在这个界面上的一行item视图
     * 
     * @param type item的类型
     * @param item item里面的数据
     * @return 行视图，无法显示时为 null
     */
    LinearLayout createTaskView(int type, TaskItem item) {
        // Inflated with a null parent, so the layout attributes on task_item's root are not
        // applied from a parent here.
        LinearLayout task = (LinearLayout) inflater.inflate(R.layout.task_item, null);
        ImageView image = (ImageView) task.findViewById(R.id.task_image);
        // Only type 2 and type 3 rows show an icon, and only when iconUrl is set; other types hide
        // the image view.
        if (type == 2 || type == 3) {
            if (!TextUtils.isEmpty(item.iconUrl)) {
                ImageLoader.with(activity).load(item.iconUrl)
                        .resize(AccountUtils.iconSize, AccountUtils.iconSize)
                        .into(image);
            }
        } else {
            image.setVisibility(View.GONE);
        }
        // Title and description are parsed as HTML; an empty title leaves the name view unset,
        // while an empty description hides its view.
        if (!TextUtils.isEmpty(item.title)) {
            ((TextView) task.findViewById(R.id.task_name)).setText(Html.fromHtml(item.title));
        }
        TextView desc = ((TextView) task.findViewById(R.id.task_desc));
        if (!TextUtils.isEmpty(item.description)) {
            desc.setText(Html.fromHtml(item.description));
        } else {
            desc.setVisibility(View.GONE);
        }
        // A zero or negative reward leaves the reward view unset; a reward of 500 shows "+"
        // followed by formatCoins(500, true).
        if (item.reward > 0) {
            ((TextView) task.findViewById(R.id.task_reward)).setText("+" + FormatUtils.formatCoins(item.reward, true));
        }
        Button button = (Button) task.findViewById(R.id.task_button);
        // The claim, action and complete listeners and removeRegisterTask all find the row's
        // TaskItem through this tag.
        button.setTag(item);
        // For type 0, status 0 is to do, 1 is claimable and 2 is not available; type 1 handles
        // only claimable and to do; type 2 always offers to continue; type 3 shows a yellow view
        // button with no click listener. A non-empty buttonText overrides the label for types 0
        // and 1 only.
        switch (type) {
            case 0:
                if (item.status == 0) {
                    applyButtonState(item.id, button);
                    task.setOnClickListener(buttonClickRelay);
                } else if (item.status == 1) {
                    // 提示领取按钮
                    button.setOnClickListener(claimClickListener);
                    button.setBackgroundResource(R.drawable.btn_red_selector);
                    // Id 4117 keeps the claim handler and red background but gets no claim label
                    // here, so its text is whatever the button already had unless buttonText sets
                    // one.
                    switch ((int) item.id) {
                        case 4117: 
                            break;
                        default:
                            button.setText("领取");
                            break;
                    }
                    task.setOnClickListener(buttonClickRelay);
                } else if (item.status == 2) {
                    // 显示不可做按钮
                    button.setText("不可做");
                    button.setBackgroundResource(R.drawable.btn_disabled);
                    button.setEnabled(false);
                }
                
                if (!TextUtils.isEmpty(item.buttonText)) {
                	button.setText(item.buttonText);
                }
                break;
            case 1:
                if (item.status == 1) {
                    // 提示领取按钮
                    button.setText("领取");
                    button.setBackgroundResource(R.drawable.btn_red_selector);
                    button.setOnClickListener(claimAdClickListener);
                    task.setOnClickListener(buttonClickRelay);
                } else if (item.status == 0) {
                    applyButtonState(item.id, button);
                }
                
                if (!TextUtils.isEmpty(item.buttonText)) {
                	button.setText(item.buttonText);
                }
                break;
            case 2:
                button.setText("去完成");
                button.setBackgroundResource(R.drawable.btn_red_selector);
                button.setOnClickListener(completeClickListener);
                task.setOnClickListener(buttonClickRelay);
                break;
            case 3:
                button.setText("查看任务");
                button.setBackgroundResource(R.drawable.v_btn_yellow_selector);
                break;
        }

        // A 4097 row with status 0 is not returned on its own: it is put inside an AdRowLayout of
        // home apps, and that container is returned in its place.
        if (item.id == 4097) {
            // 需先完成剩余的应用体验任务，该行放在应用列表下方
            if (item.status == 0) {
            	// adContainer is created only once per view, once enough apps are there. Later 4097
            	// rows, including ones from reloads, return that same instance without adding the
            	// new row.
            	if (adContainer == null) {
                    int value = 0;
                    try {
                        // If parsing throws, value stays 0, and a negative result is clamped to 0;
                        // for example "1" leaves 3 - 1 = 2 apps still needed.
                        value = Integer.valueOf(item.finishedCount);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    if (value < 0) {
                    	value = 0;
                    }
                    
	                adContainer = new AdRowLayout(activity, 3-value);
	
	                ArrayList<AppItem2> ads = activity.getHomeApps();
	                // Needs at least 3 - value home apps; with fewer the container is dropped, so
	                // the next 4097 row tries again, and this row yields null.
	                if (ads == null || ads.size() < 3 - value) {
	                    adContainer = null;
	                    return null;
	                }
	                adContainer.setApps(ads);
	                adContainer.addView(task);
            	}
                return adContainer;
            }
        }
        return task;
    }
}
