/*
 * Static helpers: badges attached to a target view, and a countdown formatter.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;

import com.jauker.widget.BadgeView;

/** The cart badge and the countdown text of the lucky-draw screens. */
final class CountdownUtils {
	private CountdownUtils() {
	}

	/** A badge over the cart button, showing the number of cart entries once set. */
	static BadgeView createCartBadge(Activity activity, View target) {
		return createBadge(activity, target);
	}

	static BadgeView createBadge(Activity activity, View target) {
		BadgeView badge = new BadgeView(activity);
		badge.setTargetView(target);
		return badge;
	}

	/** "HH:mm:ss" of the time left, a started second counting as whole; nothing left gives "00:00:00". */
	static String formatCountdown(long millis) {
		// Rounds up to whole seconds: 1 ms gives 1 s, 1000 ms gives 1 s and 1001 ms gives 2 s.
		// Zero or a negative value gives 0.
		long seconds = millis > 0 ? (millis + 999) / 1000 : 0;
		// Hours are not wrapped at 24, so 90061 s shows as "25:01:01".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
