package cn.eltelio.app.view;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

final class HtmlImageGetter implements Html.ImageGetter {
    final AppDetailView2 detailView;

    HtmlImageGetter(AppDetailView2 appDetailView2) {
        this.detailView = appDetailView2;
    }

    @Override
    public final Drawable getDrawable(String source) {
        Drawable drawable = null;
        if (source != null) {
            try {
                // The leading slash is stripped, so "/icon" is looked up as the drawable named
                // "icon".
                if (source.startsWith("/")) {
                    Resources res = this.detailView.activity.getResources();
                    int resourceId = res.getIdentifier(source.substring(1), "drawable", this.detailView.activity.getPackageName());
                    L.i("drawable " + resourceId);
                    drawable = new BitmapDrawable(BitmapFactory.decodeResource(this.detailView.activity.getResources(), resourceId));
                } else if (source.toLowerCase().startsWith("http://")) {
                    L.i("http " + source);
                    drawable = new BitmapDrawable(ImageManager.getInstance().getImage(source));
                }
                if (drawable != null) {
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    // Below 320 dpi, both sides are divided by 1.5, so 300 by 150 becomes 200 by
                    // 100.
                    if (ScreenScal.getDPI() < 320) {
                        width = (int) (width / 1.5d);
                        height = (int) (height / 1.5d);
                    }
                    // The left edge centers the image: on a 1080-pixel screen, a 200-pixel image
                    // starts at x = 440.
                    int x = (ScreenScal.getScreenWidth() - width) / 2;
                    drawable.setBounds(x, 0, x + width, height);
                }
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        return drawable;
    }
}
