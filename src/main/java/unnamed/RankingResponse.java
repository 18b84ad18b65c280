/*
 * One page of ranking entries, together with a total reward, an invite count and the page
 * counters.
 */
package unnamed;

import java.util.ArrayList;

public final class RankingResponse {
	@JsonField(value = "it")
	public ArrayList<RankEntry> items;
	@JsonField(value = "im")
	public float totalReward;
	@JsonField(value = "in")
	public int inviteCount;
	@JsonField(value = "cp")
	public int currentPage;
	@JsonField(value = "tp")
	public int totalPages;
}
