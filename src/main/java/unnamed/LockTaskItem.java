package unnamed;

import android.text.TextUtils;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 任务信息
 *
 */
public final class LockTaskItem implements Serializable {
	public static String TAG = "LockTaskItem";
	/** Intent extra under which a task is handed to MainActivity. */
	public static final String EXTRA = "lockTaskItem";
	/** Intent extra under which a task is handed to the page that opens its appPath. */
	public static final String EXTRA_TASK = "task";
	@JsonField(value = "id")
	public long taskId;
	@JsonField(value = "tn")
	public String title;
	@JsonField(value = "f")
	public boolean forceShow;
	@JsonField(value = "iu")
	public String imageUrls;
	@JsonField(value = "e")
	public int status;
	@JsonField(value = "c")
	private boolean dismissed;
	@JsonField(value = "t")
	public String timeSlots;
	@JsonField(value = "ap")
	public String appPath;
	@JsonField(value = "at")
	public int appType;
	@JsonField(value = "pn")
	public String packageName;
	@JsonField(value = "lm")
	public int limitMoney;
	@JsonField(value = "rm")
	public int remainingCount;
	/**
	 * 标记是否显示过了
	 * 
	 */
	@JsonField(value = "s")
	public boolean shown;
	public boolean pending;

	/**
	 * Shows only when the task is not dismissed, the current hour is in timeSlots or no slots are
	 * set, and, for scheduled tasks, shown is true. The log line calls the same checks first, so
	 * each one runs twice.
	 */
	public final boolean shouldShow() {
		L.w(String.valueOf(!this.dismissed) + " " + isInTimeSlot() + " "
				+ isShownOrUnscheduled());
		return (!this.dismissed) && isInTimeSlot() && isShownOrUnscheduled();
	}

	/**
	 * 未安排显示时间时返回true，否则返回是否已显示过
	 */
	public final boolean isShownOrUnscheduled() {
		// A task with no time slots is always eligible, whatever shown says.
		if (TextUtils.isEmpty(this.timeSlots)) {
			return true;
		}
		return shown;
	}

	public final void markShown() {
		this.shown = true;
	}

	public final boolean isActive() {
		return status == 1;
	}

	public final void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	public final boolean isDismissed() {
		return this.dismissed;
	}

	/**
	 * timeSlots is a comma-separated list of hours without leading zeros, e.g. "8,12,20". At 08:xx
	 * the formatted "08" is trimmed to "8" and matches, and midnight becomes "0". Entries with
	 * spaces or zero padding never match.
	 */
	public final boolean isInTimeSlot() {
		String[] slots = TextUtils.isEmpty(this.timeSlots) ? null
				: this.timeSlots.split(",");
		// A null or empty slot list means the task has no time restriction.
		if ((slots == null) || (slots.length == 0)) {
			L.w(title + " time=" + timeSlots + "canShow ");
			return true;
		}
		String hour = new SimpleDateFormat("HH").format(new Date());
		if (hour.startsWith("0")) {
			hour = hour.substring(1, hour.length());
		}
		for (int i = 0;; ++i) {
			if (i >= slots.length) {
				L.w(title + " time=" + timeSlots + " notShow ");
				return false;
			}
			if (hour.equals(slots[i])) {
				break;
			}
		}
		L.w(title + " time=" + timeSlots + " canShow ");
		return true;
	}

	/**
	 * 对象序列化为json字符串
	 */
	public final String toString() {
		return JsonUtils.toJson(this);
	}

	/**
	 * imageUrls is comma-separated. Returns "" when it is null or empty.
	 */
	public final String getFirstImageUrl() {
		return TextUtils.isEmpty(this.imageUrls) ? ""
				: this.imageUrls.split(",")[0];
	}

	public final boolean isFirstImageCached() {
		return BitmapCache.getInstance().isCached(getFirstImageUrl());
	}

	/**
	 * 选定已缓存的图片
	 */
	public final boolean selectCachedImage() {
		// Rotates imageUrls so the first entry for which ensureCached succeeds comes first,
		// keeping the cyclic order: "a,b,c" with b cached becomes "b,c,a". Returns false, with the
		// list unchanged, when the list is empty or no entry succeeds.
		String[] urls = TextUtils.isEmpty(this.imageUrls) ? null
				: this.imageUrls.split(",");
		if (urls == null || urls.length <= 0) {
			return false;
		}
		for (int i = 0; i < urls.length; ++i) {
			BitmapCache.getInstance();
			if (ImageLoader2.ensureCached(new ImageRequest(urls[i], null, false))) {
				String rotated = urls[i];
				for (int j = 1; j < urls.length; ++j) {
					rotated = rotated + ","
							+ urls[(i + j) % urls.length];
				}
				this.imageUrls = rotated;
				return true;
			}
		}
		return false;
	}
}
