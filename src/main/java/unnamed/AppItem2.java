/*
 * A plain holder whose public fields are filled by key from their JsonField annotations and read
 * directly by screens; its only logic is the two display getters. All its fields are primitives,
 * Strings or a String array, so Serializable is enough for it to travel whole in an Intent extra.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A task row as the server lists it (home page, sign-in rewards, task lists). It travels between
 * screens as the serializable "TaskItem" extra.
 * <p>
 * The app id is read as appId by the views and as id by MainActivity, so the server sends it under
 * both keys, and MainActivity fills both when it builds an item.
 */
public final class AppItem2 implements Serializable {
	@JsonField(value = "id")
	public long id;
	@JsonField(value = "ai")
	public long appId;
	@JsonField(value = "tid")
	public long taskId;
	/** 任务类型，handleTaskItem按它分派 */
	@JsonField(value = "t")
	public int type;
	@JsonField(value = "tn")
	public String title;
	@JsonField(value = "ex")
	public String extra;
	@JsonField(value = "ct")
	public float count;
	@JsonField(value = "rw")
	public float reward;
	@JsonField(value = "er")
	public float extraReward;
	@JsonField(value = "pd")
	public float pendingReward;
	/** 剩余份数 */
	@JsonField(value = "rm")
	public int remaining;
	@JsonField(value = "pr")
	public int price;
	@JsonField(value = "so")
	public int sortOrder;
	/**
	 * done, pinned, showTip and highlighted are plain flags; nothing here links showTip to tip.
	 */
	@JsonField(value = "dn")
	public boolean done;
	@JsonField(value = "pi")
	public boolean pinned;
	@JsonField(value = "sh")
	public boolean showTip;
	@JsonField(value = "tip")
	public String tip;
	@JsonField(value = "ds")
	public String description;
	@JsonField(value = "bl")
	public String buttonLabel;
	@JsonField(value = "lb")
	public String label;
	@JsonField(value = "im")
	public String imageUrl;
	@JsonField(value = "fim")
	public String fallbackImageUrl;
	@JsonField(value = "iu")
	public String iconUrl;
	/**
	 * An array here, where AppInfo carries a single package name.
	 */
	@JsonField(value = "pn")
	public String[] packageNames;
	@JsonField(value = "src")
	public int source;
	@JsonField(value = "st")
	public int status;
	@JsonField(value = "rt")
	public String rewardType;
	@JsonField(value = "rh")
	public int rewardHighlight;
	@JsonField(value = "hl")
	public boolean highlighted;
	/** 总奖励 */
	@JsonField(value = "m")
	public float money;
	/** 尚可领取的奖励 */
	@JsonField(value = "cm")
	public float currentMoney;
	@JsonField(value = "u")
	public String url;
	@JsonField(value = "f")
	public int flag;
	/** 体验时长，秒 */
	@JsonField(value = "et")
	public int experienceTime;

	/**
	 * Whole minutes, rounded up, so 90 seconds of experience reads as 2 minutes.
	 */
	public final int getExperienceMinutes() {
		// Adding 59 before the integer division rounds up any part minute: 0 gives 0, 60 gives 1,
		// and 61 gives 2.
		return (experienceTime + 59) / 60;
	}

	/**
	 * The label shown before the reward; "奖励" when the server sends none.
	 */
	public final String getRewardTypeText() {
		// A null or an empty rewardType both fall back to the default.
		return TextUtils.isEmpty(rewardType) ? "奖励" : rewardType;
	}
}
