/*
 * Shows the user's prize records in a pull-to-refresh list and collects a shipping address for a
 * prize through a dialog. onCreate wires the PullToRefreshListView to a LuckyListAdapter and to
 * the refresh and last-item listeners, then calls setRefreshing to start the first load. Requests
 * go through the static helpers, which call ApiClient with callback objects that hold this
 * activity. showPrizeDialog fills its form from the first saved address in MyApplication.config
 * and hands the dialog, checkbox and address to one DialogClickListener. The fields currentPrize,
 * adapter and listView are package-visible, so other classes in this package can reach them.
 */
package cn.eltelio.dbm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.utils.ScreenScal;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ApiClient;
import unnamed.PrizeInfo;
import unnamed.ResponseInfo;
import unnamed.ShippingAddress;

public class UserLuckyListActivity
extends MyActivity {
    /**
     * Prize whose status onActivityResult sets to 5 when request 20 returns OK. This class never
     * assigns it, so it must be set before that result arrives.
     */
    PrizeInfo currentPrize;
    ListDataAdapter<PrizeInfo> adapter;
    PullToRefreshListView listView;
    private ProgressDialog progressDialog;
    /**
     * Built when the field is initialized, holding this activity. onCreate registers it before
     * calling setRefreshing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new LuckyRefreshListener(this);

    /**
     * Requests one page of prizes. The response is handled by a LuckyListCallback that is given
     * this activity twice.
     */
    static void loadLuckyList(UserLuckyListActivity activity, int page) {
        ApiClient.getLuckyList(page, new LuckyListCallback(activity, activity));
    }

    static void submitAddress(UserLuckyListActivity activity, PrizeInfo prizeInfo, ShippingAddress address) {
        // Sends the prize id and the address's toString form. The callback also keeps the prize
        // and address objects themselves.
        ApiClient.submitAddress(prizeInfo.id, address.toString(), new AddressSubmitCallback(activity, activity, prizeInfo, address));
    }

    static boolean isRemarkEmpty(PrizeInfo prizeInfo) {
        // True for both a null remark and an empty one.
        return TextUtils.isEmpty(prizeInfo.remark);
    }

    /**
     * Creates one dialog lazily and reuses it on later calls. The show is skipped while the
     * activity is finishing, because showing a dialog on a window that is going away can throw.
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

    /**
     * Synchronized on the activity, so two threads cannot build prize dialogs at the same moment.
     */
    public final synchronized void showPrizeDialog(PrizeInfo prizeInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout dialogView = (LinearLayout)this.getLayoutInflater().inflate(2130903048, null, false);
        AlertDialog dialog = builder.create();
        dialogView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Zero spacing on all four sides lets the inflated layout fill the dialog window.
        dialog.setView(dialogView, 0, 0, 0, 0);
        // Back presses and outside touches do not close the dialog, so only its buttons can act on
        // it.
        dialog.setCancelable(false);
        CheckBox checkbox = (CheckBox)dialogView.findViewById(2131099708);
        checkbox.setVisibility(View.VISIBLE);
        int cnt = 0;
        // All three checks must pass before the first saved address is used. For example,
        // addresses = {null} leaves the checkbox checked and cnt at 0.
        if (MyApplication.config.addresses != null && MyApplication.config.addresses.length > 0 && MyApplication.config.addresses[0] != null) {
            checkbox.setChecked(false);
            cnt = 1;
        } else {
            checkbox.setChecked(true);
            cnt = 0;
        }
        // Without a saved address, a new ShippingAddress is used, and the prefill below runs only if
        // its id is above 0.
        ShippingAddress address;
        if (cnt > 0) {
            address = MyApplication.config.addresses[0];
        } else {
            address = new ShippingAddress();
        }
        // prefill the form with the saved address
        if (address.id > 0L) {
            ((EditText)dialogView.findViewById(2131099703)).setText(address.name);
            ((EditText)dialogView.findViewById(2131099704)).setText(address.phone);
            ((EditText)dialogView.findViewById(2131099705)).setText(address.province);
            ((EditText)dialogView.findViewById(2131099706)).setText(address.address);
            ((EditText)dialogView.findViewById(2131099707)).setText(String.valueOf(address.postcode));
        }
        // One listener serves both buttons. It gets the same address object that filled the form,
        // which is a fresh ShippingAddress when none was saved.
        DialogClickListener clickListener = new DialogClickListener(this, dialogView, checkbox, dialog, prizeInfo, address);
        ((Button)dialogView.findViewById(2131099709)).setOnClickListener(clickListener);
        ((Button)dialogView.findViewById(2131099674)).setOnClickListener(clickListener);
        dialog.show();
        // Window size is set after show(). The width is 300dp in pixels.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ScreenScal.dip2px(300.0f);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
    }

    public final void dismissProgress() {
        // Dismissal happens only while the activity is alive and the dialog is showing. Any
        // exception from dismiss is swallowed.
        if (this.progressDialog != null && !this.isFinishing() && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            }
            catch (Exception exception) {}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 20, data must carry a "ResponseInfo" extra. After it is handled, the current
        // prize gets status 5 and the list is redrawn.
        if (resultCode == RESULT_OK) {
            if (requestCode == 20) {
                ((ResponseInfo)data.getSerializableExtra("ResponseInfo")).handle(this);
                this.currentPrize.status = 5;
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2130903077);
        ((TextView)this.findViewById(2131099799)).setOnClickListener(new BackClickListener(this));
        ((TextView)this.findViewById(2131099700)).setText("\u4e2d\u5956\u8bb0\u5f55");
        ((ImageButton)this.findViewById(2131099835)).setVisibility(View.GONE);
        this.listView = (PullToRefreshListView)this.findViewById(2131099766);
        this.adapter = new LuckyListAdapter(this, this);
        this.listView.setAdapter(this.adapter);
        // Only the pull-down gesture is enabled. Loading further pages relies on the
        // last-item-visible listener instead.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.getLoadingLayoutProxy(true, false).setPullLabel("\u4e0b\u62c9\u5237\u65b0");
        this.listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("\u6b63\u5728\u5237\u65b0");
        this.listView.getLoadingLayoutProxy(true, false).setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u5237\u65b0");
        // The end-side labels take effect only if the mode is changed to include PULL_FROM_END.
        this.listView.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d");
        this.listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
        this.listView.getLoadingLayoutProxy(false, true).setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u52a0\u8f7d");
        this.listView.setOnLastItemVisibleListener(new LuckyLoadListener(this));
        this.listView.setOnRefreshListener(this.refreshListener);
        // Puts the list into the refreshing state, which calls the registered refresh listener.
        // The first page therefore loads with no gesture from the user, as long as the listener is
        // set before this line.
        this.listView.setRefreshing();
    }
}
