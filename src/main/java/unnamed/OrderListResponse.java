/*
 * One page of OrderItem rows with the current and total page numbers.
 */
package unnamed;

public final class OrderListResponse {
	@JsonField(value = "item")
	public OrderItem[] items;
	@JsonField(value = "cp")
	public int currentPage;
	@JsonField(value = "tp")
	public int totalPages;
}
