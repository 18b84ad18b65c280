package unnamed;

public final class UnreadStats {
	/**
	 * 未读条数
	 */
	@JsonField(value = "un")
	public int unreadCount;
	/**
	 * 所有未读条数
	 */
	@JsonField(value = "aun")
	public int allUnreadCount;
	/**
	 * Total count bound to "ts", alongside the two unread counts.
	 */
	@JsonField(value = "ts")
	public int totalCount;
}
