/*
 * Response envelope pairing a success flag with an AppItem2 payload; toString renders it as JSON
 * through JsonUtils.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

public class ApiResponse {
	@JsonField(value = "su")
	public boolean success;
	@JsonField(value = "ti")
	public AppItem2 info;

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}
}
