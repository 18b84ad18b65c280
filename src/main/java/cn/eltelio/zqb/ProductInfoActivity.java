/*
 * Shows one exchangeable product, or one past exchange order, and runs the coin exchange flow for
 * it. The intent's mode extra picks the source: mode 0 takes a ProductInfo from the intent, and
 * mode 1 fetches a ProductOrder by id through ApiClient. Either way, bindViews renders the shared
 * exchangeItem field. In mode 0 the buy button leads, by product type, to the address screen or to
 * an account-entry dialog. From there redeem or redeemWithPrompt asks for an optional trade
 * password, and submitExchange sends the request, finishing with RESULT_OK on success. In mode 1
 * the screen offers only share, copy and link actions.
 */
package cn.eltelio.zqb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fingermobi.vj.R;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.DialogHelper;
import kf156.widget.autoslide.AutoSlideView;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;

import unnamed.ApkInstaller;
import unnamed.HtmlImageGetter;
import unnamed.ImageLoader;
import unnamed.LockTaskItem;
import unnamed.ProductDetailItem;
import unnamed.ProductInfo;
import unnamed.ProductOrder;
import unnamed.ServerMessage;
import unnamed.ShareUtils;
import unnamed.ShippingAddress;

public class ProductInfoActivity extends MyActivity implements View.OnClickListener {
	
	/**
	 * 0 means a product passed in the intent and 1 means an order loaded by id. It is read once in
	 * onCreate, and onStart and bindViews branch on it.
	 */
	private int mode;
	/**
	 * The item being shown. In mode 1 it holds the fetched ProductOrder, which bindViews casts
	 * back. It stays null until onStart fills it, so bindViews and onClick rely on that having
	 * happened first.
	 */
	ProductInfo exchangeItem;
	
