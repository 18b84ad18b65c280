/*
 * Hands each image tag's source to a new HtmlImageGetter bound to the activity's infoView. Every
 * picture therefore gets its own getter, and the loading work lives in that class.
 */
package cn.eltelio.dbm;

import android.graphics.drawable.Drawable;
import android.text.Html;

import unnamed.HtmlImageGetter;

/**
 * The pictures of a product's detail text: loaded off the UI thread, scaled to the screen's width,
 * and the text shown again with them.
 */
final class InfoImageGetter implements Html.ImageGetter {
	private final ProductInfoActivity activity;

	InfoImageGetter(ProductInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public Drawable getDrawable(String source) {
		return new HtmlImageGetter(activity.infoView).getDrawable(source);
	}
}
