/*
 * Runs a swipeable guide of full-screen images in a ViewPager, with a row of page indicators and a
 * start button on the last page. The intent extra "helpGuide" sets helpMode, which picks the image
 * array and changes how the guide closes. In both modes the last page's button runs
 * GuideStartClickListener. Outside help mode, Back is swallowed, a left fling on the last page
 * finishes with RESULT_OK, and onDestroy logs an exit event. All touches pass through a
 * GestureDetector that calls this activity's gesture methods. Page changes and indicator taps both
 * update the indicators through selectIndicator.
 */
package cn.eltelio.zqb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xd.sdk.utils.ScreenScal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kf156.application.MyActivity;

import unnamed.EventStats;

public class GuidePageActivity
extends MyActivity
implements ViewPager.OnPageChangeListener,
GestureDetector.OnGestureListener,
View.OnClickListener {
    /**
     * Both arrays hold the same four ids, so helpMode changes only the closing behavior, not the
     * pages shown.
     */
    private static final int[] guideResIds = new int[]{2130837706, 2130837707, 2130837708, 2130837709};
    private static final int[] defaultResIds = new int[]{2130837706, 2130837707, 2130837708, 2130837709};
    /**
     * Static, so it is shared by all instances. onCreate assigns it before any other method here
     * reads it.
     */
    private static int[] pageResIds;
    /**
     * Holds the most recently decoded bitmap. Each loadBitmap call overwrites it.
     */
    private Bitmap currentBitmap;
    private List<View> pageViews;
    private GuidePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private int currentIndex;
    private ImageView[] indicators;
    /**
     * Stays -1 until the pager reports its first scroll, so the fling check cannot match before
     * then.
     */
    private int lastPosition = -1;
    private GestureDetector gestureDetector;
    /**
     * Set by setupIndicators. Until then selectIndicator does nothing, which also stops onCreate
     * from building the row twice.
     */
    private boolean indicatorsReady = false;
    boolean helpMode;

    /**
     * Decodes a raw resource as RGB_565, which uses 2 bytes per pixel instead of 4 and drops
     * transparency. The purgeable options have no effect on newer Android versions. A failure to
     * close the stream is ignored.
     */
    private Bitmap loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = this.getResources().openRawResource(resId);
        this.currentBitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
        }
        return this.currentBitmap;
    }

    private void setupIndicators() {
        LinearLayout linear = (LinearLayout) this.findViewById(2131100038);
        // The row gets n/(n+2) of the screen width. Multiplying first keeps integer precision:
        // with 4 pages on a 1080px screen, 1080*4/6 = 720px.
        int width = ScreenScal.getScreenWidth() * pageResIds.length / (pageResIds.length + 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = ScreenScal.dip2px(24.0f);
        linear.setLayoutParams(params);
        this.indicators = new ImageView[pageResIds.length];
        for (int i = 0; i < pageResIds.length; ++i) {
            ImageView view = new ImageView(this);
            this.indicators[i] = view;
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.gravity = Gravity.CENTER_VERTICAL;
            // Equal weights spread the indicators evenly across the row.
            lparams.weight = 1.0f;
            view.setImageResource(2130837686);
            view.setEnabled(true);
            view.setOnClickListener(this);
            // The page index is stored as the tag, and onClick casts it back to Integer.
            view.setTag(i);
            view.setLayoutParams(lparams);
            linear.addView(this.indicators[i]);
        }
        this.currentIndex = 0;
        // The disabled state marks the current page, which starts at 0.
        this.indicators[this.currentIndex].setEnabled(false);
        this.indicatorsReady = true;
    }

    private void selectIndicator(int selectedPosition) {
        // Ignores indexes out of range and the current index. For example, with currentIndex 0,
        // selecting 2 disables indicator 2, re-enables indicator 0 and sets currentIndex to 2.
        if (this.indicatorsReady && selectedPosition >= 0 && selectedPosition <= pageResIds.length - 1 && this.currentIndex != selectedPosition) {
            this.indicators[selectedPosition].setEnabled(false);
            this.indicators[this.currentIndex].setEnabled(true);
            this.currentIndex = selectedPosition;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the pager does, so a fling is noticed even while
        // the ViewPager is handling the swipe.
        if (this.gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Only the indicator views use this listener, and their tags are Integers.
        int position = (Integer)v.getTag();
        if (position >= 0 && position < pageResIds.length) {
            this.viewPager.setCurrentItem(position);
        }
        // setCurrentItem normally fires onPageSelected first, which already moves the indicator.
        // This call then finds the same index and does nothing.
        this.selectIndicator(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2130903123);
        Intent intent = this.getIntent();
        if (intent != null) {
            this.helpMode = intent.getBooleanExtra("helpGuide", false);
        }
        // Must run before the loop below and before setupIndicators, because both read the static
        // array.
        GuidePageActivity.pageResIds = this.helpMode ? guideResIds : defaultResIds;
        ImageView view;
        this.pageViews = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pageResIds.length; ++i) {
            // the last page carries the start button
            if (i == pageResIds.length - 1) {
                // The last page stacks the full image and a 150dp-wide start button, 60dp above
                // the bottom, in one RelativeLayout.
                RelativeLayout layout = new RelativeLayout(this);
                view = new ImageView(this);
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageBitmap(this.loadBitmap(GuidePageActivity.pageResIds[i]));
                layout.addView(view);
                view = new ImageView(this);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ScreenScal.dip2px(150.0f), RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl.bottomMargin = ScreenScal.dip2px(60.0f);
                view.setLayoutParams(rl);
                view.setImageResource(2130837966);
                view.setOnClickListener(new GuideStartClickListener(this));
                layout.addView(view);
                this.pageViews.add(layout);
                continue;
            }
            view = new ImageView(this);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageBitmap(this.loadBitmap(GuidePageActivity.pageResIds[i]));
            this.pageViews.add(view);
        }
        this.viewPager = (ViewPager)this.findViewById(2131100037);
        this.pagerAdapter = new GuidePagerAdapter(this, this.pageViews);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // Uses this activity as the gesture listener. dispatchTouchEvent and onTouchEvent feed it
        // events.
        this.gestureDetector = new GestureDetector(this);
        // Builds the indicator row at most once.
        if (!this.indicatorsReady) {
            this.setupIndicators();
        }
    }

    @Override
    protected void onDestroy() {
        // The exit event is logged only for the non-help guide.
        if (!this.helpMode) {
            EventStats.logEvent(this, "o_guide_exit");
        }
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // swiping left past the last page closes the guide
        if (!this.helpMode && this.lastPosition == GuidePageActivity.pageResIds.length - 1 && e1.getX() - e2.getX() > 120.0f) {
            // The 120 threshold is in raw pixels, not dp. The finger must move more than 120px
            // leftward between the down event and the fling.
            this.setResult(RESULT_OK);
            this.finish();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed outside help mode.
        if (!this.helpMode && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is the leftmost visible page, so it stays at the last index when the user drags
        // past the end.
        this.lastPosition = position;
    }

    @Override
    public void onPageSelected(int position) {
        this.selectIndicator(position);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no view consumed and passes them to the same detector.
        return this.gestureDetector.onTouchEvent(event);
    }

}
