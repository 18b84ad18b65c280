/*
 * Describes a product as read from JSON and turns its optional text sections into titled detail
 * rows for display. buildDetailItems pairs nine text fields with fixed Chinese headings by
 * position and keeps only the non-empty ones. The values and titles arrays must therefore stay the
 * same length and in the same order.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品信息
 */
public class ProductInfo implements Serializable {

	@JsonField(value = "ProductID")
	public long productId;
	@JsonField(value = "ProductName")
	public String productName;
	@JsonField(value = "IconImage")
	public String iconImage;
	@JsonField(value = "ProductImgs")
	public String productImages;
	@JsonField(value = "SalePrice")
	public float salePrice;
	@JsonField(value = "RemainCount")
	public int remainCount;
	@JsonField(value = "SaleCount")
	public int saleCount;
	@JsonField(value = "Recommend")
	public String recommend;
	@JsonField(value = "Introduction")
	public String introduction;
	@JsonField(value = "Delivery")
	public String delivery;
	@JsonField(value = "Description")
	public String description;
	@JsonField(value = "UseMethod")
	public String useMethod;
	@JsonField(value = "Validity")
	public String validity;
	@JsonField(value = "LotteryIntro")
	public String lotteryIntro;
	@JsonField(value = "LotterySM")
	public String lotterySm;
	@JsonField(value = "Exchange")
	public String exchange;
	@JsonField(value = "AdImg")
	public String adImage;
	@JsonField(value = "type")
	public int type;
	@JsonField(value = "ea")
	public String extraAction;

	public final ArrayList<ProductDetailItem> buildDetailItems() {
		// values and titles are matched by index, so a new section must be added to both arrays at
		// the same position.
		String[] values = new String[] { recommend, introduction, delivery,
				description, useMethod, validity, lotteryIntro, lotterySm,
				exchange };
		String[] titles = new String[] { "推荐理由", "商品介绍", "商品配送", "细节描述", "使用方法",
				"商品有效期", "抽奖介绍", "抽奖说明", "奖品兑换流程" };
		ArrayList<ProductDetailItem> list = new ArrayList<ProductDetailItem>();
		for (int i = 0; i < values.length; ++i) {
			// Null or empty sections are skipped: with only recommend and delivery set, the list
			// holds two items, titled 推荐理由 and 商品配送, in that order.
			if (TextUtils.isEmpty(values[i])) {
				continue;
			}
			ProductDetailItem item = new ProductDetailItem();
			item.title = titles[i];
			item.content = values[i];
			list.add(item);
		}
		// When every section is empty the result is an empty list, never null.
		return list;
	}
}
