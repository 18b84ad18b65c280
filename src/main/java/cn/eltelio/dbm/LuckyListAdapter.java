/*
 * Draws each prize row and also listens to the row's two buttons, which find their prize through
 * the tag set in getView. Tags and visibility are rebound on every call, so a recycled row takes
 * on the new prize.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.sdk.images.ImageManager;

import unnamed.PrizeInfo;

/**
 * The user's prizes. A prize without an address (remark) offers the address form; one not yet
 * shown (status 5) offers to write a show.
 */
final class LuckyListAdapter extends ListDataAdapter<PrizeInfo> implements View.OnClickListener {
	private final UserLuckyListActivity activity;
	private final LayoutInflater inflater;

	LuckyListAdapter(Context context, UserLuckyListActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_prize, parent, false);
		PrizeInfo prize = getItem(position);
		ImageManager.getInstance().loadImage(prize.imageUrl, (ImageView) view.findViewById(R.id.prize_image));
		((TextView) view.findViewById(R.id.prize_name)).setText(prize.getName());
		boolean noAddress = UserLuckyListActivity.isRemarkEmpty(prize);
		((TextView) view.findViewById(R.id.prize_remark)).setText(noAddress ? "未填写收货地址" : "收货地址：" + prize.remark);
		View address = view.findViewById(R.id.prize_address);
		// When a remark exists the button is hidden but stays tagged and listening, so a recycled
		// row can show it again.
		address.setVisibility(noAddress ? View.VISIBLE : View.GONE);
		address.setTag(prize);
		address.setOnClickListener(this);
		TextView show = (TextView) view.findViewById(R.id.prize_show);
		// Status 5 disables the show button and gives it the done label; any other status leaves
		// it enabled.
		show.setEnabled(prize.status != 5);
		show.setText(prize.status == 5 ? "已晒单" : "晒单");
		show.setTag(prize);
		show.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		PrizeInfo prize = (PrizeInfo) v.getTag();
		// Any click that is not on prize_address is taken as the show button.
		if (v.getId() == R.id.prize_address) {
			activity.showPrizeDialog(prize);
		} else {
			// currentPrize keeps the prize on the activity while the show form, started with
			// request code 20, is open.
			activity.currentPrize = prize;
			Intent intent = new Intent(activity, ShowSubmitActivity.class);
			intent.putExtra("prize", prize);
			activity.startActivityForResult(intent, 20);
		}
	}
}
