package unnamed;

/**
 * One row of the user's recharge records.
 */
public final class Recharge {
	@JsonField(value = "on")
	public String orderNo;
	/** 元 */
	@JsonField(value = "am")
	public float amount;
	@JsonField(value = "tm")
	public String time;
	@JsonField(value = "st")
	public int status;
}
