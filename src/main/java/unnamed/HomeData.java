/*
 * Model of one home page of results; currentPage and totalPages let a caller tell whether more
 * pages follow.
 */
package unnamed;

/**
 * One page of the home list: the banner items, the task rows and the ids of apps whose cached
 * detail is stale.
 */
public final class HomeData {
	@JsonField(value = "cp")
	public int currentPage;
	@JsonField(value = "tp")
	public int totalPages;
	@JsonField(value = "rc")
	public long[] removedCacheIds;
	/** 头部海报 */
	@JsonField(value = "ad")
	public AppItem2[] items;
	/** 任务列表，未经筛选 */
	@JsonField(value = "it")
	public AppItem2[] rawItems;
}
