/*
 * A data holder whose public fields are filled from the short keys named in their JsonField
 * annotations; its only logic is SubItem.isRequired. Because the nested SubItem is also
 * Serializable and every other field is a primitive, a String or a String array, a whole task,
 * steps included, can travel in an Intent extra.
 */
package unnamed;

import java.io.Serializable;

/**
 * An app task's detail page (the new-user task and the task detail). It travels to
 * MutiUploadActivity as the serializable "appInfoItem" extra.
 */
public final class AppInfo implements Serializable {
	/**
	 * appId is read from the "id" key here, whereas AppItem2 keeps "id" and "ai" in separate
	 * fields.
	 */
	@JsonField(value = "id")
	public long appId;
	@JsonField(value = "tn")
	public String title;
	@JsonField(value = "pn")
	public String packageName;
	@JsonField(value = "src")
	public int source;
	@JsonField(value = "iu")
	public String iconUrl;
	/** 截屏 */
	@JsonField(value = "usl")
	public String[] screenshotUrls;
	@JsonField(value = "dh")
	public String descHtml;
	@JsonField(value = "ou")
	public String openUrl;
	@JsonField(value = "mt")
	public String minutesText;
	@JsonField(value = "dt")
	public String durationText;
	@JsonField(value = "lb")
	public String label;
	/** 安装包大小，K */
	@JsonField(value = "sz")
	public int sizeKb;
	@JsonField(value = "rc")
	public float rewardCoins;
	@JsonField(value = "bc")
	public float bonusCoins;
	@JsonField(value = "er")
	public float extraReward;
	/** 首个任务未完成时大于0，完成后为0（此后才可参与截图任务） */
	@JsonField(value = "si")
	public int stepIndex;
	/** 截图任务须先完成首个任务 */
	@JsonField(value = "rf")
	public boolean requireFirstTask;
	/**
	 * Each step carries its own reward, state and minimum photo count, apart from the task's
	 * totals.
	 */
	@JsonField(value = "s")
	public SubItem[] subItems;
	@JsonField(value = "m")
	public float money;
	@JsonField(value = "cm")
	public float currentMoney;
	/** 体验时长，秒 */
	@JsonField(value = "et")
	public int experienceTime;
	@JsonField(value = "ex")
	public String extra;
	@JsonField(value = "f")
	public int flag;
	/** 安装包地址 */
	@JsonField(value = "u")
	public String url;

	/**
	 * One step of the task. Type 1 is the screenshot upload that MutiUploadActivity carries out.
	 */
	public static final class SubItem implements Serializable {
		@JsonField(value = "id")
		public long id;
		@JsonField(value = "t")
		public int type;
		/** 审核状态，-1 为审核不过 */
		@JsonField(value = "st")
		public int state;
		@JsonField(value = "lb")
		public String label;
		/** HTML */
		@JsonField(value = "ds")
		public String description;
		@JsonField(value = "rc")
		public float rewardCoins;
		/** 至少上传的截图张数 */
		@JsonField(value = "mp")
		public int minPhotos;
		@JsonField(value = "hint")
		public String hint;
		/** 1 须验证注册手机号 */
		@JsonField(value = "vt")
		public int verifyType;
		/** 安装地址 */
		@JsonField(value = "u")
		public String url;

		/**
		 * True only for type 1; every other type returns false.
		 */
		public final boolean isRequired() {
			return type == 1;
		}
	}
}
