package unnamed;

import java.io.Serializable;

/**
 * A winner's show post. It travels whole to ShowDetailActivity as the serializable "show" extra;
 * its author is the prize's winner.
 */
public final class ShowItem implements Serializable {
	@JsonField(value = "pz")
	public PrizeInfo prize;
	@JsonField(value = "tn")
	public String title;
	@JsonField(value = "ct")
	public String content;
	/** 图片地址，逗号分隔 */
	@JsonField(value = "ims")
	public String images;
}
