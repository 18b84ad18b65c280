package unnamed;

import android.text.TextUtils;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

/**
 * The user's delivery address. AddressActivity hands it back as the serializable "Add" extra, and
 * the prize address form sends it to the server in its toString form.
 */
public final class ShippingAddress implements Serializable {
	@JsonField(value = "id")
	public long id;
	/** 收货人 */
	@JsonField(value = "nm")
	public String name;
	@JsonField(value = "ph")
	public String phone;
	/** 省市 */
	@JsonField(value = "pv")
	public String province;
	/** 街道地址 */
	@JsonField(value = "ad")
	public String address;
	/** Text, so leading zeros stay. */
	@JsonField(value = "pc")
	public String postcode;

	/**
	 * Province followed by the street address, with no separator between them.
	 */
	public final String fullAddress() {
		return TextUtils.isEmpty(province) ? address : province + address;
	}

	@Override
	public final String toString() {
		return JsonUtils.toJson(this);
	}
}
