/*
 * Shows the shared cart as a list of inflated rows, each with a checkbox, count field, plus and
 * minus buttons and a delete button, plus a checked total and a select-all box. onResume reloads
 * the cart, drops sold-out items, rebuilds every row and recomputes the totals, so changes made on
 * other screens appear on return. Each row stores its CartItem or count field as view tags, which
 * the shared listeners read back to learn which item they act on.
 */
package cn.eltelio.dbm;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.zqb.tools.DataCenter;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;

import java.util.ArrayList;

import kf156.application.MyActivity;

import unnamed.CartItem;

public class ShoppingActivity extends MyActivity
{
	/**
	 * Replaced by the cart's list on each resume; the empty list only covers the time before the
	 * first resume.
	 */
	ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
	LinearLayout listContainer;
	private CheckBox selectAllBox;
	private TextView totalPriceView;

	private CompoundButton.OnCheckedChangeListener checkedListener = new SelectAllListener(this);
	private View.OnFocusChangeListener focusListener = new CountFocusListener(this);
	private View.OnClickListener clickListener = new CartClickListener(this);
	Handler handler = new CartHandler(this);
	private CompoundButton.OnCheckedChangeListener itemCheckListener = new ItemCheckListener(this);

	/**
	 * Sums buyCount over checked items as the price; for example, checked items of 5 and 20 show
	 * "￥25". Select-all is shown checked only when no item is unchecked, which includes an empty
	 * cart.
	 */
	final void refreshTotals()
	{
		int sum = 0;
		boolean allChecked = true;
		for(final CartItem item : cartItems)
		{
			if(item.checked)
			{
				sum += item.buyCount;
			}
			else
			{
				allChecked = false;
			}
		}
		totalPriceView.setText("￥" + sum);
		// The listener is detached while the box is set, so this change in code does not reach
		// checkedListener as if the user had toggled it.
		selectAllBox.setOnCheckedChangeListener(null);
		selectAllBox.setChecked(allChecked);
		selectAllBox.setOnCheckedChangeListener(checkedListener);
	}

	// 按增量调整购买数量，结果不小于1，输入无效时重置为10
	static void changeCount(EditText text, int delta)
	{
		// Example: "3" with delta -5 gives -2 and shows 1, and "7" with +1 shows 8. An empty field
		// fails to parse and falls into the catch.
		try
		{
			int count = Integer.parseInt(text.getText().toString()) + delta;
			text.setText(String.valueOf(count <= 0 ? 1 : count));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			text.setText("10");
		}
	}

	/**
	 * Swaps which of the two areas is visible.
	 */
	final void toggleEmptyView(boolean empty)
	{
		if(empty)
		{
			findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			findViewById(R.id.content).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.empty_view).setVisibility(View.GONE);
			findViewById(R.id.content).setVisibility(View.VISIBLE);
		}
	}

	static void showEmptyView(ShoppingActivity activity)
	{
		activity.toggleEmptyView(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);

		TextView tvBack = (TextView)findViewById(R.id.public_head_back_tv);
		tvBack.setOnClickListener(new CartBackListener(this));

		listContainer = (LinearLayout)findViewById(R.id.shopping_list_ll);
		selectAllBox = (CheckBox)findViewById(R.id.buy_select_checkbox);
		selectAllBox.setOnCheckedChangeListener(checkedListener);

		totalPriceView = (TextView)findViewById(R.id.buy_value_price);

		Button btnBuy = (Button)findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(new CartSubmitListener(this));

		Button btnGoShopping = (Button)findViewById(R.id.go_shopping_btn);
		btnGoShopping.setOnClickListener(new GoShoppingListener(this));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		cartItems = DataCenter.cart.getAll();
		int i = 0;
		// The index moves forward only when an item is kept. Removing an item shifts the next one
		// into slot i, so that item is still checked.
		while(i < cartItems.size())
		{
			CartItem cartItem = cartItems.get(i);
			L.w(cartItem.toString());
			if(cartItem.remainCount > 0)
			{
				i++;
			}
			else
			{
				cartItems.remove(i);
				// Items with a remaining count of 0 or less are removed from the shared cart as
				// well, not just from this list.
				DataCenter.cart.remove(cartItem.id);
			}
		}
		// Every row is rebuilt from scratch on each resume.
		listContainer.removeAllViews();
		for(final CartItem cartItem : cartItems)
		{
			View view = getLayoutInflater().inflate(R.layout.item_buy_product, null);

			// 标题控件
			TextView shopName = (TextView)view.findViewById(R.id.title);

			// 删除按钮控件
			ImageView deleteView = (ImageView)view.findViewById(R.id.shoppbuy_del_iv);
			deleteView.setOnClickListener(clickListener);

			// 是否选中复选框控件
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.shoppbuy_select_checkbox);
			checkBox.setOnCheckedChangeListener(itemCheckListener);

			// 详情图片控件
			ImageView productImage = (ImageView)view.findViewById(R.id.shoppbuy_image_iv);

			// 商品购物列表项控件
			TextView productName = (TextView)view.findViewById(R.id.shoppbuy_name_tv);
			TextView unitPrice = (TextView)view.findViewById(R.id.shoppbuy_unitprice_tv);

			// 商品购买数量控件
			ImageView subtractView = (ImageView)view.findViewById(R.id.shoppbuy_sub_gray_iv);
			subtractView.setOnClickListener(clickListener);
			EditText countEdit = (EditText)view.findViewById(R.id.shoppbuy_num);
			// Each row gets its own watcher, bound to that row's count field.
			ShoppingWatcher shoppingWatcher = new ShoppingWatcher(this);
			countEdit.addTextChangedListener(shoppingWatcher);
			shoppingWatcher.watch(countEdit);
			countEdit.setOnFocusChangeListener(focusListener);
			ImageView addView = (ImageView)view.findViewById(R.id.shoppbuy_add_iv);
			addView.setOnClickListener(clickListener);

			shopName.setText(cartItem.getTitle());
			deleteView.setTag(cartItem);
			checkBox.setTag(cartItem);
			checkBox.setChecked(cartItem.checked);
			ImageManager.getInstance().loadImage(cartItem.imageUrl, productImage);
			// The name view shows totalCount and the unit-price view shows remainCount.
			productName.setText(String.valueOf(cartItem.totalCount));
			unitPrice.setText(String.valueOf(cartItem.remainCount));
			countEdit.setTag(cartItem);
			countEdit.setText(String.valueOf(cartItem.buyCount));

			// The plus and minus buttons are tagged with the count field, not the item, so the
			// click listener can change the number shown.
			subtractView.setTag(countEdit);
			addView.setTag(countEdit);
			listContainer.addView(view);
		}
		// Runs after the rows are built, so the select-all box reflects their checked state.
		toggleEmptyView(cartItems.size() == 0);
		refreshTotals();
	}
}
