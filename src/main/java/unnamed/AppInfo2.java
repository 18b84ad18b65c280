/*
 * Carries one app's details mapped from short JSON keys by the JsonField annotations: identity and
 * package data, media, size, HTML text, a reward and the package download address. It has no
 * behaviour of its own; every field is public and is filled and read directly.
 */
package unnamed;

public final class AppInfo2 {
	/** id */
	@JsonField(value = "id")
	public long gameId;
	/** 标题 */
	@JsonField(value = "tn")
	public String title;
	/** 图标地址 */
	@JsonField(value = "iu")
	public String iconUrl;
	/** 包名 */
	@JsonField(value = "pn")
	public String packageName;
	/** 状态 */
	@JsonField(value = "st")
	public int state;
	/** 模式 */
	@JsonField(value = "m")
	public int mode;
	/** 支付分数 */
	@JsonField(value = "ps")
	public int payScore;
	/** 版本名称 */
	@JsonField(value = "vs")
	public String version;
	@JsonField(value = "t")
	public String type;
	/** 更新时间 */
	@JsonField(value = "ut")
	public String updateTime;
	/**
	 * appId is a String, separate from the numeric gameId under key id; nothing in this class ties
	 * the two together.
	 */
	@JsonField(value = "ai")
	public String appId;
	/** 预览图 */
	@JsonField(value = "pv")
	public String[] previewImages;
	/** 主题图 */
	@JsonField(value = "mi")
	public String mainImage;
	/** 类目 */
	@JsonField(value = "ct")
	public String category;
	/** 截屏 */
	@JsonField(value = "usl")
	public String[] screenshotUrls;
	/** 每张待上传截图的提示 */
	@JsonField(value = "ush")
	public String[] screenshotHints;
	/** 安装包大小，K */
	@JsonField(value = "sz")
	public int size;
	/** 描述，HTML */
	@JsonField(value = "dc")
	public String description;
	/** 更新说明，HTML */
	@JsonField(value = "uc")
	public String upgradeNotes;
	/** 简介，HTML */
	@JsonField(value = "ic")
	public String intro;
	/** 开发者 */
	@JsonField(value = "dp")
	public String developer;
	/** 体验奖励 */
	@JsonField(value = "rw")
	public float reward;
	/** 安装包地址 */
	@JsonField(value = "u")
	public String url;
}
