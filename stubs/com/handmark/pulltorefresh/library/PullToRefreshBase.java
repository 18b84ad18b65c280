// Stand-in for the PullToRefresh library's base view (com.handmark.pulltorefresh.library.PullToRefreshBase): a small working replacement.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a label above the refreshable view and one below it. Pulling the
 * view down while it is scrolled to its top (or up at its bottom) shows the label; letting go past
 * the threshold starts a refresh: the label shows the refreshing text and the refresh listener is
 * told, until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        /**
         * Only three modes here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The label at one end, with its three texts. */
    static final class LoadingLayout extends TextView {
        CharSequence pullLabel;
        CharSequence refreshingLabel;
        CharSequence releaseLabel;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence refreshingLabel,
                CharSequence releaseLabel) {
            // A plain text label, unlike the library's loading layout, which also holds an
            // indicator image and a sub-header line.
            super(context);
            this.pullLabel = pullLabel;
            this.refreshingLabel = refreshingLabel;
            this.releaseLabel = releaseLabel;
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setVisibility(View.GONE);
        }

        void show(CharSequence label) {
            setText(label);
            setVisibility(View.VISIBLE);
        }

        void hide() {
            setVisibility(View.GONE);
        }
    }

    /** Sets the texts of the labels getLoadingLayoutProxy chose. */
    public static final class LoadingLayoutProxy {
        private final LoadingLayout[] layouts;

        LoadingLayoutProxy(LoadingLayout... layouts) {
            this.layouts = layouts;
        }

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.pullLabel = label;
            }
        }

        public void setRefreshingLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.refreshingLabel = label;
            }
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.releaseLabel = label;
            }
        }
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    /** How far a pull must go for letting go to refresh. */
    private final int threshold;

    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener2<T> refreshListener;
    private float downY;
    /** The end being pulled, or null. */
    private Mode pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60dp of finger travel, whereas the library refreshes once the friction-damped
        // pull exceeds the height of the header or footer.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, "下拉刷新", "正在刷新", "释放开始刷新");
        footer = new LoadingLayout(context, "上拉加载", "正在加载...", "释放开始加载");
        refreshableView = createRefreshableView(context, attrs);
        // The view takes the layout's attributes (as columns for a grid), but not its id or
        // visibility: those stay with this layout.
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The labels of the start end, the end end, or both. */
    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        if (includeStart && includeEnd) {
            return new LoadingLayoutProxy(header, footer);
        }
        if (includeStart) {
            return new LoadingLayoutProxy(header);
        }
        return new LoadingLayoutProxy(includeEnd ? new LoadingLayout[] {footer} : new LoadingLayout[0]);
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Refreshes as if pulled: from the end when only the end may be pulled, else from the start.
     * Does nothing while a refresh runs or while no refresh listener is set.
     */
    public final void setRefreshing() {
        startRefresh(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
    }

    /** Ends the refresh: the labels hide and the view may be pulled again. */
    public final void onRefreshComplete() {
        // The labels vanish at once, where the library scrolls them smoothly back out of view.
        refreshing = false;
        header.hide();
        footer.hide();
    }

    private void startRefresh(Mode from) {
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        LoadingLayout layout = from == Mode.PULL_FROM_START ? header : footer;
        layout.show(layout.refreshingLabel);
        if (from == Mode.PULL_FROM_START) {
            refreshListener.onPullDownToRefresh(this);
        } else {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    /**
     * A pull starts when a move passes the touch slop towards an end the mode allows and the view
     * cannot scroll further that way; not while refreshing or without a listener.
     */
    private boolean startPull(float dy) {
        if (refreshing || refreshListener == null) {
            return false;
        }
        if (dy > touchSlop && mode != Mode.PULL_FROM_END && !refreshableView.canScrollVertically(-1)) {
            pulling = Mode.PULL_FROM_START;
        } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && !refreshableView.canScrollVertically(1)) {
            pulling = Mode.PULL_FROM_END;
        }
        return pulling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = null;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && (pulling != null || startPull(event.getY() - downY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = Math.abs(event.getY() - downY);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            pulling = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (pulling != null || startPull(event.getY() - downY)) {
                // Only the label changes here; the library also scrolls the whole layout with the
                // finger, damped by friction, to pull the header or footer into view.
                LoadingLayout layout = pulling == Mode.PULL_FROM_START ? header : footer;
                layout.show(distance >= threshold ? layout.releaseLabel : layout.pullLabel);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling != null) {
                (pulling == Mode.PULL_FROM_START ? header : footer).hide();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && distance >= threshold) {
                    startRefresh(pulling);
                }
                pulling = null;
            }
            break;
        }
        return true;
    }
}
