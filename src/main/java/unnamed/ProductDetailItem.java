package unnamed;

/**
 * One titled section of a coin-shop product's description, built by ProductInfo.buildDetailItems.
 */
public final class ProductDetailItem {
	@JsonField(value = "tn")
	public String title;
	/** HTML */
	@JsonField(value = "ct")
	public String content;
}
