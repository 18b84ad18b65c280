/*
 * Builds a random four-digit picture code and keeps its digits, so a caller can show the bitmap
 * and then read the matching digits from getCode(). One shared instance holds the last code, and
 * every createBitmap call replaces it, so only the newest picture's digits are kept. The methods
 * are synchronized so the code and the shared Random stay consistent across threads.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** Draws picture codes for the find-password dialog and remembers the last one drawn. */
public class CaptchaManager {

	private static final int WIDTH = 120;
	private static final int HEIGHT = 44;
	private static final int LENGTH = 4;
	private static final int LINES = 4;

	private static CaptchaManager instance;

	private final Random random = new Random();
	private String code;

	private CaptchaManager() {
	}

	public static synchronized CaptchaManager getInstance() {
		if (instance == null)
			instance = new CaptchaManager();
		return instance;
	}

	/** A new random code of digits, drawn in random dark colours over a few noise lines. */
	public synchronized Bitmap createBitmap() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < LENGTH; i++)
			builder.append(random.nextInt(10));
		code = builder.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(235, 235, 235));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.7f);
		paint.setFakeBoldText(true);
		// There are five slots of 24 pixels for four digits: digit i starts at 12 + 24i plus up to
		// 11 pixels of jitter, so the last digit lands between 84 and 95.
		int step = WIDTH / (LENGTH + 1);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(darkColor());
			canvas.save();
			float x = step / 2 + i * step + random.nextInt(step / 2);
			float y = HEIGHT * 0.75f;
			// Each digit turns by -15 to 15 degrees around its own baseline point, and
			// save/restore keeps the turns from adding up.
			canvas.rotate(random.nextInt(31) - 15, x, y);
			canvas.drawText(code.substring(i, i + 1), x, y, paint);
			canvas.restore();
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINES; i++) {
			paint.setColor(darkColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/** The code of the last picture drawn, or null before the first. */
	public synchronized String getCode() {
		return code;
	}

	private int darkColor() {
		// Every channel stays below 150, so lines and digits stay dark against the 235 grey
		// background.
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}
