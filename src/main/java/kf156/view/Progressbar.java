/*
 * Draws a 270-degree orange arc and moves it 30 degrees every 80 ms, so one full turn takes 12
 * steps, by having a runnable repost itself on the view's queue. start sets the running flag and
 * schedules the runnable. Detaching removes it, and attaching schedules it again only once start
 * has been called. The view asks for the arc size plus its padding on each side.
 */
package kf156.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.xd.sdk.utils.ScreenScal;

/** A turning arc shown while waiting; once started it turns whenever it is in a window. */
public class Progressbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int size = ScreenScal.dip2px(48);
    private int angle;
    private boolean running;
    /**
     * Reposts itself with no end condition; only removeCallbacks stops the chain.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            angle = (angle + 30) % 360;
            invalidate();
            postDelayed(this, 80);
        }
    };

    public Progressbar(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenScal.dip2px(4));
        paint.setColor(0xFFFF6600);
        int padding = ScreenScal.dip2px(16);
        setPadding(padding, padding, padding, padding);
    }

    public void start() {
        running = true;
        // Removing first keeps repeated start calls from queueing two chains, which would double
        // the turning speed.
        removeCallbacks(turn);
        post(turn);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(turn);
            post(turn);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running flag stays true, so a later onAttachedToWindow resumes turning.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The arc size plus the 16-dip padding on each side, 80 dip in all, is what the view
        // wants; resolveSize lets the parent's spec cap or fix it.
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Each side is inset by half the stroke so the stroke's outer edge stays inside the size
        // square. The square is centred on the view whatever the padding.
        bounds.set(cx - size / 2f + half, cy - size / 2f + half, cx + size / 2f - half, cy + size / 2f - half);
        canvas.drawArc(bounds, angle, 270, false, paint);
    }
}
