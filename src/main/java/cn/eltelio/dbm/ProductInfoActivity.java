/*
 * Shows the product detail HTML passed in the "info" extra as formatted text, with inline images
 * supplied by InfoImageGetter.
 */
package cn.eltelio.dbm;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import kf156.application.MyActivity;

public class ProductInfoActivity extends MyActivity
{
	private String info;
	TextView infoView;

	// HTML文本可以包含图片，需要自己实现imageGetter
	private Html.ImageGetter imageGetter = new InfoImageGetter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);

		info = getIntent().getStringExtra("info");

		TextView tvBack = (TextView)findViewById(R.id.public_head_back_tv);
		tvBack.setOnClickListener(new InfoBackListener(this));

		infoView = (TextView) findViewById(R.id.detail_info_tv);
		// The null tag handler leaves unknown tags to Html's default handling.
		infoView.setText(Html.fromHtml(info, imageGetter, null));
	}
}
