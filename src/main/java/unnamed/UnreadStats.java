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
	 * The points earned in all, shown as an amount beside the two unread counts.
	 */
	@JsonField(value = "ts")
	public int totalPoints;
}
