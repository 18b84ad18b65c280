package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.DialogUtils;

import unnamed.AliPayResult;
import unnamed.ApiClient;
import unnamed.OrderInfo;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.PayResult;
import unnamed.PayType;

public class DepositActivity extends MyActivity implements View.OnTouchListener, PayCallback {
    private PayManager payManager;
    RadioGroup payTypeGroup;
    EditText amountEdit;

    static void showPayFailed(DepositActivity activity, String message) {
        PayFailedDialogListener listener = new PayFailedDialogListener(activity);
        if (!activity.isFinishing()) {
            DialogUtils.show("充值失败", activity, message, "确定", null, listener);
        }
    }

    /**
     * The coin label is refreshed even if the activity is finishing; only the dialog is skipped.
     */
    static void showPayDone(DepositActivity activity, String message) {
        activity.refreshCoinCount();
        PayDoneDialogListener listener = new PayDoneDialogListener(activity);
        if (!activity.isFinishing()) {
            DialogUtils.show("支付完成", activity, message, "继续充值",
                    "查看充值记录", listener);
        }
    }

    /**
     * 支付宝支付
     */
    public final void startPay(final OrderInfo orderInfo) {
        PayManager payManager = this.payManager;
        PayOrder order = new PayOrder();
        order.setSubject(orderInfo.subject);
        order.setBody(orderInfo.body);
        order.setPrice(orderInfo.price);
        order.setOrderId(orderInfo.orderNo);
        payManager.pay(PayType.AliPay, this, order);
    }

    private ProgressDialog progressDialog;
	int selectedViewId;

	/**
	 * A single non-cancelable dialog is reused; it is shown only while the activity is alive.
	 */
	public final void showProgress() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(DepositActivity.this);
        progressDialog.setCancelable(false);
        if (!isFinishing())
            progressDialog.show();
    }

    public final void dismissProgress() {
        if (progressDialog == null)
            return;
        if (!isFinishing() && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_activity);
        payManager = PayManager.create(this);
        findViewById(R.id.back).setOnClickListener(new DepositBackClickListener(this));
        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        String avatarUrl = MyApplication.config.avatarUrl;
        ImageManager.getInstance().loadImage(avatarUrl, avatarView);
        TextView nickView = (TextView) findViewById(R.id.mobile);

        // show the nickname, else the account with its middle part masked
        String nick = MyApplication.config.userId;
        if (!TextUtils.isEmpty(MyApplication.config.nickname)) {
            nick = MyApplication.config.nickname;
        } else if (!TextUtils.isEmpty(MyApplication.config.phone)) {
            int idx = MyApplication.config.phone.indexOf("@");
            if (MyApplication.config.phone.length() >= 11) {
                nick = MyApplication.config.phone.substring(0, 3) + "****" + MyApplication.config.phone.substring(MyApplication.config.phone.length() - 4);
            } else if (idx != -1) {
                nick = MyApplication.config.phone.substring(0, 2) + "****" + MyApplication.config.phone.substring(idx, MyApplication.config.phone.length());
            }
        }
        nickView.setText(nick);

        payTypeGroup = (RadioGroup)findViewById(R.id.payTypeGroup);
        ((Button)findViewById(R.id.dopay)).setOnClickListener(new PayClickListener(this));

        // Touching any preset item or the amount field records its id in selectedViewId and clears
        // the typed amount.
        findViewById(R.id.item1).setOnTouchListener(this);
        findViewById(R.id.item2).setOnTouchListener(this);
        findViewById(R.id.item3).setOnTouchListener(this);
        findViewById(R.id.item4).setOnTouchListener(this);
        findViewById(R.id.item5).setOnTouchListener(this);

        amountEdit = (EditText)findViewById(R.id.amountEdit);
        amountEdit.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payManager.release();
        this.payManager = null;
    }

    final void  refreshCoinCount() {
        ((TextView)findViewById(R.id.termsLabel)).setText("夺宝币：" + MyApplication.config.coins + "个");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCoinCount();
    }

    @Override
    public final void onPayBack(PayType type, boolean success, PayResult result, PayOrder order) {
        if (type == PayType.AliPay) {
            L.e("onPayBack", AliPayResult.class.cast(result).toString());
        }
        L.e("onPayBack", result.toString());
        ApiClient.reportPayResult(success, result.toString(), order.getOrderId(), new PayReportCallback(this, this, success));
        dismissProgress();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        L.w("onClick="+v.getId());
        selectedViewId = v.getId();
        // This also runs when the amount field itself is touched, so touching it wipes what was
        // typed. Returning false lets normal touch handling continue.
        amountEdit.setText("");
        return false;
    }
}
