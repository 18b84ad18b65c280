/*
 * Sizes each screenshot view from the screen width: a shot is two fifths of the screen wide and
 * five thirds of that high, with an 8 dp right margin as the gap to the next shot. The static
 * getters give the containing strip its size: wrap-content across and one shot's height down.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xd.sdk.utils.ScreenScal;

/**
 * One screenshot in an app's detail page. The pages put them side by side in a strip that scrolls
 * sideways: the strip is as wide as its shots and one shot high.
 */
public final class AppInfoRow extends ImageView {

	public AppInfoRow(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getShotWidth(), getRowHeight());
		params.rightMargin = ScreenScal.dip2px(8);
		setLayoutParams(params);
	}

	/** Two and a half shots show across the screen. */
	private static int getShotWidth() {
		// Integer maths: a 1080-pixel-wide screen gives 1080*2/5 = 432.
		return ScreenScal.getScreenWidth() * 2 / 5;
	}

	/**
	 * WRAP_CONTENT lets the strip grow with every shot added.
	 */
	public static int getRowWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/** A portrait shot, 3:5. */
	public static int getRowHeight() {
		// For the 1080-pixel example, 432*5/3 = 720.
		return getShotWidth() * 5 / 3;
	}

	/** Same as {@link #getRowWidth()}. */
	public static int getItemWidth() {
		return getRowWidth();
	}

	/** Same as {@link #getRowHeight()}. */
	public static int getItemHeight() {
		return getRowHeight();
	}
}
