/*
 * Serializable list of resource ids with a total seconds value and an ad show count.
 */
package unnamed;

import java.io.Serializable;

public final class ResourceIdList implements Serializable {
	@JsonField(value = "ts")
	public int totalSeconds;
	@JsonField(value = "as")
	public int adShowCount;
	@JsonField(value = "rid")
	public long[] resourceIds;
}
