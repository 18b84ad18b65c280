/*
 * Inflates the shared task_list layout, relabels it for the shop and lists products through
 * ProductAdapter. onShow refreshes the coin label from MyApplication.config and replaces the list
 * with the server's products. onExchanged first stores the server's new coin balance in config and
 * then runs onShow. A row tap starts ProductInfoActivity for a result with request code 23,
 * carrying the ProductInfo under the extra key "ExchangeProductItem".
 */
package cn.eltelio.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.ListAdapterBase;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.ProductInfoActivity;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;
import unnamed.CoinBalance;
import unnamed.ImageLoader;
import unnamed.ProductInfo;

/**
 * The coin-shop tab: the user's coins and the products the server offers for them; a product opens its page,
 * whose exchange MainActivity hands back to {@link #onExchanged()}.
 */
public final class ExchangeView extends LinearLayout implements PanelStateListener {

	/**
	 * Built once in the constructor; onShow and onReset replace its data.
	 */
	private ProductAdapter adapter;

	public ExchangeView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.task_list, this);
		((TextView) findViewById(R.id.titleBar_text)).setText(R.string.tab_exchange);
		findViewById(R.id.titleBar_leftBtn).setVisibility(View.INVISIBLE);
		TextView empty = (TextView) findViewById(R.id.empty);
		// Text for the empty view the list shows while it holds no products.
		empty.setText("暂无商品");
		ListView listView = (ListView) findViewById(R.id.itemList);
		// The list shows this view whenever the adapter is empty, such as after onReset or a null
		// reply.
		listView.setEmptyView(empty);
		adapter = new ProductAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), ProductInfoActivity.class);
				// The putExtra overload this compiles against means ProductInfo is Serializable or
				// Parcelable.
				intent.putExtra("ExchangeProductItem", (ProductInfo) adapter.getItem(position));
				((Activity) getContext()).startActivityForResult(intent, 23);
			}
		});
	}

	/** Shows the coins and asks the server for the products again. */
	@Override
	public void onShow() {
		// When config is null, the coin label keeps its previous text.
		if (MyApplication.config != null) {
			((TextView) findViewById(R.id.points)).setText(FormatUtils.formatCoins(MyApplication.config.getCoins(), true));
		}
		ApiClient.getProducts(new ObjectCallback<ProductInfo[]>(getContext()) {
			@Override
			public void onSuccess(ProductInfo[] products) {
				// A null reply clears the list; otherwise the array is copied into a mutable list
				// for the adapter.
				adapter.setData(products == null ? null : new ArrayList<ProductInfo>(Arrays.asList(products)));
			}
		});
	}

	/** After an exchange: the user's coins as the server has left them, and the products anew. */
	public void onExchanged() {
		ApiClient.getCoinBalance(new ObjectCallback<CoinBalance>(getContext()) {
			@Override
			public void onSuccess(CoinBalance balance) {
				// Written to config before onShow runs, so the label it sets shows the new
				// balance.
				MyApplication.config.coins = balance.coins;
				onShow();
			}
		});
	}

	@Override
	public void onHide() {
	}

	/** Leaving the tab empties the list; the next show fills it anew. */
	@Override
	public void onReset() {
		adapter.setData(null);
	}

	/** A product row: picture, name, price in coins and how many are left. */
	static final class ProductAdapter extends ListAdapterBase<ProductInfo> {

		ProductAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Layout setup runs only for new rows; recycled rows keep the visibilities set here.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.signin_list_item, parent, false);
				// This list uses the remain field to show stock, so it is made visible here.
				convertView.findViewById(R.id.remain).setVisibility(View.VISIBLE);
				// The list only shows what is on offer: no button.
				convertView.findViewById(R.id.action_button).setVisibility(View.GONE);
			}
			ProductInfo product = (ProductInfo) getItem(position);
			// Binding runs for every row, recycled or not, so the shown data always matches the
			// position.
			ImageLoader.with(getContext()).load(product.iconImage).placeholder(R.drawable.icon_default)
					.into((ImageView) convertView.findViewById(R.id.icon));
			((TextView) convertView.findViewById(R.id.title)).setText(product.productName);
			((TextView) convertView.findViewById(R.id.text)).setText(FormatUtils.formatPrice(product.salePrice) + "金币");
			((TextView) convertView.findViewById(R.id.remain)).setText("剩余" + product.remainCount + "件");
			return convertView;
		}
	}
}
