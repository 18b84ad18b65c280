/*
 * Shows the purchase list passed in as JSON, lets the user pick a payment type, and pays for the
 * order through PayManager. onCreate parses the list, wires the views, fills in the totals and
 * asks the server to check the list while a non-cancelable progress dialog is up. Payment outcomes
 * arrive in onPayBack, which reports them to the server and hides the dialog. showPayDone and
 * showPayFailed then show the result, and showPayDone also removes the bought items from the
 * shared cart.
 */
package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.eltelio.zqb.tools.DataCenter;

import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyActivity;
import kf156.view.DialogUtils;

import unnamed.AliPayResult;
import unnamed.ApiClient;
import unnamed.CartItem;
import unnamed.JsonParser;
import unnamed.OrderInfo;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.PayResult;
import unnamed.PayType;

public class ProductBuyListActivity extends MyActivity implements PayCallback
 {
	ProductBuyAdapter adapter;
	private View.OnClickListener clickListener = new BuyClickListener(this);
	TextView hintView;
	Handler handler = new BuyListHandler(this);
	private ProgressDialog progressDialog;
	private PayManager payManager;
	ArrayList<CartItem> selectedList;
	private TextView selectedPriceView;
	TextView selectedCountView;
	CheckBox selectAllBox;
	RadioGroup payTypeGroup;
	CartItem products[];
	private TextView totalPriceView;

	/**
	 * Static helper for code outside the activity. The dialog is skipped when the activity is
	 * already finishing, so a late result does not touch a dying window.
	 */
	static void showPayFailed(ProductBuyListActivity activity, String message)
	{
		PayFailedDialogListener listener = new PayFailedDialogListener(activity);
		if (!activity.isFinishing())
		{
			DialogUtils.show("支付失败", activity, message, "确定", null, listener);
		}
	}

	/**
	 * The cart cleanup below runs even when the dialog is skipped, so bought items leave the cart
	 * either way. selectedList may be null, and then the cart is left alone.
	 */
	static void showPayDone(ProductBuyListActivity activity, String message)
	{
		PayDoneDialogListener listener = new PayDoneDialogListener(activity);
		if (!activity.isFinishing())
		{
			DialogUtils.show("支付完成", activity, message, "返回夺宝首页", "查看抢购记录", listener);
		}
		// 支付完成后把已购商品从购物车移除
		if (activity.selectedList != null)
		{
			for (CartItem cartItem : activity.selectedList)
			{
				DataCenter.cart.remove(cartItem.id);
			}
		}
	}

	/**
	 * Counts every item not marked invalid: count is the number of such items, and total is the
	 * sum of their buyCount. That total is shown as both the selected price and the overall price,
	 * so each unit counts as one. For example, buy counts 5, 10 and an invalid 3 give a price of
	 * 15 and a count of 2. products and the three text views must be set first, which onCreate
	 * does before its call.
	 */
	final void updateTotals()
	{
		int total = 0, count = 0;
		for (CartItem cartItem : products)
		{
			if (!cartItem.invalid)
			{
				total += cartItem.buyCount;
				count += 1;
			}
		}

		selectedPriceView.setText(String.valueOf(total));
		totalPriceView.setText(String.valueOf(total));
		selectedCountView.setText(String.valueOf(count));
	}

	// 根据选中的支付方式返回类型编号
	static int getPayType(ProductBuyListActivity activity)
	{
		int type;
		// Any other checked id, including none at all, yields 0.
		switch (activity.payTypeGroup.getCheckedRadioButtonId())
		{
			case R.id.radiobutton1:
				type = 2;
				break;
			case R.id.radiobutton2:
				type = 1;
				break;
			default:
				type = 0;
				break;
		}
		return type;
	}

	public final void showProgressDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		// Set on every call, not only on creation, so the user cannot back out of a pending
		// request.
		progressDialog.setCancelable(false);
		if (!isFinishing())
		{
			progressDialog.show();
		}
	}

	@Override
	public final void onPayBack(PayType payType, boolean success, PayResult result, PayOrder payOrder)
	{
		// For AliPay the result is logged an extra time after the cast.
		if (payType == PayType.AliPay)
		{
			L.e("onPayBack", ((AliPayResult)result).toString());
		}
		L.e("onPayBack", result.toString());

		// The outcome is reported with the order number from the PayOrder that went to the SDK.
		// The dialog is dismissed as soon as the report starts, not when the server answers.
		ApiClient.reportPayResult(success, result.toString(), payOrder.getOrderNo(), new PayReportCallback(this, this, success));
		dismissProgressDialog();
	}

	/**
	 * Copies the server's order fields into a PayOrder and hands it to the AliPay channel. The
	 * result comes back later through onPayBack on this activity.
	 */
	public final void startAliPay(OrderInfo info)
	{
		PayManager manager = payManager;
		PayOrder payOrder = new PayOrder();
		payOrder.setSubject(info.subject);
		payOrder.setBody(info.body);
		payOrder.setPrice(info.price);
		payOrder.setOrderNo(info.orderNo);
		manager.pay(PayType.AliPay, this, payOrder);
	}

	public final void dismissProgressDialog()
	{
		// Skips a dialog that was never created or is not showing, and does nothing while the
		// activity is finishing.
		if(progressDialog != null && !isFinishing() && progressDialog.isShowing())
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
				// 防止已经销毁时异常崩溃
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_product);
		payManager = PayManager.create(this);
		String shoppingList = getIntent().getStringExtra("shoppingList");
		// A missing or empty extra ends the screen before any view is looked up.
		if(TextUtils.isEmpty(shoppingList))
		{
			finish();
			UIUtils.showToast("商品列表为空，请先添加商品");
		}
		else
		{
			JsonParser jsonParser = new JsonParser();
			// A null or zero-length parse result is treated the same as a missing list.
			products = jsonParser.fromJson(shoppingList, CartItem[].class);
			if(products == null || products.length == 0)
			{
				finish();
				UIUtils.showToast("商品列表为空，请先添加商品");
			}
			else
			{
				View tvBack = findViewById(R.id.public_head_back_tv);
				tvBack.setOnClickListener(new BuyListBackListener(this));

				totalPriceView = (TextView)findViewById(R.id.buy_allvalue_tv);
				ListView listView = (ListView)findViewById(R.id.list_view);
				adapter = new ProductBuyAdapter(this);
				listView.setAdapter(adapter);

				View btDelete = findViewById(R.id.buy_delete_tv);
				btDelete.setOnClickListener(new BuyListDeleteListener(this));

				selectAllBox = (CheckBox)findViewById(R.id.buy_checkbox);

				hintView = (TextView)findViewById(R.id.buy_value_hint);

				payTypeGroup = (RadioGroup)findViewById(R.id.radiogroup_paytype);

				selectedCountView = (TextView)findViewById(R.id.buy_value_num);
				selectedPriceView = (TextView)findViewById(R.id.buy_value_price);

				Button btnBuy = (Button)findViewById(R.id.btn_buy);
				btnBuy.setOnClickListener(clickListener);

				// Totals are filled in from the parsed list before the server check returns.
				updateTotals();

				// The dialog stays up until a callback dismisses it.
				showProgressDialog();
				ApiClient.checkBuyList(products, new BuyListCheckCallback(this, this));
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// payManager is created before the empty-list checks, so it exists here even when onCreate
		// finished early.
		payManager.release();
		payManager = null;
	}
}
