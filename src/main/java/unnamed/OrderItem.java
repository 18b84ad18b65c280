/*
 * Order row mapped from capitalised JSON keys rather than short ones; createdTime stays a string
 * and is not parsed as a date.
 */
package unnamed;

public final class OrderItem {
	@JsonField(value = "OrderID")
	public long orderId;
	@JsonField(value = "ProductName")
	public String productName;
	@JsonField(value = "IconImage")
	public String iconImage;
	@JsonField(value = "Created")
	public String createdTime;
	@JsonField(value = "Status")
	public int status;
	@JsonField(value = "Remark")
	public String remark;
}
