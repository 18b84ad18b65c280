/*
 * A vertical LinearLayout built in code, with an ImageView above a TextView. init only stores the
 * index, the title resource, both icons and the click listener. refresh draws from those and from
 * the view's selected state, so a tab shows nothing until refresh, select or unselect runs after
 * init. addTab runs init and then refresh, and clearTabs zeroes everything and unselects.
 */
package kf156.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab: icon over title, with its own icon and text colour when selected. Clicks reach the
 * listener with the TabBtn itself as the view.
 */
public class TabBtn extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF777777;
    private static final int COLOR_SELECTED = 0xFFFF6600;

    private final ImageView iconView;
    private final TextView titleView;
    private int index;
    private int titleRes;
    private int icon;
    private int iconSelected;

    public TabBtn(Context context) {
        this(context, null);
    }

    public TabBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Stores without redrawing; call refresh or use addTab to show the values.
     */
    public void init(int index, int titleRes, int icon, int iconSelected, OnClickListener listener) {
        this.index = index;
        this.titleRes = titleRes;
        this.icon = icon;
        this.iconSelected = iconSelected;
        setOnClickListener(listener);
    }

    /** Shows the title and the icon of the current state. */
    public void refresh() {
        // A 0 resource id cannot be looked up by TextView.setText(int), so an unset title shows no
        // text instead.
        if (titleRes != 0) {
            titleView.setText(titleRes);
        } else {
            titleView.setText(null);
        }
        // Both colour and icon follow isSelected(), so a setSelected call made outside select and
        // unselect shows only after the next refresh.
        titleView.setTextColor(isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
        iconView.setImageResource(isSelected() ? iconSelected : icon);
    }

    public void select() {
        setSelected(true);
        refresh();
    }

    public void unselect() {
        setSelected(false);
        refresh();
    }

    /**
     * Lets one listener shared by several tabs tell which tab was clicked.
     */
    public int getIndex() {
        return index;
    }

    /** Empties the tab: no title, no icon, no listener, not selected. */
    public void clearTabs() {
        // Passing a null listener detaches the previous one.
        init(0, 0, 0, 0, null);
        unselect();
    }

    public void addTab(int index, int titleRes, int icon, int iconSelected, OnClickListener listener) {
        init(index, titleRes, icon, iconSelected, listener);
        refresh();
    }
}
