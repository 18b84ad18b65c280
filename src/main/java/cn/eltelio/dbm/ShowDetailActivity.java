/*
 * Shows one share post passed in as the serialized "show" extra: the winner's avatar, nickname,
 * product name, consumed and balance values and time text, then the post's title, content and a
 * column of images. When the extra is missing it shows a toast and closes. Tapping the nickname
 * opens UserCenterActivity for the winner, and the check button opens ProductDetailActivity for
 * the prize's product and period. Both listeners are attached only when the prize and its winner
 * are present, so onClick can read item.prize.winner without a null check.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import unnamed.PrizeRecord;
import unnamed.ShowItem;

public class ShowDetailActivity extends MyActivity implements View.OnClickListener {
	private ShowItem item;
	private LinearLayout imageContainer;
	int imageWidth, imageMargin;

	// 按容器宽度等比设置图片大小
	void adjustImageSize(ImageView view, Bitmap bitmap) {
		if (bitmap != null) {
			// Height keeps the bitmap's aspect ratio at the fixed width: with imageWidth 990 and
			// an 800x600 bitmap, 990*600/800 = 742 after integer division. A null bitmap leaves
			// the view's layout params unchanged.
			int height = imageWidth * bitmap.getHeight() / bitmap.getWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					imageWidth, height);
			params.bottomMargin = imageMargin;
			view.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nickname:
			PrizeRecord user = item.prize.winner;
			Intent intent = new Intent(this, UserCenterActivity.class);
			// The receiver parses this string with JsonParser into a PrizeRecord, so toString must
			// give that JSON form.
			intent.putExtra("user", user.toString());
			startActivity(intent);
			break;
		case R.id.checkBtn:
			Intent intent2 = new Intent(this, ProductDetailActivity.class);
			intent2.putExtra("id", item.prize.productId);
			intent2.putExtra("numberPeriods", item.prize.numberPeriods);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_show_detail);

		item = (ShowItem) getIntent().getSerializableExtra("show");
		if (item == null) {
			UIUtils.showToast("数据错误，请重启应用后再试");
			finish();
			return;
		}

		// Images span the screen width minus 30dp; on a 1080px screen where dip2px(30) gives 90,
		// each image is 990px wide.
		imageWidth = ScreenScal.getScreenWidth() - ScreenScal.dip2px(30);
		imageMargin = ScreenScal.dip2px(10);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (item.prize != null && item.prize.winner != null) {
			// 设置头像
			if (!TextUtils.isEmpty(item.prize.winner.headUrl))
				ImageManager.getInstance().loadImage(item.prize.winner.headUrl,
						(ImageView) findViewById(R.id.userHead));

			// 设置用户名
			TextView nickname = (TextView) findViewById(R.id.nickname);
			nickname.setText(item.prize.winner.getNickname());
			nickname.setOnClickListener(this);

			// 设置查看按钮
			findViewById(R.id.checkBtn).setOnClickListener(this);

			// 设置商品名称
			((TextView) findViewById(R.id.productNameTxt)).setText(item.prize.getName());

			((TextView) findViewById(R.id.consumCurrencyTxt))
					.setText(String.valueOf(item.prize.winner.consumed));

			((TextView) findViewById(R.id.balanceCurrencyTxt))
					.setText(String.valueOf(item.prize.winner.balance));

			((TextView) findViewById(R.id.luckText))
					.setText(item.prize.winner.getTimeText());
		}

		// 设置标题
		((TextView) findViewById(R.id.title)).setText(item.title);

		// 设置评论
		((TextView) findViewById(R.id.commentEdit)).setText(item.content);

		// 设置图片
		imageContainer = ((LinearLayout) findViewById(R.id.layout_0));
		// Each comma-separated URL gets its own ImageView, which shows the default drawable until
		// its loader finishes; a null or empty images string adds no views.
		if (!TextUtils.isEmpty(item.images)) {
			String[] split = item.images.split(",");
			for (String url : split) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.default_head);
				imageContainer.addView(imageView);
				ImageManager.getInstance().loadImage(
						new ShowImageLoader(this, url, imageView));
			}
		}
	}
}
