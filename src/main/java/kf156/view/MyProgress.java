/*
 * Passes the platform's horizontal style as the default style attribute, so attributes from the
 * layout still apply over it.
 */
package kf156.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Horizontal download progress bar used in layouts. */
public class MyProgress extends ProgressBar {

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
