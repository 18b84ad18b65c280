/*
 * Opens the wall for an id by passing it straight to OfferWalls.openWall.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;

/** Opens the app market a task names: the offer wall of the given id. */
public class MarketUtils {

	public static void openDetail(int id, Context context) {
		OfferWalls.openWall(id, context);
	}
}
