/*
 * Draws everything in onDraw from four fields: state picks the label and the arc colour, progress
 * over max sets the sweep, and progressText replaces the downloading label. Every setter
 * invalidates, so a change redraws on the next frame.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download ring of a task row: a circle that fills as the APK downloads, with a word in the
 * middle for what the row's state lets a tap do. States are the download actions of
 * AppDownloadHandler (1 downloading, 2 downloaded, 3 removed, 4 started, 5 pending, 7 failed,
 * 8 installed), 6 for a stopped download and -1 for none.
 */
public final class CircularProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int state = -1;
	private long max = 100;
	private long progress;
	private String progressText;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setState(int state) {
		this.state = state;
		invalidate();
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(long progress) {
		this.progress = progress;
		invalidate();
	}

	/** Shown in the middle while downloading, e.g. "37%". */
	public void setProgressText(String text) {
		progressText = text;
		invalidate();
	}

	/**
	 * States 3 and -1, and any unknown value, fall to the download label; 4 shows the downloading
	 * label but ignores progressText.
	 */
	private String getLabel() {
		switch (state) {
		case 1:
			return progressText != null ? progressText : getContext().getString(R.string.downloading);
		case 4:
			return getContext().getString(R.string.downloading);
		case 2:
			return getContext().getString(R.string.text_install);
		case 5:
			return "等待";
		case 6:
			return "继续";
		case 7:
			return "重试";
		case 8:
			return getContext().getString(R.string.text_open);
		default:
			return getContext().getString(R.string.text_download);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the width and the oval is inset by it on every side: a 120px
		// view gets a 10px stroke and an oval from 10 to 110.
		float stroke = getWidth() / 12f;
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFE0E0E0);
		canvas.drawArc(oval, 0, 360, false, paint);
		// Failed (7) draws the progress arc grey; every other state draws it red.
		paint.setColor(state == 7 ? 0xFF757575 : 0xFFE53935);
		// The sweep runs clockwise from the top, so 37 of 100 gives 133.2 degrees; a max of 0 or
		// less draws no arc instead of dividing by zero.
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(getHeight() / 4f);
		paint.setColor(0xFF212121);
		// ascent is negative, so the baseline (height - ascent - descent) / 2 centres the glyphs
		// vertically in the view.
		canvas.drawText(getLabel(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