	/**
	 * Only the layout is set here; the data is bound in onStart.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra("mode", 0);
		setContentView(R.layout.activity_exchange_product); 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs each time the activity comes back to the foreground, so both modes bind
		// again and mode 1 fetches the order again. showDetailItems clears its old rows, so
		// binding again does not duplicate them.
		if (mode == 0) {
			exchangeItem = (ProductInfo) getIntent().getSerializableExtra("ExchangeProductItem");
			if (exchangeItem == null) {
				UIUtils.showToast("无法打开对应商品详情页");
				finish();
				return;
			}
			bindViews();
		} else if (mode == 1) {
			// A missing extra yields the default 0, which is treated as an error, so the screen
			// closes with a toast.
			long id = getIntent().getLongExtra("id", 0);
			if (id == 0) {
				UIUtils.showToast("获取订单详情出错 id="+id);
				finish();
				return;
			}
			// The loading indicator stays up until one of the callback paths below hides it.
			showLoading();
			ApiClient.getOrderDetail(id, new ObjectCallback(this) {
				
				@Override
				public void onFailure(HttpFailureException error) {
					showErrorAndFinish(error.getMessage());
				}
				
				@Override
				public void onServerError(ServerMessage errorMessage) {
					showErrorAndFinish(errorMessage.message);
				}
				
				@Override
				public void onData(Object obj) {
					ProductOrder order = (ProductOrder) obj;
					// A null order is treated like a server error: a toast, then finish.
					if (order != null) {
						hideLoading();
						exchangeItem = order;
						bindViews();
					} else {
						showErrorAndFinish("返回数据出错，请稍候重试！");
					}
				}
				
				// Shared by every failure path: it toasts the message, hides the loading indicator
				// and closes the screen, since there is nothing to show.
				private void showErrorAndFinish(String errorMsg){
					UIUtils.showToast(errorMsg);
					hideLoading();
					finish();
				}
			});
		}
	}
	
	/**
	 * Fills every view from exchangeItem, which must be non-null. Mode 0 adds the purchase
	 * buttons, and mode 1 adds the order status, receiver and card sections.
	 */
	final void bindViews(){
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductInfoActivity.this.finish();
			}
		});
		
		slideView = (AutoSlideView) findViewById(R.id.auto_slide_view);
		
		// productImages is a comma-separated URL list. For example, "a.jpg,b.jpg" gives two
		// slides; an empty value hides the slider entirely.
		if (!TextUtils.isEmpty(exchangeItem.productImages)) {
			ArrayList<String> imageList = new ArrayList<String>();
			for (String string : exchangeItem.productImages.split(",")) {
				imageList.add(string);
			}
			slideView.setImageUrls(imageList);
			slideView.setImageSize(750, 400);
			slideView.setDefaultImage(R.drawable.img_default1);
		}else {
			slideView.setVisibility(View.GONE);
		}

		
		((TextView)findViewById(R.id.name)).setText(String.valueOf(exchangeItem.productName));
		((TextView)findViewById(R.id.price)).setText(FormatUtils.formatPrice(exchangeItem.salePrice)+"金币");
		((TextView)findViewById(R.id.count)).setText("库存 "+exchangeItem.remainCount+"      已兑换 "+exchangeItem.saleCount);
		
		if (mode == 0) {
			// The buy area appears only when the user's coins cover the price. For example, with
			// 300 coins and a price of 500, the unavailable area with the coverage and share
			// buttons is shown instead.
			if (MyApplication.currentUser.getCoins() >= exchangeItem.salePrice) {
				findViewById(R.id.buy_area).setVisibility(View.VISIBLE);
				Button buyBtn = (Button) findViewById(R.id.buy);
				buyBtn.setOnClickListener(this);
			}else {
				findViewById(R.id.unavailable_area).setVisibility(View.VISIBLE);
				Button coverageBtn = (Button) findViewById(R.id.coverage);
				coverageBtn.setOnClickListener(this);
				Button shareBtn = (Button) findViewById(R.id.share);
				shareBtn.setOnClickListener(this);
			}
			
			showDetailItems(exchangeItem.buildDetailItems());
		}else if(mode == 1){
			findViewById(R.id.buy_area).setVisibility(View.VISIBLE);
			// In mode 1 the buy button is reused as a share button and never starts an exchange.
			Button shareBtn = (Button) findViewById(R.id.buy);
			shareBtn.setText("分享");
			shareBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareUtils.showShareDialog(ProductInfoActivity.this);
				}
			});
			
			CheckBox checkBox = (CheckBox) findViewById(R.id.caret);
			checkBox.setVisibility(View.VISIBLE);
			// Toggles the detail rows open or closed. itemContainer is assigned by showDetailItems
			// a few lines below, and the listener only fires on a later user toggle.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) itemContainer.setVisibility(View.VISIBLE);
					else itemContainer.setVisibility(View.GONE);
				}
			});
			
			ProductOrder orderItem = (ProductOrder) exchangeItem;
			showDetailItems(orderItem.buildDetailItems());
			
			// This must follow showDetailItems, which assigns itemContainer. Order details start
			// collapsed until the checkbox is checked.
			itemContainer.setVisibility(View.GONE);
			findViewById(R.id.exchange_info_container).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.apply_time)).setText(orderItem.createdTime);
			((TextView)findViewById(R.id.state)).setText(orderItem.getStatusText());
			if (TextUtils.isEmpty(orderItem.remark)) {
				findViewById(R.id.remark_area).setVisibility(View.GONE);
			}else {
				findViewById(R.id.remark_area).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.remark)).setText(orderItem.remark);
			}
			
			findViewById(R.id.exchange_item_receiver).setVisibility(View.VISIBLE);
			// openType 0 shows the physical-goods section with waybill and receiver details; any
			// other value shows the card section.
			if (orderItem.openType == 0) {
				findViewById(R.id.native_exchange_container).setVisibility(View.VISIBLE);
				
				// 实物礼品
				if (!TextUtils.isEmpty(orderItem.waybillNo)) {
					findViewById(R.id.waybill_area).setVisibility(View.VISIBLE);
					ImageView expressIcon = (ImageView)findViewById(R.id.express_icon);
					if (!TextUtils.isEmpty(orderItem.expressIcon)) {
						ImageLoader.with(this).load(orderItem.expressIcon).into(expressIcon);
						
					}else {
						expressIcon.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(orderItem.expressName)) {
						((TextView)findViewById(R.id.express_name)).setText(orderItem.expressName);
					}
					if (!TextUtils.isEmpty(orderItem.waybillNo)) {
						((TextView)findViewById(R.id.waybill_no)).setText("快递单号："+orderItem.waybillNo);
					}
				}
				
				// The receiver rows first take the order's own name, phone and address fields. The
				// type switch below may then overwrite them from extraAction.
				TextView name = (TextView)findViewById(R.id.receiver_name);
				if (!TextUtils.isEmpty(orderItem.senderName)) {
					name.setVisibility(View.VISIBLE);
					name.setText("收货人："+orderItem.senderName);
				}else {
					name.setVisibility(View.GONE);
				}
				TextView phone = (TextView)findViewById(R.id.phone);
				if (!TextUtils.isEmpty(orderItem.telephone)) {
					phone.setVisibility(View.VISIBLE);
					phone.setText("手机号："+orderItem.telephone);
				}else {
					phone.setVisibility(View.GONE);
				}
				TextView address = (TextView)findViewById(R.id.address);
				if (!TextUtils.isEmpty(orderItem.address)) {
					address.setVisibility(View.VISIBLE);
					address.setText(orderItem.address);
				}else {
					address.setVisibility(View.GONE);
				}
				
				// type decides how extraAction is shown. The same three rows (name, phone,
				// address) are reused with different labels for each account kind.
				switch (orderItem.type) {
				case 1:
					// 收货人,手机号,地址,邮编
					if (!TextUtils.isEmpty(orderItem.extraAction)) {
						// This parses the string built in onActivityResult. For example, "N,P,A,Z"
						// shows name N, phone P and address A, and the fourth part, the postcode,
						// is not displayed. With fewer than four parts, the earlier values stay.
						String[] parts = orderItem.extraAction.split(",");
						if (parts != null && parts.length >= 4) {
							if (!TextUtils.isEmpty(parts[0])) {
								name.setVisibility(View.VISIBLE);
								name.setText("收货人："+parts[0]);
							}else {
								name.setVisibility(View.GONE);
							}
							if (!TextUtils.isEmpty(parts[1])) {
								phone.setVisibility(View.VISIBLE);
								phone.setText("手机号："+parts[1]);
							}else {
								phone.setVisibility(View.GONE);
							}
							if (!TextUtils.isEmpty(parts[2])) {
								address.setVisibility(View.VISIBLE);
								address.setText(parts[2]);
							}else {
								address.setVisibility(View.GONE);
							}
						}
					}
					break;
				// Types 2 to 5 each store a single account value, shown in the phone row with a
				// label for QQ, phone, Alipay or Tenpay.
				case 2:
					if (!TextUtils.isEmpty(orderItem.extraAction)) {
						phone.setVisibility(View.VISIBLE);
						phone.setText("QQ："+orderItem.extraAction);
					}else {
						phone.setVisibility(View.GONE);
					}
					break;
				case 3:
					if (!TextUtils.isEmpty(orderItem.extraAction)) {
						phone.setVisibility(View.VISIBLE);
						phone.setText("手机号："+orderItem.extraAction);
					}else {
						phone.setVisibility(View.GONE);
					}
					break;
				case 4:
					if (!TextUtils.isEmpty(orderItem.extraAction)) {
						phone.setVisibility(View.VISIBLE);
						phone.setText("支付宝："+orderItem.extraAction);
					}else {
						phone.setVisibility(View.GONE);
					}
					break;
				case 5:
					if (!TextUtils.isEmpty(orderItem.extraAction)) {
						phone.setVisibility(View.VISIBLE);
						phone.setText("财付通："+orderItem.extraAction);
					}else {
						phone.setVisibility(View.GONE);
					}
					break;
				case 6:
					// This parses the bank string joined in onClick as "bank,card,holder".
					// items[0] goes to the phone row as the bank, items[1] to the address row as
					// the card number, and items[2] to the name row as the holder.
					String[] items = orderItem.extraAction.split(",");
					if (items != null && items.length >= 3) {
						if (!TextUtils.isEmpty(items[2])) {
							name.setVisibility(View.VISIBLE);
							name.setText("户名："+items[2]);
						}else {
							name.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(items[0])) {
							phone.setVisibility(View.VISIBLE);
							phone.setText("开户行："+items[0]);
						}else {
							phone.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(items[1])) {
							address.setVisibility(View.VISIBLE);
							address.setText("卡号："+items[1]);
						}else {
							address.setVisibility(View.GONE);
						}
					}
					break;
					
				default:
					break;
				}
				
			}else {
				findViewById(R.id.card_exchange_container).setVisibility(View.VISIBLE);
				// 卡券
				if (!TextUtils.isEmpty(orderItem.cardNumber)) {
					((TextView)findViewById(R.id.card_number)).setText(orderItem.cardNumber);
					// The copy action appears only when there is a card number; otherwise the
					// whole card-number row is hidden.
					TextView copyCardNumber = (TextView) findViewById(R.id.copy_card);
					copyCardNumber.setVisibility(View.VISIBLE);
					copyCardNumber.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ApkInstaller.copyText(ProductInfoActivity.this, orderItem.cardNumber);
						}
					});
				}else {
					findViewById(R.id.card_number_container).setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(orderItem.password)) {
					((TextView)findViewById(R.id.card_pwd)).setText(orderItem.password);
					TextView copyPWD = (TextView) findViewById(R.id.copy_pwd);
					copyPWD.setVisibility(View.VISIBLE);
					copyPWD.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ApkInstaller.copyText(ProductInfoActivity.this, orderItem.password);
						}
					});
				}else {
					findViewById(R.id.card_pwd_container).setVisibility(View.GONE);
				}
				
				// The link button appears only when the order has a URL.
				if (!TextUtils.isEmpty(orderItem.url)) {
					Button url = (Button) findViewById(R.id.url);
					url.setVisibility(View.VISIBLE);
					url.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// This code is reached only when openType is not 0. A value of 2 opens
							// the URL at once, 1 first asks in a download dialog, and any other
							// value only shows a toast.
							if (orderItem.openType == 2) {
								ApkInstaller.openUrl(ProductInfoActivity.this, orderItem.url);
							}else if (orderItem.openType == 1) {
								// The URL is copied into a final local so the dialog's listener
								// can capture it.
								final String url = orderItem.url;
								DialogHelper dialogHelper = new DialogHelper(ProductInfoActivity.this);
								dialogHelper.setTitle("应用下载");
								dialogHelper.setMessage("本券码/礼包码只能在通过挣钱吧下载安装的应用上使用，请先下载应用~");
								dialogHelper.setNegativeButton("暂不下载", null);
								dialogHelper.setPositiveButton("直接下载", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ApkInstaller.openUrl(ProductInfoActivity.this, url);
									}
								});
								dialogHelper.show();
							}else {
								UIUtils.showToast("不支持此操作类型");
							}
						}
					});
				}
				
			}
			
		}
	}

	/**
	 * Assigned by showDetailItems and reused by the mode 1 checkbox to show or hide the detail
	 * rows.
	 */
	private LinearLayout itemContainer;
	private AutoSlideView slideView;
	/** The account dialog last shown; it closes when the exchange succeeds. */
	private AlertDialog accountDialog;
	
	/**
	 * This fills the detail container with one inflated row per item, in list order, replacing the
	 * rows of an earlier binding, and hides the divider on the last row. An empty list adds nothing.
	 */
	private void showDetailItems(ArrayList<ProductDetailItem> items) {
		itemContainer = (LinearLayout)findViewById(R.id.product_detail_container);
		// Clearing first keeps rows from piling up when onStart binds the views again.
		itemContainer.removeAllViews();
		
		for (int i = 0; i < items.size(); i++) {
			
			ProductDetailItem item = items.get(i);
			
			// Each row is inflated without a parent and added to the container at the end of the
			// loop.
			LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.item_product_detail, null);
			TextView title = (TextView)container.findViewById(R.id.title);
			title.setText(item.title);
			
			TextView text = (TextView)container.findViewById(cn.eltelio.sharelib.R.id.text);
			// Item content is HTML. Its images are fetched through an HtmlImageGetter tied to this
			// row's text view.
			Spanned span = Html.fromHtml(item.content, new HtmlImageGetter(text), null);
			text.setText(span);
			
			// Only the last row loses its divider. For example, with 3 items only index 2 hides
			// it.
			if (i == items.size()-1) {
				container.findViewById(R.id.divider).setVisibility(View.GONE);
			}
			itemContainer.addView(container);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled address pick does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 1234 is the request code used by onClick when it opens AddressActivity for type 1
			// products.
			case 1234:
				if (data != null) {
					ShippingAddress Add = (ShippingAddress) data.getSerializableExtra("Add");
					String prompt = data.getStringExtra("PS");
					if (Add != null) {
						StringBuilder b = new StringBuilder();
						// This builds "name,phone,fullAddress,postcode", the same comma layout
						// that bindViews splits in its type 1 case. The PS extra travels as the
						// order's note.
						b.append(Add.name).append(",").append(Add.phone).append(",").append(Add.fullAddress()).append(",").append(Add.postcode);
						redeemWithPrompt(b.toString(),prompt);
						
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy:
			// The stock check comes before any dialog or address screen opens.
			if (exchangeItem.remainCount <= 0) {
				UIUtils.showToast("库存不足，无法购买");
				return;
			}
			
			// Type 1 goods need a shipping address, so control goes to AddressActivity and resumes
			// in onActivityResult.
			if (exchangeItem.type == 1) {
				Intent intent = new Intent(this, AddressActivity.class);
				intent.putExtra("showPS", true);
				startActivityForResult(intent, 1234);
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Kept in a field so that submitExchange can dismiss it once the exchange succeeds.
			AlertDialog dialog = accountDialog = builder.create();
			LayoutInflater mInflater = getLayoutInflater();
			final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.dialog_edit_account, null, false);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);
			dialog.setView(layout, 0, 0, 0, 0);
			
			Button submit = (Button) layout.findViewById(R.id.submit);
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			View.OnClickListener listener = null;
			
			// The product type picks which account section of the dialog is visible and which
			// submit listener validates it.
			switch (exchangeItem.type) {
			case 2:
				layout.findViewById(R.id.qq_account).setVisibility(View.VISIBLE);
				// Both fields are prefilled from the current user, so a saved QQ number passes the
				// match check without being retyped.
				if (!TextUtils.isEmpty(MyApplication.currentUser.qq)) {
					EditText qqEdit = (EditText) layout.findViewById(R.id.qq);
					qqEdit.setText(MyApplication.currentUser.qq);
					EditText qqConfirmEdit = (EditText) layout.findViewById(R.id.qq_confirm);
					qqConfirmEdit.setText(MyApplication.currentUser.qq);
				}
				
				// Checks run in order: empty value, then empty confirmation, then mismatch. For
				// example, "12345" against "12346" marks the confirmation field and sends nothing.
				listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText qqEdit = (EditText) layout.findViewById(R.id.qq);
						String qq = qqEdit.getText().toString();
						if (TextUtils.isEmpty(qq)) {
							qqEdit.setError("Q号不能为空");
						}else {
							EditText qqConfirmEdit = (EditText) layout.findViewById(R.id.qq_confirm);
							String qqConfirm = qqConfirmEdit.getText().toString();
							if (TextUtils.isEmpty(qqConfirm)) {
								qqConfirmEdit.setError("确认Q号不能为空");
							}else if (!qq.equals(qqConfirm)) {
								qqConfirmEdit.setError("两次输入的Q号不相同，请检查");
							}else {
								redeem(qq);
							}
						}
						
					}
				};
				break;
			case 3:
				layout.findViewById(R.id.phone_account).setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(MyApplication.currentUser.phone)) {
					EditText phoneEdit = (EditText) layout.findViewById(R.id.phone_input);
					phoneEdit.setText(MyApplication.currentUser.phone);
					EditText phoneConfirmEdit = (EditText) layout.findViewById(R.id.phone_confirm);
					phoneConfirmEdit.setText(MyApplication.currentUser.phone);
				}
				
				listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText phoneEdit = (EditText) layout.findViewById(R.id.phone_input);
						String phone = phoneEdit.getText().toString();
						if (TextUtils.isEmpty(phone)) {
							phoneEdit.setError("手机号不能为空");
						}else {
							EditText phoneConfirmEdit = (EditText) layout.findViewById(R.id.phone_confirm);
							String phoneConfirm = phoneConfirmEdit.getText().toString();
							if (TextUtils.isEmpty(phoneConfirm)) {
								phoneConfirmEdit.setError("确认手机号不能为空");
							}else if (!phone.equals(phoneConfirm)) {
								phoneConfirmEdit.setError("两次输入的手机号不相同，请检查");
							}else {
								redeem(phone);
							}
						}
						
					}
				};
				break;
			case 4:
				layout.findViewById(R.id.alipay_account).setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(MyApplication.currentUser.alipay)) {
					EditText alipayEdit = (EditText) layout.findViewById(R.id.alipay);
					alipayEdit.setText(MyApplication.currentUser.alipay);
					EditText alipayConfirmEdit = (EditText) layout.findViewById(R.id.alipay_confirm);
					alipayConfirmEdit.setText(MyApplication.currentUser.alipay);
				}
					
				listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText alipayEdit = (EditText) layout.findViewById(R.id.alipay);
						String alipay = alipayEdit.getText().toString();
						if (TextUtils.isEmpty(alipay)) {
							alipayEdit.setError("支付宝账号不能为空");
						}else {
							EditText alipayConfirmEdit = (EditText) layout.findViewById(R.id.alipay_confirm);
							String alipayConfirm = alipayConfirmEdit.getText().toString();
							if (TextUtils.isEmpty(alipayConfirm)) {
								alipayConfirmEdit.setError("确认账号不能为空");
							}else if (!alipay.equals(alipayConfirm)) {
								alipayConfirmEdit.setError("两次输入的账号不相同，请检查");
							} else {
								redeem(alipay);
							}
						}
					}
				};
				break;
			case 5:
				layout.findViewById(R.id.tenpay_account).setVisibility(View.VISIBLE);
					
				// Unlike the QQ, phone and Alipay cases, the Tenpay fields are not prefilled.
				listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText tenpayEdit = (EditText) layout.findViewById(R.id.tenpay);
						String tenpay = tenpayEdit.getText().toString();
						if (TextUtils.isEmpty(tenpay)) {
							tenpayEdit.setError("财付通账号不能为空");
						}else {
							EditText tenpayConfirmEdit = (EditText) layout.findViewById(R.id.tenpay_confirm);
							String tenpayConfirm = tenpayConfirmEdit.getText().toString();
							if (TextUtils.isEmpty(tenpayConfirm)) {
								tenpayConfirmEdit.setError("确认账号不能为空");
							}else if (!tenpay.equals(tenpayConfirm)) {
								tenpayConfirmEdit.setError("两次输入的账号不相同，请检查");
							}else {
								redeem(tenpay);
							}
						}
					}
				};
				break;
			case 6:
				layout.findViewById(R.id.bank_account).setVisibility(View.VISIBLE);
					
				listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText bankTypeEdit = (EditText) layout.findViewById(R.id.bank1);
						String bankStr = bankTypeEdit.getText().toString();
						if (TextUtils.isEmpty(bankStr)) {
							bankTypeEdit.setError("开户行信息不能为空");
						}else {
							EditText banCarkdEdit = (EditText) layout.findViewById(R.id.bank2);
							String bankCard = banCarkdEdit.getText().toString();
							if (TextUtils.isEmpty(bankCard)) {
								banCarkdEdit.setError("银行卡号不能为空");
							}else {
								EditText bankUserEdit = (EditText) layout.findViewById(R.id.bank3);
								String bankUser = bankUserEdit.getText().toString();
								if (TextUtils.isEmpty(bankUser)) {
									bankUserEdit.setError("银行户名不能为空");
								}else {
									// The three bank fields are joined with commas in the order
									// bank, card, holder, which bindViews later splits back apart.
									redeem(bankStr+","+bankCard+","+bankUser);
								}
							}
						}
					}
				};
				break;

			default:
				// Types with no account section skip the dialog and redeem at once. The created
				// dialog is never shown, though accountDialog still refers to it.
				redeem("");
				return;
			}
			
			submit.setOnClickListener(listener);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			
			// Back and outside touches do not close the dialog; the cancel button or a successful
			// exchange dismisses it.
			dialog.setCancelable(false);
			dialog.show();

			// The dialog window is sized to 300dp wide and centered after show().
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = ScreenScal.dip2px(300);
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			
			break;
			
		case R.id.coverage:
			// Opens a guide page in LockScreenWebActivity, passing a LockTaskItem through the
			// intent extra.
			LockTaskItem item = new LockTaskItem();
			item.title = "赚钱攻略";
			item.appPath = "http://mp.weixin.qq.com/s?__biz=MjM5OTIzMzk4Mg==&mid=205923522&idx=1&sn=2a752da5434cec1baa1d913ef7389fa3&scene=5#rd";
			Intent webIntent = new Intent(ProductInfoActivity.this, LockScreenWebActivity.class);
			webIntent.putExtra(LockTaskItem.EXTRA_TASK, item);
			startActivity(webIntent);
			break;
		case R.id.share:
			ShareUtils.showShareDialog(ProductInfoActivity.this);
			break;
		}
		
	}
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
       
        public Drawable getDrawable(String source) {  
        	
        	L.w("url="+source);
        	Drawable drawable = null;  
            try {  
            	drawable = new BitmapDrawable(getResources(), ImageManager.getInstance().getImage(source));
            } catch (Exception e) {  
                e.printStackTrace();  
                return drawable;
            }catch (OutOfMemoryError e) {
				e.printStackTrace();
				return drawable;
			}
            
            int imgW = drawable.getIntrinsicWidth();
            int imgH = drawable.getIntrinsicHeight();
            
            int screenWidth = ScreenScal.getScreenWidth();
            int padding = ScreenScal.dip2px(10);
            if (imgW > screenWidth-padding*2) {
            	imgW = screenWidth-padding*2;
            	imgH = drawable.getIntrinsicHeight()*imgW/drawable.getIntrinsicWidth();
			}
            drawable.setBounds(0, 0, imgW, imgH);  
            return drawable;  
        }  
    }; 
    
    /**
     * Sends the exchange request with the product id, trade password, account string and note.
     * Loading is shown until a callback arrives.
     */
    private void submitExchange(String account,String tradePwd,String ps){
		
    	showLoading();
    	
		ApiClient.exchangeProduct(exchangeItem.productId, tradePwd, account, ps, new ResultCallback(this) {
			
			@Override
			public void onFailure(HttpFailureException error) {
				super.onFailure(error);
				showErrorAndReset(error.getMessage());
			}
			
			@Override
			public void onServerError(ServerMessage errorMessage) {
				showErrorAndReset(errorMessage.message);
			}
			
			
			@Override
			public void onResult(ServerMessage successMessage) {
				super.onResult(successMessage);
				L.w(successMessage.toString());
				// A code of 0 or more counts as success: the message is toasted, the account
				// dialog is closed, and the screen finishes with RESULT_OK. A negative code, for
				// example -1, shows "code=-1 : message" and leaves the screen open for another
				// try.
				if (successMessage.code >= 0) {//兑换成功
					showErrorAndReset(successMessage.message);
					if (accountDialog != null) {
						accountDialog.dismiss();
					}
					setResult(RESULT_OK);
					finish();
				}else {
					showErrorAndReset("code="+successMessage.code+" : "+successMessage.message);
				}
			}
			
			// Toasts and hides the loading indicator but keeps the activity open; only the success
			// branch finishes it.
			private void showErrorAndReset(String errorMsg){
				UIUtils.showToast(errorMsg);
				hideLoading();
			}
		});
    }
    
    /**
     * Used by the account dialog and by types with no account; it sends no note.
     */
    private void redeem(String account) {
		redeemWithPrompt(account, "");
	}
    
    /**
     * When the account is password-free, the request goes out at once with an empty trade
     * password. Otherwise a dialog collects the password first.
     */
    private void redeemWithPrompt(String account,String ps) {
		
		if (AccountUtils.isPasswordFree()) {
			//直接兑换
			submitExchange(account, "", ps);
		}else {
			L.w(account);
			//输入密码
			final DialogHelper helper = new DialogHelper(ProductInfoActivity.this);
			helper.setMessage("确定购买？");
			LayoutInflater mInflater = getLayoutInflater();
			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.view_edit_pwd, null);
			final EditText pwdEdit = (EditText) layout.findViewById(R.id.password);
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwdEdit.setHint("请输入挣钱吧密码");
			helper.setView(layout);
			// Both buttons share this listener. An empty password only brings a toast, and a
			// non-empty one is passed on as tradePwd together with the captured account and note.
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == Dialog.BUTTON_NEGATIVE) {
						String pwd = pwdEdit.getText().toString();
						if (TextUtils.isEmpty(pwd)) {
							UIUtils.showToast("请输入挣钱吧密码");
						}else {
							submitExchange(account, pwd, ps);
						}
						
					}
				}
			};
			helper.setNegativeButton("取消", clickListener);
			helper.setPositiveButton("确定",clickListener);
			helper.show();
			
		}
    
	}
	
}
