/*
 * Turns every fling into a single arrow-key step, so the banner moves exactly one item whatever
 * the fling's speed.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/** The home banner: a fling moves one picture on, never several. */
public final class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right (end x greater than start x) steps left to the previous picture;
		// velocity is ignored.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true consumes the fling, so Gallery's own fling scrolling never runs.
		return true;
	}
}
