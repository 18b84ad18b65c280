/*
 * Model of a payment order: its title, body text, price and order number as the server sends them.
 */
package unnamed;

/**
 * An order the server opens for a payment.
 */
public final class OrderInfo {
	@JsonField(value = "sj")
	public String subject;
	@JsonField(value = "bd")
	public String body;
	/** 元 */
	@JsonField(value = "pr")
	public float price;
	@JsonField(value = "on")
	public String orderNo;
}
