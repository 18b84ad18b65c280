/*
 * Model for a product detail page. The page may show a past period, while CartItem always takes
 * currentPeriod.
 */
package unnamed;

import java.util.Date;

/**
 * A lucky-draw product in one of its periods, as its detail page shows it.
 */
public final class Product {
	/**
	 * The product id, which CartItem copies as its own id.
	 */
	@JsonField(value = "id")
	public long id;
	/** 关联商品 */
	@JsonField(value = "rid")
	public long relatedId;
	/** 本页所示的期号 */
	@JsonField(value = "np")
	public int numberPeriods;
	/** 正在进行的期号 */
	@JsonField(value = "cnp")
	public int currentPeriod;
	@JsonField(value = "pn")
	public String name;
	@JsonField(value = "iu")
	public String imageUrl;
	/** 图片地址，逗号分隔 */
	@JsonField(value = "ims")
	public String images;
	/** 总需人次 */
	@JsonField(value = "tc")
	public int totalCount;
	/** 剩余人次 */
	@JsonField(value = "rc")
	public int remainCount;
	/**
	 * The HTML body of the details, as the server sends it.
	 */
	@JsonField(value = "dh")
	public String detailHtml;
	/** 揭晓时间 */
	@JsonField(value = "rt")
	public String revealTime;
	@JsonField(value = "svt")
	public String serverTime;
	/** 揭晓时刻，按本机时钟 */
	public transient Date revealDate;
	/** 距揭晓的毫秒数 */
	public transient long remainingMillis;
}
