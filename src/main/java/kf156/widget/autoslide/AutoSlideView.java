/*
 * Holds a ViewPager whose adapter reads the shared urls list and makes one ImageView per page. A
 * runnable posted when the view is attached moves the pager on one page every 4 seconds, wrapping
 * to the first page, and reposts itself; detaching stops it. onMeasure turns the given image
 * proportions into an exact height for whatever width the view receives.
 */
package kf156.widget.autoslide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xd.sdk.images.ImageManager;

import java.util.ArrayList;

/**
 * Image carousel: one page per URL, moving on by itself every few seconds while on screen. Its
 * height follows the image size it is given; pages show the default image until theirs loads.
 */
public class AutoSlideView extends FrameLayout {

    /**
     * The delay in milliseconds, both before the first slide after attaching and between slides.
     */
    private static final long INTERVAL = 4000;

    private final ViewPager pager;
    private final ArrayList<String> urls = new ArrayList<String>();
    private int imageWidth;
    private int imageHeight;
    private int defaultImage;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 pages there is nowhere to move, but the runnable still reposts, so URLs
            // set later start sliding without a re-attach. With 3 pages, page 2 moves to (2 + 1) %
            // 3 = 0.
            if (urls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new SlideAdapter());
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        urls.clear();
        // The URLs are copied, so later changes to the caller's list are not seen. The notify call
        // is needed because ViewPager throws when the adapter count changes without one.
        urls.addAll(imageUrls);
        pager.getAdapter().notifyDataSetChanged();
    }

    /** Width and height of the images; the view keeps their proportions. */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // Asks for a new layout so the new proportions reach onMeasure.
        requestLayout();
    }

    public void setDefaultImage(int resId) {
        // Only pages created after this call use the new default image.
        defaultImage = resId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The imageWidth check guards the division, and an UNSPECIFIED width carries no real size
        // to scale from. In both cases the parent's height spec is kept.
        if (imageWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Integer division truncates: a 1080-pixel width with 720 x 300 images gives 1080 *
            // 300 / 720 = 450.
            int height = MeasureSpec.getSize(widthMeasureSpec) * imageHeight / imageWidth;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a re-attach from starting a second chain.
        removeCallbacks(slide);
        postDelayed(slide, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    private final class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // whole test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            // FIT_XY stretches each image to the page, which onMeasure has already given the
            // image's proportions.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(defaultImage);
            ImageManager.getInstance().loadImage(urls.get(position), image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
