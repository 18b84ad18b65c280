/*
 * Profile item holding a serial number, an image URL and an integer type.
 */
package unnamed;

public final class ProfileEntry {
	@JsonField(value = "sn")
	public String serialNumber;
	@JsonField(value = "iu")
	public String imageUrl;
	@JsonField(value = "t")
	public int type;
}
