package unnamed;

/**
 * One of a user's buys: the prize period bought into and how many units.
 */
public final class BuyRecord {
	@JsonField(value = "pz")
	public PrizeInfo prize;
	/** 购买人次 */
	@JsonField(value = "bc")
	public int buyCount;
}
