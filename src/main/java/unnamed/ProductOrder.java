/*
 * Extends a product with order details: delivery address, card data, express data, timestamps and
 * status. getStatusText reads status through one of two tables, chosen by whether productId is
 * zero.
 */
package unnamed;

public final class ProductOrder extends ProductInfo {
	@JsonField(value = "Url")
	public String url;
	@JsonField(value = "CardNum")
	public String cardNumber;
	@JsonField(value = "Pwd")
	public String password;
	@JsonField(value = "Created")
	public String createdTime;
	@JsonField(value = "Status")
	public int status;
	@JsonField(value = "Remark")
	public String remark;
	@JsonField(value = "OpenType")
	public int openType;
	@JsonField(value = "Address")
	public String address;
	@JsonField(value = "Telphone")
	public String telephone;
	@JsonField(value = "ExpressName")
	public String expressName;
	@JsonField(value = "ExpressIcon")
	public String expressIcon;
	@JsonField(value = "WaybillNo")
	public String waybillNo;
	@JsonField(value="sName")
	public String senderName;

	public final String getStatusText() {
		// productId 0 uses the payment table (0, 1, -2, -1); any other id uses the review and
		// shipping table 1 to 6. For example, productId 7 with status 4 gives 已发货.
		if (productId == 0L) {
			switch (status) {
			case 0:
				return "等待支付";
			case 1:
				return "支付成功";
			case -2:
				return "支付失败";
			case -1:
				return "支付关闭";
			}
			// A code outside the chosen table gives null, so callers must handle a missing label.
			return null;
		} else {
			switch (status) {
			case 1:
				return "审核中";
			case 2:
				return "审核成功";
			case 3:
				return "审核失败";
			case 4:
				return "已发货";
			case 5:
				return "订单失败";
			case 6:
				return "订单完成";
			}
			return null;
		}

	}
}
