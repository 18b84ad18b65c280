/*
 * Holds the account page's coin figures, filled by key from JsonField annotations. Every amount is
 * a float.
 */
package unnamed;

/**
 * The account page's coin figures, with the frozen coins itemised.
 */
public final class BalanceInfo {
	@JsonField(value = "td")
	public float todayCoins;
	@JsonField(value = "yd")
	public float yesterdayCoins;
	@JsonField(value = "wk")
	public float weekCoins;
	@JsonField(value = "mt")
	public float monthCoins;
	@JsonField(value = "tt")
	public float totalCoins;
	@JsonField(value = "pd")
	public float pendingCoins;
	@JsonField(value = "fz")
	public float frozenCoins;
	/** 可用余额 */
	@JsonField(value = "bl")
	public float coinBalance;
	/** 冻结明细 */
	@JsonField(value = "it")
	public BalanceItem[] items;

	public static final class BalanceItem {
		@JsonField(value = "tn")
		public String name;
		@JsonField(value = "am")
		public float amount;
	}
}
