/*
 * A plain holder whose type ShareContext's click listener reads; the constructor sets nothing.
 */
package cn.eltelio.sharelib.view;

/** A platform cell of the share grid: its name, share code and icon's drawable name. */
class GridItem {
	String name;
	int type;
	String iconName;

	/** A cell of the panel's grid. */
	GridItem(ShareContext shareContext) {
	}
}
