/*
 * Supplies images for HTML text shown in a TextView, scaled to the screen width less a margin on
 * each side. An image already loaded in ImageManager comes back at once as a sized BitmapDrawable.
 * Any other image returns an empty placeholder and starts an asynchronous load. When that load
 * finishes, the placeholder gets the real drawable and its bounds, and the TextView's own text is
 * posted back to it so it lays out again.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

/**
 * 用于自适应屏幕宽度的图片加载器
 */
public final class HtmlImageGetter implements Html.ImageGetter {

    /**
     * The constructor always sets this to true, so every image is scaled to maxWidth, both up and
     * down, not only wide ones.
     */
    private boolean scaleToScreen;
    private TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
        this.scaleToScreen = true;
    }

    @Override
    public final Drawable getDrawable(String url) {
        L.w("url=" + url);
        Drawable drawable = null;

        // Without a TextView there are no resources to build a drawable from, so null is returned
        // and no load starts.
        if (textView == null) {
            return drawable;
        }

        Bitmap bitmap = null;
        if (ImageManager.getInstance().isLoaded(url)) {
            bitmap = ImageManager.getInstance().getImage(url);

            drawable = new BitmapDrawable(textView.getResources(), bitmap);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            L.w("src" + " w=" + w + " h=" + h);

            // maxWidth is the screen width less twice dip2px(10). For example, if dip2px(10) is
            // 30px on a 1080px screen, maxWidth is 1020.
            final int maxWidth = ScreenScal.getScreenWidth() - ScreenScal.dip2px(10) * 2;

            // The height keeps the aspect ratio using integer division. For example, a 500x300
            // image with maxWidth 1020 gives h = 1020*300/500 = 612 and w = 1020.
            if (scaleToScreen || w > maxWidth) {
                h = maxWidth * drawable.getIntrinsicHeight()
                        / drawable.getIntrinsicWidth();
                w = maxWidth;
            }

            L.w("res" + " w=" + w + " h=" + h);
            // When either side is zero the bounds are not set, so the drawable keeps the empty
            // bounds a Drawable starts with.
            if (w != 0 && h != 0) {
                drawable.setBounds(0, 0, w, h);
            }
        } else {
            final PlaceholderDrawable placeholder = new PlaceholderDrawable();
            drawable = placeholder;
            // start load image
            ImageManager.getInstance().loadImage(new ImageLoadTask(url) {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    L.w("onLoaded");
                    Drawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();
                    L.w("src" + " w=" + w + " h=" + h);

                    final int maxWidth = ScreenScal.getScreenWidth() - ScreenScal.dip2px(10) * 2;
                    if (scaleToScreen || w > maxWidth) {
                        h = maxWidth * drawable.getIntrinsicHeight()
                                / drawable.getIntrinsicWidth();
                        w = maxWidth;
                    }

                    L.w("res" + " w=" + w + " h=" + h);
                    if (w != 0 && h != 0) {
                        drawable.setBounds(0, 0, w, h);
                        // The placeholder is the object the text already holds, so it takes the
                        // same bounds. The content drawable then draws inside them.
                        placeholder.setBounds(0, 0, w, h);
                    }
                    placeholder.setContent(drawable);
                    // Posting runs the reset on the TextView's thread. Setting the same text again
                    // makes the view lay out once more and pick up the placeholder's new size.
                    textView.post(new Runnable() {

                        @Override
                        public void run() {
                            textView.setText(textView.getText());
                        }
                    });
                }
            });
        }
        return drawable;
    }

    /**
     * Stands in for an image that is still loading. It draws nothing until setContent supplies a
     * drawable, and after that it hands each draw call to that drawable.
     */
    public final class PlaceholderDrawable extends BitmapDrawable {

        private Drawable content;

        public void setContent(Drawable drawable) {
            this.content = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            if (content != null) {
                content.draw(canvas);
            }

        }
    }
}
