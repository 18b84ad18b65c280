/*
 * Model of one buy: the prize period, the units bought and, in participation lists, the buyer.
 */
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
	/** 购买者，购买时间为其time；商品参与记录才有 */
	@JsonField(value = "us")
	public PrizeRecord user;
}
